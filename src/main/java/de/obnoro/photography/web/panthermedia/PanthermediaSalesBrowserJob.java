/*
 * Fetches one page of Panthermedia account-statement sales for a given year and month by building
 * the date range and offset into the request URL. getPage covers the whole month, or only up to
 * today when the month is the current one. It sends the page to the sales parser created in the
 * constructor. browse reads the site's start page before the base class iterates months and pages.
 */
package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesMonthBrowserJob;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class gets the sales information from a account.
 *
 */
public class PanthermediaSalesBrowserJob extends SalesMonthBrowserJob {

    private static final String SALES_URL = "https://www.panthermedia.net/index.php?page=user_kontoauszug.php&iframeview=1&select_language=de";
    /**
     * Formats dates as dd.MM.yyyy, the form the edtDtFrom and edtDtTo parameters use.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");


    public PanthermediaSalesBrowserJob(Browser browser) {
        super(browser);

        parser = new PanthermediaSalesPageParser(browser.getAccount());
    }

    @Override
    protected void getPage(int nYear, int nMonth, int nPage) throws Exception {
        GregorianCalendar cal = new GregorianCalendar();
        // Today's day, month and year are taken before the calendar is moved to the requested
        // month.
        int nCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
        int nCurrentMonth = cal.get(Calendar.MONTH) + 1;
        int nCurrentYear = cal.get(Calendar.YEAR);

        cal.set(Calendar.YEAR, nYear);
        cal.set(Calendar.MONTH, nMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        String sStart = dateFormat.format(cal.getTime());
        int nMaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Ends the range on the last day of the month, or on today in the current month. For
        // example, February of a non-leap year ends on the 28th.
        cal.set(Calendar.DAY_OF_MONTH, nYear == nCurrentYear && nMonth == nCurrentMonth ? nCurrentDay : nMaxDay);
        String sEnd = dateFormat.format(cal.getTime());

        StringBuilder sb = new StringBuilder();
        sb.append("&edtDtFrom=").append(sStart).append("");
        sb.append("&edtDtTo=").append(sEnd).append("");
        // The offset advances in steps of 20 entries, so page 3 starts at entry 40.
        sb.append("&current=").append((nPage - 1) * 20);
        browser.getPage(this, SALES_URL + sb.toString(), null, parser, "all_sales_page_" + nYear + "-" + nMonth + "-" + nPage, true);
    }

    @Override
    protected void browse() throws Exception {
        ((PanthermediaBrowser) browser).getStartPage(this);

        super.browse();
    }
}
