/*
 * Scans a page for the text Mein Konto and remembers whether it was seen; the flag only goes from
 * false to true, never back.
 */
package de.obnoro.photography.web.fotolia;

import de.obnoro.photography.web.PageParser;

public class FotoliaLoginParser implements PageParser
{
   private boolean bLoginSuccessful;
   
   public FotoliaLoginParser()
   {
      bLoginSuccessful = false;
   }
   
   
   @Override
   public void parseLine(String line)
   {
      if( line.contains("Mein Konto") )
      {
         this.bLoginSuccessful = true;
      }
   }
   
   
   public boolean isLoginSuccessful()
   {
      return this.bLoginSuccessful;
   }
}
