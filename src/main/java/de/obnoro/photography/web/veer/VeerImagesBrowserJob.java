/*
 * Builds three page tasks that share one VeerImagesPageParser: approved, pending and rejected
 * lists, each URL taking the page number as {0}. The parser reads each task's mode number back
 * through currentTask.getMode() and maps 4 to ACCEPTED, 2 to OPEN and 8 to REJECTED, so these
 * numbers must stay in step with that switch. Only the pending task is marked with
 * setActivateTask(true).
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public final class VeerImagesBrowserJob extends ImagesBrowserJob {
	
	/**
	 * Public so that the page parser can turn relative image paths into absolute URLs with this
	 * prefix.
	 */
	public static final String CONTRIBUTOR_URL = "http://contributor.veer.com/";
    private static final String ACCEPTED_IMAGES_PAGE_URL = CONTRIBUTOR_URL +"/dashboard/Approved?mode=List&page={0}&sortColumn=ModifyDate&sortDirection=ASC";
    private static final String PENDING_IMAGES_PAGE_URL = CONTRIBUTOR_URL + "dashboard/Pending?mode=List&page={0}";
    private static final String REJECTED_IMAGES_PAGE_URL = CONTRIBUTOR_URL + "dashboard/Rejected?mode=List&page={0}&sortColumn=ModifyDate&sortDirection=ASC";

	public VeerImagesBrowserJob(Browser browser) {
		super(browser);
		ImagesPageParser parser = new VeerImagesPageParser(browser.getAccount());
		ImagesPageTask ipt1 = new ImagesPageTask(parser, 4, ACCEPTED_IMAGES_PAGE_URL, Order.ASC,
				false);
		ImagesPageTask ipt3 = new ImagesPageTask(parser, 2, PENDING_IMAGES_PAGE_URL, Order.ASC, true);
		ipt3.setActivateTask(true);
		ImagesPageTask ipt4 = new ImagesPageTask(parser, 8, REJECTED_IMAGES_PAGE_URL, Order.ASC, false);
		tasks = new ImagesPageTask[] { ipt1, ipt3, ipt4 };
	}
}
