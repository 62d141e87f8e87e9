/*
 * Plain holder for a JDBC driver class name, connection URL and user name, each read and written
 * through its own getter and setter with no checks.
 */
package de.zalririo.tools.db;

public class DBParameter
{
	private String sDriverClassName;
	private String sUrl;
	private String sUsername;

	public String getDriverClassName()
	{
		return sDriverClassName;
	}

	public void setDriverClassName(String sDriverClassName)
	{
		this.sDriverClassName = sDriverClassName;
	}

	public String getUrl()
	{
		return sUrl;
	}

	public void setUrl(String sUrl)
	{
		this.sUrl = sUrl;
	}

	public String getUsername()
	{
		return sUsername;
	}

	public void setUsername(String sUsername)
	{
		this.sUsername = sUsername;
	}
}
