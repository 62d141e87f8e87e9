/*
 * Sets up the image listing job with four page tasks that share one parser: accepted, unfinished,
 * pending and rejected images, each sorted ascending. The number given to each task is the mode
 * that the parser reads in reset. That mode chooses the account state to record and the character
 * that starts the ID in thumbnail URLs.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public final class DreamstimeImagesBrowserJob extends ImagesBrowserJob
{
    /**
     * The {0} slot after pg= takes the page number of the listing.
     */
    private static final String ACCEPTED_IMAGES_PAGE_URL = "https://www.dreamstime.com/onlinefiles.php?orderc=upload_date&orderm=ASC&srchby=&pg={0}";
    private static final String UNFINISHED_IMAGES_PAGE_URL = "https://www.dreamstime.com/unfinished.php?orderc=upload_date&orderm=ASC&pg={0}";
    private static final String PENDING_IMAGES_PAGE_URL = "https://www.dreamstime.com/pendings.php?orderc=upload_date&orderm=ASC&pg={0}";
    private static final String REJECTED_IMAGES_PAGE_URL = "https://www.dreamstime.com/refused.php?orderc=id_ASC&pg={0}";

    public DreamstimeImagesBrowserJob(Browser browser)
    {
        super(browser);

        final ImagesPageParser parser = new DreamstimeImagesPageParser(browser.getAccount());
        final ImagesPageTask ipt1 = new ImagesPageTask(parser, 4, ACCEPTED_IMAGES_PAGE_URL, Order.ASC, false);
        // Modes 1, 2, 4 and 8 are the values that the parser's reset and parseLine switch on.
        final ImagesPageTask ipt2 = new ImagesPageTask(parser, 1, UNFINISHED_IMAGES_PAGE_URL, Order.ASC, true);
        ipt2.setActivateTask(true);
        final ImagesPageTask ipt3 = new ImagesPageTask(parser, 2, PENDING_IMAGES_PAGE_URL, Order.ASC, true);
        final ImagesPageTask ipt4 = new ImagesPageTask(parser, 8, REJECTED_IMAGES_PAGE_URL, Order.ASC, true);
        tasks = new ImagesPageTask[] { ipt1, ipt2, ipt3, ipt4 };
    }
}
