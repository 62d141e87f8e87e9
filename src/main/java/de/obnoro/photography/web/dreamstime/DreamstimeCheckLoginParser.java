/*
 * Signals an ended session: a fetched line holding a password input field aborts parsing with
 * LoginRequiredException.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

import java.util.regex.Pattern;

public class DreamstimeCheckLoginParser extends CheckLoginParser
{
    /**
     * matches() needs the whole line to fit, so the input tag and its type attribute must be on
     * the same line.
     */
    private Pattern passwordPattern = Pattern.compile(".*<input.*type=\"password\".*");

    @Override
    public void parseLine(String line) throws Exception
    {
        if (passwordPattern.matcher(line).matches())
        {
            throw new LoginRequiredException();
        }
    }
}
