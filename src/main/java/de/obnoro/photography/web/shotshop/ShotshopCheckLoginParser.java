/*
 * Throws LoginRequiredException for any fetched line containing "password", treating that page as
 * the login page.
 */
package de.obnoro.photography.web.shotshop;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class ShotshopCheckLoginParser extends CheckLoginParser {

	@Override
	public void parseLine(String s) throws Exception {

		if (s.indexOf("password") >= 0)

			throw new LoginRequiredException();
	}
}
