/*
 * Logs in to the site and installs its login check and image listing job. init runs the base setup
 * and then creates both. doLogin first loads the start page and then posts the URL-encoded
 * password to the login endpoint. The endpoint's path ends with the encoded user name. The result
 * is read only from the lines the LoginParser sees.
 */
package de.obnoro.photography.web.pondfive;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.RequestParameter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class PondFiveBrowser extends Browser {

    private static final ResourceBundle rb =
            ResourceBundle.getBundle(
                    PondFiveBrowser.class.getName());

    private static final String LOGIN_URL = "https://www.pond5.com";

    private static final String LOGIN_POST_URL = 
            "https://www.pond5.com/ajax/user/login/";

    private static final String CHARSET = "UTF-8";

    @Override
    public void init(Account account) {
        super.init(account);

        checkLoginParser = new PondFiveCheckLoginParser();
        imagesBrowserJob = new PondFiveImagesBrowserJob(this);
    }

    @Override
    public boolean doLogin(
            BrowserJob job,
            AccessData accessData) throws Exception {

        job.writeMessage(rb.getString("getStartPage.text"));

        getPage(job, LOGIN_URL, null, null,
                "login start page", false);

        job.writeMessage(rb.getString("performLogin.text"));

        StringBuilder sb = new StringBuilder();

        sb.append("password=").append(
                URLEncoder.encode(accessData.getPassword(), CHARSET));
   
        // empty captcha response
        sb.append("&g-recaptcha-response=");

        LoginParser loginParser = new LoginParser();

        try {

            // The user name goes into the URL path rather than the body, so it is encoded on its
            // own; URLEncoder turns "a b" into "a+b".
            RequestParameter para = new RequestParameter(
                    LOGIN_POST_URL +
                    URLEncoder.encode(accessData.getName(), CHARSET),
                    sb.toString(),
                    loginParser, "login");

            para.setReferer("https://www.pond5.com/");

            // This content type matches the body, which was built as name=value pairs joined by
            // '&' with URLEncoder.
            para.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

            para.addAdditionalHeaderValue("Host", "www.pond5.com");

            para.addAdditionalHeaderValue("X-Requested-With", "XMLHttpRequest");

            para.addAdditionalHeaderValue("X-NewRelic-ID", "YOUR_NEWRELIC_ID");

            getPage(job, para, false);

        } catch (IOException ex) {

            // An I/O failure during the post counts as a failed login; other exceptions from
            // getPage still reach the caller.
            return false;
            
        }

        // True only if some response line contained "userName"; any other response, such as an
        // error page, yields false.
        return loginParser.isLoggedIn();
    }
}
