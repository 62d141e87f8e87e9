/*
 * Walks the sales pages month by month and day by day, saving each day's sales and resuming where
 * an earlier run stopped. browse reads the yearly overview to list months, then fetches each
 * month's daily overview. It then fetches each day's download list, saves the sales through
 * dbModule and refreshes the client views. Progress is kept in the finished year, month and day
 * fields. setProperty fills them from the saved SALES_CONTINUE_DATE value and getProperties writes
 * them back, so setProperty must run before browse for a resume.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.RequestParameter;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class OneTwoThreeRFSalesBrowserJob extends SalesBrowserJob
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(OneTwoThreeRFSalesBrowserJob.class.getName());
	
	private static final String SALES_URL = "http://de.123rf.com/contributor/earnings_ajax.php?showtab=";
	private static final String SALES_URL_YEARS = "http://de.123rf.com/contributor/earnings_ajax.php?showtab=monthly&date=0&category=0&page=1";
	private static final String SALES_URL_MONTH = "http://de.123rf.com/contributor/earnings_ajax.php?showtab=daily&date={1,number,00}-{0,number,0000}&category=0&page=1";
	private static final String SALES_URL_DAY = "http://de.123rf.com/contributor/earnings_ajax.php?showtab=download&date={0,number,0000}-{1,number,00}-{2,number,00}&category=0&page=1";

	private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";
	
	/**
	 * The last day whose sales were saved. A year of zero means nothing was saved yet, so browsing
	 * starts at the first month the overview lists.
	 */
	private int nFinishedDay;
	private int nFinishedMonth;
	private int nFinishedYear;
	/**
	 * True when the finished day lies before today, so a resume skips it; a finished day equal to
	 * today stays false and is fetched again.
	 */
	private boolean bDayFinished;
	
	public OneTwoThreeRFSalesBrowserJob(Browser browser)
	{
		super(browser);
	}

	@Override
	public void browse() throws Exception
	{
		((OneTwoThreeRFBrowser)browser).getStartPage(this);
		
		OneTwoThreeRFSalesYearPageParser yearParser = new OneTwoThreeRFSalesYearPageParser();
		OneTwoThreeRFSalesMonthPageParser monthParser = new OneTwoThreeRFSalesMonthPageParser();
		OneTwoThreeRFSalesDayPageParser dayParser = new OneTwoThreeRFSalesDayPageParser(browser.getAccount());

		writeMessage(rb.getString("getOverviewSalesPage.text"));
		browser.getPage(this, SALES_URL_YEARS, null, yearParser, "all_sales_years", true);
		// Moves the overview's month cursor to the resume month, so getNextMonth continues from
		// there.
		if (nFinishedYear > 0)
			yearParser.setCurrentMonth(nFinishedYear, nFinishedMonth);

		GregorianCalendar cal = new GregorianCalendar();
		int nCurrentMonth = cal.get(Calendar.MONTH) + 1;
		int nCurrentYear = cal.get(Calendar.YEAR);
		int nCurrentDay = cal.get(Calendar.DATE);
		
		int nDay = nFinishedDay, nMonth = nFinishedMonth, nYear = nFinishedYear;
		boolean bFirstMonth = true, bReadMonthlyOverview = true;
		// Runs while the position is not after today: the same year and month with a day equal to
		// today continues, and one day later stops.
		while (!isCancelled() && 
				((nYear < nCurrentYear) || (nYear == nCurrentYear && nMonth < nCurrentMonth) ||
						(nYear == nCurrentYear && nMonth == nCurrentMonth && nDay <= nCurrentDay)))
		{
			// The loop alternates between two modes. It fetches the next month's daily overview,
			// then works through its days until getNextDay returns zero or less, which switches
			// back.
			if (bReadMonthlyOverview)
			{
				OneTwoThreeRFSalesYearPageParser.Month month = yearParser.getNextMonth();
				// When the overview has no further month, browsing ends.
				if (month == null)
					break;
				
				checkCancellation();
				browser.pageSleep();
				checkCancellation();
				
				nYear = month.nYear;
				nMonth = month.nMonth;
				writeMessage(Util.getLocalizedMessage(rb, "getMonthlySalesPage.text",
						Integer.valueOf(nYear), Integer.valueOf(nMonth)));
				monthParser.reset();
				// MessageFormat fills {1} with the two-digit month and {0} with the four-digit
				// year, so the month URL reads month-year, while the day URL reads year-month-day.
				RequestParameter requestParameter = new RequestParameter(
						MessageFormat.format(SALES_URL_MONTH, Integer.valueOf(nYear), Integer.valueOf(nMonth)), null,
						monthParser, "all_sales_month");
				requestParameter.setAjaxRequest(true);
				browser.getPage(this, requestParameter, true);
				// Only the resume month is positioned at the saved day. If that day was finished,
				// one extra getNextDay skips it so it is not fetched twice.
				if (bFirstMonth)
				{
					monthParser.setCurrentDay(nDay);
					if (bDayFinished)
						monthParser.getNextDay();
					bFirstMonth = false;
				}
				bReadMonthlyOverview = false;
				continue;
			}
			
			nDay = monthParser.getNextDay();
			if (nDay > 0)
			{
				checkCancellation();
				browser.pageSleep();
				checkCancellation();

				writeMessage(Util.getLocalizedMessage(rb, "getDaySalesPage.text", Integer.valueOf(nYear),
						Integer.valueOf(nMonth), Integer.valueOf(nDay)));
				dayParser.reset();
				dayParser.setDate(nYear, nMonth, nDay);
				RequestParameter requestParameter = new RequestParameter(MessageFormat.format(SALES_URL_DAY,
						Integer.valueOf(nYear), Integer.valueOf(nMonth), Integer.valueOf(nDay)), null, dayParser,
						"all_sales_day");
				requestParameter.setAjaxRequest(true);
				browser.getPage(this, requestParameter, true);
				
				List<Sale> salesList = dayParser.getSaleList();
				// Sales are saved and shown for each day before the finished position moves, so
				// the stored position never passes a day that was not saved.
				List<ImageEvent> eventList = dbModule.saveSales(salesList);
				Client.getInstance().showEvents(eventList);
				Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();

				nFinishedDay = nDay;
				nFinishedMonth = nMonth;
				nFinishedYear = nYear;
				bDayFinished = nYear != nCurrentYear || nMonth != nCurrentMonth || nDay != nCurrentDay;
			}
			else
				bReadMonthlyOverview = true;
		}
	}

	@Override
	public boolean setProperty(String sKey, String sValue)
	{
		if (sKey.equals(PROPERTY_SALES_CONTINUE_DATE))
		{
			// The value holds year, month and day separated by '-', with an optional fourth part
			// "+" that marks the day finished. Missing trailing parts leave those fields
			// unchanged, and a non-numeric part throws NumberFormatException.
			String parts[] = sValue.split("-");
			if (parts.length >= 1)
				nFinishedYear= Integer.parseInt(parts[0]);
			if (parts.length >= 2)
				nFinishedMonth = Integer.parseInt(parts[1]);
			if (parts.length >= 3)
				nFinishedDay = Integer.parseInt(parts[2]);
			bDayFinished = parts.length >= 4 && parts[3].equals("+");
			return true;
		}
		return super.setProperty(sKey, sValue);
	}

	@Override
	public void getProperties(Map<String, String> data)
	{
		super.getProperties(data);
		// Writes the same format that setProperty reads; month and day are not zero-padded, which
		// parseInt accepts either way.
		data.put(PROPERTY_SALES_CONTINUE_DATE, 
				nFinishedYear + "-" + nFinishedMonth + "-" + nFinishedDay + (bDayFinished ? "-+" : ""));
	}
}
