/*
 * Marks a fetched page as logged out by throwing LoginRequiredException when any line shows the
 * login span, a login box or the German register link.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class OneTwoThreeRFCheckLoginParser extends CheckLoginParser
{
	@Override
	public void parseLine(String line) throws Exception
	{
		if (line.indexOf("<span>Login</span>") >= 0 || line.indexOf("loginbox") >= 0 ||
				line.indexOf("Registrieren") >= 0)
			throw new LoginRequiredException();
	}
}
