/*
 * Reads Veer pages line by line. In nMode 3, parseState collects image IDs from SKU lines; in
 * nMode 4, parseSale walks an HTML sales table with a state machine that builds one Sale per row.
 * A row is read as a date, a product link, the line right after it, a <td> license cell, a line
 * three rows later, and a dollar amount, after which the machine returns to STATE_DATE for the
 * next row. The Sales Type heading is needed once per reset before any row is read, and init(4)
 * must run first to create saleData and the date pattern.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public class VeerParser extends AgencyParser
{
   private static final ResourceBundle rb = ResourceBundle.getBundle(VeerParser.class.getName());

   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
   /**
    * Steps of parseSale in the order a table row is read.
    */
   private static final byte STATE_SALE_BEGIN = 0;
   private static final byte STATE_DATE = 1;
   private static final byte STATE_ID = 2;
   private static final byte STATE_SUBSCRIPTION = 3;
   private static final byte STATE_LICENSE1 = 4;
   private static final byte STATE_LICENSE2 = 5;
   private static final byte STATE_PROFIT = 6;

   // sales data parsing state informations
   private byte nState;
   private Pattern datePattern;
   private Sale currentSale;
   /**
    * Counts lines after the license cell to reach the second license detail.
    */
   private int nRowCounter;

   public VeerParser()
   {
      bParseIDsPossible = false;
      bParseSalesPossible = true;
      bParseStateSeparated = true;
      bNoIDWhenRejected = true;
   }

   @Override
   public void init(byte nMode)
   {
      super.init(nMode);
      if (nMode == 4)
      {
         saleData = new ArrayList<Sale>();
         // Unescaped dots match any character, so d.m.yyyy shapes with other separators also pass;
         // the stripHTMLTags output is then parsed as dd.MM.yyyy.
         datePattern = Pattern.compile(".*[0-9]{1,2}.[0-9]{1,2}.[0-9]{4,4}.*");
      }
   }

   @Override
   public void reset()
   {
      super.reset();
      nState = STATE_SALE_BEGIN;
      currentSale = null;
   }

   @Override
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

   @Override
   public void parseLine(String s)
   {
      if (nMode == 3)
         parseState(s);
      else if (nMode == 4)
         parseSale(s);
   }

   public void parseState(String s)
   {
      // For "SKU # 4711" the five-character prefix is cut and the rest trimmed, giving ID 4711; no
      // state is set on the record.
      if (s.startsWith("SKU #"))
      {
         ParserImageInfo info = new ParserImageInfo();
         info.setID(s.substring(5).trim());
         data.add(info);
      }
   }

   private void parseSale(String s)
   {
      int n1, n2;
      String sDate;

      switch (nState)
      {
         case STATE_SALE_BEGIN:
            if (s.indexOf("Sales Type") >= 0)
               nState = STATE_DATE;
            break;
         case STATE_DATE:
            // search date
            if (datePattern.matcher(s).matches())
            {
               sDate = stripHTMLTags(s);
               if (sDate != null)
               {
                  // On a parse failure the exception is shown and the state stays STATE_DATE, so
                  // the next date line starts a fresh Sale.
                  try
                  {
                     currentSale = new Sale();
                     currentSale.setAccountNr(account.getNr());
                     currentSale.setDate(dateFormat.parse(sDate));
                     nState = STATE_ID;
                  } catch (ParseException ex)
                  {
                     Client.getInstance().showException(ex);
                  }
               }
            }
            break;
         case STATE_ID:
            // search file id
            n1 = s.indexOf("products/");
            if (n1 >= 0)
            {
               n2 = s.indexOf("\"", n1);
               if (n2 > n1)
               {
                  currentSale.setID(s.substring(n1 + 9, n2));
                  nState = STATE_SUBSCRIPTION;
               }
            }
            break;
         case STATE_SUBSCRIPTION:
            // next line after ID
            if (s.indexOf("Subscription") >= 0)
               currentSale.setSubscription(true);
            nState = STATE_LICENSE1;
            break;
         case STATE_LICENSE1:
            // license type
            if (s.startsWith("<td>"))
            {
               currentSale.setLicense(stripHTMLTags(s));
               nState = STATE_LICENSE2;
               nRowCounter = 0;
            }
            break;
         case STATE_LICENSE2:
            // second license information, third line after the license type
            ++nRowCounter;
            // The third line after the license cell adds its text, for example Standard plus Web
            // gives "Standard Web"; n/a in any letter case adds nothing.
            if (nRowCounter == 3)
            {
               if (!s.toLowerCase().equals("n/a"))
                  currentSale.setLicense(currentSale.getLicense() + " " + s);
               nState = STATE_PROFIT;
            }
            break;
         case STATE_PROFIT:
            // profit amount in dollar
            n1 = s.indexOf("$");
            if (n1 >= 0)
            {
               n2 = s.indexOf(" ", n1);
               if (n2 > n1)
               {
                  currentSale.setProfit(Float.parseFloat(s.substring(n1 + 1, n2)));
                  saleData.add(currentSale);
                  currentSale = null;
                  // Rows repeat from STATE_DATE; STATE_SALE_BEGIN comes back only through reset.
                  nState = STATE_DATE;
               }
            }
            break;
      }
   }

}
