/*
 * Turns sales-history pages into Sale records for one account. Each incoming line goes both to a
 * table-row extractor built with this parser and to a scan for the pager, which sets the page
 * count. parseTableRow then handles whole rows, keeping only sale rows that carry both a date and
 * an amount. reset must run before each page so the count and any partly collected row start
 * fresh.
 */
package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.tools.HTMLTableRowExtractor;
import de.obnoro.photography.tools.HTMLTableRowParser;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanthermediaSalesPageParser extends SalesPageParser implements HTMLTableRowParser {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private final Pattern datePattern = Pattern.compile(">[0-9]{2}.[0-9]{2}.[0-9]{4}<");
    private final Pattern profitPattern = Pattern.compile(">[0-9]+,[0-9]*");
    private final HTMLTableRowExtractor extractor = new HTMLTableRowExtractor(this);

    public PanthermediaSalesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
        // A page with no pager line counts as a single page.
        nPageCount = 1;
        extractor.reset();
    }

    @Override
    public void parseLine(String s) {
        extractor.addLine(s);
        if (s.contains("js_pager_goto(this.value)")) {
            // The page total follows "von " and ends at the next "<", so "von 7<" gives 7; text
            // that is not a number keeps the previous count.
            String sPages = getValue(s, "von ", "<");
            if (sPages != null) {
                try {
                    nPageCount = Integer.parseInt(sPages);
                } catch (NumberFormatException ignore) {
                }
            }
        }
    }

    @Override
    public void parseTableRow(String sTableRow) {
        if (sTableRow.contains("Fotoverkauf") || sTableRow.contains("ABO-Verkauf")) {
            Matcher matcher = datePattern.matcher(sTableRow);
            if (matcher.find()) {
                Sale sale = new Sale();
                sale.setAccountNr(account.getNr());
                try {
                    // The match includes the surrounding angle brackets, so characters 1 to 10 are
                    // the date itself; if parsing fails, the exception is shown and the sale goes
                    // on without a date.
                    sale.setDate(dateFormat.parse(matcher.group().substring(1, 11)));
                } catch (ParseException ex) {
                    Client.getInstance().showException(ex);
                }
                // A row containing "abo" in any letter case counts as a subscription sale.
                sale.setSubscription(sTableRow.toLowerCase().contains("abo"));
                String sID = getValue(sTableRow, "Bild-Nr.:", '"');
                if (sID != null) {
                    sale.setID(removeTrailingZeros(sID.trim()));
                }
                matcher = profitPattern.matcher(sTableRow);
                if (matcher.find()) {
                    // The first '>' followed by digits and a comma is the amount, so ">12,50"
                    // becomes 12.5; a row without one adds no sale.
                    sale.setProfit(Float.parseFloat(matcher.group().substring(1).replace(',', '.')));
                    saleList.add(sale);
                }
            }
        }
    }

    private String removeTrailingZeros(String sID) {
        if (sID != null) {
            int n = 0;
            // Only leading '0' characters are skipped, so "00123" gives "123" and "000" gives an
            // empty string.
            while ((n < sID.length()) && (sID.charAt(n) == '0')) {
                n++;
            }
            return sID.substring(n);
        }
        return sID;
    }
}
