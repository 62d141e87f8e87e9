/*
 * Base for browser jobs that read sales pages. browse() activates each configured SalesPageTask
 * and hands them to performTasks, with prepareNextPage and pageParsed overridden to report
 * progress and handle each parsed page. Valid parsed sales are saved through the sale-parser
 * database module, the resulting events are shown, and the images panel is refreshed. Property
 * keys are offered to the tasks before the base job, so task positions are stored alongside the
 * job's own settings.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class SalesBrowserJob extends BrowserJob
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(SalesBrowserJob.class.getName());
	
	private static final String PROPERTY_VERSION = "SALES_VERSION";
	
	protected SalesPageTask[] tasks;
	protected SaleParserDBModule dbModule;
	
	public SalesBrowserJob(Browser browser)
	{
		super(browser, PROPERTY_VERSION);
		dbModule = (SaleParserDBModule) Client.getInstance().getDatabaseModule("SALE_PARSER");
		event = new BrowserJobEvent();
	}
	
	@Override
	protected void browse() throws Exception
	{
		// Subclasses fill tasks; while it is null, browse does nothing.
		if (tasks != null)
		{
			for (SalesPageTask task : tasks)
				task.setActive(true);
			performTasks(tasks);
		}
	}
	
	@Override
	public String getText(String sKey)
	{
		return rb.getString(sKey);
	}

	@Override
	protected void prepareNextPage(PageTask task, int nPage)
	{
		int nPageCount = task.getParser().getPageCount();
		// If the parser does not yet report a page count (zero or less), the message shows "?"
		// instead, e.g. page 1 of ?.
		writeMessage(Util.getLocalizedMessage(rb, "getSalesPage.text", nPage, nPageCount > 0 ? nPageCount : "?"));
	}

	@Override
	protected boolean pageParsed(PageGroupParser parser, PageTask task, int nPage) throws Exception
	{
		List<Sale> salesList = ((SalesPageParser)parser).getSaleList();
		// A missing or empty list returns false without saving anything.
		if (salesList == null || salesList.isEmpty())
		{
			writeMessage(rb.getString("noInfoFound.text"));
			return false;
		}
		// check sales for validity
		for (int i = salesList.size() - 1; i >= 0; i--)
		{
			// Walking backwards lets remove(i) drop invalid sales without shifting entries not yet
			// checked.
			if (!salesList.get(i).isValid())
				salesList.remove(i);
		}
		saveSales(salesList);
		return true;
	}
	
	protected void saveSales(List<Sale> salesList) throws SQLException
	{
		List<ImageEvent> eventList = dbModule.saveSales(salesList);
		int nNewCount = 0;
		for (ImageEvent imageEvent : eventList)
		{
			// Only events not saved before count as new in the download message.
			if (!imageEvent.isAlreadySaved())
				nNewCount++;
		}
		writeMessage(Util.getLocalizedMessage(rb, "salesDownloadInfo.text", salesList.size(), nNewCount));
		Client.getInstance().showEvents(eventList);
		Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
	}

	@Override
	public boolean setProperty(String sKey, String sValue)
	{
		if (tasks != null)
		{
			for (SalesPageTask task : tasks)
			{
				// The first task that accepts the key ends the search; only keys no task claims
				// reach the base job.
				if (task.setProperty(sKey, sValue))
					return true;
			}
		}
		return super.setProperty(sKey, sValue);
	}

	@Override
	public void getProperties(Map<String, String> data)
	{
		if (tasks != null)
		{
			for (SalesPageTask task : tasks)
				task.getProperties(data);
		}
		super.getProperties(data);
	}
}
