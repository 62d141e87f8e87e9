/*
 * Reads the login pages for two facts: the security-check token and whether a password input
 * appears. doLogin reads the token after the start page, calls reset, and asks isLoginSuccessful
 * after the post, where any password field marks the login as failed.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

import java.util.regex.Pattern;

public class DreamstimeLoginParser implements PageParser
{
    private final Pattern passwordPattern;
    private String sSecuritycheck;
    /**
     * Starts true and can only turn false, so a reply with no password field counts as logged in.
     */
    private boolean bLoginSuccessful = true;

    public DreamstimeLoginParser()
    {
        passwordPattern = Pattern.compile(".*<input.*type=\"password\".*");
    }

    public void reset()
    {
        sSecuritycheck = null;
        bLoginSuccessful = true;
    }

    @Override
    public void parseLine(String line)
    {
        if (line.contains("securitycheck"))
        {
            // A securitycheck line that yields no value keeps any token found earlier.
            final String sValue = ParserUtil.getValue(line, "value=\"", '"');
            if (sValue != null)
            {
                sSecuritycheck = sValue;
            }
        }

        if (passwordPattern.matcher(line).matches())
        {
            bLoginSuccessful = false;
        }
    }

    public String getSecuritycheck()
    {
        return sSecuritycheck;
    }

    public boolean isLoginSuccessful()
    {
        return bLoginSuccessful;
    }
}
