/*
 * Holds a name, a column list kept as one unsplit string, and a statement text for a view, storing
 * each value as given without any checks.
 */
package de.zalririo.tools.db.builder.beans;

public class DBView
{
	private String sName;
	private String sColumns;
	private String sStatement;

	public String getName()
	{
		return sName;
	}

	public void setName(String sName)
	{
		this.sName = sName;
	}

	public String getColumns()
	{
		return sColumns;
	}

	public void setColumns(String sColumns)
	{
		this.sColumns = sColumns;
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
