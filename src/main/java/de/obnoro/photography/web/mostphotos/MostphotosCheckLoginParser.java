/*
 * Throws LoginRequiredException on the first line containing a form that posts to /login, taking
 * that form as a sign that a login is needed.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class MostphotosCheckLoginParser extends CheckLoginParser
  {

    @Override
    public void parseLine (String sLine) throws Exception
      {
        if (sLine.indexOf("<form action=\"/login\"") >= 0)
            throw new LoginRequiredException();
      }
    
  }
