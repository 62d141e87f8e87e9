/*
 * Builds the Fotolia images job from two page tasks that share one FotoliaImagesPageParser. The
 * first task reads the indexing pages of unfinished uploads and is activated. The second reads all
 * contents sorted by date.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

public final class FotoliaImagesBrowserJob extends ImagesBrowserJob
{
    /**
     * {0} takes the page number; in debug mode 10 items per page are requested instead of 100, so
     * more pages are walked.
     */
    private static final String IMAGES_PAGE_URL = FotoliaBrowser.URL + "/Contributor/MyContents/All?contents_page={0}&contents_order_by=date&contents_order_direction=1&search_contents_by=state_all&search_files=Filtern&contents_per_page=" + (Client.getInstance().isDebugMode() ? "10" : "100");
    private static final String IMAGES_PAGE_URL_UNFINISHED = FotoliaBrowser.URL + "/Contributor/Indexing/contents_page={0}";

    public FotoliaImagesBrowserJob(Browser browser)
    {
        super(browser);

        ImagesPageParser imagesPageParser;
        ImagesPageTask[] imagesPageTasks;

        imagesPageParser = new FotoliaImagesPageParser(browser.getAccount());

        // Both tasks hand lines to this same parser object, so its per-image state and image list
        // are shared between them.
        ImagesPageTask ipt1 = new ImagesPageTask(imagesPageParser, 1, IMAGES_PAGE_URL_UNFINISHED, Order.ASC, true);

        ipt1.setActivateTask(true);
        ImagesPageTask ipt2 = new ImagesPageTask(imagesPageParser, 31, IMAGES_PAGE_URL, Order.ASC, false);
        imagesPageTasks = new ImagesPageTask[]
        {
                ipt1, ipt2
        };
        tasks = imagesPageTasks;
    }
}
