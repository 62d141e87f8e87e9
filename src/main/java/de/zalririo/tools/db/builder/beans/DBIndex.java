/*
 * Describes an index by name, uniqueness flag and ordered column list. Two comparisons are
 * offered: equals also requires matching columns, while equalsWithoutColumns checks only name and
 * uniqueness, so two indexes with the same name and flag but different columns pass
 * equalsWithoutColumns and fail equals.
 */
package de.zalririo.tools.db.builder.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBIndex
{
	private String sName;
	private List<DBIndexColumn> columns = new ArrayList<DBIndexColumn>();
	private boolean bUnique;
	
	/** Liefert {@code true}, wenn Namen und Eindeutigkeit beider stimmen.
	    Die Spalten werden nicht in den Vergleich mit einbezogen. */
	public boolean equalsWithoutColumns(Object o)
	{
		if ((o != null) && (o instanceof DBIndex))
		{
			DBIndex ix = (DBIndex)o;
			if (ix.sName.equalsIgnoreCase(sName))
				if (ix.bUnique == bUnique)
					return true;
		}
		return false;
	}
	
    @Override
	public boolean equals(Object o)
	{
		if ((o != null) && (o instanceof DBIndex))
		{
			DBIndex ix = (DBIndex)o;
			if (ix.sName.equalsIgnoreCase(sName))
				if (ix.bUnique == bUnique)
					if (ix.columns.equals(columns))
						return true;
		}
		return false;
	}
	
    @Override
	public int hashCode()
	{
		int hash = 7;
		hash = 29 * hash + (sName != null?sName.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 29 * hash + (columns != null?columns.hashCode():0);
		hash = 29 * hash + (bUnique?1:0);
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
	
	public List<DBIndexColumn> getColumns()
	{
		return columns;
	}
	
	public void setColumns(List<DBIndexColumn> columns)
	{
		this.columns = columns;
	}
	
	public boolean isUnique()
	{
		return bUnique;
	}
	
	public void setUnique(boolean bUnique)
	{
		this.bUnique = bUnique;
	}
}
