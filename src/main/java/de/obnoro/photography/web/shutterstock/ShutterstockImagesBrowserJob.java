/*
 * Builds three image page tasks that share one parser: accepted (mode 4), pending (mode 2) and
 * rejected (mode 8). Before each task starts, taskStart reads the matching batches page and gives
 * the task its per-image date list. The parser uses that list for upload dates. After download,
 * each thumbnail has its right or bottom border stripped to the width and height read from the
 * page.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.PageTask;

import java.io.File;

public final class ShutterstockImagesBrowserJob extends ImagesBrowserJob
{
	/**
	 * The images page parser uses this to turn a page number and on-page position into an index
	 * into the batch date list.
	 */
	public static final int IMAGES_PER_PAGE = 20;

	private static final String ACCEPTED_BATCHES_PAGE_URL = "https://submit.shutterstock.com/review.mhtml?approved=1&type=photos";
	private static final String ACCEPTED_IMAGES_PAGE_URL = "https://submit.shutterstock.com/review_batch.mhtml?approved=1&type=photos&pg={0}";
	private static final String PENDING_BATCHES_PAGE_URL = "https://submit.shutterstock.com/review.mhtml?type=photos";
	private static final String PENDING_IMAGES_PAGE_URL = "https://submit.shutterstock.com/review_batch.mhtml?approved=0&type=photos&pg={0}";
	private static final String REJECTED_BATCHES_PAGE_URL = "https://submit.shutterstock.com/review.mhtml?approved=-1&type=photos";
	private static final String REJECTED_IMAGES_PAGE_URL = "https://submit.shutterstock.com/review_batch.mhtml?approved=-1&type=photos&pg={0}";

	public ShutterstockImagesBrowserJob(Browser browser)
	{
		super(browser);
		bIgnoreForwardedThumbnails = true;
		ImagesPageParser parser = new ShutterstockImagesPageParser(browser.getAccount());		
		ImagesPageTask ipt1 = new ShutterstockImagesPageTask(parser,
										4,
										ACCEPTED_IMAGES_PAGE_URL,
										Order.ASC,
										false);
		ImagesPageTask ipt3 = new ShutterstockImagesPageTask(parser,
										2,
										PENDING_IMAGES_PAGE_URL,
										Order.ASC,
										true);
		// Of the three tasks, only the pending one is built with the read-all-pages flag and given
		// setActivateTask(true).
		ipt3.setActivateTask(true);
		ImagesPageTask ipt4 = new ShutterstockImagesPageTask(parser,
										8,
										REJECTED_IMAGES_PAGE_URL,
										Order.ASC,
										false);
		tasks = new ImagesPageTask[] {ipt1, ipt3, ipt4};
	}

	@Override
	protected void taskStart(PageTask task) throws Exception
	{
		super.taskStart(task);
		//parse batches
		ShutterstockBatchesPageParser parser = new ShutterstockBatchesPageParser();
		if (task.getMode() == 4)
		{
			browser.getPage(this, ACCEPTED_BATCHES_PAGE_URL, null, parser, "batches page", true);
		}
		else if (task.getMode() == 8)
		{
			browser.getPage(this, REJECTED_BATCHES_PAGE_URL, null, parser, "batches page", true);
		}
		else if (task.getMode() == 2)
		{
			browser.getPage(this, PENDING_BATCHES_PAGE_URL, null, parser, "batches page", true);
		}
		((ShutterstockImagesPageTask)task).setDateList(parser.getDateList());
	}

	@Override
	protected void processThumbnail(AgencyImageParsingInfo imageinfo, File imageFile) throws Exception
	{
		ShutterstockImageParsingInfo info = (ShutterstockImageParsingInfo)imageinfo;
		ImageUtil.stripRightOrBottomBorder(imageFile, imageFile, info.getWidth(), info.getHeight());
	}
}
