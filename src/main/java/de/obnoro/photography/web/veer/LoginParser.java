/*
 * Captures the login form's hidden token from the line containing "/user/login", reading the text
 * between value=" and the next quote; the token stays null until such a line is seen.
 */
package de.obnoro.photography.web.veer;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

final class LoginParser implements PageParser {

  private String sToken;

  public void parseLine(String s) {
	  if(s.indexOf("/user/login") > 0){
		  sToken = ParserUtil.getValue(s, "value=\"", '"');
	  }
  }

  public String getToken(){
      return sToken;
  }
}
