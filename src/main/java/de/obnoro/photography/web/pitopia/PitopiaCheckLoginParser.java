/*
 * Throws LoginRequiredException for any page line containing either of the two site messages,
 * which marks the session as not logged in.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class PitopiaCheckLoginParser extends CheckLoginParser {

    @Override
    public void parseLine(String s) throws Exception {
        if(s.contains("Es wurden keine Bilder in dieser Ansicht gefunden") || s.contains("Keine Berechtigung"))
            throw new LoginRequiredException();
    }
}
