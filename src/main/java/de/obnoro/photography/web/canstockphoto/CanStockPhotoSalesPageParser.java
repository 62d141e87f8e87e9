/*
 * Parses the sales list. Every line goes to an HTMLTableRowExtractor, built with this parser as
 * its row handler, and is also checked for the "Showing ... of N sales" text that gives the page
 * count. Each table row with a thumbnail and a date becomes a Sale with an ID, date, subscription
 * flag, license and USD profit, added to saleList.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.tools.HTMLTableRowExtractor;
import de.obnoro.photography.tools.HTMLTableRowParser;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CanStockPhotoSalesPageParser extends SalesPageParser implements HTMLTableRowParser {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private final Pattern salesPattern = Pattern.compile("Showing [0-9]+ to [0-9]+ of [0-9]+ sales");
    private final Pattern datePattern = Pattern.compile("[a-zA-Z.]+ [0-9]{1,2}, [0-9]{4}");
    private final HTMLTableRowExtractor extractor = new HTMLTableRowExtractor(this);

    public CanStockPhotoSalesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void parseLine(String sLine) {
        extractor.addLine(sLine);
        Matcher m = salesPattern.matcher(sLine);
        if (m.find()) {
            try {
                int nCount = Integer.parseInt(getValue(m.group(), "of ", " sales"));
                // N is read between "of " and " sales"; 26 sales give 1 full page plus 1, so 2
                // pages. A count too large for int leaves the page count unchanged.
                nPageCount = (nCount / 25) + (nCount % 25 == 0 ? 0 : 1);
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void parseTableRow(String sTableRow) {
        if (sTableRow.contains("class=\"img-thumbnail\"")) {
            Matcher m = datePattern.matcher(sTableRow);
            // Rows without a date in month-day-year form are skipped entirely.
            if (m.find()) {
                Sale sale = new Sale();
                sale.setAccountNr(account.getNr());
                sale.setID(getValue(sTableRow, "data-id=\"", '"'));
                String sDate = m.group();
                try {
                    // shorten long month names (e.g. "Sept.") to three letters
                    int space = sDate.indexOf(' ');
                    // This is the same shortening as for images: Sept. becomes Sep so that MMM can
                    // parse it.
                    if (space >= 4) {
                        sDate = sDate.substring(0, 3) + sDate.substring(space);
                    }
                    sale.setDate(dateFormat.parse(sDate));
                } catch (ParseException ex) {
                    // A bad date is reported, and the sale is still added without a date.
                    Client.getInstance().showException(ex);
                }
                sale.setSubscription(sTableRow.contains("<td>Subscription</td>"));
                int nStartIndex = sTableRow.indexOf("<td>$");
                // The license is the cell just before the first price cell, found by searching
                // back for the last <td> before it. A row without <td>$ gets no license.
                if (nStartIndex > 0) {
                    // the license is in the cell before the price
                    nStartIndex = sTableRow.lastIndexOf("<td>", nStartIndex - 1);
                    sale.setLicense(getValue(sTableRow, "<td>", "</td>", nStartIndex));
                }
                String sValue = getValue(sTableRow, "<td>$", " USD</td>");
                // An unparsable amount leaves the profit unset; the sale is still added.
                if (sValue != null) {
                    try {
                        sale.setProfit(Float.parseFloat(sValue));
                    } catch (NumberFormatException e) {
                    }
                }
                saleList.add(sale);
            }
        }
    }

}
