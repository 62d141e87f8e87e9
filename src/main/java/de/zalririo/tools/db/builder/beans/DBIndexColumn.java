/*
 * Describes one column of an index with its name, position and sort direction, read from XML
 * attributes or from the current row of a JDBC result set.
 */
package de.zalririo.tools.db.builder.beans;

import de.zalririo.tools.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DBIndexColumn
{
	private String sName;
	private int nPosition;
	private boolean bAscending = true;

	public DBIndexColumn()
	{
	}

	/**
	 * Only name and ascending are accepted; position is not read here and stays 0. Direction stays
	 * ascending unless the attribute is present with a value other than true in any case, e.g.
	 * "false" or "no" gives descending.
	 */
	public DBIndexColumn(Attributes attributes) throws SAXException
	{
		for (int i=0;i<attributes.getLength();i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("name"))
				sName = sValue.trim();
			else
			if (sAttribute.equals("ascending"))
				bAscending = sValue.equalsIgnoreCase("true");
			else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute",sAttribute));
		}
	}
	
	public DBIndexColumn(ResultSet rs) throws SQLException
	{
		sName = rs.getString("COLUMN_NAME");
		// The short ordinal is widened to int. A null ASC_OR_DESC counts as ascending; otherwise
		// only values starting with A are ascending, so D gives descending.
		nPosition = rs.getShort("ORDINAL_POSITION");
		String s = rs.getString("ASC_OR_DESC");
		bAscending = s != null?s.startsWith("A"):true;
	}

	/** Liefert {@code true}, wenn die Namen beider stimmen.
	    Die Sortierrichtung wird nicht in den Vergleich mit einbezogen. */
	public boolean equalsName(Object o)
	{
		if ((o != null) && (o instanceof DBIndexColumn))
		{
			DBIndexColumn c = (DBIndexColumn)o;
			if (c.sName.equalsIgnoreCase(sName))
				return true;
		}
		return false;
	}
	
    @Override
	public boolean equals(Object o)
	{
		// Position is not compared, so the same column and direction at different positions are
		// equal; hashCode uses the same two fields.
		if ((o != null) && (o instanceof DBIndexColumn))
		{
			DBIndexColumn c = (DBIndexColumn)o;
			if (c.sName.equalsIgnoreCase(sName))
				if (c.bAscending == bAscending)
					return true;
		}
		return false;
	}
	
    @Override
	public int hashCode()
	{
		int hash = 7;
		hash = 97 * hash + (sName != null?sName.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 97 * hash + (bAscending?1:0);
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

	public int getPosition()
	{
		return nPosition;
	}

	public void setPosition(int nPosition)
	{
		this.nPosition = nPosition;
	}

	public boolean isAscending()
	{
		return bAscending;
	}

	public void setAscending(boolean bAscending)
	{
		this.bAscending = bAscending;
	}
}
