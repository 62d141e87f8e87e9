/*
 * Any page line containing a password input is taken to mean the session is logged out, so
 * LoginRequiredException is thrown.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class DepositphotosCheckLoginParser extends CheckLoginParser
{
    @Override
    public void parseLine(String s) throws Exception
    {
        if (s.contains("type=\"password\""))
            throw new LoginRequiredException();
    }
}
