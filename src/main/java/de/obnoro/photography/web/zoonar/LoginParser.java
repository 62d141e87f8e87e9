/*
 * Watches every line of a page for a "Logout" marker; once the flag is set, it stays true.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.web.PageParser;

final class LoginParser implements PageParser {

    boolean bLoggedIn = false;

    @Override
    public void parseLine(String s) {
        if (s.indexOf("Logout") > 0) {
            bLoggedIn = true;
        }
    }

    public boolean isLoggedIn() {
        return bLoggedIn;
    }
}
