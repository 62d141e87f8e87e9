/*
 * Reads Shutterstock text line by line in three ways. Image status lists and sales reports are
 * chosen by nMode through parseLine, and notification mails are read through isMailRelevant, then
 * parseMailLine, then mailEndReached. Each path is a small state machine that keeps its progress
 * in fields, so lines must arrive in document order, and reset (and init for sales) clears that
 * state before a run. Status results go into data as ParserImageInfo objects, and sales go into
 * saleData as Sale objects stamped with the account number. The sales and mail paths share the
 * nState counter, which mailEndReached sets back to 0 after each mail.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public class ShutterstockParser extends AgencyParser
{
   private static final ResourceBundle rb = ResourceBundle.getBundle(ShutterstockParser.class.getName());

   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
   /**
    * Sales headings in report order; a heading line starting with sPattern switches later sales to
    * that group's license and subscription flag, and the active group index is nState - 1.
    */
   private static final SalesGroup salesGroups[] = {
           new SalesGroup("25-A-Day", "25-A-Day", true),
           new SalesGroup("On Demand", "On Demand", false)
   };

   private final Pattern idPattern;
   private final Pattern approvedPattern;

   // temporary parsing data
   private ParserImageInfo currentImageState;
   private Pattern datePattern;
   private Pattern salePattern;
   private Sale currentSale;
   /**
    * Shared by parseSale and parseMailLine. In sales parsing, 1 and 2 select salesGroups[0] and
    * salesGroups[1]. In mail parsing, 1 waits for an ID, 2 waits for its verdict, and 3 ignores
    * the rest of the mail.
    */
   byte nState = 0; // 0 = outside, 1 >= inside sales table
   /**
    * Date of the current sales block, or of the mail passed to isMailRelevant; every Sale or mail
    * result created afterwards carries it.
    */
   private Date dtDate;

   public ShutterstockParser()
   {
      bParseIDsPossible = false;
      bParseSalesPossible = true;
      bParseStateSeparated = false;
      bParseEmailStatesPossible = true;
      idPattern = Pattern.compile("[0-9]+");
      approvedPattern = Pattern.compile("Status.+Approved");
   }

   @Override
   public void init(byte nMode)
   {
      super.init(nMode);
      if (nMode == 4)
      {
         saleData = new ArrayList<Sale>();
         nState = 0;
         // These patterns are built only here, so parseSale needs init(4) first. A whole line
         // shaped like yyyy-MM-dd opens the sales table, and a sale line is a count, any text,
         // then a dollar amount with two decimals.
         datePattern = Pattern.compile("[0-9][0-9][0-9][0-9]-[0-1][0-9]-[0-3][0-9]");
         salePattern = Pattern.compile("[0-9]+.+\\$[0-9]+\\.[0-9][0-9]");
      }
   }

   public void reset()
   {
      super.reset();
      this.currentImageState = null;
      currentSale = null;
      nState = 0;
   }

   public String getHelp()
   {
      switch (nMode)
      {
         case 3:
            return rb.getString("helpState.text");
         case 4:
            return rb.getString("helpSale.text");
         default:
            return null;
      }
   }

   public void parseLine(String s)
   {
      if (nMode == 3)
         parseState(s);
      else if (nMode == 4)
         parseSale(s);
   }

   /**
    * Each image is a line that holds only digits, followed, possibly after other lines, by a
    * verdict line; until the verdict arrives, other lines, including further ID lines, are
    * ignored.
    */
   private void parseState(String s)
   {
      if (currentImageState == null)
      {
         if (idPattern.matcher(s).matches())
         {
            currentImageState = new ParserImageInfo();
            currentImageState.setID(s);
         }
      }
      else
      {
         // matches() needs the whole line, so the verdict line must start with Status and end with
         // Approved.
         if (approvedPattern.matcher(s).matches())
         {
            currentImageState.setState(ImageAccountState.ACCEPTED);
            data.add(currentImageState);
            currentImageState = null;
         }
         else if (s.equals("Not Approved:"))
         {
            currentImageState.setState(ImageAccountState.REJECTED);
            data.add(currentImageState);
            currentImageState = null;
         }
      }
   }

   private void parseSale(String s)
   {
      int nPos;

      if (nState == 0)
      {
         if (datePattern.matcher(s).matches())
         {
            try
            {
               // If parsing fails, the exception is shown and nState still advances, so the block
               // keeps the previously held dtDate.
               dtDate = dateFormat.parse(s);
            } catch (ParseException ex)
            {
               Client.getInstance().showException(ex);
            }
            ++nState;
         }
      }
      else if (nState - 1 < salesGroups.length)
      {
         // nState is at least 1 here, so only the salesGroups[1] heading can be matched. Sales
         // right after the date already belong to the first group, and nState ends at 2 without
         // leaving the table.
         if (nState < salesGroups.length && s.startsWith(salesGroups[nState].sPattern))
            ++nState;
         else if (currentSale == null)
         {
            // A digits-only line is the image ID of the next sale; lines before it are skipped.
            if (idPattern.matcher(s).matches())
            {
               currentSale = new Sale();
               currentSale.setAccountNr(account.getNr());
               currentSale.setID(s);
               currentSale.setDate(dtDate);
               SalesGroup group = salesGroups[nState - 1];
               currentSale.setLicense(group.sLicense);
               currentSale.setSubscription(group.bSubscription);
            }
         }
         else if (salePattern.matcher(s).matches())
         {
            // For "3 $1.14" the '$' is at index 2 and substring(0, 1) gives a count of 3, so each
            // of the three stored sales gets 1.14 / 3, about 0.38. The character just before '$'
            // is dropped before trimming.
            nPos = s.indexOf('$');
            int nCount = Integer.parseInt(s.substring(0, nPos - 1).trim());
            currentSale.setProfit(Float.parseFloat(s.substring(nPos + 1)));
            if (nCount > 1)
               currentSale.setProfit(currentSale.getProfit() / (float)nCount);
            // The first stored entry is currentSale itself and the others come from clone(), so
            // each counted download is its own Sale.
            Sale sale = currentSale;
            for (int i = 0; i < nCount; ++i)
            {
               if (i > 0)
                  sale = (Sale) sale.clone();
               saleData.add(sale);
            }
            currentSale = null;
         }
      }
   }

   public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
   {
      // The date is stored even when the mail is not relevant, and parseMailLine stamps it on
      // every result of a relevant mail.
      this.dtDate = dtDate;

      if (account.getImagesSource() == 'E'
         && sFrom.toLowerCase().indexOf("shutterstock") >= 0
         && sSubject.equals("Status of your recently submitted images"))
         return true;

      return false;
   }

   public void parseMailLine(String s)
   {
      switch (nState)
      {
         case 0:
            // Lines are ignored until the plain-text part's Content-Type header; indexOf > 0 holds
            // there because the line starts with the header name.
            if (s.startsWith("Content-Type:"))
               if (s.indexOf("text/plain") > 0)
                  nState = 1;
            break;
         case 1:
            if (idPattern.matcher(s).matches())
            {
               currentImageState = new ParserImageInfo();
               currentImageState.setID(s);
               nState = 2;
            }
            else if (s.startsWith("Approved images and video submissions"))
               // mail end reached
               nState = 3;
            break;
         case 2:
            if (s.equals("Approved"))
            {
               currentImageState.setState(ImageAccountState.ACCEPTED);
               currentImageState.setDate(dtDate);
               data.add(currentImageState);
               currentImageState = null;
               nState = 1;
            }
            else if (s.equals("Not Approved"))
            {
               currentImageState.setState(ImageAccountState.REJECTED);
               currentImageState.setDate(dtDate);
               data.add(currentImageState);
               currentImageState = null;
               nState = 1;
            }
            break;
      }
   }

   public void mailEndReached() throws Exception
   {
      // Clears the shared nState so the next mail, or a later sales run, starts again from the
      // header search.
      nState = 0;
   }


   /**
    * Pairs a heading prefix with the license name and subscription flag copied onto each Sale of
    * that group.
    */
   private static final class SalesGroup
   {
      public String sPattern, sLicense;
      public boolean bSubscription;

      public SalesGroup(String sPattern, String sLicense, boolean bSubscription)
      {
         this.sPattern = sPattern;
         this.sLicense = sLicense;
         this.bSubscription = bSubscription;
      }
   }
}
