/*
 * A modal login dialog that takes the user password, hands it to Configuration and asks
 * Configuration whether it is correct. OK and Enter run checkPassword, which closes the dialog
 * only on success. Cancel, Escape and the window close button close it with the flag still false.
 * Because the dialog is modal, the caller's setVisible(true) returns only after it has closed, and
 * isPasswordCorrect then tells which way it ended.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * Fragt beim Programmstart das Benutzerpasswort ab. Mit dem Passwort sind die Zugangsdaten
 * der Datenbank und der Master-Key verschluesselt. Ein falsches Passwort wird gemeldet und
 * kann erneut eingegeben werden; "Abbrechen" beendet das Programm.
 */
@SuppressWarnings("serial")
public class PasswordDialog extends JDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(PasswordDialog.class.getName());

	/**
	 * Starts false. Only checkPassword sets it true, and it does so just before disposing, so a
	 * dialog that is still open or was closed any other way reports false.
	 */
	private boolean bPasswordCorrect = false;

	public PasswordDialog(Frame parent) {
		super(parent, true);
		initComponents();

		setIconImage(Client.getInstance().getWindowImage());
		// Enter pressed in the password field triggers OK, and with it checkPassword.
		getRootPane().setDefaultButton(jOkButton);
		UiUtil.addKeyStroke(jCancelButton, KeyStroke.getKeyStroke("ESCAPE"));
		pack();
		UiUtil.centerComponent(this);
	}

	/**
	 * @return true, wenn ein korrektes Passwort eingegeben wurde (es ist dann in der <code>Configuration</code> gesetzt)
	 */
	public boolean isPasswordCorrect() {
		return bPasswordCorrect;
	}

	/**
	 * Reads the field as a char array. An empty entry only returns focus to the field, without
	 * touching Configuration. On a wrong password the warning is logged and shown, the field is
	 * cleared and the dialog stays open for another try. Any exception is shown through Client,
	 * and the dialog also stays open.
	 */
	private void checkPassword() {
		char[] password = jPasswordField.getPassword();
		try {
			if (password.length == 0) {
				jPasswordField.requestFocusInWindow();
				return;
			}
			Configuration.setUserPassword(new String(password));
			if (Configuration.checkUserPassword()) {
				bPasswordCorrect = true;
				setVisible(false);
				dispose();
			}
			else {
				Client.getInstance().getLog().logWarning(rb.getString("wrongPassword.log"));
				UiUtil.showWarningMessageBox(this, rb.getString("wrongPassword.text"));
				jPasswordField.setText(null);
				jPasswordField.requestFocusInWindow();
			}
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}
		finally {
			// Runs on every path, including the early return for an empty entry, and overwrites
			// the array returned by getPassword with spaces.
			Arrays.fill(password, ' ');
		}
	}

	private void initComponents() {
		jTextLabel = new JLabel();
		jPasswordLabel = new JLabel();
		jPasswordField = new JPasswordField();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		// Closing through the window frame disposes the dialog without touching bPasswordCorrect,
		// so it stays false.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		jTextLabel.setText(rb.getString("description.label"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jTextLabel, gridBagConstraints);

		jPasswordLabel.setText(rb.getString("password.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		getContentPane().add(jPasswordLabel, gridBagConstraints);

		jPasswordField.setColumns(20);
		jPasswordField.setToolTipText(rb.getString("password.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 5, 0, 10);
		getContentPane().add(jPasswordField, gridBagConstraints);

		jOkButton.setText(rb.getString("ok.text"));
		jOkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkPassword();
			}
		});
		jButtonPanel.add(jOkButton);

		jCancelButton.setText(rb.getString("cancel.text"));
		jCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				bPasswordCorrect = false;
				setVisible(false);
				dispose();
			}
		});
		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(10, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JLabel jPasswordLabel;
	private JPasswordField jPasswordField;
	private JButton jOkButton;
	private JLabel jTextLabel;
}
