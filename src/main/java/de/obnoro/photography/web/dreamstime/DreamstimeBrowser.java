/*
 * Logs an account into the stock agency site and installs the site's parsers and jobs. init adds a
 * login checker plus image and sales jobs that are given this browser. doLogin fetches the start
 * page to read a security token, then posts the credentials with that token and reports whether
 * the reply was free of password fields.
 */
package de.obnoro.photography.web.dreamstime;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class DreamstimeBrowser extends Browser
{
    private static final ResourceBundle rb = ResourceBundle.getBundle(DreamstimeBrowser.class.getName());
    private static final String LOGIN_URL = "https://www.dreamstime.com/";
    private static final String LOGIN_POST_URL = "https://www.dreamstime.com/securelogin.php";
    private static final String CHARSET = "UTF-8";

    @Override
    public void init(Account account)
    {
        super.init(account);
        
        checkLoginParser = new DreamstimeCheckLoginParser();
        imagesBrowserJob = new DreamstimeImagesBrowserJob(this);
        salesBrowserJob = new DreamstimeSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception
    {
        job.writeMessage(rb.getString("getStartPage.text"));
        final DreamstimeLoginParser parser = new DreamstimeLoginParser();
        // This first fetch only lets the parser pick up the security token that the form post
        // below must send back.
        getPage(job, LOGIN_URL, null, parser, "login start page", false);

        final StringBuilder sb = new StringBuilder();
        sb.append("do_action=log_into_system");
        // URLEncoder keeps characters such as '&' or '=' in the name or password from splitting
        // the form fields.
        sb.append("&uname=").append(URLEncoder.encode(accessData.getName(), CHARSET));
        sb.append("&pass=").append(URLEncoder.encode(accessData.getPassword(), CHARSET));
        sb.append("&securitycheck=").append(parser.getSecuritycheck());
        sb.append("&chk_remember=1");

        job.writeMessage(rb.getString("performLogin.text"));
        // reset clears the token and sets the success flag back to true, so a password field
        // already seen on the start page does not count against the login reply.
        parser.reset();
        getPage(job, LOGIN_POST_URL, sb.toString(), parser, "login", false);
        return parser.isLoginSuccessful();
    }
}
