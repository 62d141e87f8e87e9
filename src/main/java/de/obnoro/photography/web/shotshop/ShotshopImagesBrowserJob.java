/*
 * Collects images from the sale, meta, waiting and rejected sections through one shared page
 * parser, 100 items per page, and strips the border of each thumbnail. It also tracks a database
 * repair of second IDs. browse checks whether wrong second IDs exist and, the first time they do,
 * rewinds the sale task. pageParsed then passes each sale page's images to the database module.
 * The stage is read and written through the DB_STATE property.
 */
package de.obnoro.photography.web.shotshop;

import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.PageGroupParser;
import de.obnoro.photography.web.PageTask;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class ShotshopImagesBrowserJob extends ImagesBrowserJob {

	private static final String ACCEPTED_IMAGES_PAGE_URL =
			"https://photographer.shotshop.com/image/sale/page/{0}";

	private static final String UNFINISHED_IMAGES_PAGE_URL =
			"https://photographer.shotshop.com/image/meta/page/{0}";

	private static final String PENDING_IMAGES_PAGE_URL =
			"https://photographer.shotshop.com/image/waiting/page/{0}";

	private static final String REJECTED_IMAGES_PAGE_URL =
			"https://photographer.shotshop.com/image/rejected/page/{0}";

	private static final String PROPERTY_DB_STATE = "DB_STATE";

	// DB state
	// 0: Check for wrong second IDs
	// 1: Move shotshop second ID
	// 2: Done
	private byte nDBState = 0;

	public ShotshopImagesBrowserJob(Browser browser) {
		super(browser);

		ImagesPageParser parser = new ShotshopImagesPageParser(
				browser.getAccount());

		// The mode number selects behaviour in the parser and in pageParsed; mode 4 is the sale
		// section, read in descending order.
		ImagesPageTask ipt1 = new ImagesPageTask(
				parser,
				4,
				ACCEPTED_IMAGES_PAGE_URL,
				Order.DESC, false);

		ipt1.setURLItemCount(100);

		ImagesPageTask ipt2 = new ImagesPageTask(
				parser,
				1,
				UNFINISHED_IMAGES_PAGE_URL,
				Order.ASC, true);

		ipt2.setURLItemCount(100);

		// The meta task is the only one of the four that is explicitly activated here.
		ipt2.setActivateTask(true);

		ImagesPageTask ipt3 = new ImagesPageTask(
				parser,
				2,
				PENDING_IMAGES_PAGE_URL,
				Order.ASC, true);

		ipt3.setURLItemCount(100);

		ImagesPageTask ipt4 = new ImagesPageTask(
				parser,
				8,
				REJECTED_IMAGES_PAGE_URL,
				Order.ASC, true);

		ipt4.setURLItemCount(100);

		tasks = new ImagesPageTask [] {
				ipt1,
				ipt2,
				ipt3,
				ipt4
		};

		// Lets the base job handle the second ID that the parser stores for sale images.
		bHandleSecondID = true;
	}

	@Override
	protected void browse() throws Exception{

		// Check whether second IDs have to be moved

		if (nDBState == 0 || nDBState == 1) {

			// This check runs on every browse while the state is 0 or 1. Once no wrong second IDs
			// remain for the account, state 2 skips it from then on.
			if (dbModule.existsShotshopWrongSecondID(
					browser.getAccount().getNr())) {

				// Only the step from state 0 rewinds the mode-4 task; while in state 1, nothing is
				// rewound again.
				if (nDBState == 0) {

					for (ImagesPageTask task : tasks) {

						if (task.getMode() == 4) {

							task.resetPageValues();

							nDBState = 1;

							break;
						}
					}
				}

			} else

				nDBState = 2;
		}

		super.browse();
	}

	@Override
	protected boolean pageParsed(
			PageGroupParser parser,
			PageTask task,
			int nPage) throws Exception {

		// Hack: move second ID (id2) to id1
		if (nDBState == 1 &&
				task.getMode() == 4) {

			// The move uses this page's parsed list before super.pageParsed processes it.
			List<AgencyImageParsingInfo> imageList =
					((ImagesPageParser)parser).
					getAgencyImageParsingInfoList();

			dbModule.moveShotshopSecondID(
					browser.getAccount().getNr(), imageList);
		}

		return super.pageParsed(parser, task, nPage);
	}

	@Override
	protected void processThumbnail(
			AgencyImageParsingInfo imageinfo,
			File imageFile) throws Exception {

		// Source and target are the same file, so the border is stripped in place.
		ImageUtil.stripBorder(imageFile, imageFile);
	}

	@Override
	public boolean setProperty(String sKey, String sValue) {

		if (sKey.equals(PROPERTY_DB_STATE)) {
			
			// A non-numeric value leaves the state unchanged, but the key still counts as handled.
			try {
			nDBState = Byte.parseByte(sValue);
			
			} catch (NumberFormatException ex) {
				
			}
			return true;
		}

		return super.setProperty(sKey, sValue);
	}

	@Override
	public void getProperties(Map<String, String> data) {

		// Stored together with the base properties, so setProperty can restore this stage later.
		data.put(PROPERTY_DB_STATE,
				String.valueOf(nDBState));

		super.getProperties(data);
	}
}
