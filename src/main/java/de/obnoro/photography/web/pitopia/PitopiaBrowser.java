/*
 * Browser subclass for the agency site. init installs a login-check parser and the site's images
 * and sales jobs, each built around this browser. doLogin loads the login page, posts the encoded
 * credentials, and judges success from the redirect headers that follow.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class PitopiaBrowser extends Browser {

    /**
     * Supplies the localized progress texts written to the job during login.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(PitopiaBrowser.class.getName());

    private static final String LOGIN_URL = "https://www.pitopia.de/scripts/login.php";
    /**
     * Encoding used for the form values. With it, a non-ASCII character such as "ü" in a name or
     * password is sent as the single escaped byte "%FC".
     */
    private static final String CHARSET = "ISO-8859-1";

    @Override
    public void init(Account account) {
        super.init(account);
        checkLoginParser = new PitopiaCheckLoginParser();
        imagesBrowserJob = new PitopiaImagesBrowserJob(this);
        salesBrowserJob = new PitopiaSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {

        job.writeMessage(rb.getString("getStartPage.text"));
        // The page content is not parsed; the page is only requested before the form is sent.
        getPage(job, LOGIN_URL, "login start page", false);

        StringBuilder sb = new StringBuilder();
        // Form body: name and password are URL-encoded, and the button coordinates and autoLogin
        // flag are sent as fixed text.
        sb.append("username=").append(URLEncoder.encode(accessData.getName(), CHARSET)).
            append("&password=").append(URLEncoder.encode(accessData.getPassword(), CHARSET)).
            append("&btn_login.x=10&btn_login.y=10&autoLogin=checked");

        job.writeMessage(rb.getString("performLogin.text"));
        PageInfo pageInfo = getPage(job, LOGIN_URL, sb.toString(), null, "login", false);
        String sLocation = pageInfo.getHeaderLocation();
        // Success needs a Location header that contains "index.php". No redirect, or a redirect
        // anywhere else, returns false without another request.
        if(sLocation != null && sLocation.indexOf("index.php") > 0) {
            // follow the redirect; login succeeded if no further redirect follows
            pageInfo = getPage(job, sLocation, "login done", false);
            return pageInfo.getHeaderLocation() == null;
        }
        return false;
    }
}
