package de.zalririo.tools.db;

import java.io.Serializable;

/**
 * Ein typisierter Wert für einen Platzhalter (?) eines SQL-Teils (siehe SQLPart).
 * Der Typ ist einer der FieldInfo.TYPE_*-Werte.
 */
public class SQLDataValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte nType;
	private Object value;

	public SQLDataValue()
	{
	}

	public SQLDataValue(byte nType, Object value)
	{
	this.nType = nType;
	this.value = value;
	}

	public byte getType()
	{
	return nType;
	}

	public void setType(byte nType)
	{
	this.nType = nType;
	}

	public Object getValue()
	{
	return value;
	}

	public void setValue(Object value)
	{
	this.value = value;
	}
}
