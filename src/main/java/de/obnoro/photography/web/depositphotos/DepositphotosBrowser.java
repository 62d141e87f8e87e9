/*
 * Logs a Depositphotos account in through a BrowserFrame and sets up the site-specific parsers and
 * jobs for checking the login, listing images and reading sales. init calls super.init first and
 * then assigns the three inherited collaborators. doLogin configures a frame with the account name
 * and the login and after-login URLs, plus a script that fills the first form's username and
 * password fields. It then opens the frame and returns the frame's verdict on whether the login
 * worked.
 */
package de.obnoro.photography.web.depositphotos;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserFrame;
import de.obnoro.photography.web.BrowserJob;

public final class DepositphotosBrowser extends Browser
{
    private static final String LOGIN_URL = "https://depositphotos.com/login.html";
    private static final String AFTER_LOGIN_URL = "https://depositphotos.com/home.html";
    
    @Override
    public void init(Account account)
    {
        super.init(account);
        checkLoginParser = new DepositphotosCheckLoginParser();
        imagesBrowserJob = new DepositphotosImagesBrowserJob(this);
        salesBrowserJob = new DepositphotosSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception
    {
        BrowserFrame browserFrame = new BrowserFrame()
        {
            @Override
            protected boolean isLoginPageLoaded(String sURL)
            {
                // Any URL ending in /login.html counts as the login page, which covers LOGIN_URL
                // itself; a null URL counts as not loaded.
                return sURL != null && sURL.endsWith("/login.html");
            }
        };

        browserFrame.setAccount(account.getName());
        browserFrame.setLoginURL(LOGIN_URL);
        browserFrame.setAfterLoginURL(AFTER_LOGIN_URL);
        browserFrame.setScript(
            "document.forms[0].username.value='" + escapeScriptString(accessData.getName()) + "';" +
            "document.forms[0].password.value='" + escapeScriptString(accessData.getPassword()) + "';");
        
        browserFrame.open();

        return browserFrame.isLoginCorrect();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeScriptString(String s)
    {
        if (s == null)
            return null;
        // Backslashes are doubled first, because escaping quotes first would let the added
        // backslashes be doubled again; for example it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}
