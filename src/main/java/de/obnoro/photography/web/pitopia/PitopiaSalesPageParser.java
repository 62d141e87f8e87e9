/*
 * Reads one bill's sales page as a state machine. After a line containing "Bildbeschreibung", it
 * expects for each sale, in order, a dd.MM.yyyy date, an integer ID, a parenthesized license, the
 * profit, a tax percentage and the sales tax. Each value comes from the first line after the
 * previous one that fits, and lines that don't fit are skipped. A sale joins saleList once its
 * sales tax is read, and the parser then looks for the next date. reset returns to the start so
 * one instance can serve several bills.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PitopiaSalesPageParser extends SalesPageParser {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private static final byte STATE_BEGIN = 1;
    private static final byte STATE_DATE = 2;
    private static final byte STATE_ID = 3;
    private static final byte STATE_LICENSE = 4;
    private static final byte STATE_PROFIT = 5;
    private static final byte STATE_SALES_TAX_PER_CENT = 6;
    private static final byte STATE_SALES_TAX = 7;

    private Sale currentSale;
    /**
     * Moves only forward through one sale and goes back to STATE_DATE after each completed sale.
     */
    private byte nState = STATE_BEGIN;

    private final Pattern datePattern = Pattern.compile("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}");
    private final Pattern licensePattern = Pattern.compile("\\(.*-Aufl.+ung\\)");

    public PitopiaSalesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
        saleList.clear();
        nState = STATE_BEGIN;
    }

    @Override
    public void parseLine(String s) {
        switch(nState) {
            case STATE_BEGIN: {
                if(s.contains("Bildbeschreibung"))
                    nState = STATE_DATE;
                break;
            }
            case STATE_DATE: {
                Matcher matcher = datePattern.matcher(s);
                if(matcher.find()) {
                    try {
                        // If the date fails to parse, this Sale is dropped, and the state stays on
                        // the date search.
                        currentSale = new Sale();
                        currentSale.setAccountNr(account.getNr());
                        currentSale.setDate(dateFormat.parse(matcher.group()));
                        nState = STATE_ID;
                    }
                    catch(ParseException ex) {
                        Client.getInstance().getLog().logException(ex);
                    }
                }
                break;
            }
            case STATE_ID: {
                // Non-numeric text between the tags is skipped. The parse only checks the ID, and
                // the ID is stored as the original string.
                String sID = getValue(s, ">", '<');
                if(sID != null && sID.length() > 0) {
                    try {
                        Integer.parseInt(sID);
                        currentSale.setID(sID);
                        nState = STATE_LICENSE;
                    }
                    catch(NumberFormatException ex) {
                    }
                }
                break;
            }
            case STATE_LICENSE: {
                Matcher matcher = licensePattern.matcher(s);
                if(matcher.find()) {
                    String sGroup = matcher.group();
                    int n = sGroup.indexOf("-");
                    if(n > 0) {
                        // The license is the text from after the opening parenthesis up to the
                        // first hyphen. For "(ABC-Aufl…ung)" this gives "ABC".
                        currentSale.setLicense(sGroup.substring(1, n));
                        nState = STATE_PROFIT;
                    }
                }
                break;
            }
            case STATE_PROFIT: {
                Float value = getFloat(s);
                if(value != null) {
                    // The parsed amount is halved before storing. For example, "12,50" becomes
                    // 12.5 and is stored as 6.25.
                    currentSale.setProfit(value / 2);
                    nState = STATE_SALES_TAX_PER_CENT;
                }
                break;
            }
            case STATE_SALES_TAX_PER_CENT: {
                // The percentage line is only recognized so the next number is read as the tax;
                // its value is not kept.
                if(getFloat(s) != null)
                    nState = STATE_SALES_TAX;
                break;
            }
            case STATE_SALES_TAX: {
                Float value = getFloat(s);
                if(value != null) {
                    // Halved like the profit, and only then is the sale complete and added.
                    currentSale.setSalesTax(value / 2);
                    saleList.add(currentSale);
                    nState = STATE_DATE;
                }
                break;
            }
        }
    }

    private Float getFloat(String s) {
        String sValue = getValue(s, ">", '<');
        if(sValue != null && sValue.length() > 0) {
            try {
                // A decimal comma becomes a dot, so "3,40" parses as 3.4. Empty or non-numeric
                // text returns null.
                float fValue = Float.parseFloat(sValue.replace(',', '.'));
                return fValue;
            }
            catch(NumberFormatException ex) {
            }
        }
        return null;
    }
}
