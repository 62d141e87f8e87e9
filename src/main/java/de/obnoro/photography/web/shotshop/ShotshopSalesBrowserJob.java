/*
 * Sets up the sales job with a single task that reads the current conversions page. It uses a
 * sales page parser bound to the browser's account, and the task is given ascending order and
 * false.
 */
package de.obnoro.photography.web.shotshop;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageTask;

public class ShotshopSalesBrowserJob extends SalesBrowserJob {

	private static final String SALES_PAGE_URL =
			"https://photographer.shotshop.com/conversion/current";

	/**
	 * Constructor
	 * 
	 * @param browser
	 */
	public ShotshopSalesBrowserJob(Browser browser) {
		super(browser);

		ShotshopSalesPageParser parser =
				new ShotshopSalesPageParser(browser.getAccount());

		SalesPageTask spt = new SalesPageTask(
				parser,
				SALES_PAGE_URL,
				Order.ASC,
				false);

		tasks = new SalesPageTask [] {
				spt
		};
	}
}
