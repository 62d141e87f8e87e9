/*
 * Builds the Fotolia sales job with a single SalesPageTask that pages through sold contents
 * ordered by date, parsed by a FotoliaSalesPageParser for the browser's account.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageParser;
import de.obnoro.photography.web.SalesPageTask;

public class FotoliaSalesBrowserJob extends SalesBrowserJob
{
    /**
     * {0} is filled with the page number; debug mode asks for 10 sales per page instead of 100.
     */
    private static final String SALES_PAGE_URL = FotoliaBrowser.URL
            + "/Contributor/SoldContents?sales_page={0}&sales_order_by=order_by_date&sales_order_direction=1"
            + "&sales_per_page=" + (Client.getInstance().isDebugMode() ? 10 : 100);

    public FotoliaSalesBrowserJob(Browser browser)
    {
        super(browser);

        SalesPageParser spp;
        SalesPageTask[] tasks;

        spp = new FotoliaSalesPageParser(browser.getAccount());

        SalesPageTask spt = new SalesPageTask(spp, SALES_PAGE_URL, Order.ASC, false);
        tasks = new SalesPageTask[]
        {
                spt
        };
        super.tasks = tasks;
    }

}
