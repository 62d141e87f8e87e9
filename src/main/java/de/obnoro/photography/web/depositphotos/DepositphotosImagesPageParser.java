/*
 * Turns lines of a Depositphotos image listing page into AgencyImageParsingInfo entries and tracks
 * the highest page number. The current task's mode picks the row pattern and the account state for
 * each image. The ID, thumbnail URL and dates are cut from each regex match. Results build up in
 * the inherited imageList and nPageCount across parseLine calls.
 */
package de.obnoro.photography.web.depositphotos;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DepositphotosImagesPageParser extends ImagesPageParser
{
    /**
     * Matches what datePattern finds, e.g. "Mar.05, 2021"; the English locale keeps month
     * abbreviations parseable whatever the default locale is.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM.dd, yyyy", Locale.ENGLISH);
    private final Pattern pagePattern = Pattern.compile("data-page=\"[0-9]+\"");
    /**
     * The lazy quantifiers stop each match at the first closing </tr>, so one match is one image
     * row.
     */
    private final Pattern rowPatternAccepted = Pattern.compile("<tr.*?id=\"[0-9]+\".*?</tr>");
    private final Pattern rowPatternUnfinished = Pattern.compile("<div id=\"[0-9]+\".*?\\.jpg\"");
    private final Pattern datePattern = Pattern.compile("[a-zA-Z]{3}\\.[0-9]{2}, [0-9]{4}");

    public DepositphotosImagesPageParser(Account account)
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
        if (s.contains("dp-item"))
        {
            // Mode 1 lists unfinished uploads as div blocks ending at the image file; every other
            // mode uses table rows.
            Pattern pattern = currentTask.getMode() == 1 ? rowPatternUnfinished : rowPatternAccepted;
            
            Matcher matcher = pattern.matcher(s);
            while (matcher.find())
            {
                AgencyImageParsingInfo currentInfo = new AgencyImageParsingInfo();
                // Modes other than 1, 2, 4 and 8 leave the account state unset.
                switch (currentTask.getMode())
                {
                    case 1: currentInfo.setAccountState(ImageAccountState.OPEN); break;
                    case 2: currentInfo.setAccountState(ImageAccountState.OPEN); break;
                    case 4: currentInfo.setAccountState(ImageAccountState.ACCEPTED); break;
                    case 8: currentInfo.setAccountState(ImageAccountState.REJECTED); break;
                }
                currentInfo.setID(getValue(matcher.group(), "id=\"", '"'));
                currentInfo.setURL(getValue(matcher.group(), "<img src=\"", "\""));
                
                Matcher dateMatcher = datePattern.matcher(matcher.group());
                // The first parseable date is the upload date. Mode 4 derives the rated date from
                // it plus the account's rating duration and stops. Mode 8 continues so the second
                // date becomes the rated date, and the next pass breaks. Other modes stop after
                // the upload date. Unparseable matches are skipped.
                while (dateMatcher.find())
                {
                    try
                    {
                        if (currentInfo.getUploadDate() == null)
                        {
                            currentInfo.setUploadDate(dateTimeFormat.parse(dateMatcher.group()));
                            if (currentTask.getMode() == 4)
                                currentInfo.setRatedDate(DateTime.calcDate(currentInfo.getUploadDate(), account.getRatingDuration()));
                        }
                        else
                        {
                            if (currentInfo.getRatedDate() != null || currentTask.getMode() != 8)
                                break;
                            
                            currentInfo.setRatedDate(dateTimeFormat.parse(dateMatcher.group()));
                        }

                        if (currentTask.getMode() == 8)
                            continue;
                        
                        break;
                    }
                    catch (ParseException e)
                    {
                        // Ignore
                    }
                }
                // The entry is kept even when no date parsed.
                imageList.add(currentInfo);
            }
        }
        
        if (s.contains("data-page="))
        {
            Matcher matcher = pagePattern.matcher(s);
            while (matcher.find())
            {
                // Takes the value between the quotes, e.g. data-page="7" gives 7; only the largest
                // seen is kept.
                int n = Integer.parseInt(getValue(matcher.group(), "\"", '"'));
                if (n > nPageCount)
                    nPageCount = n;
            }
        }
    }
}
