/*
 * Turns the image listing pages into AgencyImageParsingInfo records, reading one line at a time
 * through a small state machine. In the first state it reads page links to find the page count, or
 * finds a thumbnail URL that starts a record. It then reads the upload date and, for accepted and
 * rejected images, a rated date before adding the record to imageList. reset must run after
 * currentTask is set, because it takes the account state and ID delimiter from the task's mode.
 */
package de.obnoro.photography.web.dreamstime;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DreamstimeImagesPageParser extends ImagesPageParser
{
    /**
     * Both dates are read as month/day/year, and this one formatter is shared by every instance.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy");
    private static final byte STATE_PAGE_ID_URL = 1;
    private static final byte STATE_UPLOAD_DATE = 2;
    private static final byte STATE_RATED_DATE = 3;
    /**
     * pagePattern finds pg=N in page links, thumbnailPattern a thumbnail URL ending in digits and
     * .jpg, datePattern a date such as 03/15/2021.
     */
    private final Pattern pagePattern, thumbnailPattern, datePattern;
    private AgencyImageParsingInfo currentInfo;
    private ImageAccountState accountState;
    private byte nState = STATE_PAGE_ID_URL;
    /**
     * The character after which the image ID starts in a thumbnail URL.
     */
    private char cIDBeginChar;

    public DreamstimeImagesPageParser(Account account)
    {
        super(account);
        pagePattern = Pattern.compile("pg=[0-9]+");
        thumbnailPattern = Pattern.compile("https://thumbs.dreamstime.com/.+?[-/][0-9]+.jpg",
                                            Pattern.CASE_INSENSITIVE);
        datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}");
    }

    @Override
    public void reset()
    {
        super.reset();

        nState = STATE_PAGE_ID_URL;
        // Starting at one means a listing with no page links still counts as one page.
        nPageCount = 1;

        // Modes 1 and 2 record images as OPEN, 4 as ACCEPTED and 8 as REJECTED. Only mode 8 cuts
        // the ID after the last slash. An unknown mode keeps the values from the previous task.
        switch (currentTask.getMode())
        {
            case 1:
                accountState = ImageAccountState.OPEN;
                cIDBeginChar = '-';
                break;

            case 2:
                accountState = ImageAccountState.OPEN;
                cIDBeginChar = '-';
                break;

            case 4:
                accountState = ImageAccountState.ACCEPTED;
                cIDBeginChar = '-';
                break;

            case 8:
                accountState = ImageAccountState.REJECTED;
                cIDBeginChar = '/';
                break;

            default:
                break;
        }
    }

    @Override
    public void parseLine(String line)
    {
        switch (nState)
        {
            case STATE_PAGE_ID_URL:
                // indexOf > 0 also skips a line where the marker sits at the very start.
                if (line.indexOf("pagvisited") > 0)
                {
                    final Matcher matcher = pagePattern.matcher(line);
                    while (matcher.find())
                    {
                        // substring(3) drops "pg=", so "pg=12" gives 12. The largest number among
                        // all links on the line becomes the page count.
                        final int nPageTmp = Integer.parseInt(matcher.group().substring(3));
                        if (nPageTmp > nPageCount)
                        {
                            nPageCount = nPageTmp;
                        }
                    }
                }
                else
                {
                    final Matcher matcher = thumbnailPattern.matcher(line);
                    if (matcher.find())
                    {
                        final String sURL = matcher.group();
                        currentInfo = new AgencyImageParsingInfo();
                        // The ID runs from the last delimiter to the last dot. For a URL ending in
                        // "-12345.jpg" with '-' as delimiter it is 12345, and earlier hyphens in
                        // the name are passed over.
                        currentInfo.setID(sURL.substring(sURL.lastIndexOf(cIDBeginChar) + 1, sURL.lastIndexOf('.')));
                        currentInfo.setURL(sURL);
                        currentInfo.setAccountState(accountState);

                        // Rejected listings show only a rated date, so they skip the upload-date
                        // state.
                        nState = (currentTask.getMode() == 8) ? STATE_RATED_DATE
                                                              : STATE_UPLOAD_DATE;
                    }
                }
                break;

            case STATE_UPLOAD_DATE:
                final Matcher uploadDateMatcher = datePattern.matcher(line);
                if (uploadDateMatcher.find())
                {
                    try
                    {
                        // If parsing fails, the upload date stays unset and the record still moves
                        // on.
                        currentInfo.setUploadDate(dateTimeFormat.parse(uploadDateMatcher.group()));
                    }
                    catch (final ParseException p)
                    {
                    }

                    // Accepted images carry a second date, the rating date, on a later line.
                    if (currentTask.getMode() == 4)
                    {
                        nState = STATE_RATED_DATE;
                    }
                    else
                    {
                        imageList.add(currentInfo);
                        nState = STATE_PAGE_ID_URL;
                    }
                }
                break;

            case STATE_RATED_DATE:
                final Matcher ratedDateMatcher = datePattern.matcher(line);
                if (ratedDateMatcher.find())
                {
                    try
                    {
                        currentInfo.setRatedDate(dateTimeFormat.parse(ratedDateMatcher.group()));
                        if (currentTask.getMode() == 8)
                        {
                            // rejected images only show the rated date; derive the upload date from the rating duration
                            currentInfo.setUploadDate(DateTime.calcDate(currentInfo.getRatedDate(),
                                                                        -account.getRatingDuration()));
                        }
                    }
                    catch (final ParseException p)
                    {
                    }

                    // The record is added even when its date failed to parse, and the parser goes
                    // back to looking for the next thumbnail.
                    imageList.add(currentInfo);
                    nState = STATE_PAGE_ID_URL;
                }
                break;

            default:
                break;
        }
    }
}
