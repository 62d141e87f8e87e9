/*
 * Reads the accepted-images overview. While inside the table, each line holding res_id plus an img
 * src becomes an accepted image record. After the table closes, the entry count is found and
 * turned into a page count. Once that count is found, later lines are ignored until reset.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZoonarImagesPageParser extends ImagesPageParser {

    private static final byte STATE_ID = 0x01;
    private static final byte STATE_PAGE = 0x03;
    private static final byte STATE_READY = 0x04;

    private byte nState = STATE_ID;
    private final Pattern idPattern = Pattern.compile("res_id=[0-9]+");
    /**
     * Matches the bold entry count that follows the image table.
     */
    private final Pattern pagePattern = Pattern.compile("<strong>[0-9]+</strong> Eintr.+ge</p>");
    private AgencyImageParsingInfo currentInfo;

    public ZoonarImagesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
        nState = STATE_ID;
    }

    @Override
    public void parseLine(String s) {
        String sURL;
        Matcher matcher;

        switch (nState) {
            case STATE_ID:
                matcher = idPattern.matcher(s);
                if (matcher.find()) {
                    // Lines with a res_id but no img src add nothing.
                    sURL = getValue(s, "<img src=\"", '"');
                    if (sURL != null) {
                        currentInfo = new AgencyImageParsingInfo();
                        // substring(7) drops the seven characters "res_id=", so "res_id=4711"
                        // gives "4711".
                        currentInfo.setID(matcher.group().substring(7));
                        currentInfo.setAccountState(ImageAccountState.ACCEPTED);
                        currentInfo.setURL(sURL);
                        imageList.add(currentInfo);
                    }
                } else if (s.contains("</table>")) {
                    nState = STATE_PAGE;
                }
                break;
            case STATE_PAGE:
                matcher = pagePattern.matcher(s);
                if (matcher.find()) {
                    try {
                        // The digits between the first '>' and the next '<', so
                        // "<strong>230</strong>…" gives "230".
                        String sImageCount = getValue(matcher.group(), '>', '<');
                        int nImageCount = Integer.parseInt(sImageCount);
                        // Rounds up: 230 entries give 2, then 2*100 < 230 raises it to 3 pages;
                        // 200 stays at 2.
                        nPageCount = nImageCount / ZoonarImagesBrowserJob.IMAGES_PER_PAGE;
                        if (nPageCount * ZoonarImagesBrowserJob.IMAGES_PER_PAGE < nImageCount) {
                            nPageCount += 1;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                    // An unreadable count keeps the previous nPageCount, but parsing still moves
                    // on.
                    nState = STATE_READY;
                }
                break;
        }
    }
}
