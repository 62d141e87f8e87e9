package de.zalririo.tools.ui.tree;

import de.zalririo.tools.xmlpanel.DataRow;

public class TreeDataRow extends DataRow
{
	protected Object[] parentData;
	protected String   sDesciption;

	/**
	 * @return the parentData
	 */
	public Object[] getParentData()
	{
		return parentData;
	}

	/**
	 * @param parentData the parentData to set
	 */
	public void setParentData(Object[] parentData)
	{
		this.parentData = parentData;
	}

	/**
	 * @return the sDesciption
	 */
	public String getDesciption()
	{
		return sDesciption;
	}

	/**
	 * @param sDesciption the sDesciption to set
	 */
	public void setDesciption(String sDesciption)
	{
		this.sDesciption = sDesciption;
	}

	@Override
	public String toString()
	{
		return sDesciption;
	}

}
