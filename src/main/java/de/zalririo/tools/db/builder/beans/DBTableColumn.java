package de.zalririo.tools.db.builder.beans;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Column definition built from XML or from a JDBC column metadata row. equals decides whether both
 * describe the same column.
 */
public class DBTableColumn implements Serializable
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(de.zalririo.tools.db.builder.beans.DBTableColumn.class.getName());
	/**
	 * Keys are lowercase because XML type values are trimmed and lowercased before lookup.
	 * getTypesMap hands out this same mutable map.
	 */
	private static final Map<String,Integer> types = new HashMap<String,Integer>();
	
	static
	{
		types.put("tinyint",java.sql.Types.TINYINT);
		types.put("smallint",java.sql.Types.SMALLINT);
		types.put("int",java.sql.Types.INTEGER);
		types.put("bigint",java.sql.Types.BIGINT);
		types.put("double",java.sql.Types.DOUBLE);
		types.put("float",java.sql.Types.FLOAT);
		types.put("decimal",java.sql.Types.DECIMAL);
		types.put("char",java.sql.Types.CHAR);
		types.put("varchar",java.sql.Types.VARCHAR);
		types.put("clob",java.sql.Types.CLOB);
		types.put("blob",java.sql.Types.BLOB);
		types.put("datetime",java.sql.Types.TIMESTAMP);
	}

	public static Map<String,Integer> getTypesMap()
	{
		return types;
	}
	
	private String sName;
	private int nType;
    // Type-String, z.B. int, datetime...
    private String sType;
    // Länge für die Datentypen, die eine Länge verlangen oder unterstützen
	private int nLength;
    // Nachkommastellen für Datentypen mit Nachkommastellen
	private int nDecimalDigits;
	private boolean bNullable;
	private boolean bAutoIncrement;
	private String sDefaultValue;

	/**
	 * Only the numeric type is set here; the type string stays null. Missing nullable or
	 * autoIncrement attributes mean false. The default value is kept untrimmed.
	 */
	public DBTableColumn(Attributes attributes) throws SAXException
	{
		for (int i=0;i<attributes.getLength();i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("name"))
				sName = sValue.trim();
			else
			if (sAttribute.equals("type"))
			{
				Integer type = types.get(sValue.trim().toLowerCase());
				if (type == null)
					throw new SAXException(MessageFormat.format(rb.getString("exception.unknownDataType"),sValue));
				nType = type.intValue();
			}
			else
			if (sAttribute.equals("length"))
			{
				try
				{
					// Not trimmed. " 10" fails to parse and raises a SAXException naming the
					// attribute.
					nLength = Integer.parseInt(sValue);
				}
				catch (NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number","length",sValue));
				}
			}
			else
			if (sAttribute.equals("decimalDigits"))
			{
				try
				{
					nDecimalDigits = Integer.parseInt(sValue);
				}
				catch (NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number","decimalDigits",sValue));
				}
			}
			else
			if (sAttribute.equals("nullable"))
				bNullable = sValue.equalsIgnoreCase("true");
			else
			if (sAttribute.equals("autoIncrement"))
				bAutoIncrement = sValue.equalsIgnoreCase("true");
			else
			if (sAttribute.equals("default"))
				sDefaultValue = sValue;
			else
			if (!sAttribute.equals("description"))  // description ist zur DB-Konsistenzprüfung nicht von Belang
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute",sAttribute));
		}
	}
	
	/**
	 * Row from DatabaseMetaData.getColumns. IS_NULLABLE and IS_AUTOINCREMENT are "YES", "NO" or
	 * empty. Empty, meaning unknown, counts as false.
	 */
	public DBTableColumn(ResultSet rs) throws SQLException
	{
		sName = rs.getString("COLUMN_NAME");
		nType = rs.getInt("DATA_TYPE");
		sType = rs.getString("TYPE_NAME");
		nLength = rs.getInt("COLUMN_SIZE");
		// die dauerhaft definierten Nachkommastellen, keine temporären des Result-Sets
		nDecimalDigits = rs.getInt("DECIMAL_DIGITS");
		sDefaultValue = rs.getString("COLUMN_DEF");
		bNullable = rs.getString("IS_NULLABLE").equals("YES");
		bAutoIncrement = rs.getString("IS_AUTOINCREMENT").equals("YES");
	}

	/** Liefert {@code true}, wenn es sich um einen Datentypen handelt, bei dem die Länge notwendig ist.
	    Zur Zeit sind Zeichendatentypen und der Datentyp decimal sinnvoll und notwendig. */
	public boolean isLengthNecessary()
	{
		// Decides whether equals compares lengths.
		return (nType==java.sql.Types.CHAR) || (nType==java.sql.Types.VARCHAR) || (nType==java.sql.Types.DECIMAL);
	}
	
    @Override
	public boolean equals(Object o)
	{
		if ((o != null) && (o instanceof DBTableColumn))
		{
			DBTableColumn c = (DBTableColumn)o;
			if (c.sName.equalsIgnoreCase(sName))                 // Name
				if (c.nType == nType)                            // Datentyp
					if (!isLengthNecessary() || (c.nLength == nLength))    // Länge bei Datentypen, für die eine Länge sinnvoll ist
						if (c.nDecimalDigits == nDecimalDigits)  // für Nummern mit Nachkommastellen
							if (c.bNullable == bNullable)        // ist Spalte optional?
								if (c.bAutoIncrement == bAutoIncrement)              // AutoIncrement
									if (StringUtil.isEqual(c.sDefaultValue,sDefaultValue))  // DefaultWert
										return true;
		}
		return false;
	}
	
    @Override
	public int hashCode()
	{
		int hash = 3;
		hash = 83 * hash + (sName != null?sName.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 83 * hash + nType;
		hash = 83 * hash + nLength;
		hash = 83 * hash + (bNullable?1:0);
		hash = 83 * hash + (sDefaultValue != null?sDefaultValue.hashCode():0);
		return hash;
	}
	
	public String getName()
	{
		return sName;
	}
	
	public void setName(String sName)
	{
		this.sName = sName;
	}
	
	public int getType()
	{
		return nType;
	}
	
	public void setType(int nType)
	{
		this.nType = nType;
	}
	
    /** Liefert den Typ-String, z.B. int, datetime... */
    public String getTypeString()
    {
        return sType;
    }
    
    /** Legt den Typ-String fest */
    public void setTypeString(String sType)
    {
        this.sType = sType;
    }
    
	/** Länge für die Datentypen, die eine Länge verlangen oder unterstützen. */
	public int getLength()
	{
		return nLength;
	}
	
	/** Legt die Länge für die Datentypen, die eine Länge verlangen oder unterstützen, fest */
	public void setLength(int nLength)
	{
		this.nLength = nLength;
	}

    /** Nachkommastellen für Datentypen mit Nachkommastellen */
	public int getDecimalDigits()
	{
		return nDecimalDigits;
	}
	
    /** Legt die Nachkommastellen für Datentypen mit Nachkommastellen fest */
	public void setDecimalDigits(int nDecimalDigits)
	{
		this.nDecimalDigits = nDecimalDigits;
	}
	
	public boolean isNullable()
	{
		return bNullable;
	}
	
	public void setNullable(boolean bNullable)
	{
		this.bNullable = bNullable;
	}
	
	public boolean isAutoIncrement()
	{
		return bAutoIncrement;
	}
	
	public void setAutoIncrement(boolean bAutoIncrement)
	{
		this.bAutoIncrement = bAutoIncrement;
	}

	public String getDefaultValue()
	{
		return sDefaultValue;
	}
	
	public void setDefaultValue(String sDefaultValue)
	{
		this.sDefaultValue = sDefaultValue;
	}
}
