/*
 * Carries one SQL statement together with a begin and an end version number; the bean only stores
 * the three values and checks neither their order nor their range.
 */
package de.zalririo.tools.db.builder.beans;

public class DBSql
{
	private int nBeginVersion;
	private int nEndVersion;
	private String sStatement;

	public int getBeginVersion()
	{
		return nBeginVersion;
	}

	public void setBeginVersion(int nBeginVersion)
	{
		this.nBeginVersion = nBeginVersion;
	}

	public int getEndVersion()
	{
		return nEndVersion;
	}

	public void setEndVersion(int nEndVersion)
	{
		this.nEndVersion = nEndVersion;
	}

	public String getStatement()
	{
		return sStatement;
	}

	public void setStatement(String sStatement)
	{
		this.sStatement = sStatement;
	}
}
