/*
 * Pulls Sale records out of the earnings pages, one line at a time. It first takes the page count
 * from the page links, or assumes one page when sale rows begin without them. Then, for each sale,
 * it reads the image ID, the profit, a subscription flag, the license and the download date. The
 * sale is added to saleList and the parser waits for the next ID.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DreamstimeSalesPageParser extends SalesPageParser
{
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * The state numbers do not follow page order: after an ID the parser reads the profit, then
     * the subscription flag, the license and finally the date.
     */
    private static final byte STATE_PAGE = 0;
    private static final byte STATE_ID = 1;
    private static final byte STATE_DATE = 2;
    private static final byte STATE_SUBSCRIPTION = 3;
    private static final byte STATE_PROFIT = 4;
    private static final byte STATE_LICENSE = 5;
    private Pattern pagePattern;
    private Sale currentSale;
    private byte nState = STATE_PAGE;
    /**
     * Counts lines after the profit line; the subscription text is expected on the second one.
     */
    private int nCount;

    public DreamstimeSalesPageParser(Account account)
    {
        super(account);
        // Matches a page number between tags, such as >3<.
        pagePattern = Pattern.compile(">[0-9]+<");
    }

    @Override
    public void reset()
    {
        super.reset();

        nState = STATE_PAGE;
    }

    @Override
    public void parseLine(String line)
    {
        switch (nState)
        {
            case STATE_PAGE:
                if (line.indexOf("class=\"pagvisited\"") > 0)
                {
                    final Matcher inputMAtcher = pagePattern.matcher(line);
                    while (inputMAtcher.find())
                    {
                        final String sPage = inputMAtcher.group();
                        // Strips the brackets, so ">3<" gives 3. The largest number on the line
                        // becomes the page count.
                        int n = Integer.parseInt(sPage.substring(1, sPage.length() - 1));
                        if (n > nPageCount)
                        {
                            nPageCount = n;
                        }
                    }

                    nState = STATE_ID;
                }
                else if (line.contains("class=\"thumb_row\""))
                {
                    // With no page links, the first thumbnail row means a single page.
                    nPageCount = 1;

                    nState = STATE_ID;
                }
                break;

            case STATE_ID:
                final String sID = getValue(line, "?imageid=", '"');
                // A null result means the line holds no image ID, and the state stays put.
                if (sID != null)
                {
                    currentSale = new Sale();
                    currentSale.setAccountNr(account.getNr());
                    currentSale.setID(sID);

                    nState = STATE_PROFIT;
                }
                break;

            case STATE_PROFIT:
                // A line such as <b>$1.25</b> is expected to give a profit of 1.25.
                final String sProfit = getValue(line, "<b>$", "</b>");
                if (sProfit != null)
                {
                    currentSale.setProfit(Float.parseFloat(sProfit));

                    nCount = 0;
                    nState = STATE_SUBSCRIPTION;
                }
                break;

            case STATE_SUBSCRIPTION:
                // The line right after the profit is passed over, and the second line decides
                // whether the sale was a subscription.
                nCount++;
                if (nCount == 2)
                {
                    currentSale.setSubscription(line.contains("subscription"));
                    nState = STATE_LICENSE;
                }
                break;

            case STATE_LICENSE:
                // The license is the text before the first <br. If there is none, the license
                // stays unset, but the parser still moves on to the date.
                int n = line.indexOf("<br");
                if (n > 0)
                {
                    currentSale.setLicense(line.substring(0, n).trim());
                }
                nState = STATE_DATE;
                break;

            case STATE_DATE:
                // Leaving out the first letter lets both "Download date" and "download date"
                // match.
                if (line.indexOf("ownload date") > 0)
                {
                    try
                    {
                        // The date text is taken from after the colon up to the next '<'.
                        currentSale.setDate(dateFormat.parse(getValue(line, ":", '<')));

                        saleList.add(currentSale);
                        currentSale = null;
                    }
                    catch (final ParseException p)
                    {
                        // A date that fails to parse drops this sale, but the parser still returns
                        // to STATE_ID for the next one.
                        Client.getInstance().getLog().logException(p);
                    }

                    nState = STATE_ID;
                }
                break;

            default:
                break;
        }
    }
}
