/*
 * Base job that walks an agency's image listing pages and reconciles each parsed page with the
 * database. pageParsed fills in missing dates and downloads thumbnails into a per-account cache,
 * retrying up to three times. Unless thumbnail errors are ignored, it stops at any invalid item.
 * It then runs the state check, whose events go to the client, and the data check, fingerprints
 * and saves the new items, and fires a page-parsed event. Subclasses supply tasks, may set the
 * flags and may override processThumbnail, and properties go to the tasks before the base class.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccountImageData;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.tools.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class ImagesBrowserJob extends BrowserJob
{
  private static final ResourceBundle rb = ResourceBundle.getBundle(ImagesBrowserJob.class.getName());

  private static final String PROPERTY_VERSION = "IMAGES_VERSION";

  private static final String IMAGE_CACHE_DIR = "image-cache";

  /**
   * Created once by getImageCacheDir and reused afterwards.
   */
  private File imageCacheDir;

  protected ImagesPageTask[] tasks;

  protected ImagesBrowserDBModule dbModule;

  /**
   * When true, both database checks also move second IDs.
   */
  protected boolean bHandleSecondID = false;

  /**
   * When false, any invalid item after the downloads stops the page before the database is
   * touched.
   */
  protected boolean bIgnoreThumbnailErrors;

  /**
   * When true, a failed download answered with HTML is logged and neither retried nor marked
   * invalid.
   */
  protected boolean bIgnoreForwardedThumbnails = false;

  /**
   * Erzeugt ein neues ImagesBrowserJob-Objekt
   * @param browser Browser
   */
  public ImagesBrowserJob(Browser browser)
  {
    super(browser, PROPERTY_VERSION);
    dbModule = (ImagesBrowserDBModule)Client.getInstance().getDatabaseModule("IMAGES_BROWSER");
    event = new ImagesBrowserJobEvent();
  }

  protected void browse()
    throws Exception
  {
    performTasks(tasks);
  }

  public String getText(String sKey)
  {
    return ImagesBrowserJob.rb.getString(sKey);
  }

  public ImagesPageTask[] getTasks()
  {
    return tasks;
  }

  protected void prepareNextPage(PageTask task, int nPage)
  {
    int nPageCount = task.getParser().getPageCount();
    // A page count of zero or less is unknown and is shown as "?".
    writeMessage(Util.getLocalizedMessage(rb, "getImagesPage.text", nPage, (nPageCount > 0 ? nPageCount : "?")));
  }

  protected boolean pageParsed(PageGroupParser parser, PageTask task, int nPage)
    throws Exception
  {
    List<AgencyImageParsingInfo> imageList = ((ImagesPageParser)parser).getAgencyImageParsingInfoList();

    for (AgencyImageParsingInfo info: imageList)
    {
      // The rated date is derived first so that the upload date can be derived from it. For
      // example, an ACCEPTED item with neither date gets now as its rated date and then now minus
      // the rating duration as its upload date, while a non-final item with no upload date simply
      // gets now.
      if (info.getRatedDate() == null
        && (info.getAccountState() == ImageAccountState.ACCEPTED 
          || info.getAccountState() == ImageAccountState.REJECTED))
      {
        if (info.getUploadDate() != null)
          info.setRatedDate(DateTime.calcDate(info.getUploadDate(), browser.getAccount().getRatingDuration()));
        else
          info.setRatedDate(new Date());
      }

      if (info.getUploadDate() == null)
      {
        if (info.getRatedDate() != null)
          info.setUploadDate(DateTime.calcDate(info.getRatedDate(), -browser.getAccount().getRatingDuration()));
        else
          info.setUploadDate(new Date());
      }
    }

    int nImageCount = imageList.size();

    //-------------------------------------------------------------------------
    // Thumbnails
    //-------------------------------------------------------------------------
    List<AgencyImageParsingInfo> errorList = downloadThumbnails(imageList);
    // Only the failures of the previous round are retried, with attempt n waiting n page pauses.
    // That makes at most four rounds and 1+2+3 pauses.
    int nAttempt = 1;
    while (errorList.size() > 0 && nAttempt <= 3)
    {
      for (int i=0; i<nAttempt; i++)
        browser.pageSleep();

      writeMessage(Util.getLocalizedMessage(rb, "imageDownloadRetry.text", nAttempt));

      errorList = downloadThumbnails(errorList);
      nAttempt++;
    }

    // Items still failing after the last retry are marked invalid.
    for (AgencyImageParsingInfo imageinfo: errorList)
    {
      writeMessage(Util.getLocalizedMessage(rb, "imageDownloadRetry.error",
                                                   imageinfo.getURL(), imageinfo.getID()));
      imageinfo.setValid(false);
    }

    int nDataInvalidCount = 0;
    // Counts every invalid item, including those marked before the downloads, those with a
    // rejected cache path and those whose download threw.
    for (AgencyImageParsingInfo imageinfo: imageList)
    {
      if (!imageinfo.isValid())
      {
        writeMessage(Util.getLocalizedMessage(rb, "imageDownloadDataInvalid.error", imageinfo.getID()));
        nDataInvalidCount++;
      }
    }

    if (nDataInvalidCount != 0 && !bIgnoreThumbnailErrors)
    {
      writeMessage(Util.getLocalizedMessage(rb, "imageDownloadInfo2.text", nImageCount, nDataInvalidCount));
      return false;
    }
    //-------------------------------------------------------------------------

    List<ImageEvent> eventList = dbModule.checkImageAccountState(browser.getAccount().getNr(), imageList, bHandleSecondID);
    Client.getInstance().showEvents(eventList);

    // Runs after the state check. Invalid items also reach both checks when thumbnail errors are
    // ignored, but no row is created for them here.
    List<AgencyImageParsingInfo> newItemList = dbModule.checkAccountImageData(browser.getAccount().getNr(),
      imageList, bHandleSecondID);
    if (!newItemList.isEmpty())
    {
      List<AccountImageData> dataList = new ArrayList<AccountImageData>();
      for (AgencyImageParsingInfo info: newItemList)
      {
        dataList.add(new AccountImageData(info));
      }

      for (AccountImageData data: dataList)
      {
        // A null file means the ID resolved outside the cache, so the item gets no fingerprint and
        // saveAccountImageData skips it.
        File thumbnailFile = getThumbnailFile(data.getID());
        if (thumbnailFile != null)
          data.setFingerprint(ImageUtil.getFingerprint(thumbnailFile));
      }

      dbModule.saveAccountImageData(browser.getAccount().getNr(), dataList);

      // The inherited event object is reused, and it is fired only when the page produced new
      // items.
      event.setType(ImagesBrowserJobEvent.TYPE_PAGE_PARSED);
      ((ImagesBrowserJobEvent)event).setNewImages(dataList.size());
      event.setPageCount(parser.getPageCount());
      fireEvent(event);
    }

    writeMessage(Util.getLocalizedMessage(rb, "imageDownloadInfo.text",
      nImageCount, newItemList.size(), eventList.size(), nDataInvalidCount));
    // A page with items counts as handled even if nothing was new. An empty page is reported and
    // returns false.
    if (!imageList.isEmpty())
    {
      return true;
    }
    else
    {
      writeMessage(rb.getString("noInfoFound.text"));
      return false;
    }
  }

  /**
   * Downloads the missing thumbnails of valid items and returns those worth retrying. Files
   * already in the cache are skipped, which is what lets retries fetch only the failures. An
   * exception marks that item invalid and breaks the loop, so the remaining items are neither
   * downloaded nor queued for retry.
   */
  private List<AgencyImageParsingInfo> downloadThumbnails(List<AgencyImageParsingInfo> list)
  {
    File imageFile;
    List<AgencyImageParsingInfo> errorList = new ArrayList<AgencyImageParsingInfo>();
    for (AgencyImageParsingInfo imageinfo: list)
    {
      if (imageinfo.isValid())
      {
        imageFile = getThumbnailFile(imageinfo.getID());
        if (imageFile == null)
        {
          imageinfo.setValid(false);
        }
        else if (!imageFile.exists())
        {
          try
          {
            Browser.FileResult result = browser.getFile(this, imageinfo.getURL(), imageFile, "image/jpeg");
            if (result.bResult)
              processThumbnail(imageinfo, imageFile);
            else
            {
              if (bIgnoreForwardedThumbnails
                && result.sContentType != null
                && result.sContentType.startsWith("text/html"))
              {
                String s = Util.getLocalizedMessage(rb, "imageNotAvailable.text", imageinfo.getID());
                writeMessage(s);
                Client.getInstance().getLog().logError(s);
              }
              else
              {
                errorList.add(imageinfo);
              }
            }
          }
          catch (Exception ex)
          {
            String sError = Util.getLocalizedMessage(rb, "imageDownload.error", imageinfo.getURL(),
              imageinfo.getID(), ex.getMessage());
            writeMessage(sError);
            Client.getInstance().getLog().logError(sError);
            imageinfo.setValid(false);
            break;
          }
        }
      }
    }
    return errorList;
  }

  /**
   * Hook run after each successful download. It does nothing here.
   */
  protected void processThumbnail(AgencyImageParsingInfo imageinfo, File imageFile)
    throws Exception
  {
  }

  /**
   * Returns the cache file "<ID>.jpg" only when its canonical path lies inside the cache
   * directory, and null otherwise or on an IOException. The appended separator keeps a cache
   * "/tmp/a" from accepting "/tmp/ab/x.jpg".
   */
  private File getThumbnailFile(String sID)
  {
    File cacheDir = getImageCacheDir();
    File file = new File(cacheDir, sID + ".jpg");
    try
    {
      String sDir = cacheDir.getCanonicalPath();
      if (!sDir.endsWith(File.separator))
        sDir += File.separator;
      if (file.getCanonicalPath().startsWith(sDir))
        return file;
    }
    catch (IOException ex)
    {
    }
    return null;
  }

  public File getImageCacheDir()
  {
    if (imageCacheDir == null)
    {
      // Built as TMP_DIR/image-cache/<account name>. The result of mkdirs is not checked.
      imageCacheDir = new File(Configuration.getProperty("TMP_DIR")
        + "/" + IMAGE_CACHE_DIR + "/" + browser.getAccount().getName());
      if (!imageCacheDir.exists())
        imageCacheDir.mkdirs();
    }
    return imageCacheDir;
  }

  public boolean setProperty(String sKey, String sValue)
  {
    // The first task that accepts the key wins, and BrowserJob gets only keys no task took.
    if (tasks != null)
    {
      for (ImagesPageTask task: tasks)
      {
        if (task.setProperty(sKey, sValue))
          return true;
      }
    }
    return super.setProperty(sKey, sValue);
  }

  public void getProperties(Map<String, String> data)
  {
    if (tasks != null)
    {
      for (ImagesPageTask task: tasks)
      {
        task.getProperties(data);
      }
    }
    super.getProperties(data);
  }

  public boolean isIgnoreThumbnailErrors()
  {
    return bIgnoreThumbnailErrors;
  }

  public void setIgnoreThumbnailErrors(boolean bIgnoreThumbnailErrors)
  {
    this.bIgnoreThumbnailErrors = bIgnoreThumbnailErrors;
  }
}
