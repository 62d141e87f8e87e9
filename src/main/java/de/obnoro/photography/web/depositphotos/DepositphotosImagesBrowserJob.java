/*
 * Builds the Depositphotos images job from four page tasks, one each for the accepted, unfinished,
 * pending and rejected file listings. Each URL template holds a {0} placeholder that the task
 * fills in. All four tasks share a single DepositphotosImagesPageParser created for the browser's
 * account.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public final class DepositphotosImagesBrowserJob extends ImagesBrowserJob
{
    public static final int IMAGE_LIMIT = 50;
    private static final String URL = "https://depositphotos.com";
    private static final String ACCEPTED_IMAGES_PAGE_URL = "https://depositphotos.com/files/page{0}.html";
    private static final String UNFINISHED_IMAGES_PAGE_URL = "https://depositphotos.com/files/unfinished/page{0}.html";
    private static final String PENDING_IMAGES_PAGE_URL = "https://depositphotos.com/files/pending/page{0}.html";
    private static final String REJECTED_IMAGES_PAGE_URL = "https://depositphotos.com/files/rejected/page{0}.html";

    public DepositphotosImagesBrowserJob(Browser browser)
    {
        super(browser);
        // One parser instance serves all four tasks, so any state it keeps is shared between them.
        ImagesPageParser parser = new DepositphotosImagesPageParser(browser.getAccount());
        // The accepted listing is the only task with descending order and false as the last
        // argument; the other three use ascending order and true.
        ImagesPageTask ipt1 = new ImagesPageTask(parser, 4, ACCEPTED_IMAGES_PAGE_URL, Order.DESC, false);
        ImagesPageTask ipt2 = new ImagesPageTask(parser, 1, UNFINISHED_IMAGES_PAGE_URL, Order.ASC, true);
        ImagesPageTask ipt3 = new ImagesPageTask(parser, 2, PENDING_IMAGES_PAGE_URL, Order.ASC, true);
        ImagesPageTask ipt4 = new ImagesPageTask(parser, 8, REJECTED_IMAGES_PAGE_URL, Order.ASC, true);
        tasks = new ImagesPageTask[]
        {
            ipt1, 
            ipt2, 
            ipt3, 
            ipt4, 
        };
    }
}
