/*
 * Builds the wizard page that lists one account row per independent agency, with combo-box columns
 * for a first language, a second language and a currency. init creates the rows from the
 * configured agencies. enter runs each time the page is shown: it refills the combo boxes from the
 * rows selected on the language and currency pages and works out each account's assignments again.
 * check requires a first language and a currency on every selected account, and finish passes the
 * selected rows to the database module. The combo boxes are created in addTableColumns, which
 * super.init calls, so init must run before enter.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.tools.UiUtil2;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableColumnModel;

public class SetupAccountsPanel extends SetupDataPanel {
   /**
    * Column titles, page texts and error messages come from a bundle named after this class.
    */
   private static final ResourceBundle rb = ResourceBundle.getBundle(SetupAccountsPanel.class.getName());
   private JComboBox languagesComboBox1;
   private JComboBox languagesComboBox2;
   private JComboBox currenciesComboBox;
   /*__________________________________________________________________________*/
   public SetupAccountsPanel(SetupDialog dialog) {
      super(dialog);
   }
   /*__________________________________________________________________________*/
   @Override
   public void init() {
      super.init();
      // Positions start at 10 and grow by 10, so the first three independent agencies get 10, 20
      // and 30.
      int nPos = 10;

      // Benutzerkonten
      for (Agency agency : Configuration.getAgencies()) {
         // Dependent agencies get no account row.
         if (!agency.isDependent()) {
            SetupAccount row = new SetupAccount(nPos, agency);
            model.addDatarow(row);
            nPos += 10;
         }
      }
   }
   /*__________________________________________________________________________*/
   @Override
   public void enter() {
      List<SetupDatarow> languageList = dialog.getLanguagePanel().getSelectedRows();
      languagesComboBox1.removeAllItems();
      languagesComboBox2.removeAllItems();
      // The null entry lets the user clear the second language. The first combo box has no such
      // entry, so its value can be replaced but not emptied from the editor.
      languagesComboBox2.addItem(null);
      for (SetupDatarow row : languageList) {
         languagesComboBox1.addItem(row);
         languagesComboBox2.addItem(row);
      }

      currenciesComboBox.removeAllItems();
      List<SetupDatarow> currencyList = dialog.getCurrenciesPanel().getSelectedRows();
      for (SetupDatarow row : currencyList) {
         currenciesComboBox.addItem(row);
      }

      // The cast holds because init adds only SetupAccount rows. Rows are updated whether or not
      // they are selected, so a row keeps sensible values if it is selected later.
      for (SetupDatarow row : model.getDatarows()) {
         assignLanguage((SetupAccount)row, languageList);
         assignCurrency((SetupAccount)row, currencyList);
      }
   }
   /*__________________________________________________________________________*/
   @Override
   public void check() throws MethodFailedException {
      // The base check fails first when no row is selected at all.
      super.check();

      for (SetupDatarow row : model.getDatarows()) {
         if (row.isSelected()) {
            // Only the first language and the currency are required; the second language may stay
            // null.
            if (((SetupAccount)row).getLanguage1() == null) {
               throw new MethodFailedException(Util.getLocalizedMessage(rb, "noLanguageAssigned.text", row.getName()));
            }
            if (((SetupAccount)row).getCurrency() == null) {
               throw new MethodFailedException(Util.getLocalizedMessage(rb, "noCurrencyAssigned.text", row.getName()));
            }
         }
      }
   } //check
   /*__________________________________________________________________________*/
   @Override
   public void finish() throws Exception {
      // Account records store the numbers (getNr) of the language and currency rows. Those numbers
      // must already have been set, as insertLanguages and insertCurrencies do, before this runs.
      dialog.getDatabasePanel().getDBModule().insertAccounts(getSelectedRows());
   }
   /*__________________________________________________________________________*/
   private void assignLanguage(SetupAccount setupAccount, List<SetupDatarow> languageList) {
      if (setupAccount.getLanguage1() != null) {
         if (!languageList.contains(setupAccount.getLanguage1())) {
            setupAccount.setLanguage1(null);
         }
      }
      if (setupAccount.getLanguage2() != null) {
         if (!languageList.contains(setupAccount.getLanguage2())) {
            setupAccount.setLanguage2(null);
         }
      }

      String sLanguages = setupAccount.getAgency().getLanguages();
      if (sLanguages != null && sLanguages.length() > 0) {
         // The first character is read before the '#' is removed, so the flag is still known for
         // the second-language step below.
         char cFirstChar = sLanguages.charAt(0);
         if (cFirstChar == '#') {
            sLanguages = sLanguages.substring(1);
         }
         String[] langCodes = sLanguages.split(",");
         if (setupAccount.getLanguage1() == null) {
            for (String sLangCode : langCodes) {
               SetupDatarow langRow = getDatarow(languageList, sLangCode);
               if (langRow != null) {
                  setupAccount.setLanguage1(langRow);
                  break;
               }
            }
         }
         // Both loops use the same codes. A user's choice that is still valid is never
         // overwritten, because each slot is filled only when it is null.
         if (cFirstChar == '#' && setupAccount.getLanguage2() == null) {
            for (String sLangCode : langCodes) {
               SetupDatarow langRow = getDatarow(languageList, sLangCode);
               // This is a reference comparison. Rows found by getDatarow are the same objects as
               // those in languageList, so it skips exactly the row already taken as the first
               // language.
               if (langRow != null && langRow != setupAccount.getLanguage1()) {
                  setupAccount.setLanguage2(langRow);
                  break;
               }
            }
         }
      }

      // This also catches a duplicate the user picked in the table. When both values are null, the
      // statement just sets null again.
      if (setupAccount.getLanguage1() == setupAccount.getLanguage2()) {
         setupAccount.setLanguage2(null);
      }
   } //assignLanguage
   /*__________________________________________________________________________*/
   private void assignCurrency(SetupAccount setupAccount, List<SetupDatarow> currencyList) {
      if (setupAccount.getCurrency() != null) {
         if (!currencyList.contains(setupAccount.getCurrency())) {
            setupAccount.setCurrency(null);
         }
      }

      if (setupAccount.getCurrency() == null) {
         String sCurrencies = setupAccount.getAgency().getCurrencies();
         if (sCurrencies != null && sCurrencies.length() > 0) {
            String[] currencyCodes = sCurrencies.split(",");
            for (String sCurrencyCode : currencyCodes) {
               SetupDatarow currencyRow = getDatarow(currencyList, sCurrencyCode);
               if (currencyRow != null) {
                  setupAccount.setCurrency(currencyRow);
                  break;
               }
            }
         }
      }
   } //assignCurrency
   /*__________________________________________________________________________*/
   private SetupDatarow getDatarow(List<SetupDatarow> dataList, String sID) {
      // Linear search for an exact ID match that returns the first hit, or null. Codes are not
      // trimmed, so "de, en" looks up " en" for its second code.
      for (SetupDatarow row : dataList) {
         if (row.getID().equals(sID)) {
            return row;
         }
      }
      return null;
   } //getDatarow
   /*__________________________________________________________________________*/
   @Override
   protected void addTableColumns(DefaultTableColumnModel dtcm, int nIndex) {
      // New, empty combo boxes are created each time columns are built; enter fills them later.
      languagesComboBox1 = new JComboBox();
      languagesComboBox2 = new JComboBox();
      currenciesComboBox = new JComboBox();

      // nIndex arrives as 2 from the base init, so these become columns 2, 3 and 4. These are the
      // indexes that SetupAccountsTableModel maps to the first language, second language and
      // currency.
      UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 100, rb.getString("column.language1"), null,
                             new DefaultCellEditor(languagesComboBox1));
      UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 100, rb.getString("column.language2"), null,
                             new DefaultCellEditor(languagesComboBox2));
      UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 100, rb.getString("column.currency"), null,
                             new DefaultCellEditor(currenciesComboBox));
   }
   /*__________________________________________________________________________*/
   @Override
   protected SetupDataTableModel createModel() {
      // The base page uses this model instead of its default, so the three extra columns are
      // backed by the account's fields.
      return new SetupAccountsTableModel();
   }
   /*__________________________________________________________________________*/
   @Override
   public String getTitle() {
      return rb.getString("panel.title");
   }
   /*__________________________________________________________________________*/
   @Override
   protected String getDescription() {
      return rb.getString("description.label");
   }
   /*__________________________________________________________________________*/
   @Override
   protected String getItemName() {
      return rb.getString("item.text");
   }
   /*__________________________________________________________________________*/
   @Override
   protected String getNoDatarowSelectedMessage() {
      return rb.getString("noDatarowSelected.text");
   }
   /*__________________________________________________________________________*/
}
