package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

/**
 * This {@code PageParser} parses the login page of iStockphoto to find the
 * parameters for logging in.
 * 
 */
final class LoginParser implements PageParser {
	private String sSignInURL;
	private String sAuthenticityToken;
	boolean bLoggedIn = false;

	/**
	 * {@inheritDoc}
	 */
	public void parseLine(String s) {
		int n = s.indexOf("name=\"authenticity_token\"");
		if (n > 0) {
			sAuthenticityToken = ParserUtil.getValue(s, "value=\"", "\"", n);
		}
		if (!bLoggedIn &&s.contains("success")){
			bLoggedIn = true;
		}
	}

	public String getAuthenticityToken() {
		return sAuthenticityToken;
	}

	public String getSignInURL() {
		return sSignInURL;
	}
	
	public boolean isLoggedIn(){
		return bLoggedIn;
	}
}
