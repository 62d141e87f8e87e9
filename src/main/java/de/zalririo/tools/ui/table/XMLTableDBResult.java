package de.zalririo.tools.ui.table;

import de.zalririo.tools.xmlpanel.DataRow;

import java.io.Serializable;
import java.util.List;

/**
 * Result of an XMLTableDB search: the rows read and whether the database held more rows than the
 * maximum row count allowed.
 */
public class XMLTableDBResult implements Serializable
{
	protected List<DataRow> dataRowList;
	protected boolean bMoreDataAvailable;


	public XMLTableDBResult(List<DataRow> dataRowList, boolean bMoreDataAvailable)
	{
		this.dataRowList = dataRowList;
		this.bMoreDataAvailable = bMoreDataAvailable;
	}

	public List<DataRow> getDataRowList()
	{
		return dataRowList;
	}

	public boolean isMoreDataAvailable()
	{
		return bMoreDataAvailable;
	}
}
