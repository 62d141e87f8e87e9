/*
 * Downloads an account's sales month by month and hands each month's sales to saveSales. browse
 * reads the list of months from the sales main page, then fetches every month at or after the
 * stored continue date, moving that date forward as it goes. The continue date is kept under
 * SALES_CONTINUE_DATE as "year-month", read by setProperty and written by getProperties.
 */
package de.obnoro.photography.web.mostphotos;

import de.zalririo.tools.Util;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class MostphotosSalesBrowserJob extends SalesBrowserJob
  {
    private static final ResourceBundle rb = ResourceBundle.getBundle (MostphotosSalesBrowserJob.class.getName());
  
    
    private static final String MAIN_URL = "https://www.mostphotos.com/sales";
    
    /**
     * The #### pattern keeps the year free of grouping separators, so 2019 stays "2019" rather
     * than "2,019".
     */
    private static final String SALES_URL = "https://www.mostphotos.com/transactions/sales_at/{0,number,####}/{1}?filter=";
    
    private static final String PROPERTY_SALES_CONTINUE_DATE = "SALES_CONTINUE_DATE";
    
    
    
    /**
     * Default continue date 2000-1, so without a stored date every listed month from 2000 on is
     * fetched.
     */
    private int nMonth = 1;
    private int nYear = 2000;
    
    
    
    public MostphotosSalesBrowserJob (Browser browser)
      {
        super (browser);
      }

    
    public void browse () throws Exception
      {
        MostphotosSalesMainPageParser mainPageParser = new MostphotosSalesMainPageParser();
        browser.getPage (this,MAIN_URL,null,mainPageParser,"main_page",true);
        List<int[]> monthList  = mainPageParser.getMonthList(); 
        
        int nMonthIndex = monthList.size() - 1;
        
        MostphotosSalesPageParser parser = new MostphotosSalesPageParser (browser.getAccount());
        
        // walk the months from the oldest to the newest, starting at the continue date
        while (!isCancelled() && nMonthIndex >= 0)
          {
            int[] data = monthList.get (nMonthIndex);
            // Example: with continue date 2019-3, month 2019-2 is skipped and 2019-3 is fetched
            // again, since the stored month itself is included.
            if (data[0] > nYear || data[0] == nYear && data[1] >= nMonth)
              {
                nYear  = data[0];
                nMonth = data[1];
                
                writeMessage (Util.getLocalizedMessage (rb,"getSalesPage.text",nYear,nMonth));
                checkCancellation();
                browser.pageSleep();
                checkCancellation();
                parser.reset();
                browser.getPage (this,MessageFormat.format(SALES_URL,nYear,nMonth),null,parser,"all_sales_page_" + nYear + "-" + nMonth,true);
                
                List<Sale> salesList = parser.getSaleList();
                super.saveSales (salesList);
              }
            
            
            nMonthIndex--;
          }
        
        // Only a full walk sets the date to the current month (Calendar.MONTH is zero-based, hence
        // + 1); after cancellation it stays at the last fetched month.
        if (nMonthIndex < 0)
          {
            GregorianCalendar cal = new GregorianCalendar();
            nMonth = cal.get (Calendar.MONTH) + 1;
            nYear = cal.get (Calendar.YEAR);
          }
      }
    
    
    public boolean setProperty (String sKey, String sValue)
      {
        if (sKey.equals (PROPERTY_SALES_CONTINUE_DATE))
          {
            int n = sValue.indexOf ('-');
            // n > 0 requires a year before the dash; without one the date stays unchanged but the
            // key still counts as handled. Example: "2003-14" becomes 2005-1.
            if (n > 0)
              {
                nYear = Integer.parseInt (sValue.substring (0,n));
                if (nYear < 2005)
                    nYear = 2005;
                
                nMonth = Integer.parseInt (sValue.substring (n + 1));
                if (nMonth < 1 || nMonth > 12)
                    nMonth = 1;
              }
            return (true);
          }
        else
            return (super.setProperty (sKey, sValue));
      }

    
    public void getProperties (Map<String,String> data)
      {
        super.getProperties (data);
        data.put (PROPERTY_SALES_CONTINUE_DATE,nYear + "-" + nMonth);
      }

  }
