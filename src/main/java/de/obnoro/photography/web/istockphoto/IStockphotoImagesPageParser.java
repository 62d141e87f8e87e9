/*
 * Scrapes the agency's upload listing HTML into image records. parseLine takes each line that
 * holds a portfolio link, cuts out every table row and hands it to parseImageLine. It then raises
 * the page count to the highest page= number seen. parseImageLine reads the ID, state, thumbnail
 * URL and dates from the row's cells. It appends a record to the inherited image list only when
 * all the fields it needs are found and parse.
 */
package de.obnoro.photography.web.istockphoto;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ParserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IStockphotoImagesPageParser extends ImagesPageParser {

    /**
     * Dates in the cells are day/month/year, so 05/03/2020 is read as 5 March 2020.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); //$NON-NLS-1$
    /**
     * Applied to the last column, where a bare date marks an accepted image.
     */
    private final Pattern datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}"); //$NON-NLS-1$
    private final Pattern pagePattern = Pattern.compile("page=[0-9]+"); //$NON-NLS-1$

    public IStockphotoImagesPageParser(final Account account) {
        super(account);
    }

    @Override
    public void parseLine(final String sLine) {
        int nPos = sLine.indexOf("/portfolio/"); //$NON-NLS-1$
        // Lines without a portfolio link hold no rows or page links and are ignored, and a match
        // at index 0 is skipped as well.
        if (nPos > 0) {
            int nEnd;
            while ((nPos = sLine.indexOf("<tr", nPos)) > 0) { //$NON-NLS-1$
                // Each row is passed without its closing tag. The search resumes at that tag so
                // the next <tr is found after it, and an unclosed row ends the loop.
                if ((nEnd = sLine.indexOf("</tr>", nPos)) > nPos) { //$NON-NLS-1$
                    parseImageLine(sLine.substring(nPos, nEnd));
                    nPos = nEnd;
                } else {
                    break;
                }
            }

            int nPage;
            Matcher matcher = pagePattern.matcher(sLine);
            while (matcher.find()) {
                String sPage = matcher.group();
                // Skips the five characters of page=, so page=12 yields 12. nPageCount only grows,
                // ending at the highest page linked from the line.
                nPage = Integer.parseInt(sPage.substring(5));
                if (nPage > nPageCount) {
                    nPageCount = nPage;
                }
            }
        }
    }

    /**
     * Parses a table row of the images page and adds the parsed image info to imageList.
     *
     * @param sLine the table row
     */
    private void parseImageLine(final String sLine) {
        AgencyImageParsingInfo info = new AgencyImageParsingInfo();

        List<String> colList = ParserUtil.splitHTMLTableRow(sLine);
        if (colList.isEmpty()) {
            return;
        }

        String sItem = colList.get(0);

        // Rejected rows link with RejectedFileID=, whose 15 characters are skipped to read the ID
        // up to the closing quote.
        int nPos = sItem.indexOf("RejectedFileID="); //$NON-NLS-1$
        if (nPos > 0) {
            int nEnd = sItem.indexOf('"', nPos + 15);
            if (nPos > 0 && nEnd > nPos) {
                info.setID(sItem.substring(nPos + 15, nEnd));
                info.setAccountState(ImageAccountState.REJECTED);
            } else {
                return;
            }
        } else {
            nPos = sItem.indexOf("id="); //$NON-NLS-1$
            int nEnd = sItem.indexOf('"', nPos);
            if (nPos > 0 && nEnd > nPos) {
                // Skips the three characters of id= and takes the ID up to the next quote.
                info.setID(sItem.substring(nPos + 3, nEnd));

                // If the last column is empty or holds just a date, the image counts as accepted;
                // any other text means it is still open.
                String sData = colList.get(colList.size() - 1).trim();
                info.setAccountState((sData.isEmpty() || datePattern
                        .matcher(sData).matches())
                        ? ImageAccountState.ACCEPTED : ImageAccountState.OPEN);
            } else {
                return;
            }
        }

        nPos = sItem.indexOf("src=\""); //$NON-NLS-1$
        int nEnd = sItem.indexOf('"', nPos + 5);
        // Rows without a thumbnail src attribute are dropped.
        if (nPos > 0 && nEnd > nPos) {
            info.setURL(sItem.substring(nPos + 5, nEnd));
            try {
                // Rejected rows keep the upload date in column 2 and the others in column 1, and
                // an unparsable date drops the row.
                info.setUploadDate(dateFormat.parse(colList.get((info.getAccountState() == ImageAccountState.REJECTED) ? 2 : 1)));
            } catch (ParseException ex) {
                return;
            }
            if (info.getAccountState() == ImageAccountState.REJECTED) {
                try {
                    info.setRatedDate(dateFormat.parse(colList.get(3)));
                } catch (ParseException ex) {
                    return;
                }
            } else if (info.getAccountState() == ImageAccountState.ACCEPTED) {
                // Accepted rows carry no rating date, so it is derived from the upload date plus
                // the account's rating duration; open images get no rating date.
                info.setRatedDate(DateTime.calcDate(info.getUploadDate(), account.getRatingDuration()));
            }
            imageList.add(info);
        }
    }
}
