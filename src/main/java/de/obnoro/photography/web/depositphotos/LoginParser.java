/*
 * Scans page lines for a redirect URL and for a logon block marker, and keeps what it finds until
 * reset clears both.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.web.PageParser;

final class LoginParser implements PageParser
{
    private String sRedirectURL;
    private boolean bLogonBlockFound = false;

    public void reset()
    {
        sRedirectURL = null;
        bLogonBlockFound = false;
    }

    @Override
    public void parseLine(String s)
    {
        int nRedirect = s.indexOf("redirect");
        // The value starts 11 characters after redirect, which skips the word and three more
        // characters. For example, in {"redirect":"a\/b"} the word is found at index 2, the value
        // runs from index 13 to the next quote, and removing backslashes gives a/b. A match at
        // index 0 is ignored.
        int nRedirect2 = s.indexOf('\"', nRedirect + 11);
        if (nRedirect > 0 && nRedirect2 > nRedirect)
            sRedirectURL = s.substring(nRedirect + 11, nRedirect2).replaceAll("\\\\", "");
        if (s.indexOf("class=\"d_logon_block\"") >= 0)
            bLogonBlockFound = true;
    }
    
    public String getRedirectURL()
    {
        return sRedirectURL;
    }
    
    public boolean isLoginBlockFound()
    {
        return bLogonBlockFound;
    }
}
