/*
 * Treats any page line containing a password input as a sign that the session is not logged in,
 * and throws LoginRequiredException.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class FotoliaCheckLoginParser extends CheckLoginParser
{

    @Override
    public void parseLine(String line) throws Exception
    {
        if (line.contains("type=\"password\""))
        {
            throw new LoginRequiredException();
        }
    }

}
