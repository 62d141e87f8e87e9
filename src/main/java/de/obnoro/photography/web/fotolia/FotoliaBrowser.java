/*
 * Fotolia-specific browser: init installs the Fotolia login check parser and the images and sales
 * jobs, and doLogin opens a BrowserFrame on the member login page with a script that fills in the
 * account's credentials. doLogin then returns whether the frame reports a correct login.
 * escapeScript keeps the credentials intact inside the script's quoted strings.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserFrame;
import de.obnoro.photography.web.BrowserJob;

import java.util.ResourceBundle;

public final class FotoliaBrowser extends Browser
{
	private final static ResourceBundle rb = ResourceBundle.getBundle(FotoliaBrowser.class.getName());
	
	public final static String URL = "https://de.fotolia.com";
	
	private final static String LOGIN_URL = URL + "/Member/Login";

	private final static String AFTER_LOGIN_URL = URL + "/Member";

	public FotoliaBrowser()
	{
		super();
	}
	
	@Override
	public void init(Account account)
	{
		super.init(account);
		
		// super.init(account) runs before these are built because the job constructors read the
		// account back through getAccount on this browser.
		checkLoginParser = new FotoliaCheckLoginParser();
		imagesBrowserJob = new FotoliaImagesBrowserJob(this);
		salesBrowserJob = new FotoliaSalesBrowserJob(this);
    }
	
	@Override
	public boolean doLogin(BrowserJob browserJob, AccessData accessData) throws Exception
	{
		BrowserFrame frm;
		
		frm = new BrowserFrame();
		frm.setAccount( this.account.getName() );
		frm.setLoginURL( LOGIN_URL );
		frm.setAfterLoginURL( AFTER_LOGIN_URL );
		
		// document.forms[1] is the second form on the login page; its login and password fields
		// receive the escaped name and password.
		frm.setScript(
				"document.forms[1].login.value='" + escapeScript( accessData.getName() ) + "';" +
				"document.forms[1].password.value='" + escapeScript( accessData.getPassword() ) + "';"
				);
		
		frm.open();		
		
		return frm.isLoginCorrect();
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeScript(String value)
	{
		if( value == null )
			return null;
		
		// Backslashes are doubled first, because doing it later would also double the backslash
		// added for each quote; example: O'Bri\en becomes O\'Bri\\en.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
