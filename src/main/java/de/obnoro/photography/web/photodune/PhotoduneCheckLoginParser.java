/*
 * Treats a page as logged out when any line carries data-user-signed-in="false", and throws
 * LoginRequiredException in that case; a missing attribute or any other value passes.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;
import de.obnoro.photography.web.ParserUtil;

public class PhotoduneCheckLoginParser extends CheckLoginParser {

    public PhotoduneCheckLoginParser() {
    }

    @Override
    public void parseLine(String s) throws Exception {
        String sValue = ParserUtil.getValue(s, "data-user-signed-in=\"", '"');
        if ((sValue != null) && sValue.equals("false")) {
            throw new LoginRequiredException();
        }
    }
}
