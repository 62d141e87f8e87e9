/*
 * Turns the uploads pages into AgencyImageParsingInfo entries and tracks how many pages exist.
 * Every line goes to a table-row extractor that was built with this parser as its
 * HTMLTableRowParser, and the rows it yields are handled by parseTableRow. parseLine also scans
 * the same line for at_page links to raise nPageCount. reset clears the extractor and restarts the
 * count.
 */
package de.obnoro.photography.web.pondfive;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.tools.HTMLTableRowExtractor;
import de.obnoro.photography.tools.HTMLTableRowParser;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PondFiveImagesPageParser extends ImagesPageParser
        implements HTMLTableRowParser {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd");

    private final Pattern pagePattern = 
            Pattern.compile("at_page=[0-9]+");

    private final HTMLTableRowExtractor extractor = 
            new HTMLTableRowExtractor(this);

    /**
     * Constructor
     * 
     * @param account
     */
    public PondFiveImagesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();

        extractor.reset();

        // Starts at one, so a listing without any page links is still read as one page.
        nPageCount = 1;
    }

    @Override
    public void parseLine(String s) {

        extractor.addLine(s);

        Matcher m = pagePattern.matcher(s);

        int nFoundPage;

        // page numbers in links are counted from 0
        while (m.find()) {

            // substring(8) drops the "at_page=" prefix. For example, at_page=4 gives page 5, and
            // only a number larger than the current nPageCount replaces it.
            nFoundPage = Integer.parseInt(
                    m.group().substring(8)) + 1;

            if (nFoundPage > nPageCount)
                
                nPageCount = nFoundPage;
        }
    }

    @Override
    public void parseTableRow(String sTableRow) {

        // Only rows with an itemid attribute are read. All four values must be found, otherwise
        // the row is skipped.
        if (sTableRow.contains("itemid=")) {

            String sID = getValue(sTableRow, "itemid=\"", '"');
            String sURL = getValue(sTableRow, "src=\"", '"');
            String sState = getValue(sTableRow, "status is-", '"');
            String sDate = getValue(sTableRow, "Photos\\/", "&quot;");

            if (sID != null && sURL != null &&
                    sState != null && sDate != null) {

                AgencyImageParsingInfo info =
                        new AgencyImageParsingInfo();

                info.setID(sID);

                info.setURL(sURL);

                // A status other than the four checked here sets no account state in this method.
                if (sState.equals("online")) {

                    info.setAccountState(ImageAccountState.ACCEPTED);

                } else if (sState.equals("pending")) {

                    info.setAccountState(ImageAccountState.OPEN);
                    
                } else if (sState.equals("needstagging")) {

                    info.setAccountState(ImageAccountState.OPEN);

                } else if (sState.equals("rejected")) {

                    info.setAccountState(ImageAccountState.REJECTED);
                }

                try {

                    // The upload date is read as yyyy-MM-dd. For accepted or rejected images, the
                    // rated date is the upload date plus the account's rating duration. If the
                    // date fails to parse, neither date is set, but the image is still added.
                    info.setUploadDate(dateFormat.parse(sDate));

                    if (info.getAccountState() == ImageAccountState.ACCEPTED ||
                            info.getAccountState() == ImageAccountState.REJECTED)

                        info.setRatedDate(DateTime.calcDate(
                                info.getUploadDate(), account.getRatingDuration()));

                } catch (ParseException e) {
                }
                imageList.add(info);
            }
        }
    }
}
