/*
 * Image page task that always sorts in descending order and carries the page size reported by the
 * parser, stored and restored under the "LIMIT" property.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;

import java.util.Map;

public class MostphotosImagesPageTask extends ImagesPageTask
  {
    protected int nLimit;
    
    
    public MostphotosImagesPageTask (ImagesPageParser parser, int nMode, String sURL)
      {
        super (parser,nMode,sURL,Order.DESC,false);
      }
    
    
    public int getLimit()
      {
        return (nLimit);
      }
    
    
    public void setLimit (int nLimit)
      {
        this.nLimit = nLimit;
      }

    
    public boolean setProperty (String sKey, String sValue)
      {
        if (sKey.equals ("LIMIT"))
          {
            // A value that is not a number throws NumberFormatException; true tells the caller the
            // key was handled here.
            nLimit = Integer.parseInt (sValue);
            return (true);
          }
        else
            return (super.setProperty (sKey,sValue));
      }

    
    public void getProperties (Map<String,String> data)
      {
        super.getProperties (data);
        data.put ("LIMIT",String.valueOf (nLimit));
      }
        

  }
