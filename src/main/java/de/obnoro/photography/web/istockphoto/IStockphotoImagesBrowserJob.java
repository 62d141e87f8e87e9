/*
 * Defines the two upload listings the images job walks for this agency. Both are sorted by
 * creation date ascending, and the page number goes into the {0} slot.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

import java.util.ResourceBundle;

public final class IStockphotoImagesBrowserJob extends ImagesBrowserJob {

    private static final ResourceBundle rb 
            = ResourceBundle.getBundle(IStockphotoImagesBrowserJob.class.getName());

    private static final String ACCEPTED_IMAGES_PAGE_URL = "https://secure.istockphoto.com/my_uploads.php?order=CreationDateASC&page={0}"; //$NON-NLS-1$
    private static final String REJECTED_IMAGES_PAGE_URL = "https://secure.istockphoto.com/my_uploads.php?order=CreationDateASC&Deleted=R&page={0}"; //$NON-NLS-1$
    
    public IStockphotoImagesBrowserJob(final Browser browser) {
        super(browser);

        // A single parser instance is given to both tasks, so whatever state it keeps is shared
        // between the accepted and rejected listings.
        ImagesPageParser parser = new IStockphotoImagesPageParser(browser.getAccount());

        ImagesPageTask ipt1 = new ImagesPageTask(parser, 6, ACCEPTED_IMAGES_PAGE_URL, Order.ASC, false);
        ipt1.setName(rb.getString("imagesPageAccepted.name")); //$NON-NLS-1$
        ipt1.setDescription(rb.getString("imagesPageAccepted.text")); //$NON-NLS-1$
        ipt1.setActivateTask(true);
        // Unlike the accepted task, the rejected-images task gets no name, description or
        // activation call here.
        ImagesPageTask ipt2 = new ImagesPageTask(parser, 8, REJECTED_IMAGES_PAGE_URL, Order.ASC, false);
        tasks = new ImagesPageTask[] {ipt1, ipt2};
    }
}
