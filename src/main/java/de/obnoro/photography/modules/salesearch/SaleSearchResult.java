/*
 * A Sale extended with the directory path and filename of the sale's image, filled from a search
 * row. Rows without an image get empty strings.
 */
package de.obnoro.photography.modules.salesearch;

import de.obnoro.photography.data.Sale;

public class SaleSearchResult extends Sale
{
	private String sDirectory;
	private String sFilename;

	public String getDirectory()
	{
		return sDirectory;
	}

	public void setDirectory(String sDirectory)
	{
		this.sDirectory = sDirectory;
	}

	public String getFilename()
	{
		return sFilename;
	}

	public void setFilename(String sFilename)
	{
		this.sFilename = sFilename;
	}
}
