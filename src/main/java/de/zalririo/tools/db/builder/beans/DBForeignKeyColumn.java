/*
 * Pairs a column of the referencing table with the column it refers to, either given directly or
 * read from XML attributes, and compares pairs by name without regard to case.
 */
package de.zalririo.tools.db.builder.beans;

import de.zalririo.tools.Util;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DBForeignKeyColumn
{
	private String sName;
	private String sReferenceName;

	public DBForeignKeyColumn(String sName, String sReferenceName)
	{
		this.sName = sName;
		this.sReferenceName = sReferenceName;
	}
	
	/**
	 * Accepts only the attributes name and referenceName, trimming both; after the loop either one
	 * missing, empty or only whitespace raises a SAXException naming that attribute, so an object
	 * built by this constructor starts with both names non-empty.
	 */
	public DBForeignKeyColumn(Attributes attributes) throws SAXException
	{
		for (int i=0;i<attributes.getLength();i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("name"))
				sName = sValue.trim();
			else
			if (sAttribute.equals("referenceName"))
				sReferenceName = sValue.trim();
			else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute",sAttribute));
		}
		if ((sName==null) || (sName.length()==0))
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing","name"));
		if ((sReferenceName==null) || (sReferenceName.length()==0))
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing","referenceName"));
	}
	
    @Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DBForeignKeyColumn other = (DBForeignKeyColumn) obj;
		// Both names compare ignoring case; hashCode lower-cases them with Locale.ROOT so that,
		// for example, ID and id give the same hash.
		if ((sName == null) ? (other.sName != null) : !sName.equalsIgnoreCase(other.sName))
			return false;
		if ((sReferenceName == null) ? (other.sReferenceName != null) : !sReferenceName.equalsIgnoreCase(other.sReferenceName))
			return false;
		return true;
	}
	
    @Override
	public int hashCode()
	{
		int hash = 7;
		hash = 29 * hash + (sName != null?sName.toLowerCase(Locale.ROOT).hashCode():0);
		hash = 29 * hash + (sReferenceName != null?sReferenceName.toLowerCase(Locale.ROOT).hashCode():0);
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
	
	public String getReferenceName()
	{
		return sReferenceName;
	}
	
	public void setReferenceName(String sReferenceName)
	{
		this.sReferenceName = sReferenceName;
	}
}
