/*
 * Holds one foreign key as a bean, built either empty or from the attributes of an XML element,
 * with its update and delete rules stored as numbers looked up by name. After construction the key
 * columns are added to the list returned by getColumns, and check then verifies that the name,
 * table, reference table and at least one column are present. Equality and hashing ignore the case
 * of all names, so keys read from different sources can be compared.
 */
package de.zalririo.tools.db.builder.beans;

import de.zalririo.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DBForeignKey
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(DBForeignKey.class.getName());
	/**
	 * Maps rule names to the numbers stored in nUpdateRule and nDeleteRule; lookups are exact and
	 * untrimmed, so "cascade" or " CASCADE" is not found and raises an unknown-rule SAXException.
	 */
	private static Map<String,Integer> ruleMap = new HashMap<String,Integer>(4);
	
	static
	{
		ruleMap.put("CASCADE",0);
		ruleMap.put("RESTRICT",1);
		ruleMap.put("SET_NULL",2);
		ruleMap.put("NO_ACTION",3);
		ruleMap.put("SET_DEFAULT",4);
	}
	
	private String sName;
	private String sTable;
	private String sReferenceTable;
	/**
	 * Both rules default to 1, the number mapped from RESTRICT, when the attribute is missing or
	 * empty.
	 */
	private int nUpdateRule = 1;
	private int nDeleteRule = 1;
	private List<DBForeignKeyColumn> columns = new ArrayList<DBForeignKeyColumn>();

	public DBForeignKey()
	{
	}

	/**
	 * Reads each attribute by its qualified name; any name other than the five handled here aborts
	 * parsing with a SAXException. Text values are trimmed, so a whitespace-only name becomes
	 * empty and is rejected later by check.
	 */
	public DBForeignKey(Attributes attributes) throws SAXException
	{
		for (int i=0;i<attributes.getLength();i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("name"))
				sName = sValue.trim();
			else
			if (sAttribute.equals("table"))
				sTable = sValue.trim();
			else
			if (sAttribute.equals("referenceTable"))
				sReferenceTable = sValue.trim();
			else
			if (sAttribute.equals("updateRule"))
			{
				// An empty rule value keeps the default instead of failing the lookup.
				if (sValue.length()>0)
				{
					Integer rule = ruleMap.get(sValue);
					if (rule == null)
						throw new SAXException(Util.getLocalizedMessage(rb,"exception.unknownRule",sValue));
					nUpdateRule = rule.intValue();
				}
			}
			else
			if (sAttribute.equals("deleteRule"))
			{
				if (sValue.length()>0)
				{
					Integer rule = ruleMap.get(sValue);
					if (rule == null)
						throw new SAXException(Util.getLocalizedMessage(rb,"exception.unknownRule",sValue));
					nDeleteRule = rule.intValue();
				}
			}
			else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute",sAttribute));
		}
	}
	
	/** Prüft, ob alle notwendigen Daten korrekt eingetragen wurden.
	    Sollten bei den Daten Fehler gefunden werden, bekommt man eine SAXException. */
	public void check() throws SAXException
	{
		// Checks run in this order and stop at the first failure; the column list starts empty, so
		// check fails until columns have been added.
		if ((sName==null) || (sName.length()==0))
			throw new SAXException(rb.getString("exception.name"));
		if ((sTable==null) || (sTable.length()==0))
			throw new SAXException(rb.getString("exception.table"));
		if ((sReferenceTable==null) || (sReferenceTable.length()==0))
			throw new SAXException(rb.getString("exception.referenceTable"));
		if (columns.size()==0)
			throw new SAXException(rb.getString("exception.columnCount"));
	}
	
    @Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof keeps subclasses unequal to this class.
		if (getClass() != obj.getClass())
			return false;
		final DBForeignKey other = (DBForeignKey) obj;
		if ((sName == null) ? (other.sName != null) : !sName.equalsIgnoreCase(other.sName))
			return false;
		if ((sTable == null) ? (other.sTable != null) : !sTable.equalsIgnoreCase(other.sTable))
			return false;
		if ((sReferenceTable == null) ? (other.sReferenceTable != null) : !sReferenceTable.equalsIgnoreCase(other.sReferenceTable))
			return false;
		if (nUpdateRule != other.nUpdateRule)
			return false;
		if (nDeleteRule != other.nDeleteRule)
			return false;
		// Columns are compared in list order, each pair through DBForeignKeyColumn.equals, so the
		// same columns in a different order make the keys unequal.
		if ((columns != other.columns) && ((columns == null) || !columns.equals(other.columns)))
			return false;
		return true;
	}
	
    @Override
	public int hashCode()
	{
		int hash = 7;
		// Names are lower-cased with Locale.ROOT so that names equal ignoring case hash alike; the
		// update rule is left out, which still keeps equal keys on equal hashes.
		hash = 29 * hash + (sName != null?sName.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 29 * hash + (sTable != null?sTable.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 29 * hash + (sReferenceTable != null?sReferenceTable.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 29 * hash + nDeleteRule;
		hash = 29 * hash + (columns != null?columns.hashCode():0);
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
	
	public String getTable()
	{
		return sTable;
	}
	
	public void setTable(String sTable)
	{
		this.sTable = sTable;
	}
	
	public String getReferenceTable()
	{
		return sReferenceTable;
	}
	
	public void setReferenceTable(String sReferenceTable)
	{
		this.sReferenceTable = sReferenceTable;
	}
	
	public int getUpdateRule()
	{
		return nUpdateRule;
	}
	
	public void setUpdateRule(int nUpdateRule)
	{
		this.nUpdateRule = nUpdateRule;
	}
	
	public int getDeleteRule()
	{
		return nDeleteRule;
	}
	
	public void setDeleteRule(int nDeleteRule)
	{
		this.nDeleteRule = nDeleteRule;
	}
	
	public List<DBForeignKeyColumn> getColumns()
	{
		return columns;
	}
	
	public void setColumns(List<DBForeignKeyColumn> columns)
	{
		this.columns = columns;
	}
}
