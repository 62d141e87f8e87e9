/*
 * Detects a page that still asks for a login: any line that holds a password input field raises
 * LoginRequiredException.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class CanStockPhotoCheckLoginParser extends CheckLoginParser {

    @Override
    public void parseLine(String sLine) throws Exception {
        if (sLine.contains("type=\"password\"")) {
            throw new LoginRequiredException();
        }
    }

}
