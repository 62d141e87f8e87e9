/*
 * Holds one account row of the setup wizard for one agency. The row's name comes from the agency.
 * The first language, the optional second language and the currency are references to rows picked
 * on the language and currency pages. SetupAccountsPanel fills these in, and
 * SetupDBModule.insertAccounts reads them, writing 0 for any that is still null.
 */
package de.obnoro.photography.setup;

import de.obnoro.photography.data.Agency;

public class SetupAccount extends SetupDatarow {
   /**
    * Points to a row from the language page's selected rows; null means no language is assigned
    * yet.
    */
   private SetupDatarow language1;
   private SetupDatarow language2;
   /**
    * Points to a row from the currency page's selected rows; null means no currency is assigned
    * yet.
    */
   private SetupDatarow currency;
   private Agency agency;
   /*__________________________________________________________________________*/
   public SetupAccount(int nPosition,
                       Agency agency) {
      // The agency must not be null, because its name becomes the row name here.
      super(nPosition, agency.getName());
      this.agency = agency;
   }
   /*__________________________________________________________________________*/
   public SetupDatarow getLanguage1() {
      return language1;
   }
   /*__________________________________________________________________________*/
   public void setLanguage1(SetupDatarow language1) {
      this.language1 = language1;
   }
   /*__________________________________________________________________________*/
   public SetupDatarow getLanguage2() {
      return language2;
   }
   /*__________________________________________________________________________*/
   public void setLanguage2(SetupDatarow language2) {
      this.language2 = language2;
   }
   /*__________________________________________________________________________*/
   public SetupDatarow getCurrency() {
      return currency;
   }
   /*__________________________________________________________________________*/
   public void setCurrency(SetupDatarow currency) {
      this.currency = currency;
   }
   /*__________________________________________________________________________*/
   public Agency getAgency() {
      return agency;
   }
   /*__________________________________________________________________________*/
   public void setAgency(Agency agency) {
      this.agency = agency;
   }
}
