/*
 * Collects image IDs and preview URLs from photodune pages with a small state machine whose start
 * state depends on the current task's mode. In mode 4 each magnifier line holds both the ID and
 * the URL, and the image is stored as accepted. In other modes a submission ID line opens an
 * entry, the next magnifier line completes it, and it is stored as open.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ParserUtil;

public class PhotoduneImagesPageParser extends ImagesPageParser {
    private static final byte STATE_ID_URL = 1;
    private static final byte STATE_ID = 2;
    private static final byte STATE_URL = 3;
    private byte nState = STATE_ID_URL;
    /**
     * Holds the entry that is waiting for its URL in STATE_URL; it is null otherwise.
     */
    private AgencyImageParsingInfo currentInfo;

    public PhotoduneImagesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
        // currentTask must already be set, because its mode picks the start state.
        nState = currentTask.getMode() == 4 ? STATE_ID_URL : STATE_ID;
        nPageCount = 1;
    }

    @Override
    public void parseLine(String s) {
        String sValue;
        switch (nState) {
            case STATE_ID_URL -> {
                if (s.contains("smart-image-magnifier")) {
                    sValue = ParserUtil.getValue(s, "data-item-id=\"", '"');
                    // A magnifier line without an ID or without a src adds nothing.
                    if (sValue != null) {
                        AgencyImageParsingInfo imageInfo = new AgencyImageParsingInfo();
                        imageInfo.setID(sValue);
                        sValue = ParserUtil.getValue(s, "src=\"", '"');
                        if (sValue != null) {
                            imageInfo.setURL(sValue);
                            imageInfo.setAccountState(ImageAccountState.ACCEPTED);
                            imageList.add(imageInfo);
                        }
                    }
                } else {
                    checkPage(s);
                }
            }
            case STATE_ID -> {
                if (s.contains("item_submission_")) {
                    sValue = ParserUtil.getValue(s, "value=\"", '"');
                    if (sValue != null) {
                        currentInfo = new AgencyImageParsingInfo();
                        currentInfo.setID(sValue);
                        currentInfo.setAccountState(ImageAccountState.OPEN);
                        // Lines are ignored until a magnifier line supplies the URL; pagination is
                        // not checked in this state.
                        nState = STATE_URL;
                    }
                } else {
                    checkPage(s);
                }
            }
            case STATE_URL -> {
                if (s.contains("smart-image-magnifier")) {
                    sValue = ParserUtil.getValue(s, "src=\"", '"');
                    if (sValue != null) {
                        currentInfo.setURL(sValue);
                        imageList.add(currentInfo);
                        currentInfo = null;
                        nState = STATE_ID;
                    }
                }
            }
        }
    }

    private void checkPage(String s) {
        if (s.contains("pagination js-pagination")) {
            String sPageCount = ParserUtil.getValue(s, "of ", '<');
            if (sPageCount != null) {
                // The total follows "of " up to the next '<', so "of 12<" gives 12; the state then
                // goes back to the mode's start state.
                nPageCount = Integer.parseInt(sPageCount);
                nState = currentTask.getMode() == 4 ? STATE_ID_URL : STATE_ID;
            }
        }
    }
}
