/*
 * Plugs the agency's login check, images job and sales job into the generic browser. Login opens a
 * browser frame whose script fills the first form's username and password fields, and it reports
 * whether the frame saw a correct login.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserFrame;
import de.obnoro.photography.web.BrowserJob;

public class ShutterstockBrowser extends Browser
{
	private static final String LOGIN_URL = "https://contributor-accounts.shutterstock.com/login";
	private static final String AFTER_LOGIN_URL = "https://submit.shutterstock.com/home.mhtml";

	@Override
	public void init(Account account)
	{
		super.init(account);
		checkLoginParser = new ShutterstockCheckLoginParser();
		imagesBrowserJob = new ShutterstockImagesBrowserJob(this);
		salesBrowserJob = new ShutterstockSalesBrowserJob(this);
	}

	@Override
	public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception
	{
		BrowserFrame browserFrame = new BrowserFrame();
		browserFrame.setAccount(account.getName());
		browserFrame.setLoginURL(LOGIN_URL);
		browserFrame.setAfterLoginURL(AFTER_LOGIN_URL);
		// Both values go through escapeScriptString because a quote or line break in a name or
		// password would otherwise end the script's string literal.
		browserFrame.setScript(
				"document.forms[0].username.value='" + escapeScriptString(accessData.getName()) + "';" +
				"document.forms[0].password.value='" + escapeScriptString(accessData.getPassword()) + "';");
		browserFrame.open();
		return browserFrame.isLoginCorrect();
	}

	// escapes a value for use inside a single quoted script string
	private static String escapeScriptString(String s)
	{
		if (s == null)
		{
			return null;
		}
		// Backslashes are doubled first so the backslashes added later for quotes and line breaks
		// are not escaped again; for example it's becomes it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
}
