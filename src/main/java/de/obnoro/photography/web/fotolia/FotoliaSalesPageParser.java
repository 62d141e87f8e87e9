/*
 * Line-by-line state machine that builds Sale records for one account from Fotolia sold-contents
 * pages and adds each one to saleList. A sale starts at a content-thumb ID, then needs a line with
 * date and time, then a license link, then two profit-related lines. After those it is stored, and
 * the parser waits for the next ID. While waiting it also records the highest page number found in
 * navigation links.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FotoliaSalesPageParser extends SalesPageParser
{
    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    private final static byte STATE_ID = 1;
    private final static byte STATE_DATE_TIME = 2;
    private final static byte STATE_LICENSE = 3;
    private final static byte STATE_PROFIT = 4;

    private final Pattern datePattern;
    private final Pattern timePattern;

    private final Pattern pagePattern;

    private Sale currentSale;

    private byte nState;

    /**
     * Counts profit-related lines after the license; the second one holds the amount.
     */
    private byte nCount;

    public FotoliaSalesPageParser(Account account)
    {
        super(account);

        datePattern = Pattern.compile("[0-9]{2}.[0-9]{2}.[0-9]{4}");
        timePattern = Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
        pagePattern = Pattern.compile("sales_page=[0-9]+");

        nState = STATE_ID;
    }

    @Override
    public void reset()
    {
        super.reset();

        this.nState = STATE_ID;
        this.currentSale = null;

        // Starting at 1 means a page with no navigation links counts as one page.
        this.nPageCount = 1;
    }

    @Override
    public void parseLine(String line)
    {
        Matcher matcher;
        String sID, sDate, sTime;
        int n;

        switch (nState)
        {
        case STATE_ID:

            sID = getValue(line, "content-thumb:", (char) 34);
            if (sID != null)
            {
                currentSale = new Sale();
                // Each sale is tied to the number of the account this parser was built for.
                currentSale.setAccountNr(account.getNr());
                currentSale.setID(sID);
                nState = STATE_DATE_TIME;
            }
            else if (line.contains("nav-page-link-item"))
            {

                // Example: links with sales_page=3 and sales_page=9 leave nPageCount at 9, unless
                // it was already higher.
                matcher = pagePattern.matcher(line);
                while (matcher.find())
                {
                    sID = matcher.group();
                    int page = Integer.parseInt(sID.substring(sID.indexOf('=') + 1));
                    if (page > nPageCount)
                    {
                        nPageCount = page;
                    }
                }
            }
            break;

        case STATE_DATE_TIME:

            matcher = datePattern.matcher(line);
            if (matcher.find())
            {
                sDate = matcher.group();
                // Date and time must be on one line; if either is missing or fails to parse, the
                // state stays DATE_TIME and the next lines are tried.
                matcher = timePattern.matcher(line);
                if (matcher.find())
                {
                    sTime = matcher.group();
                    try
                    {
                        currentSale.setDate(dateTimeFormat.parse(sDate + " " + sTime));
                        nState = STATE_LICENSE;
                    }
                    catch (ParseException e)
                    {
                    }
                }
            }
            break;

        case STATE_LICENSE:
            if (line.contains("/Info/Agreements"))
            {
                // The license name is requested as the text after > that ends at < (char 60).
                String sLicense = getValue(line, ">", (char) 60);
                if (sLicense != null)
                {
                    if (sLicense.toLowerCase().contains("credits"))
                    {
                        // Credit licenses are cut at the first &, so XL Credits&nbsp;x is stored
                        // as XL Credits; an & at position 0 keeps the whole text.
                        n = sLicense.indexOf('&');
                        if (n > 0)
                        {
                            currentSale.setLicense(sLicense.substring(0, n));
                        }
                        else
                        {
                            currentSale.setLicense(sLicense);
                        }
                    }
                    else
                    {
                        // Any license without credits in its name is treated as a subscription
                        // sale.
                        currentSale.setLicense(sLicense);
                        currentSale.setSubscription(true);
                    }
                    nState = STATE_PROFIT;

                    nCount = 0;
                }
            }
            break;

        case STATE_PROFIT:
            // Lines containing Credit or starting with &nbsp; are counted, and nCount restarts at
            // 0 for each sale when its license is found.
            if (line.contains("Credit") || line.startsWith("&nbsp;") )
            {
               ++nCount;
               
               if( nCount == 2 )
               {
                  // The amount is the text before Credit with a comma as the decimal separator, so
                  // 0,35 Credits gives 0.35; a non-numeric prefix makes Float.parseFloat throw out
                  // of parseLine.
                  n = line.indexOf("Credit");
                  if (n > 0)
                  {
                     currentSale.setProfit(Float.parseFloat(line.substring(0, n).trim().replace(',', '.')));
                  } 
                  else
                  {
                     // If the second counted line has no Credit, the sale is marked invalid but is
                     // still added to the list.
                     currentSale.setValid(false);
                  }
                  saleList.add(currentSale);
                  currentSale = null;
                  nState = STATE_ID;
               }
            }
            break;
        }
    }
}
