/*
 * Line-by-line state machine that turns Fotolia content pages into AgencyImageParsingInfo entries
 * added to imageList. For each image it finds the ID on a content-thumb line, then the image URL,
 * then the date line. In the normal mode it also reads a following status icon line that gives the
 * account state. In MODE_APPEARING an image is complete after its date, with time 00:00:00 and
 * state OPEN. While waiting for an ID it collects the highest page number from navigation links
 * into nPageCount.
 */
package de.obnoro.photography.web.fotolia;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FotoliaImagesPageParser extends ImagesPageParser
{
   private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");   
      
   private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");   
      
   /**
    * nState cycles ID, IMAGE, DATE_TIME and, in the normal mode, STATE, then returns to ID once an
    * image is stored or dropped.
    */
   private final static byte STATE_ID       = 1;
   private final static byte STATE_IMAGE    = 2;
   private final static byte STATE_DATE_TIME= 3;
   private final static byte STATE_STATE    = 4;

   // task mode for images that are not yet finished (no time and state on the page)
   private final static int MODE_APPEARING = 1;

   private final Pattern pagePattern;
   
   private final Pattern datePattern;

   private final Pattern timePattern;
   
   private AgencyImageParsingInfo currentInfo;

   private byte  nState;

   public FotoliaImagesPageParser(Account account)
   {
      super(account);
      
      pagePattern = Pattern.compile( "contents_page=[0-9]+" );
      datePattern = Pattern.compile( "[0-9]{2}.[0-9]{2}.[0-9]{4}" );
      timePattern = Pattern.compile( "[0-9]{2}:[0-9]{2}:[0-9]{2}" );

      nState = STATE_ID;
   }

   @Override
   public void reset()
   {
      super.reset();
      
      this.nState       = STATE_ID;
      this.currentInfo  = null;
      
      // The page count starts at 1, so a page without navigation links counts as a single page.
      this.nPageCount = 1;
   }
   
   @Override
   public void parseLine(String line)
   {
      Matcher matcher;
      String  sID, sDate, sTime;
      
      switch( nState )
      {
         case STATE_ID:

            // getValue is given the content-thumb: prefix and a double quote (char 34) as the end;
            // in MODE_APPEARING the line must also contain thumb-medium before an image is
            // started.
            sID = getValue(line, "content-thumb:", (char)34);
            if( sID != null && ( currentTask.getMode() != MODE_APPEARING || line.contains("thumb-medium") ) )
            {
               currentInfo = new AgencyImageParsingInfo();
               currentInfo.setID(sID);
               nState = STATE_IMAGE;
            }
            else
            {
               // Page numbers are read only while waiting for an ID; example: a nav line with
               // contents_page=2 and contents_page=5 raises nPageCount from 1 to 5, and a smaller
               // number never lowers it.
               if( line.contains( "nav-page-link-item") )
               {
                  matcher = pagePattern.matcher( line );
                  while( matcher.find() )
                  {
                     sID = matcher.group();
                     int page = Integer.parseInt( sID.substring( sID.indexOf('=') + 1) );
                     if( page > nPageCount )
                        nPageCount = page;
                  }
               }               
            }
            break;
            
         case STATE_IMAGE:
            
            // Lines without src=" are skipped, and the state stays IMAGE until one appears.
            sID = getValue(line, "src=\"", (char)34);
            if( sID != null )
            {
               currentInfo.setURL(sID);
               nState = STATE_DATE_TIME;
            }
            break;
            
            
         case STATE_DATE_TIME:
            matcher = datePattern.matcher(line);
            if( matcher.find() )
            {
               sDate = matcher.group();
               
               // Appearing pages carry no time, so midnight is used and the state step is skipped.
               if( currentTask.getMode() == MODE_APPEARING )
               {
                  sTime = "00:00:00";
               }
               else
               {
                  sTime = null;
                  
                  // In the normal mode date and time must be on the same line; without a time the
                  // state stays DATE_TIME and later lines are searched again.
                  matcher = timePattern.matcher(line);
                  if( matcher.find() )
                  {
                     sTime = matcher.group();
                     nState = STATE_STATE;
                  }
               }

               if( sTime != null )
               {
                  // A ParseException is swallowed, which leaves the upload date unset.
                  try {
                     currentInfo.setUploadDate( dateTimeFormat.parse(sDate + " " + sTime) );
                  } catch (ParseException e) {
                  }
               }
               
               if( currentTask.getMode() == MODE_APPEARING )
               {
                  currentInfo.setAccountState(ImageAccountState.OPEN);
                  imageList.add(currentInfo);
                  nState = STATE_ID;
               }
            }
            break;

         case STATE_STATE:
            ImageAccountState s;
            
            // Only the line right after the date line is checked: if it lacks the sp-16 ico-
            // marker or contains gel, the image is dropped, because the state returns to ID either
            // way.
            if( line.contains("sp-16 ico-") && !line.contains("gel") )
            {
               // online means ACCEPTED, gewiesen means REJECTED, and any other icon gives OPEN.
               if( line.indexOf("online") > 0 )
               {
                  s = ImageAccountState.ACCEPTED;
                  
               }
               else if( line.indexOf("gewiesen") > 0 )
               {
                  s = ImageAccountState.REJECTED;
               }
               else
               {
                  s = ImageAccountState.OPEN;
               }
               currentInfo.setAccountState(s);
               
               if( s == ImageAccountState.ACCEPTED || s == ImageAccountState.REJECTED )
               {
                  // Only accepted or rejected images get a rated date, computed by
                  // DateTime.calcDate from the upload date and the account's rating duration.
                  currentInfo.setRatedDate( DateTime.calcDate( currentInfo.getUploadDate(), this.account.getRatingDuration() ) );
               }
               
               imageList.add(currentInfo);
            }
            nState = STATE_ID;
      }
   }
}
