/*
 * Parses a sales page line by line with a state machine and adds one Sale per table row to
 * saleList. Nothing is read until a line containing "Sales Type" appears. After that, each row is
 * read in order as a date, a product ID, a subscription line, a license type, a license detail and
 * a profit. The sale is stored only once its profit is found. reset returns to the header search
 * and fixes the page count at one.
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VeerSalesPageParser extends SalesPageParser {

    /**
     * Shared by every instance; reads the matched text as day, month and four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private static final byte STATE_SALE_BEGIN = 0x00;
    private static final byte STATE_DATE = 0x01;
    private static final byte STATE_ID = 0x02;
    private static final byte STATE_SUBSCRIPTION = 0x03;
    private static final byte STATE_LICENSE1 = 0x04;
    private static final byte STATE_LICENSE2 = 0x05;
    private static final byte STATE_PROFIT = 0x06;

    private byte nState = STATE_SALE_BEGIN;
    private Pattern datePattern = Pattern.compile("[0-9]{2}.[0-9]{2}.[0-9]{4}");
    private Sale currentSale;

    /**
     * Counts lines since the license-type cell so the detail line can be picked out.
     */
    private int nRowCounter;

    public VeerSalesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
        nState = STATE_SALE_BEGIN;
        currentSale = null;
        // A single page is assumed for this sales listing.
        nPageCount = 1;
    }

    @Override
    public void parseLine(String s) {
        String sID, sLicenseType, sProfit;
        Matcher matcher;

        switch (nState) {
            case STATE_SALE_BEGIN:
                if (s.indexOf("Sales Type") >= 0) {
                    nState = STATE_DATE;
                }
                break;
            case STATE_DATE:
                matcher = datePattern.matcher(s);
                if (matcher.find()) {
                    currentSale = new Sale();
                    currentSale.setAccountNr(account.getNr());
                    try {
                        currentSale.setDate(dateFormat.parse(matcher.group()));
                        nState = STATE_ID;
                    }
                    catch (ParseException ex) {
                        Client.getInstance().showException(ex);
                    }
                }
                break;
            case STATE_ID:
                sID = getValue(s, "/products/", '"');
                // A null result means this line holds no product ID, so later lines are tried.
                if (sID != null) {
                    currentSale.setID(sID);
                    nState = STATE_SUBSCRIPTION;
                }
                break;
            case STATE_SUBSCRIPTION:
                if (s.indexOf("Subscription") >= 0) {
                    currentSale.setSubscription(true);
                }
                // Only the one line after the ID is checked for "Subscription"; the state advances
                // either way.
                nState = STATE_LICENSE1;
                break;
            case STATE_LICENSE1:
                sLicenseType = getValue(s, "<td>", '<');
                if (sLicenseType != null) {
                    currentSale.setLicense(sLicenseType);
                    nState = STATE_LICENSE2;
                    nRowCounter = 0;
                }
                break;
            case STATE_LICENSE2:
                nRowCounter++;
                // The third line after the license type holds the detail; "n/a" in any case is
                // dropped, otherwise it is appended, so "Standard" plus "Web" gives "Standard
                // Web".
                if (nRowCounter == 3) {
                    if (!s.trim().toLowerCase().equals("n/a")) {
                        currentSale.setLicense(currentSale.getLicense() + " " + s.trim());
                    }
                    nState = STATE_PROFIT;
                }
                break;
            case STATE_PROFIT:
                sProfit = getValue(s, ">$", ' ');
                if (sProfit != null) {
                    currentSale.setProfit(Float.parseFloat(sProfit));
                    saleList.add(currentSale);
                    currentSale = null;
                    // Going back to STATE_DATE rather than the header state lets the following
                    // rows on the same page be read.
                    nState = STATE_DATE;
                }
                break;
        }
    }

}
