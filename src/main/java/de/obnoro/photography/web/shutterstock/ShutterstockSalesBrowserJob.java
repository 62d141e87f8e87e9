/*
 * Walks the earnings pages month by month, from a stored resume date up to the current month, and
 * day by day within each month, saving what it finds as sales. If no resume date has been restored
 * (the year is still below 2000), it first lets StartMonthPageParser find the oldest month with
 * activity. Each month page yields per-day flags saying which of the four license day pages to
 * fetch with ShutterstockDaySalesPageParser, plus referral amounts that are turned directly into
 * Sale objects. The year, month and day fields are the resume point: setProperty restores them,
 * getProperties writes them back as "year-month-day", and browse continues from there.
 */
package de.obnoro.photography.web.shutterstock;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ShutterstockSalesBrowserJob extends SalesBrowserJob {

	private static final ResourceBundle rb = ResourceBundle.getBundle(ShutterstockSalesBrowserJob.class.getName());
	private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";
	/**
	 * The pattern {0,number,0000} prints the year as four digits without grouping, and
	 * {1,number,##} prints the month unpadded, so 2015 and 3 give year=2015&month=3.
	 */
	private static final String SALES_MONTH_URL = "https://submit.shutterstock.com/earnings?language=en&year={0,number,0000}&month={1,number,##}";
	/**
	 * The month and day are padded to two digits, and {3} takes DayPageInfo.sCategory, so 2015, 3,
	 * 7 with "enhanced" give category=enhanced&date=2015-03-07.
	 */
	private static final String SALES_DAY_URL = "https://submit.shutterstock.com/earnings/daily?language=en&category={3}&date={0,number,0000}-{1,number,00}-{2,number,00}";
	/**
	 * browse pairs entry i with DaySales.images[i], so the order here must follow the flag order
	 * the month parser produces. Each entry holds the URL category, the progress text, the cache
	 * name part, the license label and the subscription flag.
	 */
	private static final DayPageInfo[] DAY_PAGE_INFO = { new DayPageInfo("25_a_day", "subscription", "subscription", "Subscription", true),
			new DayPageInfo("on_demand", "on demand", "on_demand", "On Demand", false),
			new DayPageInfo("enhanced", "enhanced", "enhanced", "Enhanced", false),
			new DayPageInfo("single_image_and_other", "single & other", "single", "Single", false) };
	/**
	 * Indexed like DaySales.referrals. The license becomes "Referral Downloads", "Referral
	 * Subscription" or "Referral Footage", and browse loops over exactly these three.
	 */
	private static final String REFERRAL_INFO[] = { "Downloads", "Subscription", "Footage" };

	/**
	 * These fields form the resume point. The default year of 1900 is below the 2000 threshold in
	 * browse, so a job with no stored date starts by detecting the first active month.
	 */
	private int nDay = 1;
	private int nMonth = 1;
	private int nYear = 1900;

	public ShutterstockSalesBrowserJob(Browser browser) {
		super(browser);
	}

	@Override
	public void browse() throws Exception {
		// This calendar starts at today's date and is then reused as the date carrier for every
		// sale, with its year, month and day overwritten as the loops advance.
		GregorianCalendar cal = new GregorianCalendar();
		int nCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
		int nCurrentMonth = cal.get(Calendar.MONTH) + 1;
		int nCurrentYear = cal.get(Calendar.YEAR);

		// A year below 2000 means there is no usable resume date, so the current month page is
		// loaded to read the oldest month that has earnings.
		if (nYear < 2000) {
			writeMessage(rb.getString("getStartMonth.text"));
			checkCancellation();
			browser.pageSleep();
			checkCancellation();

			StartMonthPageParser parser = new StartMonthPageParser();
			browser.getPage(this, MessageFormat.format(SALES_MONTH_URL, nCurrentYear, nCurrentMonth), null, parser, "start_month", true);
			nMonth = parser.getMonth();
			nYear = parser.getYear();
		}

		// StartMonthPageParser leaves the year at 0 when the page has no activeMonths data, so the
		// job ends here without fetching anything.
		if (nYear < 2000) {
			return;
		}

		// Only the first month honours the start day. Resuming at 2015-3-17 skips days 1 to 16 of
		// March 2015, but April is fetched from day 1.
		int nStartYear = nYear;
		int nStartMonth = nMonth;
		int nStartDay = nDay;
		DateTime.setBeginOfDay(cal);
		ShutterstockMonthSalesPageParser monthParser = new ShutterstockMonthSalesPageParser();
		ShutterstockDaySalesPageParser dayParser = new ShutterstockDaySalesPageParser(browser.getAccount());
		List<Sale> referralSalesList = new ArrayList<Sale>();

		// The current month is included. Running in 2016-2 processes 2016-2, then the month
		// becomes 3 and the loop stops.
		while (!isCancelled() && (nYear < nCurrentYear || ((nYear == nCurrentYear) && (nMonth <= nCurrentMonth)))) {
			writeMessage(Util.getLocalizedMessage(rb, "getMonthSalesPage.text", nYear, nMonth));
			cal.set(Calendar.YEAR, nYear);
			cal.set(Calendar.MONTH, nMonth - 1);
			checkCancellation();
			browser.pageSleep();
			checkCancellation();

			// The same parser is reused for every month, so its day list must be cleared first.
			monthParser.reset();

			browser.getPage(this, MessageFormat.format(SALES_MONTH_URL, nYear, nMonth), null, monthParser, "all_sales_page_" + nYear + "-" + nMonth, true);
			List<ShutterstockMonthSalesPageParser.DaySales> daySalesList = monthParser.getDaySalesList();

			// An empty day list stops all further months, and the year and month stay at this
			// month for the next run.
			if (daySalesList.isEmpty()) {
				break;
			}

			// The loop variable is the nDay field itself, so the persisted day follows progress.
			// The list is zero-based, which is why day n reads entry n-1.
			for (nDay = 1; nDay <= daySalesList.size(); nDay++) {
				if ((nYear == nStartYear) && (nMonth == nStartMonth) && (nDay < nStartDay)) {
					continue;
				}

				ShutterstockMonthSalesPageParser.DaySales daySales = daySalesList.get(nDay - 1);
				for (int i = 0; i < DAY_PAGE_INFO.length; i++) {
					// Only license pages flagged for this day are fetched. Each page's sales are
					// saved, shown as events and refreshed in the images panel before the next
					// page.
					if (daySales.images[i]) {
						DayPageInfo dayPageInfo = DAY_PAGE_INFO[i];
						writeMessage(Util.getLocalizedMessage(rb, "getDaySalesPage.text", nYear, nMonth, nDay, dayPageInfo.sMessagePage));
						checkCancellation();
						browser.pageSleep();
						checkCancellation();

						// The year and month were set on cal at the top of the month loop, so only
						// the day is needed here to give the parser the sale date.
						cal.set(Calendar.DAY_OF_MONTH, nDay);
						dayParser.reset();
						dayParser.setDate(cal.getTime());
						dayParser.setLicense(dayPageInfo.sLicense);
						dayParser.setSubscription(dayPageInfo.bSubscription);
						browser.getPage(this, MessageFormat.format(SALES_DAY_URL, nYear, nMonth, nDay, dayPageInfo.sCategory), null, dayParser, "all_sales_page_"
								+ dayPageInfo.sFilePage + "_" + nYear + "-" + nMonth + "-" + nDay, true);

						List<Sale> salesList = dayParser.getSaleList();
						List<ImageEvent> eventList = dbModule.saveSales(salesList);
						Client.getInstance().showEvents(eventList);
						Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
					}
				}

				// The list is reused for each day. It gets one Sale per positive referral amount,
				// each with index 1 and that day's date, and the list is saved only when it is
				// non-empty.
				referralSalesList.clear();
				for (int i = 0; i < 3; i++) {
					if (daySales.referrals[i] > 0) {
						Sale sale = new Sale();
						sale.setAccountNr(browser.getAccount().getNr());
						sale.setIndex(1);
						sale.setLicense("Referral " + REFERRAL_INFO[i]);
						sale.setProfit(daySales.referrals[i]);
						cal.set(Calendar.DAY_OF_MONTH, nDay);
						sale.setDate(cal.getTime());
						referralSalesList.add(sale);
					}
				}
				if (!referralSalesList.isEmpty()) {
					List<ImageEvent> eventList = dbModule.saveSales(referralSalesList, true);
					Client.getInstance().showEvents(eventList);
					Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
				}
			}

			// Rolls December over to January of the next year, for example 2015-12 becomes 2016-1.
			nMonth++;
			if (nMonth > 12) {
				nMonth = 1;
				nYear++;
			}
		}

		// The fields are reset to today, including the day. A run on 2016-02-10 ends with 2016-3
		// and is reset to 2016-2-10, so the next run skips days 1 to 9. After a cancellation the
		// condition is false, and the fields stay at the unfinished month.
		if ((nYear > nCurrentYear) || ((nYear == nCurrentYear) && (nMonth > nCurrentMonth))) {
			// Sonderfall nur wenn aktueller Monat bereits vollständig (nMon >
			// nCurrentMonth):
			// gehe nicht in Folgemonat sondern bleibe für Folge-Updates im
			// aktuellen
			nMonth = nCurrentMonth;
			nYear = nCurrentYear;
			nDay = nCurrentDay;
		}
	}

	/**
	 * Expects "year-month-day". Values out of range are reset: a year below 1900 becomes 1900,
	 * which still triggers start month detection, and a bad month or day becomes 1. Fewer than
	 * three parts or non-numeric parts throw. Any other key goes to the superclass.
	 */
	@Override
	public boolean setProperty(String sKey, String sValue) {
		if (sKey.equals(PROPERTY_SALES_CONTINUE_DATE)) {
			String[] parts = sValue.split("-");
			nYear = Integer.parseInt(parts[0]);
			nMonth = Integer.parseInt(parts[1]);
			nDay = Integer.parseInt(parts[2]);

			// check min dates
			if (nYear < 1900) {
				nYear = 1900;
			}
			if (nMonth < 1 || nMonth > 12) {
				nMonth = 1;
			}
			if (nDay < 1 || nDay > 31) {
				nDay = 1;
			}
			return true;
		}
		return super.setProperty(sKey, sValue);
	}

	@Override
	public void getProperties(Map<String, String> data) {
		super.getProperties(data);
		// Writes the same "year-month-day" format that setProperty reads back, for example
		// 2016-2-10.
		data.put(PROPERTY_SALES_CONTINUE_DATE, nYear + "-" + nMonth + "-" + nDay);
	}

	private static final class DayPageInfo {
		String sCategory;
		String sMessagePage;
		String sFilePage;
		String sLicense;
		boolean bSubscription;

		public DayPageInfo(String sCategory, String sMessagePage, String sFilePage, String sLicense, boolean bSubscription) {
			this.sCategory = sCategory;
			this.sMessagePage = sMessagePage;
			this.sFilePage = sFilePage;
			this.sLicense = sLicense;
			this.bSubscription = bSubscription;
		}
	}
}
