/*
 * Browser for the contributor site: init wires in the login check parser and the images and sales
 * jobs for the account. doLogin must make its two requests in order: first it loads the login page
 * to obtain the verification token, then it posts the token, user name and password, each
 * URL-encoded as UTF-8, as an ajax request. The login counts as successful only if
 * LoginResultParser saw its redirect marker in the reply.
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.RequestParameter;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class VeerBrowser extends Browser {

	private static final ResourceBundle rb = ResourceBundle.getBundle(VeerBrowser.class.getName());

	private static final String LOGIN_URL = "https://secure.veer.com/user/";
    private static final String LOGIN_POST_URL = "https://secure.veer.com/user/login";
	private static final String CHARSET = "UTF-8";
	
	@Override
	public void init(Account account) {
		super.init(account);
		checkLoginParser = new VeerCheckLoginParser();
		imagesBrowserJob = new VeerImagesBrowserJob(this);
		salesBrowserJob = new VeerSalesBrowserJob(this);
	}

	@Override
	public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
		// Login-Seite
		job.writeMessage(rb.getString("getStartPage.text"));
		LoginParser loginParser = new LoginParser();
		getPage(job, LOGIN_URL, null, loginParser, "login start page", false);

		// Login
		job.writeMessage(rb.getString("performLogin.text"));
		StringBuilder sb = new StringBuilder();
		// The token comes from the first request. If LoginParser found none, getToken returns null
		// and URLEncoder.encode throws a NullPointerException.
		sb.append("__RequestVerificationToken=").append(URLEncoder.encode(loginParser.getToken(), CHARSET));
		sb.append("&UserName=").append(URLEncoder.encode(accessData.getName(), CHARSET));
		sb.append("&Password=").append(URLEncoder.encode(accessData.getPassword(), CHARSET));

		LoginResultParser loginResultParser = new LoginResultParser();
		RequestParameter requestParameter = new RequestParameter(LOGIN_POST_URL, sb.toString(), loginResultParser, "login");
		requestParameter.setAjaxRequest(true);
		getPage(job, requestParameter, false);
		return loginResultParser.isLoggedIn();
	}

}
