/*
 * Logs an account into the stock agency site and sets up the site-specific login parser and jobs.
 * init installs the login check parser and the images and sales browser jobs, passing this browser
 * so the jobs fetch pages through it. doLogin loads the login form, then posts the URL-encoded
 * credentials and judges success from the redirect target. getStartPage loads the home page at
 * most once per instance, tracked by startPageRead, so jobs can call it before their own requests.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;

import java.net.URLEncoder;
import java.util.ResourceBundle;

public final class OneTwoThreeRFBrowser extends Browser
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(OneTwoThreeRFBrowser.class.getName());
	
	private static final String START_PAGE_URL = "http://www.123rf.com";
	private static final String LOGIN_URL = "https://www.123rf.com/login.php";
	private static final String LOGIN_POST_URL = "https://www.123rf.com/logindone.php";
	
	/**
	 * Package-visible so the other classes here can share it; used to URL-encode the login name
	 * and password.
	 */
	static final String CHARSET = "ISO-8859-1";
	
	private boolean startPageRead = false;

	@Override
	public void init(Account account)
	{
		super.init(account);
		checkLoginParser = new OneTwoThreeRFCheckLoginParser();
		imagesBrowserJob = new OneTwoThreeRFImagesBrowserJob(this);
		salesBrowserJob = new OneTwoThreeRFSalesBrowserJob(this);
	}

	@Override
	public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception
	{
		job.writeMessage(rb.getString("getStartPage.text"));
		// The form page is requested and its content ignored; only the request itself matters
		// before the post.
		getPage(job, LOGIN_URL, "login start page", false);
		StringBuilder sb = new StringBuilder();
		// Form body: a fixed encoded return address, an empty dm field, the encoded user name and
		// password, and the remember flag; for example, a user name "a b" is sent as uid=a+b.
		sb.append("goback=http%3A%2F%2Fwww.123rf.com%2F").
		// ${dm}
				append("&dm=").
				// ${username}
				append("&uid=").append(URLEncoder.encode(accessData.getName(), CHARSET)).
				// ${password}
				append("&password=").append(URLEncoder.encode(accessData.getPassword(), CHARSET)).
				// ${rememberme}
				append("&rememberuid=Y");
		job.writeMessage(rb.getString("performLogin.text"));
		PageInfo pageInfo = getPage(job, LOGIN_POST_URL, sb.toString(), null, "login", false);
		String sLocation = pageInfo.getHeaderLocation();
		// Success needs a redirect Location header with no "error" in any case; a missing header
		// counts as failure, and a Location ending in login.php?Error=1 gives false.
		return sLocation != null && sLocation.toLowerCase().indexOf("error") < 0;
	}
	
	public void getStartPage(BrowserJob job) throws Exception
	{
		// Once set, the flag is never cleared, so later calls on this instance skip the request.
		if (!startPageRead)
		{
			getPage(job, START_PAGE_URL, "start page", false);
			startPageRead = true;
		}
	}
}
