/*
 * Throws LoginRequiredException as soon as a page contains the "Getting Started" heading,
 * signalling that the session is not logged in.
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public final class VeerCheckLoginParser extends CheckLoginParser {
	public void parseLine(String s) throws Exception {
		if (s.indexOf("<h2>Getting Started</h2>") >= 0) {
			throw new LoginRequiredException();
		}
	}
}
