/*
 * Browses sales month by month, from a stored start month up to the current one, fetching every
 * page of each month through the subclass's getPage and the shared parser. Each page's sales are
 * saved, shown as events, and the images panel is refreshed before moving on. The next year and
 * month are kept in SALES_CONTINUE_DATE as "year-month", so a later run resumes where this one
 * stopped.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class SalesMonthBrowserJob extends SalesBrowserJob
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(SalesMonthBrowserJob.class.getName());

	private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";

	/**
	 * Next month to fetch, 1-based, paired with nYear.
	 */
	private int nMonth = 1;
	private int nYear = 2010;

	protected SalesPageParser parser;
	
	public SalesMonthBrowserJob(Browser browser) {
		super(browser);
	}
	
	@Override
	protected void browse() throws Exception
	{
		GregorianCalendar cal = new GregorianCalendar();
		// Calendar months are zero-based, so one is added to match the 1-based nMonth.
		int nCurrentMonth = cal.get(Calendar.MONTH) + 1;
		int nCurrentYear = cal.get(Calendar.YEAR);
		
		int nPage = 1;
		int nPageCount = 1;
		// Earlier months are read in full. In the current month the loop stops after the last
		// known page, and the initial count of 1 forces at least one request.
		while (!isCancelled() && (nYear < nCurrentYear || (nYear == nCurrentYear && nMonth < nCurrentMonth) ||
				(nYear == nCurrentYear && nMonth == nCurrentMonth && nPage <= nPageCount)))
		{
			writeMessage(Util.getLocalizedMessage(rb, "getSalesPage.text", nYear, nMonth, nPage));
			checkCancellation();
			
			// wait a little
			browser.pageSleep();
			checkCancellation();
			
			// get page
			parser.reset();
			getPage(nYear, nMonth, nPage);
			nPageCount = parser.getPageCount();
			List<Sale> salesList = parser.getSaleList();
			List<ImageEvent> eventList = dbModule.saveSales(salesList);
			Client.getInstance().showEvents(eventList);
			// repaint sales columns
			Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
			
			// set next date
			nPage++;
			// Past the last page of month 12, nMonth wraps to 1 and nYear goes up by one. The page
			// count returns to 1 until the new month's first page is read.
			if (nPage > nPageCount)
			{
				nMonth++;
				if (nMonth > 12)
				{
					nMonth = 1;
					nYear++;
				}
				nPage = 1;
				nPageCount = 1;
			}
		}
		
		// Finishing the current month leaves nMonth one past it, so it is clamped back and the
		// next run reads the current month again.
		if (nYear > nCurrentYear || (nYear == nCurrentYear && nMonth > nCurrentMonth))
		{
			nMonth = nCurrentMonth;
			nYear = nCurrentYear;
		}
	}
	
	protected abstract void getPage(int nYear, int nMonth, int nPage) throws Exception; 

	protected void setStart(int nYear, int nMonth)
	{
		this.nYear = nYear;
		this.nMonth = nMonth;
	}
	
	@Override
	public boolean setProperty(String sKey, String sValue)
	{
		if (sKey.equals(PROPERTY_SALES_CONTINUE_DATE))
		{
			int n = sValue.indexOf('-');
			if (n > 0)
			{
				nYear = Integer.parseInt(sValue.substring(0, n));
				// Years below 2005 are raised to 2005, and months outside 1..12 fall back to 1. A
				// value with no '-' after its first character changes nothing but still counts as
				// handled.
				if (nYear < 2005)
					nYear = 2005;
				nMonth = Integer.parseInt(sValue.substring(n + 1));
				if (nMonth < 1 || nMonth > 12)
					nMonth = 1;
			}
			return true;
		}
		return super.setProperty(sKey, sValue);
	}
	
	@Override
	public void getProperties(Map<String, String> data)
	{
		super.getProperties(data);
		data.put(PROPERTY_SALES_CONTINUE_DATE, nYear + "-" + nMonth);
	}
}
