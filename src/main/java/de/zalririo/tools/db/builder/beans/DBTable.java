package de.zalririo.tools.db.builder.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTable
{
	private String sName;
	private boolean bClearBeforeImport;
	private List<DBTableColumn> columns = new ArrayList<DBTableColumn>();  // hier kann es mehrers DBColumn-Objekte mit identischem Namen geben
	private DBPrimaryKey primaryKey;
	private Map<String,DBIndex> indexMap = new HashMap<String,DBIndex>();

	public String getName()
	{
		return sName;
	}
	
	public void setName(String sName)
	{
		this.sName = sName;
	}

	public boolean isClearBeforeImport()
	{
		return bClearBeforeImport;
	}

	public void setClearBeforeImport(boolean bClearBeforeImport)
	{
		this.bClearBeforeImport = bClearBeforeImport;
	}

	public List<DBTableColumn> getColumns()
	{
		return columns;
	}

	public void setColumns(List<DBTableColumn> columns)
	{
		this.columns = columns;
	}
	
	/** Liefert die Spalte mit dem übergebenen Namen.
	    Sollte es mehrere Spalten mit dem gleichen Namen geben, wird die erste Gefundene geliefert.
	    Wird keine Spalte gefunden, wird {@code null} geliefert. */
	public DBTableColumn getColumn(String sColumnName)
	{
		for (DBTableColumn dbColumn : columns)
		{
			if (dbColumn.getName().equals(sColumnName))
				return dbColumn;
		}
		return null;
	}
	
	public DBPrimaryKey getPrimaryKey()
	{
		return primaryKey;
	}
	
	public void setPrimaryKey(DBPrimaryKey primaryKey)
	{
		this.primaryKey = primaryKey;
	}

	public Map<String,DBIndex> getIndexMap()
	{
		return indexMap;
	}

	public void setIndexMap(Map<String,DBIndex> indices)
	{
		this.indexMap = indices;
	}

	public Collection<DBIndex> getIndexCollection()
	{
		return indexMap.values();
	}
	
	/** Ermittelt den Index mit dem übergebenen Namen.
	    Sollte {@code sIndexName} {@code null} sein, wird {@code null} geliefert. */
	public DBIndex getIndex(String sIndexName)
	{
		if (sIndexName!=null)
			return indexMap.get(sIndexName.toLowerCase());
		else
			return null;
	}
	
	/** Fügt einen Index hinzu.
	    Der Index wird nur hinzugefügt, wenn er nicht {@code null} ist. */
	public void addIndex(DBIndex dbIndex)
	{
		if (dbIndex!=null)
			indexMap.put(dbIndex.getName().toLowerCase(),dbIndex);
	}
}
