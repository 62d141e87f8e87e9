/*
 * Answers configuration lookups from a Properties object that subclasses fill; unknown keys return
 * null.
 */
package de.zalririo.tools.application;

import java.util.Properties;

public abstract class PropertiesEnvironmentConfiguration implements EnvironmentConfiguration
{
	protected Properties properties = new Properties();
	
	@Override
	public String getProperty(String sKey)
	{
		return properties.getProperty(sKey);
	}
}
