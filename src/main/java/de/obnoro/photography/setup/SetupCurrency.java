/*
 * A setup row for one currency that adds a symbol to the base row's name and ID. insertCurrencies
 * writes the symbol into the sShortcut column.
 */
package de.obnoro.photography.setup;

public class SetupCurrency extends SetupDatarow {
   private String sSymbol;
   /*__________________________________________________________________________*/
   public SetupCurrency(int nPosition, String sName, String sID, String sSymbol) {
      // The ID is what assignCurrency compares with an agency's currency codes.
      super(nPosition, sName, sID);
      this.sSymbol = sSymbol;
   }
   /*__________________________________________________________________________*/
   public String getSymbol() {
      return sSymbol;
   }
   /*__________________________________________________________________________*/
   public void setSymbol(String sSymbol) {
      this.sSymbol = sSymbol;
   }
   /*__________________________________________________________________________*/
}
