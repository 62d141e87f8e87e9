/*
 * Holds one table row as a serializable bean that pairs a primary key object with an array of cell
 * values, both set and read through plain accessors.
 */
package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.db.pk.PrimaryKeyData;

import java.io.Serializable;

/**
 * Eine Datenzeile: Primärschlüssel und die Werte der angezeigten Spalten.
 */
public class DataRow implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected PrimaryKeyData primaryKeyData;
	/**
	 * The accessors hand this array over by reference, so later changes to it are seen by every
	 * holder.
	 */
	protected Object[] data;

	public PrimaryKeyData getPrimaryKeyData()
	{
		return primaryKeyData;
	}

	public void setPrimaryKeyData(PrimaryKeyData primaryKeyData)
	{
		this.primaryKeyData = primaryKeyData;
	}

	public Object[] getData()
	{
		return data;
	}

	public void setData(Object[] data)
	{
		this.data = data;
	}
}
