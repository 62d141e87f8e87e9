/*
 * Reads one page of an account's image list from a JSON line, adds each image as accepted to the
 * inherited image list, and sets the page count and the task's page size. The current task must be
 * a MostphotosImagesPageTask, since fillData casts to it; JSON errors are logged, not thrown.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.tools.JsonData;
import de.obnoro.photography.tools.JsonException;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.util.Date;

public class MostphotosImagesPageParser extends ImagesPageParser
  {
    protected JsonData jsonData;
    

    public MostphotosImagesPageParser (Account account)
      {
        super (account);
      }
    
    
    
    public void parseLine (String sLine)
      {
        // the JSON answer is prefixed with "while(1);"
        if (sLine.startsWith ("while(1);"))
          {
            // Offset 9 is the length of "while(1);", so the JSON text starts right after it.
            jsonData = new JsonData (sLine.substring (9));
            try
              {
                fillData();
              }
            catch (Exception ex)
              {
                Client.getInstance().getLog().logException (ex);
              }
          }
      }  
    
    
    
    private void fillData () throws JsonException
      {
        MostphotosImagesPageTask task = (MostphotosImagesPageTask)currentTask;
        
        long nTotal = jsonData.getLongValue ("{data}{total}");
        long nLimit = jsonData.getLongValue ("{data}{limit}");
        task.setLimit ((int)nLimit);
        // Rounds up: total 45 with limit 20 gives 2, and 45 > 40 adds a third page; a limit of 0
        // throws ArithmeticException, which parseLine logs.
        nPageCount = (int)(nTotal / nLimit);
        if (nTotal > nPageCount * nLimit)
            nPageCount++;
        
        Object[] imageData = jsonData.getArrayValue ("{data}{images}{batch}");
        for (Object image : imageData)
          {
            AgencyImageParsingInfo info = new AgencyImageParsingInfo();
            info.setAccountState (ImageAccountState.ACCEPTED);
            info.setID (jsonData.getDataValue (image,"{id}").toString());
            // Backslashes from escaped slashes are removed, and a URL not starting with http, such
            // as one beginning with "//", gets "http:" in front.
            String sURL = jsonData.getDataValue (image,"{sizes}{thumb}{url}").toString().replaceAll ("\\\\","");
            info.setURL (sURL.startsWith ("http") ? sURL : "http:" + sURL);
            
            
            Long published = (Long)jsonData.getDataValue (image,"{published}");
            // published counts seconds, so it is scaled to the milliseconds Date expects.
            Date dtDate = new Date (published * 1000L);
            info.setUploadDate (dtDate);
            info.setRatedDate (dtDate);
            
            imageList.add (info);
          }
      }
  }
