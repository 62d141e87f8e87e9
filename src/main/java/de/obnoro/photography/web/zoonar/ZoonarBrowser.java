/*
 * Logs in to the agency site and wires its site-specific parsers and jobs. init installs the
 * check-login parser and the images and sales jobs. doLogin fetches the login page, posts
 * form-encoded credentials and then judges success from a redirect or from the response text.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class ZoonarBrowser extends Browser {

    /**
     * User-facing progress texts come from a bundle named after this class.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(ZoonarBrowser.class.getName());

    private static final String LOGIN_URL = "https://www.zoonar.de/login";
    private static final String LOGIN_POST_URL = "https://www.zoonar.de/appgen/";
    private static final String CHARSET = "UTF-8";

    @Override
    public void init(Account account) {
        // super.init runs first because the jobs built below read the account through
        // browser.getAccount().
        super.init(account);
        checkLoginParser = new ZoonarCheckLoginParser();
        imagesBrowserJob = new ZoonarImagesBrowserJob(this);
        salesBrowserJob = new ZoonarSalesBrowserJob(this);
    }

    /**
     * load the login page, create post body for login and start login process
     */
    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
        job.writeMessage(rb.getString("getStartPage.text"));
        getPage(job, LOGIN_URL, "login start page", false);
        // create post body
        StringBuilder sb = new StringBuilder();
        // Bracketed field names are written pre-escaped as %5B and %5D; only name and password are
        // encoded at runtime, so characters such as '&' cannot split the form fields.
        sb.append("cl=zoonar&cp=user&cmd=do_login").append("&originalParams%5Bcl%5D=zoonar&originalParams%5Bcp%5D=home").
                append("&originalParams%5Bcmd%5D=show_home").append("&loginForm%5BUsername%5D=").
                append(URLEncoder.encode(accessData.getName(), CHARSET)).append("&loginForm%5BPassword%5D=").
                append(URLEncoder.encode(accessData.getPassword(), CHARSET));
        job.writeMessage(rb.getString("performLogin.text"));
        LoginParser loginParser = new LoginParser();
        PageInfo pageInfo = getPage(job, LOGIN_POST_URL, sb.toString(), loginParser, "login", false);
        // A Location header counts as success after following it, without inspecting that page;
        // without one, success depends on the LoginParser having seen "Logout".
        String sLocation = pageInfo.getHeaderLocation();
        if (sLocation != null) {
            getPage(job, sLocation, "login done ", false);
            return true;
        }
        return loginParser.isLoggedIn();
    }

}
