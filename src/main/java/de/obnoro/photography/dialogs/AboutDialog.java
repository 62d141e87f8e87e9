/*
 * Builds a modal info dialog with the program icon, name, version, a website button, a credits
 * text and a license panel. The constructor first lays out the components in initComponents(),
 * then fills in the values that come from Client. showLicense() writes either the licensed or the
 * unlicensed text into the license label. registerLicense() passes the typed key to
 * Client.checkLic. Only when that returns a map is the key stored, made the active license and
 * shown. Any failure is reported through Client.showException.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.Version;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.AppConstants;
import de.obnoro.photography.Client;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Info-Dialog: Programmname, Version, Website, verwendete Bibliotheken und Lizenz.
 * Eine Lizenznummer kann hier eingegeben werden; sie wird mit <code>Client.checkLic</code>
 * geprueft und nur dann gespeichert, wenn sie gueltig ist.
 */
@SuppressWarnings("serial")
public class AboutDialog extends JDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(AboutDialog.class.getName());

	/**
	 * Used both as the website button's tooltip and as the address opened by
	 * jWebsiteButtonActionPerformed, so the two always match.
	 */
	private static final String WEBSITE_URL = AppConstants.SPM_URL + "/downloads/stock-photo-manager.html";

	public AboutDialog(Frame parent) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is closed.
		super(parent, true);
		// Must run first, because the following lines set the icon, the version text, the bold
		// font and the license text on components that initComponents() creates.
		initComponents();

		setIconImage(Client.getInstance().getWindowImage());
		jIconLabel.setIcon(new ImageIcon(Client.getInstance().getWindowImage()));
		jVersionLabel.setText(Util.getLocalizedMessage(rb, "version.label", Version.getVersion()));
		FontUtil.setFontToBold(jNameLabel);
		showLicense();

		// Binds Escape to the close button, so Escape hides and disposes the dialog just like a
		// click on it.
		UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));
		pack();
		// pack() gives the preferred size. The width is then raised to at least 520 while the
		// height is kept, for example 430 becomes 520 and 600 stays 600. Centering follows, so it
		// uses the final size.
		setSize(Math.max(getWidth(), 520), getHeight());
		UiUtil.centerComponent(this);
		// Deferred to the event queue so it runs after the pending text updates, leaving the
		// credits area scrolled to the top instead of wherever setText left the caret.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jCreditsTextArea.setCaretPosition(0);
			}
		});
	}

	/**
	 * Zeigt die Lizenzdaten an, bzw. die Grenzen der Version ohne Lizenz.
	 */
	private void showLicense() {
		Client client = Client.getInstance();
		Map<String, String> licInfo = client.getLicInfo();
		// A null license map selects the unlicensed text. Both texts include the account and image
		// limits reported by Client.
		if (licInfo != null) {
			// The three map entries and the two limits fill the message placeholders in this
			// order.
			jLicenseVarLabel.setText(Util.getLocalizedMessage(rb, "licensed.text",
					licInfo.get("NA"), licInfo.get("LN"), licInfo.get("LD"), client.getLicAccounts(), client.getLicImages()));
		}
		else {
			jLicenseVarLabel.setText(Util.getLocalizedMessage(rb, "unlicensed.text", client.getLicAccounts(), client.getLicImages()));
		}
	}

	/**
	 * Prueft die eingegebene Lizenz und speichert sie, wenn sie gueltig ist.
	 */
	private void registerLicense() {
		String s = jLicenseTextField.getText().trim();
		// Empty or blank input only puts the focus back on the field, with no message and no call
		// to checkLic.
		if (s.length() == 0) {
			jLicenseTextField.requestFocusInWindow();
			return;
		}
		try {
			Client client = Client.getInstance();
			Map<String, String> map = client.checkLic(s);
			// A null map means checkLic rejected the key. The user is warned and nothing is stored
			// or changed.
			if (map == null) {
				UiUtil.showWarningMessageBox(this, rb.getString("licenseInvalid.text"));
				jLicenseTextField.requestFocusInWindow();
				return;
			}
			String sCe = "ce";
			// Reached only with a key that checkLic accepted. It is stored as a data setting
			// before the license is switched, so a failing store throws before setLic runs.
			client.setDataSetting("LI" + sCe.toUpperCase() + "NSE", s, true);
			client.setLic(map);
			// Clears the field and redraws the license label so the new license data appears at
			// once.
			jLicenseTextField.setText(null);
			showLicense();
			UiUtil.showInfoMessageBox(this, rb.getString("licenseRegistered.text"));
		}
		catch (Exception ex) {
			// Exceptions from checking or storing are shown to the user. The license label keeps
			// its previous text in that case.
			Client.getInstance().showException(ex, this);
		}
	}

	private void initComponents() {
		jIconLabel = new JLabel();
		jNameLabel = new JLabel();
		jVersionLabel = new JLabel();
		jDescriptionLabel = new JLabel();
		jWebsiteButton = new JButton();
		jCreditsLabel = new JLabel();
		jCreditsScrollPane = new JScrollPane();
		jCreditsTextArea = new JTextArea();
		jLicensePanel = new JPanel();
		jLicenseVarLabel = new JLabel();
		jLicenseLabel = new JLabel();
		jLicenseTextField = new JTextField();
		jRegisterButton = new JButton();
		jButtonPanel = new JPanel();
		jCloseButton = new JButton();

		// Closing by the window button disposes the dialog, matching the close button.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The icon spans rows 0 to 3 of column 0, next to the name, version, description and
		// website button stacked in column 1.
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		getContentPane().add(jIconLabel, gridBagConstraints);

		jNameLabel.setText(rb.getString("name.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jNameLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jVersionLabel, gridBagConstraints);

		jDescriptionLabel.setText(rb.getString("description.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jDescriptionLabel, gridBagConstraints);

		jWebsiteButton.setText(rb.getString("website.text"));
		jWebsiteButton.setToolTipText(WEBSITE_URL);
		jWebsiteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jWebsiteButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jWebsiteButton, gridBagConstraints);

		jCreditsLabel.setText(rb.getString("credits.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jCreditsLabel, gridBagConstraints);

		jCreditsTextArea.setEditable(false);
		jCreditsTextArea.setRows(7);
		jCreditsTextArea.setText(rb.getString("credits.text"));
		jCreditsScrollPane.setViewportView(jCreditsTextArea);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		// The credits scroll pane is the only component with a vertical weight, so it takes all
		// extra height when the dialog is resized.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jCreditsScrollPane, gridBagConstraints);

		jLicensePanel.setBorder(BorderFactory.createTitledBorder(rb.getString("license.title")));
		jLicensePanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The status label spans the license panel's three columns. Row 1 below holds the caption,
		// the key field (which takes the extra width) and the register button.
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jLicensePanel.add(jLicenseVarLabel, gridBagConstraints);

		jLicenseLabel.setText(rb.getString("licenseKey.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		jLicensePanel.add(jLicenseLabel, gridBagConstraints);

		jLicenseTextField.setToolTipText(rb.getString("licenseKey.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		jLicensePanel.add(jLicenseTextField, gridBagConstraints);

		jRegisterButton.setText(rb.getString("register.text"));
		jRegisterButton.setToolTipText(rb.getString("register.toolTipText"));
		jRegisterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				registerLicense();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jLicensePanel.add(jRegisterButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jLicensePanel, gridBagConstraints);

		jCloseButton.setText(rb.getString("close.text"));
		jCloseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		jButtonPanel.add(jCloseButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		// This pack() sizes the empty layout. The constructor packs again once the version and
		// license texts are set.
		pack();
	}

	private void jWebsiteButtonActionPerformed(ActionEvent evt) {
		try {
			// Opens the site in the system browser. Any exception, such as a desktop without
			// browse support, is shown to the user.
			Desktop.getDesktop().browse(URI.create(WEBSITE_URL));
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}
	}

	private JPanel jButtonPanel;
	private JButton jCloseButton;
	private JLabel jDescriptionLabel;
	private JLabel jCreditsLabel;
	private JScrollPane jCreditsScrollPane;
	private JTextArea jCreditsTextArea;
	private JLabel jIconLabel;
	private JLabel jLicenseLabel;
	private JPanel jLicensePanel;
	private JTextField jLicenseTextField;
	private JLabel jLicenseVarLabel;
	private JLabel jNameLabel;
	private JButton jRegisterButton;
	private JLabel jVersionLabel;
	private JButton jWebsiteButton;
}
