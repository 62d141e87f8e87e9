/*
 * Sets up the page tasks that collect this account's photodune images. One task reads the accepted
 * portfolio sorted ascending in mode 4, and the other reads submissions ready for review in mode
 * 1; both share one parser.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public class PhotoduneImagesBrowserJob extends ImagesBrowserJob {
    private static final String UNFINISHED_IMAGES_PAGE_URL = PhotoduneBrowser.URL + "/item_submissions/ready_for_review?page={0}";

    public PhotoduneImagesBrowserJob(Browser browser) {
        super(browser);
        try {
            // Without stored login data the portfolio URL is null and no tasks are created.
            String sURL = PhotoduneBrowser.getPortfolieURL(browser.getAccount().getNr(), "sortable_at", true);
            if (sURL != null) {
                ImagesPageParser parser = new PhotoduneImagesPageParser(browser.getAccount());
                ImagesPageTask ipt1 = new ImagesPageTask(parser, 4, sURL, Order.ASC, false);
                ipt1.setActivateTask(false);
                final ImagesPageTask ipt2 = new ImagesPageTask(parser, 1, UNFINISHED_IMAGES_PAGE_URL, Order.ASC, true);
                ipt2.setActivateTask(true);
                tasks = new ImagesPageTask[]{ipt1, ipt2};
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
        // A missing URL or an exception leaves tasks null, so it falls back to an empty array.
        if (tasks == null) {
            tasks = new ImagesPageTask[0];
        }
    }
}
