/*
 * Marks a page as needing login: any line with the sign-in container marker or a password input
 * throws LoginRequiredException and stops the parse.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class IStockphotoCheckLoginParser extends CheckLoginParser {

    @Override
    public void parseLine(final String sLine) throws Exception {
        if (sLine.contains("sign-in-join-container") //$NON-NLS-1$
                || sLine.contains("type=\"password\"")) { //$NON-NLS-1$
            throw new LoginRequiredException();
        }
    }
}
