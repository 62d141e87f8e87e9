/*
 * Marks the login as successful when the response contains the empty window.location redirect
 * script; once set, the flag stays true.
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.web.PageParser;

final class LoginResultParser implements PageParser {
	boolean bLoggedIn = false;

	public void parseLine(String s) {
		if (s.indexOf("window.location = '';") >= 0) {
			bLoggedIn = true;
		}
	}

	public boolean isLoggedIn() {
		return bLoggedIn;
	}
}
