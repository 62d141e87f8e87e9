/*
 * Reads one portfolio page. It looks for the script line that passes a JSON object to .portfolio(,
 * uses the total count to compute the page count, and turns each listed object into an
 * AgencyImageParsingInfo added to imageList. The account state, and which field serves as the
 * rating date, depend on the mode of currentTask, so a task must be set while parsing. Dates are
 * parsed with an English month format after long month names are cut to three letters.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.tools.JsonData;
import de.obnoro.photography.tools.JsonException;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class CanStockPhotoImagesPageParser extends ImagesPageParser {

    private static final ResourceBundle rb = ResourceBundle.getBundle(CanStockPhotoImagesPageParser.class.getName());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    public CanStockPhotoImagesPageParser(Account account) {
        super(account);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void parseLine(String sLine) {
        if (sLine.contains("div#portfolio")) {
            int nStartIndex = sLine.indexOf(".portfolio(");
            int nEndIndex = sLine.lastIndexOf("}");
            // The JSON runs from just after .portfolio( to the last closing brace on the line,
            // which drops the call's closing parenthesis.
            if (nStartIndex > 0 && nEndIndex >= 0) {
                try {
                    // JSON argument starts right after ".portfolio("
                    JsonData data = new JsonData(sLine.substring(nStartIndex + 11, nEndIndex + 1));
                    Long nCount = data.getLongValue("{meta}{total}");
                    if (nCount != null) {
                        // This is ceiling division by the page size of 25. A total of 51 gives 2
                        // full pages plus 1 for the remainder, so 3 pages. If meta.total is
                        // missing, the earlier page count stays.
                        nPageCount = (int) (nCount / 25) + (nCount % 25 == 0 ? 0 : 1);
                    }
                    Object[] images = data.getArrayValue("{objects}");
                    if (images != null) {
                        for (Object o : images) {
                            AgencyImageParsingInfo imageInfo = new AgencyImageParsingInfo();
                            imageInfo.setID(data.getStringValue(o, "{id}"));
                            // Modes 1 and 2 (unfinished, pending) map to OPEN, 4 maps to ACCEPTED
                            // and 8 maps to REJECTED; any other mode leaves the state unset.
                            switch (currentTask.getMode()) {
                                case 1:
                                case 2:
                                    imageInfo.setAccountState(ImageAccountState.OPEN);
                                    break;
                                case 4:
                                    imageInfo.setAccountState(ImageAccountState.ACCEPTED);
                                    break;
                                case 8:
                                    imageInfo.setAccountState(ImageAccountState.REJECTED);
                                    break;
                            }
                            imageInfo.setURL(data.getStringValue(o, "{src}"));
                            imageInfo.setUploadDate(getDate(data.getStringValue(o, "{uploaded}")));
                            // Accepted images take their rating date from approved and rejected
                            // ones from updated; open images get no rating date.
                            if (currentTask.getMode() == 4) {
                                imageInfo.setRatedDate(getDate(data.getStringValue(o, "{approved}")));
                            } else if (currentTask.getMode() == 8) {
                                imageInfo.setRatedDate(getDate(data.getStringValue(o, "{updated}")));
                            }
                            if (currentTask.getMode() == 1) {
                                Boolean bProcessed = data.getBooleanValue(o, "{processed}");
                                // In the unfinished list, an image whose processed flag is false
                                // is marked invalid and a message goes to the job. A missing flag
                                // changes nothing.
                                if (bProcessed != null && !bProcessed) {
                                    imageInfo.setValid(false);
                                    if (currentTask.getBrowserJob() != null) {
                                        currentTask.getBrowserJob().writeMessage(rb.getString("currentlyProcessed.error"));
                                    }
                                }
                            }
                            imageList.add(imageInfo);
                        }
                    }
                } catch (JsonException jsonException) {
                    // Malformed JSON is reported and the rest of the line is skipped. Images
                    // already added from this line stay in imageList.
                    Client.getInstance().showException(jsonException);
                }
            }
        }
    }

    private Date getDate(String sDate) {
        try {
            // shorten long month names (e.g. "Sept.") to three letters
            int space = sDate.indexOf(' ');
            // A month token of four or more characters, such as Sept., puts the space at index 4
            // or later. It is cut to its first three letters, as the MMM pattern expects. May has
            // its space at index 3 and is kept.
            if (space >= 4) {
                sDate = sDate.substring(0, 3) + sDate.substring(space);
            }
            return dateFormat.parse(sDate);
        } catch (ParseException ex) {
            // An unparsable date is reported and null is returned, so the image gets no date from
            // it.
            Client.getInstance().showException(ex);
        }
        return null;
    }

}
