/*
 * Detects a lost session: any page line containing the navbar login toggle marker makes parseLine
 * throw LoginRequiredException.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class BigstockphotoCheckLoginParser extends CheckLoginParser {
	@Override
	public void parseLine(String sLine) throws Exception {
		if (sLine.indexOf("toggle_navbar_login")>=0) {
			throw new LoginRequiredException();
		}
	}
}
