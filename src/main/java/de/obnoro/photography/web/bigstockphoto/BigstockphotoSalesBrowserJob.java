/*
 * Fetches monthly sales pages from a continuation month up to the current month and saves the
 * parsed sales of each page. It also pushes the resulting events and a sale-data refresh to the
 * client UI. The continuation point lives in nYear and nMonth, advances as months complete, and
 * round-trips as "year-month" through getProperties and setProperty.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class BigstockphotoSalesBrowserJob extends SalesBrowserJob {
	private static final ResourceBundle rb = ResourceBundle.getBundle(BigstockphotoSalesBrowserJob.class.getName());

	private static final String SALES_URL = "https://www.bigstockphoto.com/de/account/commissions/downloads/?date_range=5";
	private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, MM.yyyy");


	private int nMonth = 1;
	private int nYear = 2010;

	public BigstockphotoSalesBrowserJob(Browser browser) {
		super(browser);
	}

	@Override
	public void browse() throws Exception {
		BigstockphotoSalesPageParser parser = new BigstockphotoSalesPageParser(browser.getAccount());

		GregorianCalendar cal = new GregorianCalendar();
		int nCurrentMonth = cal.get(Calendar.MONTH)+1;
		int nCurrentYear = cal.get(Calendar.YEAR);

		int nPage = 1;
		int nPageCount = 1;

		// Earlier months are always fetched in full. The current month continues only while nPage
		// is within the parser's last page count, which starts at 1, so its first page is always
		// requested.
		while (!isCancelled() && ((nYear<nCurrentYear) || (nYear==nCurrentYear && nMonth < nCurrentMonth) || (nYear==nCurrentYear && nMonth == nCurrentMonth && nPage<=nPageCount))) {
			writeMessage(Util.getLocalizedMessage(rb, "getSalesPage.text", nYear, nMonth, nPage));
			checkCancellation();
			browser.pageSleep();
			checkCancellation();

			parser.reset();

			StringBuilder sb = new StringBuilder();
			// The day is set to 1 before the month and year, and the last day comes from
			// getActualMaximum. For example, month 2 of a leap year spans days 1 to 29.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, nMonth-1);
			cal.set(Calendar.YEAR, nYear);
			sb.append("&date[from]=").append(DateTime.formatDate(cal.getTime()));

			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			sb.append("&date[to]=").append(DateTime.formatDate(cal.getTime()));

			sb.append("&pg=").append(nPage);

			browser.getPage(this, SALES_URL+sb.toString(), null, parser, "all_sales_page_"+nYear+"-"+nMonth+"-"+nPage, true);
			nPageCount = parser.getPageCount();

			List<Sale> list = parser.getSaleList();
			List<ImageEvent> eventList = dbModule.saveSales(list);
			Client.getInstance().showEvents(eventList);

			Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();

			nPage++;
			// After the last page, the month advances, 12 wraps to 1 with nYear + 1, and paging
			// restarts at 1.
			if (nPage>nPageCount) {
				nMonth++;
				if (nMonth>12) {
					nMonth = 1;
					nYear++;
				}
				nPage = 1;
				nPageCount = 1;
			}
		}
		// Finishing the current month leaves nMonth one past it, and clamping it back makes the
		// next run fetch the current month again.
		if (nYear > nCurrentYear || (nYear==nCurrentYear && nMonth > nCurrentMonth)) {
			nMonth = nCurrentMonth;
			nYear = nCurrentYear;
		}
	}

	@Override
	public boolean setProperty(String sKey, String sValue) {
		if (sKey.equals(PROPERTY_SALES_CONTINUE_DATE)) {
			int nSeparator = sValue.indexOf('-');
			// Without a '-' after at least one character, the stored values are kept but the key
			// still counts as handled. Years below 2005 become 2005, and months outside 1..12
			// become 1.
			if (nSeparator>0) {
				nYear = Integer.parseInt(sValue.substring(0, nSeparator));
				if (nYear<2005) nYear = 2005;
				nMonth = Integer.parseInt(sValue.substring(nSeparator+1));
				if (nMonth<1 || nMonth>12) nMonth = 1;
			}
			return true;
		}
		return super.setProperty(sKey, sValue);
	}

	@Override
	public void getProperties(Map<String, String> data) {
		super.getProperties(data);
		data.put(PROPERTY_SALES_CONTINUE_DATE, nYear+"-"+nMonth);
	}
}
