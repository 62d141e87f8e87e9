/*
 * Wizard page listing languages: the user's default locale comes first and is preselected,
 * followed by English, French, German and Italian, leaving out any that repeats the default. The
 * list model and the selection helpers come from SetupDataPanel. finish() passes the selected rows
 * to the database module's insertLanguages().
 */
package de.obnoro.photography.setup;

import java.util.Locale;
import java.util.ResourceBundle;

public class SetupLanguagesPanel extends SetupDataPanel {
    private static final ResourceBundle rb = ResourceBundle.getBundle(SetupLanguagesPanel.class.getName());

    public SetupLanguagesPanel(SetupDialog dialog) {
        super(dialog);
    }

    @Override
    public void init() {
        super.init();
        Locale defaultLocale = Locale.getDefault();
        // Position 10 puts the default language ahead of the fixed entries numbered 20 to 50.
        model.addDatarow(new SetupDatarow(10, defaultLocale.getDisplayLanguage(), defaultLocale.getLanguage()));
        // Do not add the user's currently active Locale twice to the list.
        addLanguage(defaultLocale, Locale.ENGLISH, 20);
        addLanguage(defaultLocale, Locale.FRENCH, 30);
        addLanguage(defaultLocale, Locale.GERMAN, 40);
        addLanguage(defaultLocale, Locale.ITALIAN, 50);
        // Automatically select the first datarow (the current Locale of the user).
        model.getDatarows().get(0).setSelected(true);
    }

    @Override
    public void finish() throws Exception {
        // Relies on SetupDialog having opened the database module before it calls finish() on the
        // pages.
        dialog.getDatabasePanel().getDBModule().insertLanguages(getSelectedRows());
    }

    @Override
    public String getTitle() {
        return rb.getString("panel.title");
    }

    @Override
    protected String getDescription() {
        return rb.getString("description.label");
    }

    @Override
    protected String getItemName() {
        return rb.getString("item.text");
    }

    @Override
    protected String getNoDatarowSelectedMessage() {
        return rb.getString("noDatarowSelected.text");
    }

    private void addLanguage(Locale defaultLocale, Locale locale, int nPos) {
        // Compares language codes only. Example: with a default of de_AT, the code "de" equals
        // GERMAN's, so German is not added a second time.
        if (!defaultLocale.getLanguage().equals(locale.getLanguage())) {
            model.addDatarow(new SetupDatarow(nPos, locale.getDisplayLanguage(), locale.getLanguage()));
        }
    }
}
