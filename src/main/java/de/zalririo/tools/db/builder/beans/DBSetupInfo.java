/*
 * Holds a filename and a set of area names, filled either through the setters or straight from the
 * attributes of a SAX element.
 */
package de.zalririo.tools.db.builder.beans;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class DBSetupInfo
{
	private String sFilename;
	private Set<String> areaSet = new HashSet<String>();

	public DBSetupInfo()
	{
	}
	
	public DBSetupInfo(Attributes attributes)
	{
		for (int i=0;i<attributes.getLength();i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("filename"))
				sFilename = sValue;
			else
			if (sAttribute.equals("areas"))
			{
				// Attributes other than filename and areas are ignored; the areas value is split
				// at commas and each part trimmed, so "a, b,a" yields the set {a, b}.
				StringTokenizer st = new StringTokenizer(sValue,",");
				while (st.hasMoreTokens())
					areaSet.add(st.nextToken().trim());
			}
		}
	}
	
	public String getFilename()
	{
		return sFilename;
	}
	
	public void setFilename(String sFilename)
	{
		this.sFilename = sFilename;
	}
	
	public Set<String> getAreaSet()
	{
		return areaSet;
	}
	
	public void setAreaSet(Set<String> areaSet)
	{
		this.areaSet = areaSet;
	}
}
