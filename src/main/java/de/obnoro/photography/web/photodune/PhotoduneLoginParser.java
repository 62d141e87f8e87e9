/*
 * Scans login responses for the value chosen by the mode the caller sets before each request: the
 * token from a JSON field, the authenticity_token form value, or the signed-in flag. Fields keep
 * their values across mode changes, so one instance carries the token through all steps.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

public class PhotoduneLoginParser implements PageParser {
    public static final byte MODE_TOKEN = 1;
    public static final byte MODE_AUTHENTICITY_TOKEN = 2;
    public static final byte MODE_LOGGED_IN = 3;
    /**
     * Starts at 0, which matches no case, so nothing is read until setMode is called.
     */
    private byte nMode;
    private String sAuthenticityToken = null;
    private String sToken = null;
    boolean bLoggedIn = false;

    public PhotoduneLoginParser() {
    }

    @Override
    public void parseLine(String s) {
        switch (nMode) {
            case MODE_TOKEN: {
                if (sToken == null) {
                    // Only the first token found is kept.
                    sToken = ParserUtil.getValue(s, "\"token\":\"", '"');
                }
                break;
            }
            case MODE_AUTHENTICITY_TOKEN: {
                int n = s.indexOf("authenticity_token");
                if (n > 0) {
                    // The search for value=" starts at the marker, so values earlier on the line
                    // are skipped; a later matching line overwrites the result.
                    sAuthenticityToken = ParserUtil.getValue(s, "value=\"", "\"", n);
                }
                break;
            }
            case MODE_LOGGED_IN: {
                if (!bLoggedIn) {
                    if (s.indexOf("data-user-signed-in=\"true\"") >= 0) {
                        bLoggedIn = true;
                    }
                }
                break;
            }
        }
    }

    public void setMode(byte nMode) {
        this.nMode = nMode;
    }

    public String getAuthenticityToken() {
        return sAuthenticityToken;
    }

    public String getToken() {
        return sToken;
    }

    public boolean isLoggedIn() {
        return bLoggedIn;
    }
}
