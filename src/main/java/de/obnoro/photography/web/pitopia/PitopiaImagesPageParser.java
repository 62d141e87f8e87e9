/*
 * Scans an images list page line by line in two modes. With no pending image, it looks for a
 * thumbnail path and creates an info with URL and ID. With one pending, it waits for the
 * "previewoptions" line, sets the account state, and clears the pending image. On any line,
 * paginator links raise the inherited nPageCount to the highest pageID seen.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PitopiaImagesPageParser extends ImagesPageParser {

    /**
     * Image whose state line has not been reached yet; null while the parser is looking for the
     * next thumbnail.
     */
    private AgencyImageParsingInfo currentInfo;

    private final Pattern pagePattern = Pattern.compile("pageID=[0-9]+");

    public PitopiaImagesPageParser(Account account) {
        super(account);
    }

    @Override
    public void parseLine(String s) {
        if(currentInfo == null) {
            // search for thumbnail url
            int n1 = s.indexOf("/pictures/thumbs");
            // The test n1 > 0 counts only matches after the line's first character.
            if(n1 > 0) {
                // get end of url
                int n2 = s.indexOf('"', n1);
                if(n2 > n1) {
                    String sURL = "http://www.pitopia.de" + s.substring(n1, n2);
                    // get string between last '_' and the file extension
                    n1 = s.lastIndexOf('_', n2);
                    if(n1 > 0) {
                        currentInfo = new AgencyImageParsingInfo();
                        currentInfo.setURL(sURL);
                        // Takes the text between the underscore and the last four characters
                        // before the quote. For "…/x_12345.jpg" this yields "12345".
                        currentInfo.setID(s.substring(n1 + 1, n2 - 4));
                        // The info is added to the list at once, and the state set later changes
                        // this same object.
                        imageList.add(currentInfo);
                    }
                }
            }
        }
        else {
            int n1 = s.indexOf("previewoptions");
            if(n1 > 0) {
                // get states
                if(s.indexOf("backgroundonline") > 0)
                    currentInfo.setAccountState(ImageAccountState.ACCEPTED);
                else if(s.indexOf("backgrounduploadrejected") > 0)
                    currentInfo.setAccountState(ImageAccountState.REJECTED);
                else if(s.indexOf("backgrounduploaded") > 0)
                    currentInfo.setAccountState(ImageAccountState.OPEN);
                else if(s.indexOf("backgroundmetadatarequested") > 0)
                    currentInfo.setAccountState(ImageAccountState.OPEN);
                else if(s.indexOf("backgroundmetadataupdated") > 0)
                    currentInfo.setAccountState(ImageAccountState.OPEN);
                else
                    currentInfo.setAccountState(ImageAccountState.OPEN);

                currentInfo = null;
            }
        }

        // This check runs after either mode, so a paginator on a thumbnail or state line is still
        // counted.
        if(s.indexOf("paginator") > 0) {
            Matcher matcher = pagePattern.matcher(s);
            while(matcher.find()) {
                // substring(7) drops "pageID=", so "pageID=12" gives 12. Only a larger number
                // replaces the stored count.
                int nPage = Integer.parseInt(matcher.group().substring(7));
                if(nPage > nPageCount)
                    nPageCount = nPage;
            }
        }
    }
}
