package de.zalririo.tools.application;

/**
 * Interface declaration for getting environment configuration settings.
 */
public interface EnvironmentConfiguration
{
	public String getProperty(String sKey);
}
