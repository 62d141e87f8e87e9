/*
 * Lists the portfolio in four states (accepted, unfinished, pending and rejected), each as an
 * ImagesPageTask over its own paged URL. All four tasks share one CanStockPhotoImagesPageParser,
 * which tells the states apart by the mode number of the current task.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public class CanStockPhotoImagesBrowserJob extends ImagesBrowserJob {

    private static final String ACCEPTED_IMAGES_PAGE_URL = "http://www.canstockphoto.de/portfolio/?padding=2&offset={0}&limit=25&sort=id";
    private static final String UNFINISHED_IMAGES_PAGE_URL = "http://www.canstockphoto.de/portfolio/unfinished/?padding=2&offset={0}&limit=25&sort=id";
    private static final String PENDING_IMAGES_PAGE_URL = "http://www.canstockphoto.de/portfolio/pending/?padding=2&offset={0}&limit=25&sort=id";
    private static final String REJECTED_IMAGES_PAGE_URL = "http://www.canstockphoto.de/portfolio/rejected/?padding=2&offset={0}&limit=25&sort=id";

    public CanStockPhotoImagesBrowserJob(Browser browser) {
        super(browser);
        ImagesPageParser imagesPageParser = new CanStockPhotoImagesPageParser(browser.getAccount());
        // The parser reads this mode 4 back to mark images ACCEPTED. Modes 1 and 2 become OPEN and
        // mode 8 becomes REJECTED.
        ImagesPageTask ipt1 = new ImagesPageTask(imagesPageParser, 4, ACCEPTED_IMAGES_PAGE_URL, Order.ASC, false);
        // 25 matches the limit=25 in each URL and the page size the parser uses when it computes
        // the page count.
        ipt1.setURLItemCount(25);
        ImagesPageTask ipt2 = new ImagesPageTask(imagesPageParser, 1, UNFINISHED_IMAGES_PAGE_URL, Order.ASC, true);
        ipt2.setURLItemCount(25);
        // Of the four tasks, only the unfinished-images task is explicitly set active here.
        ipt2.setActivateTask(true);
        ImagesPageTask ipt3 = new ImagesPageTask(imagesPageParser, 2, PENDING_IMAGES_PAGE_URL, Order.ASC, true);
        ipt3.setURLItemCount(25);
        ImagesPageTask ipt4 = new ImagesPageTask(imagesPageParser, 8, REJECTED_IMAGES_PAGE_URL, Order.ASC, false);
        ipt4.setURLItemCount(25);
        tasks = new ImagesPageTask[]{ipt1, ipt2, ipt3, ipt4};
    }

}
