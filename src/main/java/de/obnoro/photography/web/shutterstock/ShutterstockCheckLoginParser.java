/*
 * Throws LoginRequiredException on any line holding the login-password input, because that line
 * means the login form was served instead of the requested page.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

import java.util.regex.Pattern;

public class ShutterstockCheckLoginParser extends CheckLoginParser
{
	private final Pattern passwordPattern = Pattern.compile(".*<input.*id=\"login-password\".*");

	@Override
	public void parseLine(String s) throws Exception
	{
		if (passwordPattern.matcher(s).matches())
		{
			throw new LoginRequiredException();
		}
	}
}
