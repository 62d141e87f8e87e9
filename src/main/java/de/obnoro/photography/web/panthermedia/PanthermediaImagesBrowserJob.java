/*
 * Lists the images of a Panthermedia account by paging through the site's media list with AJAX
 * POST requests. The constructor sets up a single ImagesPageTask whose prepareRequest keeps the
 * fixed AJAX URL and builds a form body for each page number. That body includes the session ID
 * held by PanthermediaBrowser. browse makes sure the start page has been read before the base
 * class runs the tasks.
 */
package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.RequestParameter;

/**
 * This class gets the information about account images from a Panthermedia account.
 *
 */
public final class PanthermediaImagesBrowserJob extends ImagesBrowserJob {

    private static final String AJAX_IMAGES_URL = "https://anbieter.panthermedia.net/contributor/index.ajax.php";


    public PanthermediaImagesBrowserJob(Browser browser) {
        super(browser);

        ImagesPageParser parser = new PanthermediaImagesPageParser(browser.getAccount());

        // Each page request reuses the fixed URL and gets a new POST body for the page being
        // fetched.
        ImagesPageTask ipt1 = new ImagesPageTask(parser, 31, AJAX_IMAGES_URL, Order.ASC, false) {
            @Override
            protected void prepareRequest(RequestParameter requestParameter, int nPage) {
                requestParameter.setURL(sURLTemplate);
                requestParameter.setPostData(getAjaxPostData(nPage));
            }
        };
        // Marked as AJAX and activated so the base class runs it.
        ipt1.getRequestParameter().setAjaxRequest(true);
        ipt1.setActivateTask(true);

        tasks = new ImagesPageTask[]{
                ipt1,
        };
    }

    private String getAjaxPostData(int nPage) {
        StringBuilder sb = new StringBuilder();
        sb.append("cboCategory=-1&");
        // Requests 30 media per page in debug mode and 100 otherwise; the parser reads the total
        // page count from the response.
        sb.append("cboMediaPerPage=").append(Client.getInstance().isDebugMode() ? 30 : 100).append("&");
        sb.append("cboNumberPeople=-1&");
        sb.append("cboOrder=ASC&");
        sb.append("cboPublished=ALL&");
        sb.append("fboxMediaListFilter_collapse=false&");
        sb.append("fboxMetaDataOptional_collapse=false&");
        sb.append("fboxMeta_collapse=false&");
        sb.append("fwPageLoaded=true&");
        sb.append("grpMediaListFilterThumbSize_edt=M&");
        sb.append("mvc_ajax_event=true&");
        sb.append("mvc_confirm=false&");
        // Needs the session ID from doLogin or from a restored SESSION property; without one,
        // StringBuilder appends the text "null".
        sb.append("mvc_form_session_id=").append(((PanthermediaBrowser) browser).getSessionID()).append("&");
        sb.append("mvc_method=ajax_refreshMediaList&");
        sb.append("mvc_page=mymedia.php&");
        // The page number is passed straight through, so pm_Pager_page is 1 for the first page if
        // the base class starts counting at 1.
        sb.append("pm_Pager_page=").append(nPage);

        return sb.toString();
    }

    @Override
    protected void browse() throws Exception {
        ((PanthermediaBrowser) browser).getStartPage(this);

        super.browse();
    }
}
