/*
 * Sets up the Depositphotos sales job with a single task. The task walks the sales listing pages,
 * whose URL template holds a {0} placeholder, in descending order, and uses a
 * DepositphotosSalesPageParser bound to the browser's account.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageTask;

public class DepositphotosSalesBrowserJob extends SalesBrowserJob
{
    private static final String SALES_PAGE_URL = "https://depositphotos.com/sales/page{0}.html";
    
    public DepositphotosSalesBrowserJob(Browser browser)
    {
        super(browser);
        DepositphotosSalesPageParser parser = new DepositphotosSalesPageParser(browser.getAccount());
        SalesPageTask spt = new SalesPageTask(parser, SALES_PAGE_URL, Order.DESC, false);
        tasks = new SalesPageTask[]
        {
            spt, 
        };
    }
}
