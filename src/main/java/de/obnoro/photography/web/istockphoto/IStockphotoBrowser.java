/*
 * Logs in to the agency site for one account and sets up the agency-specific login check, images
 * job and sales job that the base browser uses. init must run before the jobs are needed. doLogin
 * first fetches the sign-in page to read an authenticity token. It then posts a form body with
 * that token and the credentials back to the same URL, and treats a redirect as success.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;
import de.obnoro.photography.web.RequestParameter;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class IStockphotoBrowser extends Browser {

    /**
     * Localized progress messages, looked up from a bundle named after this class.
     */
    private static final ResourceBundle rb
            = ResourceBundle.getBundle(IStockphotoBrowser.class.getName());


    public static final String URL = "https://secure.istockphoto.com"; //$NON-NLS-1$
    public static final String IMAGE_SUBSCRIPTION_LICENSE = "image sub"; //$NON-NLS-1$

    private static final String LOGIN_START_URL = "https://secure.istockphoto.com/de/sign-in?returnUrl=%2Fparticipate%2Fcontributor-lounge"; //$NON-NLS-1$
    public static final String DATA_KEY_BALANCE = "ISTOCKPHOTO_BALANCE"; //$NON-NLS-1$
    private static final String CHARSET = "UTF-8"; //$NON-NLS-1$

    @Override
    public void init(final Account account) {
        // Calls the base init before creating the jobs, because the images job reads the account
        // from this browser in its constructor.
        super.init(account);

        checkLoginParser = new IStockphotoCheckLoginParser();
        imagesBrowserJob = new IStockphotoImagesBrowserJob(this);
        salesBrowserJob = new IStockphotoSalesBrowserJob(this);
    }


    @Override
    public boolean doLogin(final BrowserJob job, final AccessData accessData)
            throws Exception {
        // load the sign-in page to get the authenticity token
        job.writeMessage(rb.getString("getStartPage.text")); //$NON-NLS-1$
        // One parser serves both requests: it reads the token from the sign-in page and is passed
        // again to read the login response.
        LoginParser loginParser = new LoginParser();
        getPage(job, LOGIN_START_URL, null, loginParser, "main page", false); //$NON-NLS-1$

        String sAuthenticityToken = loginParser.getAuthenticityToken();
        // Without a token the form cannot be submitted, so the login is reported as failed without
        // posting anything.
        if (sAuthenticityToken != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("utf8=%E2%9C%93"); // URL-encoded "✓"  //$NON-NLS-1$
            // Each supplied value is URL-encoded as UTF-8, while the field names already hold
            // percent-encoded brackets.
            sb.append("&authenticity_token=").append(URLEncoder.encode(sAuthenticityToken, CHARSET)); //$NON-NLS-1$
            sb.append("&new_session%5Breturn_url%5D=%2Fparticipate%2Fcontributor-lounge"); //$NON-NLS-1$
            sb.append("&new_session%5Busername%5D=").append(URLEncoder.encode(accessData.getName(), CHARSET)); //$NON-NLS-1$
            sb.append("&new_session%5Bpassword%5D=").append(URLEncoder.encode(accessData.getPassword(), CHARSET)); //$NON-NLS-1$
            sb.append("&elqCustomerGUID=&button="); //$NON-NLS-1$

            // perform login
            job.writeMessage(rb.getString("performLogin.text")); //$NON-NLS-1$
            RequestParameter para = new RequestParameter(LOGIN_START_URL
                    , sb.toString()
                    , loginParser, "login"); //$NON-NLS-1$
            // The post names the sign-in page as Referer, as a browser submitting that form would.
            para.addAdditionalHeaderValue("Referer", LOGIN_START_URL); //$NON-NLS-1$
            PageInfo pageInfo = getPage(job, para, false);

            // no Location in header? -> login failed
            return pageInfo.getHeaderLocation() != null;
        }

        return false;
    }
}
