/*
 * Extends the generic image info with the thumbnail width and height read from the images page,
 * which are later used to strip the thumbnail's border.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.web.AgencyImageParsingInfo;

public final class ShutterstockImageParsingInfo extends AgencyImageParsingInfo
{
	private int nWidth;
	private int nHeight;

	public int getWidth()
	{
		return nWidth;
	}

	public void setWidth(int nWidth)
	{
		this.nWidth = nWidth;
	}


	public int getHeight()
	{
		return nHeight;
	}

	public void setHeight(int nHeight)
	{
		this.nHeight = nHeight;
	}
}
