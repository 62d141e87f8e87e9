/*
 * Adds to the image page task the per-image date list that taskStart fills from the batches page
 * before the task runs.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

import java.util.Date;
import java.util.List;

public class ShutterstockImagesPageTask extends ImagesPageTask
{
	private List<Date> dateList;

	public ShutterstockImagesPageTask(ImagesPageParser parser, int nMode, String sURL, Order order,
			boolean bReadAlwaysAllPages)
	{
		super(parser, nMode, sURL, order, bReadAlwaysAllPages);
	}

	public void setDateList(List<Date> dateList)
	{
		this.dateList = dateList;
	}

	public Date getDate(int nIndex)
	{
		// Without a list or with an out-of-range index, null is returned; index 0 gives the last
		// date, index 1 the one before it.
		if (dateList != null && nIndex >= 0 && nIndex < dateList.size())
		{
			//the index counts from the end of the date list
			return(dateList.get(dateList.size()-1-nIndex));
		}
		return null;
	}

	public int getDateCount()
	{
		return dateList != null ? dateList.size() : 0;
	}
}
