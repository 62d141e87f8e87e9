/*
 * Pages through a Mostphotos user's image list with one AJAX page task, whose request URL holds
 * the user ID and an offset of (page - 1) times the task's nLimit; browse checks the user ID
 * before the inherited browsing runs.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.RequestParameter;

import java.text.MessageFormat;

public final class MostphotosImagesBrowserJob extends ImagesBrowserJob
  {
    /**
     * {0} takes the user ID and {1} the offset of the page's first image.
     */
    private static final String ALL_IMAGES_PAGE_URL = "https://www.mostphotos.com/users/images/{0}?q&lang&type=p&sorting=latest&offset={1}";



    public MostphotosImagesBrowserJob (Browser browser)
      {
        super (browser);
        
        ImagesPageParser parser = new MostphotosImagesPageParser (browser.getAccount());
        
        ImagesPageTask ipt1 = new MostphotosImagesPageTask (parser,4,ALL_IMAGES_PAGE_URL)
          {
            // The offset is passed as a String so MessageFormat adds no locale grouping: page 251
            // with nLimit 4 gives offset=1000, not 1,000.
            protected void prepareRequest (RequestParameter requestParameter, int nPage)
              {
                // the page is addressed by the offset of its first image
                requestParameter.setURL (MessageFormat.format (ALL_IMAGES_PAGE_URL,((MostphotosBrowser)MostphotosImagesBrowserJob.this.browser).getUserID(),String.valueOf ((nPage - 1) * nLimit)));
              }

          };
        ipt1.getRequestParameter().setAjaxRequest (true);
        ipt1.setActivateTask (true);
        tasks = new ImagesPageTask[]{ipt1};
      }
    
    
    
    protected void browse () throws Exception
      {
        ((MostphotosBrowser)browser).checkUserID (this);
        // This runs after the user ID check, since each page URL reads the user ID from the
        // browser.
        super.browse();
      }

    
    
  }
