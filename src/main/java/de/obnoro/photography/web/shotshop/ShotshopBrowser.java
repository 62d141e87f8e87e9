/*
 * Logs in to the photographer area and installs its login check, image listing and sales jobs.
 * doLogin loads the briefing page and then posts the form. It succeeds either when the login
 * parser accepts the post response or when the Location redirects that follow pass through
 * /user/welcome.
 */
package de.obnoro.photography.web.shotshop;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class ShotshopBrowser extends Browser {

	private static final ResourceBundle rb =
			ResourceBundle.getBundle(
					ShotshopBrowser.class.getName());

	private static final String URL = 
			"https://photographer.shotshop.com";

	private static final String LOGIN_URL = 
			URL + "/page/briefing";

	private static final String LOGIN_POST_URL = 
			URL + "/main/login";

	private static final String CHARSET = "UTF-8";


	@Override
	public void init(Account account) {
		super.init(account);

		checkLoginParser = new ShotshopCheckLoginParser();
		imagesBrowserJob = new ShotshopImagesBrowserJob(this);
		salesBrowserJob = new ShotshopSalesBrowserJob(this);
	}

	@Override
	public boolean doLogin(
			BrowserJob job,
			AccessData accessData) throws Exception {

		job.writeMessage(rb.getString("getStartPage.text"));

		getPage(job, LOGIN_URL, "login start page", false);

		StringBuilder sb = new StringBuilder();

		sb.append("email=").append(
				URLEncoder.encode(accessData.getName(), CHARSET));

		sb.append("&password=").append(
				URLEncoder.encode(accessData.getPassword(), CHARSET));

		sb.append("&remember_me=remember_me");

		sb.append("&anmelden=Login");

		job.writeMessage(rb.getString("performLogin.text"));

		// Process login

		LoginParser loginParser = new LoginParser();

		PageInfo pageInfo = getPage(
				job, LOGIN_POST_URL,
				sb.toString(),
				loginParser,
				"login", false);

		// If the parser already reports a login, the method returns at once and no redirects are
		// followed.
		if (loginParser.isLoggedIn())

			return true;

		// Process redirects

		String sLocation = pageInfo.getHeaderLocation();

		boolean bResult = false;
		int nCount = 1;

		// Each Location is taken as a path under URL and fetched in turn until a response carries
		// no Location header. The hops are labelled "login done 1", "login done 2" and so on.
		while (sLocation != null) {

			// Once /user/welcome has appeared, later hops cannot set the result back to false.
			if (sLocation.equals("/user/welcome"))

				bResult = true;

			pageInfo = getPage(job,
					URL + sLocation,
					"login done " + nCount++, false);

			sLocation = pageInfo.getHeaderLocation();
		}

		return bResult;
	}
}
