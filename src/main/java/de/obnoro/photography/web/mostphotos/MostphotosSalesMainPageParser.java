/*
 * Collects {year, month} pairs from the sales main page: a data-year attribute is remembered until
 * the next data-month attribute, on the same or a later line, and is then cleared, so each month
 * needs its own preceding year.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.web.AbstractParser;

import java.util.ArrayList;
import java.util.List;

public class MostphotosSalesMainPageParser extends AbstractParser
  {
    private final List<int[]> monthList = new ArrayList<>();
    private String sYear;
    

    
    public void parseLine (String sLine) throws Exception
      {
        if (sYear == null)
            sYear = getValue (sLine,"data-year=\"",'"');
        
        if (sYear != null)
          {
            String sMonth = getValue (sLine,"data-month=\"",'"');
            if (sMonth != null)
              {
                int[] data = new int[2];
                // Non-numeric attribute values throw NumberFormatException out of parseLine.
                data[0] = Integer.parseInt (sYear);
                data[1] = Integer.parseInt (sMonth);
                monthList.add (data);
                
                sYear = null;
              }
          }
      }

    
    
    public List<int[]> getMonthList()
      {
        return (monthList);
      }
    
    
    
  }
