/*
 * Keeps the first value found between "id":" and the next quote in any line, so later lines cannot
 * replace a user ID already found.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

final class LoginParser implements PageParser
  {
    private String sUserID;
    
    
    public void parseLine (String sLine)
      {
        if (sUserID == null)
            sUserID = ParserUtil.getValue (sLine, "\"id\":\"",'"');
      }

    
    public String getUserID()
      {
        return (sUserID);
      }
  }
