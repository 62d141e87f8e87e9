/*
 * Holds a sale ID together with a count and a profit figure, as plain fields with getters and
 * setters and no further logic.
 */
package de.obnoro.photography.data;

public class SaleInfo
{
   private String sID;
   private int nCount;
   private float fProfit;

	public String getID()
   {
      return sID;
   }

	public void setID(String sID)
   {
      this.sID = sID;
   }

	public int getCount()
   {
      return nCount;
   }

	public void setCount(int nCount)
   {
      this.nCount = nCount;
   }

	public float getProfit()
   {
      return fProfit;
   }

	public void setProfit(float fProfit)
   {
      this.fProfit = fProfit;
   }
}
