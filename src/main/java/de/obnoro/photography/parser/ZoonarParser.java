/*
 * Reads Zoonar status data in two ways. In nMode 3, lines of the form # plus digits become
 * accepted images. Mails with a matching sender and subject are read through isMailRelevant and
 * then parseMailLine. In a mail, a status line opens a record, and the following Dateiname line
 * closes it with the filename and mail date and adds it to data.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public class ZoonarParser extends AgencyParser
{
   private static final ResourceBundle rb = ResourceBundle.getBundle(ZoonarParser.class.getName());

   // temporary parsing data
   private ParserImageInfo currentImageState;
   private final Pattern idPattern;
   private Date dtDate;

   public ZoonarParser()
   {
      bParseIDsPossible = false;
      bParseStateSeparated = false;
      bParseEmailStatesPossible = true;
      bNoIDWhenRejected = true;
      idPattern = Pattern.compile("#[0-9]+");
   }

   @Override
   public void reset()
   {
      super.reset();
      this.currentImageState = null;
      dtDate = null;
   }

   @Override
   public String getHelp()
   {
      switch (nMode)
      {
         case 3:
            return rb.getString("helpState.text");
         default:
            return null;
      }
   }

   public void parseLine(String s)
   {
      if (nMode == 3)
      {
         // For "#12345" the leading '#' is cut, giving ID 12345; the whole line must match.
         if (idPattern.matcher(s).matches())
         {
            ParserImageInfo info = new ParserImageInfo();
            info.setID(s.substring(1));
            info.setState(ImageAccountState.ACCEPTED);
            data.add(info);
         }
      }
   }

   public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
   {
      // Stored even for unrelated mails; parseMailLine stamps it on each record of a relevant
      // mail.
      this.dtDate = dtDate;

      if (account.getImagesSource() == 'E'
              && sFrom.toLowerCase().indexOf("zoonar") >= 0
              && sSubject.indexOf("Bild-Upload") >= 0)
         return true;

      return false;
   }

   public void parseMailLine(String s)
   {
      // A second status line before a Dateiname line replaces the pending record, and a Dateiname
      // line with nothing pending is ignored.
      if (s.startsWith("Status: aufgenommen"))
      {
         currentImageState = new ParserImageInfo();
         currentImageState.setState(ImageAccountState.ACCEPTED);
      }
      else if (s.startsWith("Status: abgelehnt"))
      {
         currentImageState = new ParserImageInfo();
         currentImageState.setState(ImageAccountState.REJECTED);
      }
      else if (currentImageState != null && s.startsWith("Dateiname:"))
      {
         // Dateiname: is ten characters long, so the rest of the line, trimmed, is the filename.
         currentImageState.setFilename(s.substring(10).trim());
         currentImageState.setDate(dtDate);
         data.add(currentImageState);
         currentImageState = null;
      }
   }
}
