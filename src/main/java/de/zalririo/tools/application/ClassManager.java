/*
 * Maps class IDs to class names from classpath properties, default resource first, then an
 * optional application resource that overrides equal keys, and creates instances by reflection.
 */
package de.zalririo.tools.application;

import java.io.InputStream;
import java.util.Properties;

public class ClassManager
{
	private Properties classProperties;
	
	public ClassManager(String sDefaultProperties, String sApplicationProperties) throws Exception
	{
		classProperties = new Properties();
		InputStream in = ClassManager.class.getClassLoader().getResourceAsStream(sDefaultProperties);
		classProperties.load(in);
		in.close();
		
		in = ClassManager.class.getClassLoader().getResourceAsStream(sApplicationProperties);
		if(in != null)
		{
			classProperties.load(in);
			in.close();
		}
	}
	
	public Object createObject(String sClassID) throws Exception
	{
		String sClass = classProperties.getProperty(sClassID);
		// An ID found in neither resource yields null rather than an exception.
		if(sClass != null)
		{
			Class newClass = Class.forName(sClass);
			return newClass.newInstance();
		}
		
		return null;
	}
}
