/*
 * Mutable record of one sale: image, account and partner numbers, an ID, a date, profit, sales
 * tax, license text and status flags. Only clone has logic: a copy gets its own Date, shifted one
 * second later.
 */
package de.obnoro.photography.data;

import java.util.Date;

public class Sale implements Cloneable
{
   private int nImageNr;
   private int nAccountNr;
   private int nPartnerNr;
   private String sID;
   private Date dtDate;
   /**
    * Starts at 1, not 0, unless a caller sets it.
    */
   private int nIndex = 1;
   private float fProfit;
   private float fSalesTax;
   /**
    * Starts as an empty string, so getLicense returns non-null until setLicense is given null.
    */
   private String sLicense = "";
   private boolean bSubscription;
   private boolean bUpdated;
   /**
    * New sales count as valid until setValid(false) is called.
    */
   private boolean bValid = true;

	public int getImageNr()
   {
      return nImageNr;
   }

	public void setImageNr(int nImageNr)
   {
      this.nImageNr = nImageNr;
   }

	public int getAccountNr()
   {
      return nAccountNr;
   }

	public void setAccountNr(int nAccountNr)
   {
      this.nAccountNr = nAccountNr;
   }

	public int getPartnerNr()
   {
      return nPartnerNr;
   }

	public void setPartnerNr(int nPartnerNr)
   {
      this.nPartnerNr = nPartnerNr;
   }

	public String getID()
   {
      return sID;
   }

	public void setID(String sID)
   {
      this.sID = sID;
   }

	public Date getDate()
   {
      return dtDate;
   }

	public void setDate(Date dtDate)
   {
      this.dtDate = dtDate;
   }

	public int getIndex()
   {
      return nIndex;
   }

	public void setIndex(int nIndex)
   {
      this.nIndex = nIndex;
   }

	public float getProfit()
   {
      return fProfit;
   }

	public void setProfit(float fProfit)
   {
      this.fProfit = fProfit;
   }

	public float getSalesTax()
   {
      return fSalesTax;
   }

	public void setSalesTax(float fSalesTax)
   {
      this.fSalesTax = fSalesTax;
   }

	public String getLicense()
   {
      return sLicense;
   }

	public void setLicense(String sLicense)
   {
      this.sLicense = sLicense;
   }

	public boolean isSubscription()
   {
      return bSubscription;
   }

	public void setSubscription(boolean bSubscription)
   {
      this.bSubscription = bSubscription;
   }

	public boolean isUpdated()
   {
      return bUpdated;
   }

	public void setUpdated(boolean bUpdated)
   {
      this.bUpdated = bUpdated;
   }

	public boolean isValid()
   {
      return bValid;
   }

	public void setValid(boolean bValid)
   {
      this.bValid = bValid;
   }

   /**
    * Shallow copy through Object.clone; the copy shares the ID and license strings, which are
    * immutable, but gets its own Date below.
    */
   public Object clone()
   {
      Sale s = null;
      try
      {
         s = (Sale)super.clone();
      }
      catch(CloneNotSupportedException exc)
      {
      }

      // The copy gets a new Date 1000 ms later, so changing it does not change the original and
      // its timestamp differs; for example 12:00:00 becomes 12:00:01. A null date stays null.
      if (dtDate != null)
         s.setDate(new Date(dtDate.getTime() + 1000));
      return s;
   }
}
