/*
 * Logs an account into the stock agency site and plugs the site-specific parts into the shared
 * Browser base. init installs the login-check parser and the image and sales jobs. doLogin fetches
 * the login page, then posts the UTF-8 URL-encoded name and password to the same address.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public class BigstockphotoBrowser extends Browser {
	private static final ResourceBundle rb = ResourceBundle.getBundle(BigstockphotoBrowser.class.getName());

	private static final String LOGIN_URL = "https://www.bigstockphoto.com/de/login/";
	private static final String CHARSET = "UTF-8";

	@Override
	public void init(Account account) {
		super.init(account);
		checkLoginParser = new BigstockphotoCheckLoginParser();
		imagesBrowserJob = new BigstockphotoImagesBrowserJob(this);
		salesBrowserJob = new BigstockphotoSalesBrowserJob(this);
	}

	@Override
	public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
		// The login page is requested before the credentials are sent, and the response to this
		// first request is not inspected.
		job.writeMessage(rb.getString("getStartPage.text"));
		getPage(job, LOGIN_URL, "login start page", false);
		StringBuilder sb = new StringBuilder();
		sb.append("login=").append(URLEncoder.encode(accessData.getName(), CHARSET))
				.append("&password=").append(URLEncoder.encode(accessData.getPassword(), CHARSET))
				.append("&account=1");
		job.writeMessage(rb.getString("performLogin.text"));
		PageInfo pageInfo = getPage(job, LOGIN_URL, sb.toString(), null, "login", false);
		String sLocation = pageInfo.getHeaderLocation();
		// Success depends only on the login response having no Location header, so any redirect
		// counts as a failed login.
		return (sLocation == null);
	}
}
