/*
 * Records a new sale of an image or edits a stored one, depending on bNew, which is fixed at
 * construction. init fills the account box, and setSale must come after it so that the sale's
 * account can be selected. A new sale needs setImageNr instead. Changing the account rebuilds the
 * partner list through accountChanged. OK runs save, which checks account, date and the two
 * amounts, writes through the SALE_PARSER database module and refreshes the sale data of the
 * images panel. Both a successful OK and Cancel only hide the dialog.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.textfield.JDateTextField;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Dialog zum Erfassen eines Verkaufs eines Bildes (neu) oder zum Aendern eines gespeicherten Verkaufs.
 * Beim Aendern wird das uebergebene Objekt nach dem Speichern mit den neuen Werten aktualisiert.
 */
@SuppressWarnings("serial")
public class SaleDialog extends AbstractDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(SaleDialog.class.getName());

	private static final String SETTINGS_KEY_DIALOG = "SALE_DIALOG";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 420, 330);

	/**
	 * true for a new sale: it enables the index spinner and makes save insert rather than change.
	 */
	private final boolean bNew;

	/** zu aendernder Verkauf (nur wenn nicht neu) */
	private Sale sale;
	/**
	 * Image number of the sale, set by setImageNr or taken from the sale in setSale. Only the
	 * new-sale path of save writes it.
	 */
	private int nImageNr;
	/**
	 * Date text as setSale put it into the field. save compares against it to detect whether the
	 * date was edited.
	 */
	private String sDateText;

	public SaleDialog(Frame parent, boolean bNew) {
		super(parent);
		this.bNew = bNew;
		initComponents();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init() {
		setTitle(rb.getString(bNew ? "dialogNew.title" : "dialogEdit.title"));

		// The listener is added after the items, so filling the box fires no accountChanged. The
		// explicit call below builds the partner list for the first account, which adding to an
		// empty combo box selects.
		for (Account account : Accounts.getAccounts()) {
			jAccountComboBox.addItem(account);
		}
		jAccountComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				accountChanged(0);
			}
		});
		accountChanged(0);

		// New sales default to now. setSale overwrites this when editing.
		jDateTextField.setDate(new Date());
		// The index can only be set for a new sale. fillSale never writes it, so an edited sale
		// keeps its index.
		jIndexSpinner.setEnabled(bNew);

		UiUtil2.addSelectAllFocusListener(jProfitTextField);
		UiUtil2.addSelectAllFocusListener(jSalesTaxTextField);
		UiUtil2.addSelectAllFocusListener(jLicenseTextField);

		getRootPane().setDefaultButton(jOkButton);
		UiUtil.addKeyStroke(jCancelButton, KeyStroke.getKeyStroke("ESCAPE"));

		super.init();
	}

	@Override
	public String getSettingsKeyDialogBounds() {
		return SETTINGS_KEY_DIALOG;
	}

	@Override
	public Rectangle getDefaultBounds() {
		return DEFAULT_BOUNDS;
	}

	/**
	 * Bild, fuer das ein neuer Verkauf erfasst wird.
	 */
	public void setImageNr(int nImageNr) {
		this.nImageNr = nImageNr;
	}

	/**
	 * Verkauf, der geaendert wird.
	 */
	public void setSale(Sale sale) {
		this.sale = sale;
		this.nImageNr = sale.getImageNr();

		// If the account is not found, the box keeps its current selection. Selecting a different
		// account fires the box listener, which calls accountChanged(0). The explicit call then
		// reruns it with the sale's partner so that partner is selected.
		Account account = Accounts.getAccount(sale.getAccountNr());
		if (account != null) {
			jAccountComboBox.setSelectedItem(account);
		}
		accountChanged(sale.getPartnerNr());

		jDateTextField.setDate(sale.getDate());
		// Read back from the field so that the comparison in save uses the field's own formatting.
		sDateText = jDateTextField.getText();
		jIndexSpinner.setValue(Integer.valueOf(sale.getIndex()));
		jProfitTextField.setText(formatNumber(sale.getProfit()));
		jSalesTaxTextField.setText(formatNumber(sale.getSalesTax()));
		jLicenseTextField.setText(sale.getLicense());
		jSubscriptionCheckBox.setSelected(sale.isSubscription());
	}

	/**
	 * Fuellt die Partner-Auswahl mit den Partneragenturen der Agentur des gewaehlten Kontos
	 * und zeigt die Waehrung des Kontos an.
	 * 
	 * @param nPartnerNr	zu waehlende Partneragentur (0 = keine)
	 */
	@SuppressWarnings("unchecked")
	private void accountChanged(int nPartnerNr) {
		// The previous selection is kept by reference, so the same partner object can be
		// reselected if the rebuilt list contains it.
		Object selected = jPartnerComboBox.getSelectedItem();
		jPartnerComboBox.removeAllItems();
		// Index 0 is always the no-partner text. fillSale turns it into partner number 0 because
		// it is not an Agency.
		jPartnerComboBox.addItem(rb.getString("noPartner"));

		Account account = (Account) jAccountComboBox.getSelectedItem();
		if (account != null) {
			int[] partner = account.getAgency().getPartner();
			if (partner != null) {
				for (int nNr : partner) {
					// Partner numbers without an agency in Configuration are skipped.
					Agency agency = Configuration.getAgency(nNr);
					if (agency != null) {
						jPartnerComboBox.addItem(agency);
					}
				}
			}
			String sCurrency = account.getCurrency() != null ? account.getCurrency().getShortcut() : "";
			jProfitCurrencyLabel.setText(sCurrency);
			jSalesTaxCurrencyLabel.setText(sCurrency);
		}

		// A requested partner that is missing from the rebuilt list is appended, so an existing
		// sale keeps showing it. For example, nPartnerNr 7, whose agency is not a partner of the
		// chosen account's agency, ends up last and selected.
		if (nPartnerNr > 0) {
			selected = Configuration.getAgency(nPartnerNr);
			if (selected != null && !containsItem(selected)) {
				jPartnerComboBox.addItem(selected);
			}
		}
		// If no earlier selection survives, or nPartnerNr names no agency, the selection falls
		// back to index 0, no partner.
		if (selected != null && containsItem(selected)) {
			jPartnerComboBox.setSelectedItem(selected);
		}
		else {
			jPartnerComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Compares by reference rather than with equals, so an agency only counts as present when it
	 * is the very object in the list.
	 */
	private boolean containsItem(Object item) {
		for (int i = 0; i < jPartnerComboBox.getItemCount(); i++) {
			if (jPartnerComboBox.getItemAt(i) == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * String.format uses the default locale, so under a German locale 0 shows as "0,00".
	 * parseNumber accepts both separators, so such text reads back.
	 */
	private static String formatNumber(float f) {
		return String.format("%.2f", f);
	}

	/**
	 * @return eingegebene Zahl (Komma oder Punkt als Dezimaltrennzeichen, leer = 0) oder null, wenn sie ungueltig ist
	 *         (Meldung wurde angezeigt)
	 */
	private Float parseNumber(JTextField jTextField) {
		// Empty means 0. For example, "12,50" becomes "12.50" and parses to 12.5, while "1.234,56"
		// becomes "1.234.56", fails to parse and gives a warning and null.
		String s = jTextField.getText().trim();
		if (s.length() == 0) {
			return Float.valueOf(0f);
		}
		try {
			return Float.valueOf(Float.parseFloat(s.replace(',', '.')));
		}
		catch (NumberFormatException ex) {
			UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "numberInvalid.text", jTextField.getText()));
			jTextField.requestFocusInWindow();
			return null;
		}
	}

	/**
	 * Prueft die Eingaben und speichert den Verkauf.
	 * 
	 * @return true, wenn gespeichert wurde
	 */
	private boolean save() throws Exception {
		Account account = (Account) jAccountComboBox.getSelectedItem();
		if (account == null) {
			UiUtil.showWarningMessageBox(this, rb.getString("accountMissing.text"));
			jAccountComboBox.requestFocusInWindow();
			return false;
		}

		Date dtDate;
		// The text comparison only applies to edits, where setSale has set sDateText.
		if (!bNew && jDateTextField.getText().equals(sDateText)) {
			// unveraendert: Datum mit Sekunden beibehalten
			dtDate = sale.getDate();
		}
		else {
			dtDate = jDateTextField.getDate();
		}
		// A null date from either path stops the save with a warning before anything is written.
		if (dtDate == null) {
			UiUtil.showWarningMessageBox(this, rb.getString("dateInvalid.text"));
			jDateTextField.requestFocusInWindow();
			return false;
		}

		Float profit = parseNumber(jProfitTextField);
		if (profit == null) {
			return false;
		}
		Float salesTax = parseNumber(jSalesTaxTextField);
		if (salesTax == null) {
			return false;
		}

		Object partner = jPartnerComboBox.getSelectedItem();
		// The module is looked up by the key "SALE_PARSER" and cast. Everything after this point
		// writes without further checks.
		SaleParserDBModule dbModule = (SaleParserDBModule) Client.getInstance().getDatabaseModule("SALE_PARSER");

		if (bNew) {
			Sale newSale = new Sale();
			newSale.setImageNr(nImageNr);
			fillSale(newSale, account, partner, dtDate, profit.floatValue(), salesTax.floatValue());
			newSale.setIndex(((Integer) jIndexSpinner.getValue()).intValue());
			dbModule.saveSale(newSale);
		}
		else {
			// The old account number and date are captured before any change and passed along with
			// the edited clone. The caller's object is only updated after changeSale returns, so
			// if it throws, that sale keeps its old values.
			int nAccountOld = sale.getAccountNr();
			Date dtDateOld = sale.getDate();
			Sale changedSale = (Sale) sale.clone();
			fillSale(changedSale, account, partner, dtDate, profit.floatValue(), salesTax.floatValue());
			dbModule.changeSale(changedSale, nAccountOld, dtDateOld);
			// das uebergebene Objekt aktualisieren
			fillSale(sale, account, partner, dtDate, profit.floatValue(), salesTax.floatValue());
		}

		// Runs for both new and edited sales, after the database write.
		Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
		return true;
	}

	/**
	 * Writes every edited field except the image number and the index. A partner entry that is not
	 * an Agency becomes 0, and the license text is trimmed.
	 */
	private void fillSale(Sale s, Account account, Object partner, Date dtDate, float fProfit, float fSalesTax) {
		s.setAccountNr(account.getNr());
		s.setPartnerNr((partner instanceof Agency) ? ((Agency) partner).getNr() : 0);
		s.setDate(dtDate);
		s.setProfit(fProfit);
		s.setSalesTax(fSalesTax);
		s.setLicense(jLicenseTextField.getText().trim());
		s.setSubscription(jSubscriptionCheckBox.isSelected());
	}

	/**
	 * The component spans two columns unless a unit label takes column 2.
	 */
	private void addRow(int nRow, String sLabel, javax.swing.JComponent component, JLabel jUnitLabel) {
		JLabel jLabel = new JLabel(sLabel);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = nRow;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = nRow;
		gridBagConstraints.gridwidth = (jUnitLabel == null) ? 2 : 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(component, gridBagConstraints);

		if (jUnitLabel != null) {
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = nRow;
			gridBagConstraints.anchor = GridBagConstraints.LINE_START;
			gridBagConstraints.insets = new Insets(5, 0, 0, 5);
			getContentPane().add(jUnitLabel, gridBagConstraints);
		}
	}

	private void initComponents() {
		jAccountComboBox = new JComboBox();
		jPartnerComboBox = new JComboBox();
		jDateTextField = new JDateTextField(JDateTextField.TYPE_DATE_TIME);
		// Index starts at 1 and ranges from 1 to 999.
		jIndexSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
		jProfitTextField = new JTextField();
		jProfitCurrencyLabel = new JLabel();
		jSalesTaxTextField = new JTextField();
		jSalesTaxCurrencyLabel = new JLabel();
		jLicenseTextField = new JTextField();
		jSubscriptionCheckBox = new JCheckBox();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		// Closing only hides the dialog, as Cancel and a successful OK do, so the instance and its
		// field contents remain.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		jAccountComboBox.setToolTipText(rb.getString("account.toolTipText"));
		addRow(0, rb.getString("account.label"), jAccountComboBox, null);
		jPartnerComboBox.setToolTipText(rb.getString("partner.toolTipText"));
		addRow(1, rb.getString("partner.label"), jPartnerComboBox, null);
		jDateTextField.setToolTipText(rb.getString("date.toolTipText"));
		addRow(2, rb.getString("date.label"), jDateTextField, null);
		jIndexSpinner.setToolTipText(rb.getString("index.toolTipText"));
		addRow(3, rb.getString("index.label"), jIndexSpinner, null);
		jProfitTextField.setToolTipText(rb.getString("profit.toolTipText"));
		jProfitTextField.setText(formatNumber(0f));
		addRow(4, rb.getString("profit.label"), jProfitTextField, jProfitCurrencyLabel);
		jSalesTaxTextField.setToolTipText(rb.getString("salesTax.toolTipText"));
		jSalesTaxTextField.setText(formatNumber(0f));
		addRow(5, rb.getString("salesTax.label"), jSalesTaxTextField, jSalesTaxCurrencyLabel);
		jLicenseTextField.setToolTipText(rb.getString("license.toolTipText"));
		addRow(6, rb.getString("license.label"), jLicenseTextField, null);

		jSubscriptionCheckBox.setText(rb.getString("subscription.text"));
		jSubscriptionCheckBox.setToolTipText(rb.getString("subscription.toolTipText"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jSubscriptionCheckBox, gridBagConstraints);

		jOkButton.setText(rb.getString("ok.text"));
		jOkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jOkButtonActionPerformed(evt);
			}
		});
		jButtonPanel.add(jOkButton);

		jCancelButton.setText(rb.getString("cancel.text"));
		jCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weighty = 1.0;
		// weighty 1 with PAGE_END pushes the buttons to the bottom when the dialog is taller than
		// its rows.
		gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
		gridBagConstraints.insets = new Insets(10, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Hides only after a successful save. On a check failure, or an exception shown through
	 * Client, the dialog stays open with the input.
	 */
	private void jOkButtonActionPerformed(ActionEvent evt) {
		try {
			if (save()) {
				setVisible(false);
			}
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}
	}

	private JComboBox jAccountComboBox;
	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JDateTextField jDateTextField;
	private JSpinner jIndexSpinner;
	private JTextField jLicenseTextField;
	private JButton jOkButton;
	private JComboBox jPartnerComboBox;
	private JLabel jProfitCurrencyLabel;
	private JTextField jProfitTextField;
	private JLabel jSalesTaxCurrencyLabel;
	private JTextField jSalesTaxTextField;
	private JCheckBox jSubscriptionCheckBox;
}
