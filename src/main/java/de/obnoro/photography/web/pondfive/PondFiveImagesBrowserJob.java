/*
 * Sets up a single, activated image-listing task that walks the uploads pages through one shared
 * page parser. The task overrides prepareRequest, which turns the one-based page number into the
 * zero-based at_page value of the URL template.
 */
package de.obnoro.photography.web.pondfive;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.RequestParameter;

import java.text.MessageFormat;

public final class PondFiveImagesBrowserJob extends ImagesBrowserJob {

    private static final String ALL_IMAGES_PAGE_URL =
            "https://www.pond5.com/index.php?page=my_uploads&ordby=2&at_page={0}";

    /**
     * Constructor
     * 
     * @param browser
     */
    public PondFiveImagesBrowserJob(Browser browser) {
        super(browser);

        ImagesPageParser parser = new PondFiveImagesPageParser(
                browser.getAccount());

        // Mode 31, ascending order and false go to the base task unchanged; the template's {0} is
        // filled in only by prepareRequest below.
        ImagesPageTask ipt1 = new ImagesPageTask(
                parser,
                31,
                ALL_IMAGES_PAGE_URL,
                Order.ASC, false) {

            // pages are counted from 0 in the URL
            @Override
            protected void prepareRequest(
                    RequestParameter requestParameter,
                    int nPage) {

                // Example: page 1 requests at_page=0 and page 3 requests at_page=2.
                requestParameter.setURL(
                        MessageFormat.format(sURLTemplate,
                                Integer.valueOf(nPage - 1)));
            }
        };
        ipt1.setActivateTask(true);

        tasks = new ImagesPageTask [] {
                
                ipt1
        };
    }
}
