/*
 * Turns a JSON month of sales into Sale objects for the account and adds them to the inherited
 * sale list. Each line is parsed from its first '{', and only an array under {data}{transactions}
 * yields sales.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.tools.JsonData;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MostphotosSalesPageParser extends SalesPageParser
  {
    private static final SimpleDateFormat dateFormat;
    
    
    static
      {
        dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      }

    
    public MostphotosSalesPageParser (Account account)
      {
        super (account);
      }

    
    public void reset()
      {
        super.reset();
      }

    
    @SuppressWarnings ("UseSpecificCatch")
    public void parseLine (String sLine) throws Exception
      {
        int n = sLine.indexOf ('{');
        if (n >= 0)
          {
            JsonData jsonData = new JsonData (sLine.substring (n));
            
            Object o = jsonData.getDataValue ("{data}{transactions}");
            if (o != null && (o instanceof Object[]))
              {
                for (Object saleData : (Object[])o)
                  {
                    Sale sale = new Sale();
                    sale.setAccountNr (account.getNr());
                    
                    try
                      {
                        String sDate = (String)jsonData.getDataValue (saleData,"{date}");
                        sale.setDate (dateFormat.parse (sDate));
                      }
                    catch (ParseException ex)
                      {
                        Client.getInstance().showException (ex);
                      }
                    
                    // info has the form "<license>: <id> (...)"
                    String sInfo = (String)jsonData.getDataValue (saleData,"{details}{info}");
                            
                    // Example: "Standard: 12345 (x)" gives license "Standard" and ID "12345";
                    // without a colon or an opening parenthesis the substring call throws out of
                    // parseLine.
                    n = sInfo.indexOf (':');   
                    sale.setLicense (sInfo.substring (0,n).trim());
                    int n2 = sInfo.indexOf ('(');
                    sale.setID (sInfo.substring (n + 1,n2).trim());
                    
                    String sAmount = (String)jsonData.getDataValue (saleData,"{amount}");
                    // The amount field holds HTML; the text after amount"> up to the next '<' is
                    // parsed, so <span class="amount">12.50</span> gives 12.5.
                    sAmount = getValue (sAmount,"amount\">",'<');
                    sale.setProfit (Float.parseFloat (sAmount));
                    
                    saleList.add (sale);
                  }

              }
              
          }
    
      }

    
    
  }
