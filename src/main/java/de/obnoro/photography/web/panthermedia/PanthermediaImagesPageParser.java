/*
 * Reads a Panthermedia media-list response and turns each thumbnail into an image record with URL,
 * ID and review state. Only lines containing pnlMediaListContainer are handled, and one such line
 * holds both the page count and all images. The page count comes from the number after "von ", and
 * each img tag gives the URL and its alt text gives the ID. The nearest pm_Panel class before the
 * image gives the colour that is mapped to a state.
 */
package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ParserUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is the page parser for the password protected site of Panthermedia.
 *
 */
public class PanthermediaImagesPageParser extends ImagesPageParser {

    private final Pattern urlPattern;


    /**
     * Constructs a new instance.
     *
     * @param account the account information
     */
    public PanthermediaImagesPageParser(Account account) {
        super(account);

        // Non-greedy, so each match ends at the first closing quote of a src attribute.
        urlPattern = Pattern.compile("<img src=\".+?\"");
    }

    @Override
    public void parseLine(String s) {
        if (s.contains("pnlMediaListContainer")) {
            // Defaults to one page when the count is missing or cannot be parsed.
            nPageCount = 1;

            // extract page count
            String sPageCount = getValue(s, "von ", '<');
            if (sPageCount != null) {
                try {
                    nPageCount = Integer.parseInt(sPageCount);
                } catch (NumberFormatException ex) {
                    // not a big issue
                }

            }

            // extract images
            Matcher matcher = urlPattern.matcher(s);
            while (matcher.find()) {
                AgencyImageParsingInfo info = new AgencyImageParsingInfo();
                String sURL = matcher.group();
                // Drops the ten characters of <img src=" and the closing quote, leaving only the
                // URL.
                info.setURL(sURL.substring(10, sURL.length() - 1));
                // Reads the alt attribute that follows the matched src as the image ID.
                info.setID(ParserUtil.getValue(s, "alt=\"", "\"", matcher.end()));
                // Searches backwards from the image for the panel that encloses it; with no panel
                // found, the state stays unset.
                int n1 = s.lastIndexOf("pm_Panel", matcher.end());
                if (n1 > 0) {
                    String sState = getValue(s, "class=\"", "\"", n1);
                    if (sState != null) {
                        sState = sState.toLowerCase();
                        // "redgreen" is tested first because it also contains "green" and "red",
                        // and "green" comes before "red" for the same reason. A class with none of
                        // these colours leaves the state unset.
                        if (sState.contains("redgreen")) {
                            info.setAccountState(ImageAccountState.OPEN);
                        } else if (sState.contains("green")) {
                            info.setAccountState(ImageAccountState.ACCEPTED);
                        } else if (sState.contains("red")) {
                            info.setAccountState(ImageAccountState.REJECTED);
                        } else if (sState.contains("black")) {
                            info.setAccountState(ImageAccountState.OPEN);
                        } else if (sState.contains("yellow")) {
                            info.setAccountState(ImageAccountState.OPEN);
                        }
                    }
                }

                imageList.add(info);
            }
        }
    }
}
