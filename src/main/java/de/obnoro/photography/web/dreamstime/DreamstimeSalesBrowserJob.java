/*
 * Sets up the sales job with one task. The task reads the earnings pages for all license types,
 * newest first, through a single sales parser bound to the browser's account.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageTask;

public class DreamstimeSalesBrowserJob extends SalesBrowserJob
{
    /**
     * The {0} slot takes the page number.
     */
    private static final String SALES_PAGE_URL = "https://www.dreamstime.com/earnings.php?showlicense=all&pg={0}";

    public DreamstimeSalesBrowserJob(Browser browser)
    {
        super(browser);

        final DreamstimeSalesPageParser parser = new DreamstimeSalesPageParser(browser.getAccount());
        final SalesPageTask spt = new SalesPageTask(parser, SALES_PAGE_URL, Order.DESC, false);
        tasks = new SalesPageTask[] { spt };
    }
}
