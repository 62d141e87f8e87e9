/*
 * Reads a sales page line by line through a state machine. It takes the page count first, then the
 * license column headers, then for each image an ID, one count per license column, a download
 * count, a date and a total profit. When the profit cell is read, one Sale per counted license is
 * added to saleList, sharing the total profit, and the parser goes back to waiting for the next
 * ID. Calling reset() before the first line makes parsing start at the page-count state; without
 * it, parsing starts at the license header.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.ParserUtil;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses the sales data page which contains the sales of all images of an account.
 * <p/>
 * The parsing process is based on the page structure. This might change in the future.
 *
 */
public class OneTwoThreeRFSalesPageParser extends SalesPageParser {

    /**
     * The English locale lets abbreviated month names such as "Mar 05, 2012" parse whatever the
     * default locale is.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    private static final byte STATE_PAGE_COUNT = 0;
    private static final byte STATE_LICENSES_HEADER = 1;
    private static final byte STATE_ID = 2;
    private static final byte STATE_LICENSE_COUNT = 3;
    private static final byte STATE_DOWNLOAD_COUNT = 4;
    private static final byte STATE_DATE = 5;
    private static final byte STATE_PROFIT = 6;

    private Pattern pagePattern;
    private Pattern idPattern;

    private Sale currentSale;
    private byte nState = STATE_LICENSES_HEADER;

    private List<String> licenseList = new ArrayList<String>();
    private int[] count;
    private int nPos;
    private int nDownloadCount;


    public OneTwoThreeRFSalesPageParser(Account account) {
        super(account);
        // Only the page-count state uses this; nPageCount is then read from three characters after
        // the first "of", so for "Seite 1 of 12" it reads 12.
        pagePattern = Pattern.compile("Seite.+[0-9]+ of [0-9]");
        // The match includes the leading '#', which is cut off later, so "#4711" gives the ID
        // "4711".
        idPattern = Pattern.compile("#[0-9]+");
    }

    @Override
    public void reset() {
        super.reset();

        nState = STATE_PAGE_COUNT;
        // The license headers are cleared so columns from an earlier page are not counted twice.
        licenseList.clear();

        nPageCount = 1;
    }

    @Override
    public void parseLine(String s) {
        int n1;
        switch (nState) {
            case STATE_PAGE_COUNT:
                Matcher matcher = pagePattern.matcher(s);
                if (matcher.find()) {
                    n1 = s.indexOf("of");
                    nPageCount = ParserUtil.getIntValue(s, n1 + 3);
                    nState = STATE_LICENSES_HEADER;
                }
                break;

            case STATE_LICENSES_HEADER:
                // Each header cell adds one license name, and the order of licenseList sets which
                // column each later count belongs to.
                if (s.indexOf("<td align=\"center\" class='nu'") >= 0) {
                    licenseList.add(getValue(s, ">", '<').trim());
                }

                // check for end of license table header
                if (licenseList.size() > 0 && s.indexOf("</tr> ") >= 0) {
                    nState = STATE_ID;
                }
                break;

            case STATE_ID:
                matcher = idPattern.matcher(s);
                if (matcher.find()) {
                    currentSale = new Sale();
                    currentSale.setAccountNr(account.getNr());
                    currentSale.setID(matcher.group().substring(1));
                    // There is one slot per license column, filled left to right by the following
                    // "nu2" cells.
                    count = new int[licenseList.size()];
                    nPos = 0;
                    nState = STATE_LICENSE_COUNT;
                }
                break;

            case STATE_LICENSE_COUNT:
                if (s.indexOf("class='nu2'") >= 0) {
                    count[nPos++] = Integer.parseInt(getValue(s, ">", "<"));
                    // After the last license column, the next "nu2" cell is the download count.
                    if (nPos >= licenseList.size()) {
                        nState = STATE_DOWNLOAD_COUNT;
                    }
                }
                break;

            case STATE_DOWNLOAD_COUNT:
                if (s.indexOf("class='nu2'") >= 0) {
                    nDownloadCount = Integer.parseInt(getValue(s, ">", "<"));
                    nState = STATE_DATE;
                }
                break;

            case STATE_DATE:
                if (s.indexOf("class='nu2'") >= 0) {
                    try {
                        currentSale.setDate(dateFormat.parse(getValue(s, ">", "<")));
                    } catch (ParseException ex) {
                        Client.getInstance().showException(ex);
                    }
                    nState = STATE_PROFIT;
                }
                break;

            case STATE_PROFIT:
                if (s.indexOf("class='nu2'") >= 0) {
                    float fTotalProfit = Float.parseFloat(getValue(s, ">", "<"));
                    float fSum = 0;
                    // This sets each sale's share of the profit; for example, a total of 1.00 over
                    // 3 downloads gives about 0.333 each.
                    float fProfit = fTotalProfit / nDownloadCount;
                    currentSale.setProfit(fProfit);

                    int n = 0;
                    for (int i = 0; i < count.length; i++) {
                        for (int j = 0; j < count[i]; j++) {
                            if (n > 0) {
                                // more than one entry on this sale -> create new sale
                                currentSale = (Sale) currentSale.clone();
                            }

                            currentSale.setLicense(licenseList.get(i));
                            // Only the first license column is marked as a subscription.
                            currentSale.setSubscription(i == 0);
                            // The last entry gets whatever the earlier entries left over; in the
                            // 1.00/3 example it gets 1.00 minus their sum, so the parts add up to
                            // the total exactly despite float rounding.
                            if (n == nDownloadCount - 1) {
                                // last entry -> save profit rest
                                currentSale.setProfit(fTotalProfit - fSum);
                            }
                            saleList.add(currentSale);
                            fSum += currentSale.getProfit();
                            n++;
                        }
                    }

                    // After the profit cell, parsing goes back to looking for the next "#" image
                    // ID.
                    nState = STATE_ID;
                }
                break;
        }
    }
}
