/*
 * Gives the images job a single activated task. The task reads the account's full image list page
 * by page through the site's images page parser, in descending order.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public final class PitopiaImagesBrowserJob extends ImagesBrowserJob {

    // {0} - pageID
    private static final String ALL_IMAGES_PAGE_URL =
            "http://www.pitopia.de/scripts/pictures/listpictures.php?state=author-%25&pageID={0}";

    public PitopiaImagesBrowserJob(Browser browser) {
        super(browser);

        // build images page tasks
        ImagesPageParser parser = new PitopiaImagesPageParser(browser.getAccount());

        // MessageFormat fills {0} with the page ID. The %25 in the URL is an encoded percent sign,
        // so the state parameter is sent as "author-%".
        ImagesPageTask ipt1 = new ImagesPageTask(parser, 31, ALL_IMAGES_PAGE_URL, Order.DESC, false);
        ipt1.setActivateTask(true);

        tasks = new ImagesPageTask[] {ipt1};
    }
}
