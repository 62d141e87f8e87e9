/*
 * Connects the application to the photodune site for one account. init installs the site's login
 * check, image job and sales job, and doLogin signs in through a three-request token exchange. The
 * same PhotoduneLoginParser serves all three requests and is switched to a new mode before each
 * one; a step runs only if the previous step yielded its token. getPortfolieURL builds the paged
 * portfolio address that both jobs fill in page by page.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public class PhotoduneBrowser extends Browser {

    public static final String URL = "https://photodune.net";
    private static final ResourceBundle rb = ResourceBundle.getBundle(PhotoduneBrowser.class.getName());
    private static final String LOGIN_URL = "https://account.envato.com/sign_in";
    private static final String TOKEN_URL = URL + "/sso/";
    public static final String CHARSET = "UTF-8";

    @Override
    public void init(Account account) {
        super.init(account);
        bReplaceHTTPSWithHTTP = true;
        checkLoginParser = new PhotoduneCheckLoginParser();
        imagesBrowserJob = new PhotoduneImagesBrowserJob(this);
        salesBrowserJob = new PhotoduneSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
        StringBuilder sb;
        PhotoduneLoginParser loginParser;
        job.writeMessage(rb.getString("getStartPage.text"));
        // The sign-in page is fetched before the credentials are posted, with no parser, since
        // nothing on it is read.
        getPage(job, LOGIN_URL, null, null, "login start page", false);
        job.writeMessage(rb.getString("performLogin.text"));
        // STEP 1 Login
        sb = new StringBuilder();
        // Name and password are URL-encoded as UTF-8 so characters such as & or = cannot break the
        // form body.
        sb.append("&username=").append(URLEncoder.encode(accessData.getName(), CHARSET));
        sb.append("&password=").append(URLEncoder.encode(accessData.getPassword(), CHARSET));
        sb.append("&to=photodune&state=");

        loginParser = new PhotoduneLoginParser();
        loginParser.setMode(PhotoduneLoginParser.MODE_TOKEN);
        // The response to the credentials is scanned for the "token" value that the next two steps
        // need.
        getPage(job, LOGIN_URL, sb.toString(), loginParser, "login_1", false);
        if (loginParser.getToken() != null) {
            // STEP 2 get the authenticity token
            loginParser.setMode(PhotoduneLoginParser.MODE_AUTHENTICITY_TOKEN);
            // The callback page supplies the authenticity_token form value, which is posted back
            // together with the token.
            getPage(job, TOKEN_URL + "callback?utm_nooverride=1&token=" + loginParser.getToken(), null, loginParser, "login_2", false);
            if (loginParser.getAuthenticityToken() != null) {
                // STEP 3 post the token
                sb = new StringBuilder();
                sb.append("utf8=%E2%9C%93");
                sb.append("&authenticity_token=").append(loginParser.getAuthenticityToken());
                sb.append("&token=").append(loginParser.getToken());
                loginParser.setMode(PhotoduneLoginParser.MODE_LOGGED_IN);
                getPage(job, TOKEN_URL + "verify_token", sb.toString(), loginParser, "login_3", false);
                // Login succeeds only if the verify response marks the user as signed in.
                return loginParser.isLoggedIn();
            }
        }
        // Reached when either token was not found, so no further requests are made.
        return false;
    }

    /**
     * Returns a MessageFormat pattern rather than a finished URL, with "{0}" standing for the page
     * number. For example, order "last_purchased" descending ends in
     * "&order_by=last_purchased&direction=desc&page={0}". Returns null when the account has no
     * stored login data, because the user name is part of the path.
     */
    public static String getPortfolieURL(int nAccountNr, String sOrder, boolean bAscending) throws Exception {
        AccessData accessData = Client.getInstance().getGeneralDBModule().getLoginAccessData(nAccountNr);
        if ((accessData != null) && !accessData.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(URL).append("/user/").append(URLEncoder.encode(accessData.getName(), PhotoduneBrowser.CHARSET));
            sb.append("/portfolio?utf8=%E2%9C%93");
            sb.append("&order_by=").append(sOrder);
            sb.append("&direction=").append(bAscending ? "asc" : "desc");
            sb.append("&page={0}");
            return sb.toString();
        } else {
            return null;
        }
    }
}
