/*
 * Sets up the image-list job with one activated ImagesPageTask that reads the upload status pages
 * in ascending order, using BigstockphotoImagesPageParser for the current account.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public class BigstockphotoImagesBrowserJob extends ImagesBrowserJob {

	/**
	 * status_ppn is left as a {0} placeholder rather than a fixed value, so this address is a
	 * template, not a final URL.
	 */
	private static final String IMAGES_PAGE_URL="http://www.bigstockphoto.com/de/account/uploads/status/?sitem=2&so=1&status_ppn={0}";

	public BigstockphotoImagesBrowserJob(Browser browser) {
		super(browser);

		ImagesPageParser parser = new BigstockphotoImagesPageParser(browser.getAccount());

		ImagesPageTask ipt1 = new ImagesPageTask(parser, 31, IMAGES_PAGE_URL, Order.ASC, false);
		ipt1.setActivateTask(true);
		tasks = new ImagesPageTask[] {ipt1};
	}
}
