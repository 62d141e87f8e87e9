/*
 * Edits program settings on four tabs (general, files, upload, distributor), reading them from
 * Configuration in init and writing them back in save. The tabs are built in the constructor
 * through initComponents with the static helpers createTabPanel, addRow and addFiller, and init
 * then fills those fields. OK calls save, which checks the path, charset and number inputs before
 * writing anything, then sets all properties and stores the configuration file. On a check failure
 * it selects the tab of the field, shows a warning and focuses the field, and the dialog stays
 * open. Distributor user and password are read and written with Configuration's crypted-property
 * calls, keyed with the user password.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.tools.FTPUtil;
import de.obnoro.photography.tools.UiUtil2;
import it.sauronsoftware.ftp4j.FTPClient;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Einstellungen des Programms (Datei / Einstellungen): bearbeitet die Werte der Konfigurationsdatei,
 * die nicht im Setup erfasst werden, und speichert die Datei.
 * Benutzer und Passwort des Distributors werden mit dem Benutzerpasswort verschluesselt gespeichert.
 */
@SuppressWarnings("serial")
public class PropertiesDialog extends AbstractDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(PropertiesDialog.class.getName());

	private static final String SETTINGS_KEY_DIALOG = "PROPERTIES_DIALOG";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 560, 420);

	/**
	 * Entries offered in the editable charset box. The empty first entry stands for no charset,
	 * and save stores null for it. Other names can be typed in and are checked with
	 * Charset.isSupported.
	 */
	private static final String[] IPTC_CHARSETS = { "", "UTF-8", "ISO-8859-1", "windows-1252" };

	private JFileChooser jFileChooser;
	/**
	 * Font size as read in init, before clamping. save compares against it to decide whether to
	 * show the restart notice.
	 */
	private int nOldFontSize;

	public PropertiesDialog(Frame parent) {
		super(parent);
		initComponents();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init() {
		super.init();

		// Allgemein
		nOldFontSize = Configuration.getIntProperty("FONT_SIZE", 100);
		// The spinner model only allows 50 to 200, so the stored value is clamped first; for
		// example, a stored 300 shows as 200. Since nOldFontSize keeps 300, saving without a
		// change still writes 200 and shows the restart notice.
		jFontSizeSpinner.setValue(Integer.valueOf(Math.max(50, Math.min(200, nOldFontSize))));
		jCheckVersionCheckBox.setSelected(Configuration.getBooleanProperty("CHECK_VERSION", true));
		jShowCharCountCheckBox.setSelected(Configuration.getBooleanProperty("SHOW_CHAR_COUNT", true));

		// Dateien
		jTempDirTextField.setText(Configuration.getProperty("TMP_DIR"));
		jExiftoolTextField.setText(Configuration.getProperty("EXIFTOOL"));
		jEmailFileTextField.setText(Configuration.getProperty("EMAIL_FILE"));
		for (String s : IPTC_CHARSETS) {
			jIptcCharsetComboBox.addItem(s);
		}
		String sCharset = Configuration.getProperty("IPTC_CHARSET");
		// A missing property selects the empty entry. A stored name that is not in IPTC_CHARSETS
		// is still shown, because for an editable JComboBox setSelectedItem accepts items outside
		// the list.
		jIptcCharsetComboBox.setSelectedItem(sCharset != null ? sCharset : "");

		// Upload
		String s = Configuration.getProperty("FTP_MAX_UPLOAD_RATE");
		jUploadRateTextField.setText(s != null ? s : "");

		// Distributor
		jDistributorEnabledCheckBox.setSelected(Configuration.getBooleanProperty("DISTRIBUTOR_ENABLED", false));
		// Integer.MAX_VALUE marks an unset count and is shown as an empty field. save then writes
		// the empty field back as null, so the marker itself is never stored.
		int nAccountCount = Configuration.getIntProperty("DISTRIBUTOR_ACCOUNT_COUNT", Integer.MAX_VALUE);
		jDistributorAccountCountTextField.setText(nAccountCount != Integer.MAX_VALUE ? String.valueOf(nAccountCount) : "");
		jDistributorScriptUploadCheckBox.setSelected(Configuration.getBooleanProperty("DISTRIBUTOR_SCRIPT_UPLOAD", false));
		jDistributorHostTextField.setText(Configuration.getProperty("DISTRIBUTOR_FTP_HOST"));
		FTPUtil.addEncryptionComboBoxItems(jDistributorEncryptionComboBox);
		FTPUtil.selectEncryptionComboBoxItem(jDistributorEncryptionComboBox, Configuration.getProperty("DISTRIBUTOR_FTP_ENCRYPTION"));
		// If decrypting either value fails, the error is only logged and the field keeps its
		// previous text, so the dialog still opens.
		try {
			jDistributorUserTextField.setText(Configuration.getCryptedProperty("DISTRIBUTOR_FTP_USER", Configuration.getUserPassword()));
			jDistributorPasswordField.setText(Configuration.getCryptedProperty("DISTRIBUTOR_FTP_PASSWORD", Configuration.getUserPassword()));
		}
		catch (Exception ex) {
			Client.getInstance().getLog().logException(ex);
		}
		jDistributorPathTextField.setText(Configuration.getProperty("DISTRIBUTOR_FTP_PATH"));
		jDistributorUrlTextField.setText(Configuration.getProperty("DISTRIBUTOR_URL"));
		// Applies the state read above. From then on the checkbox's action listener keeps the
		// fields in step.
		enableDistributorFields();

		// JPasswordField is a JTextField subclass, so the distributor password field can be listed
		// here.
		for (JTextField jTextField : new JTextField[] { jTempDirTextField, jExiftoolTextField, jEmailFileTextField, jUploadRateTextField,
				jDistributorAccountCountTextField, jDistributorHostTextField, jDistributorUserTextField, jDistributorPasswordField,
				jDistributorPathTextField, jDistributorUrlTextField }) {
			UiUtil2.addSelectAllFocusListener(jTextField);
		}

		getRootPane().setDefaultButton(jOkButton);
		UiUtil.addKeyStroke(jCancelButton, KeyStroke.getKeyStroke("ESCAPE"));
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
	 * Enables or disables every distributor input except the enabling checkbox itself, which must
	 * stay usable to switch them back on. Disabled fields are still read and saved by save.
	 */
	private void enableDistributorFields() {
		boolean b = jDistributorEnabledCheckBox.isSelected();
		for (JComponent c : new JComponent[] { jDistributorAccountCountTextField, jDistributorScriptUploadCheckBox, jDistributorHostTextField,
				jDistributorEncryptionComboBox, jDistributorUserTextField, jDistributorPasswordField, jDistributorPathTextField, jDistributorUrlTextField }) {
			c.setEnabled(b);
		}
	}

	/**
	 * Liest eine nicht negative ganze Zahl aus dem Feld.
	 * 
	 * @return Zahl, -1 wenn das Feld leer ist; null, wenn die Eingabe ungueltig ist (Meldung wurde angezeigt)
	 */
	private Integer getNumber(JTextField jTextField, int nTab) {
		String s = jTextField.getText().trim();
		if (s.length() == 0) {
			return Integer.valueOf(-1);
		}
		// For example, "12" gives 12. "-3" parses but fails the n >= 0 test, and "abc" or
		// "99999999999" throw NumberFormatException, so all three fall through to the message and
		// return null.
		try {
			int n = Integer.parseInt(s);
			if (n >= 0) {
				return Integer.valueOf(n);
			}
		}
		catch (NumberFormatException ex) {
		}
		showError(Util.getLocalizedMessage(rb, "numberInvalid.text", s), nTab, jTextField);
		return null;
	}

	/**
	 * Selects the tab first so that the field receiving focus is visible. Tab indices follow the
	 * addTab order in initComponents: 0 general, 1 files, 2 upload, 3 distributor.
	 */
	private void showError(String sText, int nTab, JComponent component) {
		jTabbedPane.setSelectedIndex(nTab);
		UiUtil.showWarningMessageBox(this, sText);
		component.requestFocusInWindow();
	}

	/**
	 * Prueft die Eingaben, uebernimmt sie in die Konfiguration und speichert die Konfigurationsdatei.
	 * 
	 * @return true, wenn gespeichert wurde
	 */
	private boolean save() throws Exception {
		// --- pruefen
		String sTempDir = jTempDirTextField.getText().trim();
		// All checks come before the first Configuration call, so a rejected input leaves the
		// configuration unchanged. The temp directory is only checked for being non-empty, not for
		// existing.
		if (sTempDir.length() == 0) {
			showError(rb.getString("tempDirMissing.text"), 1, jTempDirTextField);
			return false;
		}
		String sExiftool = jExiftoolTextField.getText().trim();
		// Exiftool is required and must name an existing regular file. The email file below is
		// optional and is checked only when given.
		if (sExiftool.length() == 0 || !new File(sExiftool).isFile()) {
			showError(Util.getLocalizedMessage(rb, "exiftoolInvalid.text", sExiftool), 1, jExiftoolTextField);
			return false;
		}
		String sEmailFile = jEmailFileTextField.getText().trim();
		if (sEmailFile.length() > 0 && !new File(sEmailFile).isFile()) {
			showError(Util.getLocalizedMessage(rb, "emailFileInvalid.text", sEmailFile), 1, jEmailFileTextField);
			return false;
		}
		Object charset = jIptcCharsetComboBox.getSelectedItem();
		// The box is editable, so the selected item may be typed text. It is trimmed, and an empty
		// result means no charset.
		String sCharset = (charset != null) ? charset.toString().trim() : "";
		if (sCharset.length() > 0) {
			boolean bSupported;
			// Charset.isSupported throws IllegalCharsetNameException, a subclass of
			// IllegalArgumentException, for syntactically illegal names. Such names are treated
			// like unsupported ones.
			try {
				bSupported = Charset.isSupported(sCharset);
			}
			catch (IllegalArgumentException ex) {
				bSupported = false;
			}
			if (!bSupported) {
				showError(Util.getLocalizedMessage(rb, "charsetInvalid.text", sCharset), 1, jIptcCharsetComboBox);
				return false;
			}
		}
		// A result of -1 means the field was empty. null means getNumber has already shown a
		// message and focused the field.
		Integer uploadRate = getNumber(jUploadRateTextField, 2);
		if (uploadRate == null) {
			return false;
		}
		Integer accountCount = getNumber(jDistributorAccountCountTextField, 3);
		if (accountCount == null) {
			return false;
		}

		// --- uebernehmen
		int nFontSize = ((Integer) jFontSizeSpinner.getValue()).intValue();
		Configuration.setProperty("FONT_SIZE", String.valueOf(nFontSize));
		Configuration.setBooleanProperty("CHECK_VERSION", jCheckVersionCheckBox.isSelected());
		Configuration.setBooleanProperty("SHOW_CHAR_COUNT", jShowCharCountCheckBox.isSelected());

		Configuration.setProperty("TMP_DIR", sTempDir);
		Configuration.setProperty("EXIFTOOL", sExiftool);
		// Empty optional values are passed as null rather than as an empty string.
		Configuration.setProperty("EMAIL_FILE", sEmailFile.length() > 0 ? sEmailFile : null);
		Configuration.setProperty("IPTC_CHARSET", sCharset.length() > 0 ? sCharset : null);

		Configuration.setProperty("FTP_MAX_UPLOAD_RATE", uploadRate.intValue() >= 0 ? String.valueOf(uploadRate) : null);
		// The rate is applied to FTPClient right away as well as stored. An empty field (-1)
		// becomes 0 here, while the property gets null.
		FTPClient.setMaxUploadRate(Math.max(0, uploadRate.intValue()));

		Configuration.setBooleanProperty("DISTRIBUTOR_ENABLED", jDistributorEnabledCheckBox.isSelected());
		Configuration.setProperty("DISTRIBUTOR_ACCOUNT_COUNT", accountCount.intValue() >= 0 ? String.valueOf(accountCount) : null);
		Configuration.setBooleanProperty("DISTRIBUTOR_SCRIPT_UPLOAD", jDistributorScriptUploadCheckBox.isSelected());
		Configuration.setProperty("DISTRIBUTOR_FTP_HOST", getText(jDistributorHostTextField));
		Configuration.setProperty("DISTRIBUTOR_FTP_ENCRYPTION", FTPUtil.getEncryption(jDistributorEncryptionComboBox.getSelectedIndex()));
		// Both credentials are encrypted with the current user password. An empty distributor
		// password is passed as null.
		Configuration.setCryptedProperty("DISTRIBUTOR_FTP_USER", getText(jDistributorUserTextField), Configuration.getUserPassword());
		char[] password = jDistributorPasswordField.getPassword();
		Configuration.setCryptedProperty("DISTRIBUTOR_FTP_PASSWORD", password.length > 0 ? new String(password) : null, Configuration.getUserPassword());
		Configuration.setProperty("DISTRIBUTOR_FTP_PATH", getText(jDistributorPathTextField));
		Configuration.setProperty("DISTRIBUTOR_URL", getText(jDistributorUrlTextField));

		// Called only after every property has been set. If it throws, the exception reaches
		// jOkButtonActionPerformed, which shows it and keeps the dialog open.
		Configuration.storeProperties();

		// Compared against the value read in init; for example, changing 100 to 120 shows the
		// notice once the file is stored.
		if (nFontSize != nOldFontSize) {
			UiUtil.showInfoMessageBox(this, rb.getString("restartRequired.text"));
		}
		return true;
	}

	/**
	 * @return getrimmter Text des Feldes, null wenn leer
	 */
	private static String getText(JTextField jTextField) {
		String s = jTextField.getText().trim();
		return s.length() > 0 ? s : null;
	}

	/**
	 * The chooser is created on first use, starting in the working directory ".", and reused
	 * afterwards. Title and selection mode are set on every call because the same chooser serves
	 * directories and files. A non-empty field is turned into an absolute File and preselected,
	 * and only an approved choice overwrites the field.
	 */
	private void openFileChooser(String sTitle, int nFileSelectionMode, JTextField jTextField) {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser(".");
			jFileChooser.setApproveButtonText(rb.getString("ok.text"));
		}
		jFileChooser.setDialogTitle(sTitle);
		jFileChooser.setFileSelectionMode(nFileSelectionMode);
		String s = jTextField.getText().trim();
		if (s.length() > 0) {
			jFileChooser.setSelectedFile(new File(s).getAbsoluteFile());
		}
		if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			jTextField.setText(jFileChooser.getSelectedFile().getPath());
		}
	}

	private static JPanel createTabPanel() {
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridBagLayout());
		return jPanel;
	}

	/**
	 * Fuegt eine Zeile (Beschriftung, Feld, optional Button) in ein Register ein.
	 */
	private static void addRow(JPanel jPanel, int nRow, String sLabel, String sToolTipText, JComponent component, JButton jButton) {
		GridBagConstraints gridBagConstraints;
		// Without a label no tooltip is set here. The checkboxes get theirs from createCheckBox
		// instead.
		if (sLabel != null) {
			JLabel jLabel = new JLabel(sLabel);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = nRow;
			gridBagConstraints.anchor = GridBagConstraints.LINE_END;
			gridBagConstraints.insets = new Insets(5, 5, 0, 0);
			jPanel.add(jLabel, gridBagConstraints);
			component.setToolTipText(sToolTipText);
		}

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = nRow;
		// Without a button the component also spans column 2, which keeps rows aligned with those
		// that have one.
		gridBagConstraints.gridwidth = (jButton == null) ? 2 : 1;
		// Text fields (including the password field) and combo boxes stretch to the column width.
		// Other components, such as the spinner and the checkboxes, keep their preferred size.
		gridBagConstraints.fill = (component instanceof JTextField || component instanceof JComboBox) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel.add(component, gridBagConstraints);

		if (jButton != null) {
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = nRow;
			gridBagConstraints.insets = new Insets(5, 0, 0, 5);
			jPanel.add(jButton, gridBagConstraints);
		}
	}

	/**
	 * Fuellt den Rest eines Registers, damit die Zeilen oben stehen.
	 */
	private static void addFiller(JPanel jPanel, int nRow) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = nRow;
		// The empty label takes all extra height, so the rows stay at the top of the tab.
		gridBagConstraints.weighty = 1.0;
		jPanel.add(new JLabel(), gridBagConstraints);
	}

	private JCheckBox createCheckBox(String sText, String sToolTipText) {
		JCheckBox jCheckBox = new JCheckBox(sText);
		jCheckBox.setToolTipText(sToolTipText);
		return jCheckBox;
	}

	/**
	 * The parameters are final because the anonymous listener captures them.
	 */
	private JButton createChooserButton(final String sTitle, final int nFileSelectionMode, final JTextField jTextField) {
		JButton jButton = new JButton("...");
		jButton.setToolTipText(rb.getString("choose.toolTipText"));
		jButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				openFileChooser(sTitle, nFileSelectionMode, jTextField);
			}
		});
		return jButton;
	}

	private void initComponents() {
		jTabbedPane = new JTabbedPane();
		// Initial value 100, range 50 to 200, step 5. init relies on this range when clamping the
		// stored font size.
		jFontSizeSpinner = new JSpinner(new SpinnerNumberModel(100, 50, 200, 5));
		jCheckVersionCheckBox = createCheckBox(rb.getString("checkVersion.text"), rb.getString("checkVersion.toolTipText"));
		jShowCharCountCheckBox = createCheckBox(rb.getString("showCharCount.text"), rb.getString("showCharCount.toolTipText"));
		jTempDirTextField = new JTextField();
		jExiftoolTextField = new JTextField();
		jEmailFileTextField = new JTextField();
		jIptcCharsetComboBox = new JComboBox();
		jUploadRateTextField = new JTextField(8);
		jDistributorEnabledCheckBox = createCheckBox(rb.getString("distributorEnabled.text"), rb.getString("distributorEnabled.toolTipText"));
		jDistributorAccountCountTextField = new JTextField(8);
		jDistributorScriptUploadCheckBox = createCheckBox(rb.getString("distributorScriptUpload.text"), rb.getString("distributorScriptUpload.toolTipText"));
		jDistributorHostTextField = new JTextField();
		jDistributorEncryptionComboBox = new JComboBox();
		jDistributorUserTextField = new JTextField();
		jDistributorPasswordField = new JPasswordField();
		jDistributorPathTextField = new JTextField();
		jDistributorUrlTextField = new JTextField();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		// The frame's close button does nothing by itself. The listener below routes it to
		// destroy(), the same call Cancel uses.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				destroy();
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		// Register "Allgemein"
		JPanel jGeneralPanel = createTabPanel();
		addRow(jGeneralPanel, 0, rb.getString("fontSize.label"), rb.getString("fontSize.toolTipText"), jFontSizeSpinner, null);
		addRow(jGeneralPanel, 1, null, null, jCheckVersionCheckBox, null);
		addRow(jGeneralPanel, 2, null, null, jShowCharCountCheckBox, null);
		addFiller(jGeneralPanel, 3);
		jTabbedPane.addTab(rb.getString("general.tab"), jGeneralPanel);

		// Register "Dateien"
		JPanel jFilesPanel = createTabPanel();
		addRow(jFilesPanel, 0, rb.getString("tempDir.label"), rb.getString("tempDir.toolTipText"), jTempDirTextField, createChooserButton(rb.getString("fileChooserTempDir.title"), JFileChooser.DIRECTORIES_ONLY, jTempDirTextField));
		addRow(jFilesPanel, 1, rb.getString("exiftool.label"), rb.getString("exiftool.toolTipText"), jExiftoolTextField, createChooserButton(rb.getString("fileChooserExiftool.title"), JFileChooser.FILES_ONLY, jExiftoolTextField));
		addRow(jFilesPanel, 2, rb.getString("emailFile.label"), rb.getString("emailFile.toolTipText"), jEmailFileTextField, createChooserButton(rb.getString("fileChooserEmailFile.title"), JFileChooser.FILES_ONLY, jEmailFileTextField));
		// Editable, so that charsets outside IPTC_CHARSETS can be typed in.
		jIptcCharsetComboBox.setEditable(true);
		addRow(jFilesPanel, 3, rb.getString("iptcCharset.label"), rb.getString("iptcCharset.toolTipText"), jIptcCharsetComboBox, null);
		addFiller(jFilesPanel, 4);
		jTabbedPane.addTab(rb.getString("files.tab"), jFilesPanel);

		// Register "Upload"
		JPanel jUploadPanel = createTabPanel();
		addRow(jUploadPanel, 0, rb.getString("uploadRate.label"), rb.getString("uploadRate.toolTipText"), jUploadRateTextField, null);
		addFiller(jUploadPanel, 1);
		jTabbedPane.addTab(rb.getString("upload.tab"), jUploadPanel);

		// Register "Distributor"
		JPanel jDistributorPanel = createTabPanel();
		// Re-evaluates the distributor fields each time the checkbox is toggled.
		jDistributorEnabledCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				enableDistributorFields();
			}
		});
		addRow(jDistributorPanel, 0, null, null, jDistributorEnabledCheckBox, null);
		addRow(jDistributorPanel, 1, rb.getString("distributorAccountCount.label"), rb.getString("distributorAccountCount.toolTipText"), jDistributorAccountCountTextField, null);
		addRow(jDistributorPanel, 2, null, null, jDistributorScriptUploadCheckBox, null);
		addRow(jDistributorPanel, 3, rb.getString("distributorHost.label"), rb.getString("distributorHost.toolTipText"), jDistributorHostTextField, null);
		addRow(jDistributorPanel, 4, rb.getString("distributorEncryption.label"), rb.getString("distributorEncryption.toolTipText"), jDistributorEncryptionComboBox, null);
		addRow(jDistributorPanel, 5, rb.getString("distributorUser.label"), rb.getString("distributorUser.toolTipText"), jDistributorUserTextField, null);
		addRow(jDistributorPanel, 6, rb.getString("distributorPassword.label"), rb.getString("distributorPassword.toolTipText"), jDistributorPasswordField, null);
		addRow(jDistributorPanel, 7, rb.getString("distributorPath.label"), rb.getString("distributorPath.toolTipText"), jDistributorPathTextField, null);
		addRow(jDistributorPanel, 8, rb.getString("distributorUrl.label"), rb.getString("distributorUrl.toolTipText"), jDistributorUrlTextField, null);
		addFiller(jDistributorPanel, 9);
		jTabbedPane.addTab(rb.getString("distributor.tab"), jDistributorPanel);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jTabbedPane, gridBagConstraints);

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
				destroy();
			}
		});
		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Closes only when save returns true. false means a check message was shown, and an exception
	 * is shown through Client; in both cases the dialog stays open with the input.
	 */
	private void jOkButtonActionPerformed(ActionEvent evt) {
		try {
			if (save()) {
				destroy();
			}
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}
	}

	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JCheckBox jCheckVersionCheckBox;
	private JTextField jDistributorAccountCountTextField;
	private JCheckBox jDistributorEnabledCheckBox;
	private JComboBox jDistributorEncryptionComboBox;
	private JTextField jDistributorHostTextField;
	private JPasswordField jDistributorPasswordField;
	private JTextField jDistributorPathTextField;
	private JCheckBox jDistributorScriptUploadCheckBox;
	private JTextField jDistributorUrlTextField;
	private JTextField jDistributorUserTextField;
	private JTextField jEmailFileTextField;
	private JTextField jExiftoolTextField;
	private JSpinner jFontSizeSpinner;
	private JComboBox jIptcCharsetComboBox;
	private JButton jOkButton;
	private JCheckBox jShowCharCountCheckBox;
	private JTabbedPane jTabbedPane;
	private JTextField jTempDirTextField;
	private JTextField jUploadRateTextField;
}
