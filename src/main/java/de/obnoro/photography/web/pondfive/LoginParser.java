/*
 * Sets a flag once any line of the login response contains "userName", and doLogin treats that as
 * a successful login.
 */
package de.obnoro.photography.web.pondfive;

import de.obnoro.photography.web.PageParser;

final class LoginParser implements PageParser {

    boolean bLoggedIn = false;

    @Override
    public void parseLine(String s) {
        if (s.contains("userName"))
            bLoggedIn = true;
    }

    public boolean isLoggedIn() {
        return bLoggedIn;
    }
}
