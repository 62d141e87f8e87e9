package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

/**
 * This class detects if login is required to access the account. If so, <code>LoginRequiredException</code> will be thrown.
 *
 */
public class PanthermediaCheckLoginParser extends CheckLoginParser {

    @Override
    public void parseLine(String s) throws Exception {
        if (s.indexOf("pm/sign-in") >= 0) {
            throw new LoginRequiredException();
        }
    }

}
