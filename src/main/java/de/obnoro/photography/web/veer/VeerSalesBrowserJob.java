/*
 * Fetches one stats table per month, from a stored year and month up to the current month. Each
 * table covers the first day of the month to its last day, or to today for the current month, and
 * its sales are saved, shown and refreshed in the images panel. The resume point is persisted as
 * "year-month", and browse never starts earlier than July 2009. Only whole months are tracked, so
 * every run refetches the current month.
 */
package de.obnoro.photography.web.veer;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class VeerSalesBrowserJob extends SalesBrowserJob {

	private static final ResourceBundle rb = ResourceBundle.getBundle(VeerSalesBrowserJob.class.getName());
	/**
	 * Formats the range bounds, so March 2015 is requested as 03/01/2015 to 03/31/2015.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	private static final String SALES_URL = "http://contributor.veer.com/dashboard/stats?startdate={0}&enddate={1}&mode=table";

	private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";
	/**
	 * These defaults are the earliest month browse will request.
	 */
	private int nMonth = 7;
	private int nYear = 2009;

	public VeerSalesBrowserJob(Browser browser) {
		super(browser);
	}

	public void browse() throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		int nCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
		int nCurrentMonth = cal.get(Calendar.MONTH) + 1;
		int nCurrentYear = cal.get(Calendar.YEAR);

		// A restored year below 2009, or a month before July 2009, is raised to that floor before
		// fetching.
		if (nYear < 2009) {
			nYear = 2009;
		}
		if (nYear == 2009 && nMonth < 7) {
			nMonth = 7;
		}
		VeerSalesPageParser parser = new VeerSalesPageParser(browser.getAccount());
		while (!isCancelled() && ((nYear < nCurrentYear || (nYear == nCurrentYear && nMonth <= nCurrentMonth)))) {
			writeMessage(Util.getLocalizedMessage(rb, "getSalesPage.text", nYear, nMonth));
			checkCancellation();
			browser.pageSleep();
			checkCancellation();

			// The parser is shared across months, so its sale list is cleared before each page.
			parser.reset();
			cal.set(Calendar.YEAR, nYear);
			cal.set(Calendar.MONTH, nMonth - 1);
			// Moving to day 1 gives the start bound, and getActualMaximum then yields this month's
			// length, for example 29 for February 2016.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			String sStart = dateFormat.format(cal.getTime());
			int nMaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// The current month ends today. Earlier months end on their last day.
			cal.set(Calendar.DAY_OF_MONTH, nYear == nCurrentYear && nMonth == nCurrentMonth ? nCurrentDay : nMaxDay);
			String sEnd = dateFormat.format(cal.getTime());
			browser.getPage(this, MessageFormat.format(SALES_URL, sStart, sEnd), null, parser, "all_sales_page_" + nYear + "-" + nMonth, true);

			List<Sale> salesList = parser.getSaleList();
			List<ImageEvent> eventList = dbModule.saveSales(salesList);
			Client.getInstance().showEvents(eventList);
			Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();

			// Rolls December over to January of the next year.
			nMonth++;
			if (nMonth > 12) {
				nMonth = 1;
				nYear++;
			}
		}

		// Only the month is reset, so a finished run in 2016-2, which ends at 2016-3, goes back to
		// 2016-2 and refetches that whole month next time.
		if ((nYear > nCurrentYear) || ((nYear == nCurrentYear) && (nMonth > nCurrentMonth))) {
			//Sonderfall nur wenn aktueller Monat bereits vollständig (nMon > nCurrentMonth): 
			// gehe nicht in Folgemonat sondern bleibe für Folge-Updates im aktuellen
			nMonth = nCurrentMonth;
			nYear = nCurrentYear;
		}
	}

	@Override
	public boolean setProperty(String sKey, String sValue) {
		// Reads "year-month" and ignores any further part. A year below 2009 becomes 2009, and a
		// month out of range becomes 1; the July floor is applied later in browse.
		if (sKey.equals(PROPERTY_SALES_CONTINUE_DATE)) {
			String[] parts = sValue.split("-");
			nYear = Integer.parseInt(parts[0]);
			nMonth = Integer.parseInt(parts[1]);

			if (nYear < 2009) {
				nYear = 2009;
			}
			if (nMonth < 1 || nMonth > 12) {
				nMonth = 1;
			}
			return true;
		}
		return super.setProperty(sKey, sValue);
	}
	
	@Override
	public void getProperties(Map<String, String> data) {
		super.getProperties(data);
		// Written in the "year-month" format that setProperty parses, for example 2016-2.
		data.put(PROPERTY_SALES_CONTINUE_DATE, nYear + "-" + nMonth);
	}

}
