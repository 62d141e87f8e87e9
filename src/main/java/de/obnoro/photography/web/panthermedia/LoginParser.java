package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

/**
 * This class parses the web page of Panthermedia to get login parameters which needs to be send back to the server
 * to get access to the backend.
 *
 */
final class LoginParser implements PageParser {

    private String sSessionID;
    private String sPermaLink;


    @Override
    public void parseLine(String s) {
        int n = s.indexOf("mvc_form_session_id");
        if (n >= 0) {
            sSessionID = ParserUtil.getValue(s, "value=\"", "\"", n);
        }

        n = s.indexOf("name=\"mvc_permalink");
        if (n >= 0) {
            sPermaLink = ParserUtil.getValue(s, "value=\"", "\"", n);
        }
    }

    public String getSessionID() {
        return sSessionID;
    }

    public String getPermaLink() {
        return sPermaLink;
    }
}
