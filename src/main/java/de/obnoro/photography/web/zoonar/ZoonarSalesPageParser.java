/*
 * Collects sales from a sales page by cycling through date, ID and profit states. No header is
 * needed: any line with a dd.MM.yyyy date starts a new Sale. The sale is stored only when its EUR
 * profit line is reached. reset fixes the page count at one and restarts at the date state.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZoonarSalesPageParser extends SalesPageParser {

    private  static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private final static byte STATE_DATE = 0x01;
    private final static byte STATE_ID = 0x02;
    private final static byte STATE_PROFIT = 0x03;

    private final Pattern datePattern;
    private byte nState = STATE_DATE;
    private Sale currentSale;

    public ZoonarSalesPageParser(Account account) {
        super(account);
        // Escaped dots match only literal dots between day, month and year.
        datePattern = Pattern.compile("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}");
    }

    @Override
    public void reset() {
        super.reset();
        // A single page is assumed for this sales listing.
        nPageCount = 1;
        nState = STATE_DATE;

    }

    @Override
    public void parseLine(String s) {
        String value;
        Matcher matcher;

        switch (nState) {
            case STATE_DATE:
                matcher = datePattern.matcher(s);
                if (matcher.find()) {
                    currentSale = new Sale();
                    currentSale.setAccountNr(account.getNr());
                    try {
                        currentSale.setDate(dateFormat.parse(matcher.group()));
                        nState = STATE_ID;
                    } catch (ParseException e) {
                        // should never happen
                    }
                }
                break;
            case STATE_ID:
                // The ID is the text after ">#" up to the next "<"; lines without it are skipped.
                value = getValue(s, ">#", "<");
                if (value != null) {
                    currentSale.setID(value);
                    nState = STATE_PROFIT;
                }
                break;
            case STATE_PROFIT:
                value = getValue(s, ">", "EUR");
                if (value != null) {
                    // The text before "EUR" is trimmed and its decimal comma turned into a point,
                    // so " 12,50 " becomes 12.5.
                    currentSale.setProfit(Float.parseFloat(value.trim().replace(',', '.')));
                    saleList.add(currentSale);
                    currentSale = null;
                    // Back to STATE_DATE so the next row starts a new sale.
                    nState = STATE_DATE;
                }
        }

    }

}
