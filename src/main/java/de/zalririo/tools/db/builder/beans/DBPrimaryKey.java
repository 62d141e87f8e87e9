package de.zalririo.tools.db.builder.beans;

import java.util.ArrayList;
import java.util.List;

public class DBPrimaryKey
{
	private String sName;
	private List<String> columns = new ArrayList<String>();

	/** Liefert {@code true}, wenn Name und Spalten (in dieser Reihenfolge) beider stimmen.
	    Groß-/Kleinschreibung wird nicht beachtet. */
    @Override
	public boolean equals(Object o)
	{
		if ((o != null) && (o instanceof DBPrimaryKey))
		{
			DBPrimaryKey pk = (DBPrimaryKey)o;
			if (pk.sName == null ? sName == null : pk.sName.equalsIgnoreCase(sName))
				if (pk.columns.size() == columns.size())
				{
					for (int i = 0; i < columns.size(); i++)
						if (!pk.columns.get(i).equalsIgnoreCase(columns.get(i)))
							return false;
					return true;
				}
		}
		return false;
	}

    @Override
	public int hashCode()
	{
		int hash = 7;
		hash = 31 * hash + (sName != null?sName.toLowerCase().hashCode():0);
		for (String sColumn : columns)
			hash = 31 * hash + sColumn.toLowerCase().hashCode();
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

	/** Liefert die Spaltennamen in der Reihenfolge des Schlüssels (die Liste kann erweitert werden). */
	public List<String> getColumns()
	{
		return columns;
	}
}
