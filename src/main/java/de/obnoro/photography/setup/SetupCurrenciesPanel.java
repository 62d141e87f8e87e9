/*
 * Builds a setup wizard panel that offers currencies to create. init adds the default locale's
 * currency at position 10, then EUR and USD at 20 and 30 unless one of them is already the
 * default, and preselects the first row. finish hands the rows returned by getSelectedRows to the
 * database module's insertCurrencies. All texts come from a resource bundle named after this
 * class.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.Version;

import java.util.Currency;
import java.util.Locale;
import java.util.ResourceBundle;

public class SetupCurrenciesPanel extends SetupDataPanel {
   private static final ResourceBundle rb = ResourceBundle.getBundle(SetupCurrenciesPanel.class.getName());
   /*__________________________________________________________________________*/
   public SetupCurrenciesPanel(SetupDialog dialog) {
      super(dialog);
   }
   /*__________________________________________________________________________*/
   @Override
   public void init() {
      super.init();

      // Währungen
      Currency defaultCurrency;
      try {
         // Currency.getInstance(Locale) throws IllegalArgumentException when the locale's country
         // is missing or unsupported, for example a language-only locale, so EUR is used instead.
         defaultCurrency = Currency.getInstance(Locale.getDefault());
      }
      catch (IllegalArgumentException e) {
         defaultCurrency = Currency.getInstance("EUR");
      }
      // The default row takes the symbol from the Currency object, while the fixed rows below pass
      // their symbols literally. In a US locale, USD lands here at position 10 and EUR at 20.
      model.addDatarow(new SetupCurrency(10, getDisplayName(defaultCurrency), defaultCurrency.getCurrencyCode(), defaultCurrency.getSymbol()));
      addCurrency(defaultCurrency, "EUR", 20, "€");
      addCurrency(defaultCurrency, "USD", 30, "$");
      model.getDatarows().get(0).setSelected(true);
   }
   /*__________________________________________________________________________*/
   @Override
   public void finish() throws Exception {
      dialog.getDatabasePanel().getDBModule().insertCurrencies(getSelectedRows());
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
   private String getDisplayName(Currency currency) {
      // Currency.getDisplayName was added in Java 7, so older runtimes show the ISO code instead.
      if (Version.getJavaVersion() >= 7) {
         return currency.getDisplayName();
      }
      else {
         return currency.getCurrencyCode();
      }
   }
   /*__________________________________________________________________________*/
   private void addCurrency(Currency defaultCurrency, String sCurrency, int nPos, String sSymbol) {
      // Skips a currency equal to the default so it does not appear twice, e.g. EUR under a German
      // locale.
      if (!defaultCurrency.getCurrencyCode().equals(sCurrency)) {
         Currency currency = Currency.getInstance(sCurrency);
         if (currency != null) {
            model.addDatarow(new SetupCurrency(nPos, getDisplayName(currency), sCurrency, sSymbol));
         }
      }
   }
   /*__________________________________________________________________________*/
}
