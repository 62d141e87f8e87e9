/*
 * Configures a single sales task that fetches up to 100 sales per page with the sales parser,
 * mapping the task's page number to the site's zero-based page parameter.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.RequestParameter;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageTask;

import java.text.MessageFormat;

public class ZoonarSalesBrowserJob extends SalesBrowserJob {

    private static final String SALES_PAGE_URL =
            "https://www.zoonar.de/appgen/?cl=zoonar&cp=user&cmd=show_sales&pg={0}&items_per_page=100";

    public ZoonarSalesBrowserJob(Browser browser) {
        super(browser);
        ZoonarSalesPageParser parser = new ZoonarSalesPageParser(browser.getAccount());
        SalesPageTask spt = new SalesPageTask(parser, SALES_PAGE_URL, Order.DESC, false){
            @Override
            protected void prepareRequest(RequestParameter requestParameter, int nPage) {
                // Task pages count from 1 while the site counts from 0, so page 1 requests pg=0.
                requestParameter.setURL(MessageFormat.format(sURLTemplate, nPage - 1));
            }
        };
        tasks = new SalesPageTask[]{spt};
    }
}
