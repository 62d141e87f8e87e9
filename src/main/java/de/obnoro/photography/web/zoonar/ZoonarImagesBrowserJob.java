/*
 * Sets up one active task that pages through accepted images with the images parser, converting
 * the task's page number into the site's zero-based page parameter.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.RequestParameter;

import java.text.MessageFormat;

public final class ZoonarImagesBrowserJob extends ImagesBrowserJob {

    /**
     * 25 in debug mode, else 100; the images parser divides the entry count by this value, so it
     * must match items_per_page in the URL.
     */
    public static final int IMAGES_PER_PAGE = Client.getInstance().isDebugMode()? 25 : 100;

    private static final String ACCEPTED_IMAGES_PAGE_URL =
            "https://www.zoonar.de/appgen/?cl=zoonar&cp=user&res_id=&cmd=show_resource_overview&pg={0}&subcmd=chg_ipp&items_per_page=" +
                    IMAGES_PER_PAGE;

    public ZoonarImagesBrowserJob(Browser browser) {
        super(browser);
        // accepted
        ImagesPageParser parser = new ZoonarImagesPageParser(browser.getAccount());
        ImagesPageTask ipt;
        ipt = new ImagesPageTask(parser, 4, ACCEPTED_IMAGES_PAGE_URL, Order.DESC, false) {
            @Override
            protected void prepareRequest(RequestParameter requestParameter, int nPage) {
                // Task pages count from 1 while the site counts from 0, so page 1 requests pg=0.
                requestParameter.setURL(MessageFormat.format(sURLTemplate, nPage - 1));
            }
        };
        ipt.setActivateTask(true);
        tasks = new ImagesPageTask[]{ipt};
    }
}
