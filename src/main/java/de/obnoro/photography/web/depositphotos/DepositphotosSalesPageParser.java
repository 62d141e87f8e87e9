/*
 * Collects Depositphotos sales from lines of a sales page into the inherited saleList and records
 * the highest page number. Lines containing thumbnails go to an HTMLTableRowExtractor built with
 * this parser as its row handler, so complete rows come back through parseTableRow. There each
 * nine-column row is split into fields and becomes a Sale only if its key fields parsed.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.tools.HTMLTableRowExtractor;
import de.obnoro.photography.tools.HTMLTableRowParser;
import de.obnoro.photography.web.ParserUtil;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DepositphotosSalesPageParser extends SalesPageParser implements HTMLTableRowParser
{
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM.dd, yyyy", Locale.ENGLISH);
    private final Pattern pagePattern = Pattern.compile("data-page=\"[0-9]+\"");
    private final HTMLTableRowExtractor extractor = new HTMLTableRowExtractor(this);

    public DepositphotosSalesPageParser(Account account)
    {
        super(account);
    }
    
    @Override
    public void reset()
    {
        super.reset();
    }
    
    @Override
    public void parseLine(String s)
    {
        if (s.contains("file-thumb"))
            extractor.addLine(s);
        
        if (s.contains("data-page="))
        {
            Matcher matcher = pagePattern.matcher(s);
            while (matcher.find())
            {
                String sPage = getValue(matcher.group(), "\"", '"');
                int n = Integer.parseInt(sPage);
                // Keeps the largest data-page value, e.g. data-page="12" gives 12.
                if (n > nPageCount)
                    nPageCount = n;
            }
        }
    }

    @Override
    public void parseTableRow(String sTableRow)
    {
        List<String> columns = ParserUtil.splitHTMLTableRow(sTableRow);
        // Rows with any other column count are ignored silently.
        if (columns.size() == 9)
        {
            String sID = getValue(columns.get(1), ">", '<');
            Date dtDate = null;
            try
            {
                dtDate = dateTimeFormat.parse(columns.get(3));
            }
            catch (ParseException e)
            {
            }
            String sLicense = null;
            // The license is the text that follows the size icon marker; a marker that is absent
            // or at index 0 leaves it null and drops the row.
            int n = columns.get(4).indexOf("size-small-icon");
            if (n > 0)
                sLicense = getValue(columns.get(4), ">", "<", n);
            float fTax = 0.0f;
            float fProfit = 0.0f;
            try
            {
                // Tax stays 0 if the amount after "$" up to a space is missing or not a number.
                fTax = Float.parseFloat(getValue(columns.get(7), "$", ' '));
            }
            catch (NumberFormatException | NullPointerException e)
            {
            }
            try
            {
                fProfit = Float.parseFloat(getValue(columns.get(8), "$"));
            }
            catch (NumberFormatException e)
            {
            }

            // A sale needs an ID, a date, a license and a positive profit, so a zero-profit row is
            // dropped, while a missing tax is kept as 0.
            if (sID != null && dtDate != null && sLicense != null && fProfit > 0.0)
            {
                Sale sale = new Sale();
                sale.setAccountNr(account.getNr());
                sale.setID(sID);
                sale.setDate(dtDate);
                sale.setLicense(sLicense);
                // Either label marks a subscription download.
                sale.setSubscription(columns.get(5).contains("Subscription") || columns.get(5).contains("Abonnement"));
                sale.setSalesTax(fTax);
                sale.setProfit(fProfit);
                
                saleList.add(sale);
            }
        }
    }
}
