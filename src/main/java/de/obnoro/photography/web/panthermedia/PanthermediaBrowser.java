/*
 * Drives the Panthermedia contributor site for one account: it logs in, keeps the session ID, and
 * sets up the check-login parser and the images and sales jobs. doLogin reads the sign-in page to
 * obtain a session ID and permalink, then posts a multipart login form built from them and the
 * account's credentials. The session ID is stored for later AJAX requests and round-trips through
 * the SESSION property, so a saved session can be restored without logging in again. getStartPage
 * fetches the start page at most once per instance, before the jobs browse.
 */
package de.obnoro.photography.web.panthermedia;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.tools.MultipartFormData;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;
import de.obnoro.photography.web.RequestParameter;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This is the panthermedia specific implementation for the browser class.
 *
 */
public class PanthermediaBrowser extends Browser {

    /**
     * Supplies the localized progress messages shown during login.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(PanthermediaBrowser.class.getName());

    private static final String START_PAGE_URL = "https://anbieter.panthermedia.net/pm/sign-in";
    private static final String LOGIN_URL = "https://anbieter.panthermedia.net/pm/sign-in";
    private static final String ALL_IMAGES_PAGE_URL = "https://anbieter.panthermedia.net/pm/mymedia";

    private String sSessionID;
    /**
     * Set after the first successful fetch in getStartPage so that later jobs skip the request.
     */
    private boolean startPageRead = false;


    /**
     * Constructs a new instance.
     */
    public PanthermediaBrowser() {
    }

    @Override
    public void init(Account account) {
        // Lets the base class take the account first; the job constructors then read it through
        // getAccount.
        super.init(account);

        checkLoginParser = new PanthermediaCheckLoginParser();
        imagesBrowserJob = new PanthermediaImagesBrowserJob(this);
        salesBrowserJob = new PanthermediaSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
        job.writeMessage(rb.getString("getStartPage.text"));

        // get start page
        LoginParser loginParser = new LoginParser();
        getPage(job, START_PAGE_URL, null, loginParser, "login start page", false);
        // Kept because the images job sends it as mvc_form_session_id with every AJAX page
        // request.
        sSessionID = loginParser.getSessionID();

        // prepare login request
        MultipartFormData mfd = new MultipartFormData();
        mfd.appendData("mvc_method", "login");
        mfd.appendData("mvc_flags", "");
        mfd.appendData("mvc_confirm", "false");
        mfd.appendData("mvc_prompt", "");
        mfd.appendData("mvc_form_components_changed", " ");
        mfd.appendData("mvc_form_session_id", loginParser.getSessionID());
        mfd.appendData("mvc_permalink", loginParser.getPermaLink());
        mfd.appendData("edtUsernameS", accessData.getName());
        mfd.appendData("edtPasswordS", accessData.getPassword());
        mfd.appendData("chkRememberS", "1");
        mfd.appendData("edt_chkRememberS", "");

        RequestParameter rp = new RequestParameter(LOGIN_URL, mfd.getData(), null, "login");
        // The request must carry the same boundary that MultipartFormData used to separate the
        // fields.
        rp.setMultipartBoundary(mfd.getBoundary());
        rp.setReferer(START_PAGE_URL);

        job.writeMessage(rb.getString("performLogin.text"));
        try {
            // A successful login is recognised by a Location header in the response, meaning the
            // site redirected.
            PageInfo pageInfo = getPage(job, rp, false);
            // check for redirect -> should be one
            return (pageInfo.getHeaderLocation() != null);
        } catch (IOException ex) {
            // Every IOException ends in true, whether or not its message mentions 403.
            if (ex.getMessage().contains("403")) {
                // in case of page blocked we just hope for the best
                return true;
            }
            return true;
        }
    }

    public String getSessionID() {
        return sSessionID;
    }

    @Override
    public void setProperty(String sKey, String sValue) {
        // SESSION restores the session ID written by getProperties; all other keys go to the base
        // class.
        if (sKey.equals("SESSION")) {
            sSessionID = sValue;
        } else {
            super.setProperty(sKey, sValue);
        }
    }

    @Override
    public void getProperties(Map<String, String> data) {
        super.getProperties(data);

        // A missing session is stored as an empty string.
        data.put("SESSION", sSessionID != null ? sSessionID : "");
    }

    public void getStartPage(BrowserJob job) throws Exception {
        if (!startPageRead) {
            getPage(job, START_PAGE_URL, "start page", false);

            startPageRead = true;
        }
    }
}
