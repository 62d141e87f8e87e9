/*
 * Extends an item position with a sale date that marks where reading stopped. The date is
 * persisted under the prefix plus MARKER as epoch milliseconds. setPosition copies it, reset
 * clears it, and it alone decides isEmpty. compareTo compares it against a Date.
 */
package de.obnoro.photography.web;

import java.util.Date;
import java.util.Map;

public class SalesItemPosition extends ItemPosition
{
	private Date dtDate;
	
	public SalesItemPosition(String sPrefix)
	{
		super(sPrefix);
	}
	
	@Override
	public void setPosition(ItemPosition pos)
	{
		super.setPosition(pos);
		// The date is copied only from another SalesItemPosition; other positions just get the
		// base fields.
		if (pos != null && pos instanceof SalesItemPosition)
			dtDate = ((SalesItemPosition) pos).dtDate;
	}

	@Override
	public void reset()
	{
		super.reset();
		dtDate = null;
	}


	@Override
	public boolean setProperty(String sKey, String sValue)
	{
		if (super.setProperty(sKey, sValue))
			return true;
		if (sKey.startsWith(sPrefix))
		{
			String sTmp = sKey.substring(sPrefix.length());
			if (sTmp.equals("MARKER"))
			{
				// An empty value leaves the date as it was, but the key still counts as handled.
				if (sValue.length() > 0)
					dtDate = new Date(Long.parseLong(sValue));
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void getProperties(Map<String, String> data)
	{
		super.getProperties(data);
		if (dtDate != null)
			data.put(sPrefix + "MARKER", String.valueOf(dtDate.getTime()));
	}

	
	@Override
	public int compareTo(Object o)
	{
		if (o == null)
			throw new NullPointerException("Argument is null");
		if (!(o instanceof Date))
			throw new IllegalArgumentException("Argument has to be a Date");
		Date sOtherDate = (Date) o;
		// Needs dtDate to be set; a negative result means this marker lies before the given date.
		return dtDate.compareTo(sOtherDate);
	}
	
	@Override
	public boolean isEmpty()
	{
		return dtDate == null;
	}

	public void setDate(Date dtDate)
	{
		this.dtDate = dtDate;
	}

	@Override
	public String toString()
	{
		return "SalesItemPosition{" + "dtDate=" + dtDate + ", " + super.toString() + '}';
	}
}
