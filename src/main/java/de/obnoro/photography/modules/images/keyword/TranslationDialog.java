/*
 * Swing dialog for editing an ordered list of keyword translations for one language, where each
 * entry carries a set of excluded account numbers. setTranslations parses a string into
 * KeywordTranslation items held in a list model. Selecting an entry loads its text into the field
 * and its exclusions into the account checkboxes. Before each reload, checkChange writes the field
 * and checkbox states back into the previously selected entry, so edits follow the selection. OK
 * joins every entry's getTranslationWithAccounts output with commas into the string that
 * getTranslations returns; Cancel leaves it null. listModel and accountCheckboxes are only created
 * in init(), so init() must have run before setTranslations or any list handling.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.SpellingChecker;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TranslationDialog extends AbstractDialog {

	private static final String SETTINGS_KEY_DIALOG = "KEYWORD_TRANSLATION_DIALOG";

	/**
	 * Bundle named after this class's fully qualified name; every title, label, tooltip and
	 * warning text in the dialog is read from it.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(TranslationDialog.class.getName());

	private DefaultListModel listModel;
	/**
	 * One checkbox per account, matched by position: index i always refers to
	 * Accounts.getAccounts()[i] in setComponentState and setExcludedAccounts.
	 */
	private JCheckBox[] accountCheckboxes;
	/**
	 * Entry whose pending edits checkChange writes back on the next selection change or OK; null
	 * when zero or several entries are selected, so nothing is written back then.
	 */
	private KeywordTranslation lastSelectedTranslation;

	/**
	 * Stays null until OK is pressed, and is set back to null by Cancel, so a caller can tell the
	 * two outcomes apart.
	 */
	private String sTranslationResult;
	private final Language language;

	public TranslationDialog(Dialog parent, Language language) {
		super(parent);
		this.language = language;
		initComponents();
	}

	@Override
	public void init() {
		UiUtil2.addSelectAllFocusListener(jTextField);
		// Square size shared by the five icon buttons, which take 16-pixel toolbar images.
		final Dimension buttonDim = new Dimension(24, 24);

		UiUtil2.setSize(jNewButton, buttonDim);
		jNewButton.setIcon(new ImageIcon(TranslationDialog.class.getClassLoader().getResource("toolbarButtonGraphics/general/New16.gif")));
		UiUtil2.setSize(jAddButton, buttonDim);
		jAddButton.setIcon(new ImageIcon(TranslationDialog.class.getClassLoader().getResource("toolbarButtonGraphics/general/Add16.gif")));
		UiUtil2.setSize(jDeleteButton, buttonDim);
		jDeleteButton.setIcon(new ImageIcon(TranslationDialog.class.getClassLoader().getResource("toolbarButtonGraphics/general/Delete16.gif")));
		UiUtil2.setSize(jUpButton, buttonDim);
		jUpButton.setIcon(new ImageIcon(TranslationDialog.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Up16.gif")));
		UiUtil2.setSize(jDownButton, buttonDim);
		jDownButton.setIcon(new ImageIcon(TranslationDialog.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Down16.gif")));

		// Spelling is checked against the language passed to the constructor, not a global
		// setting.
		SpellingChecker.addSpellingChecker(jTextField, language);
		listModel = new DefaultListModel();
		jList.setModel(listModel);
		jList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				jListSelectionChanged(e);
			}

		});
		UiUtil2.setComponentSizeForChars(jTextField, 12f);

		accountCheckboxes = KeywordTools.addAccountCheckboxex(jAccountsPanel, false);
		KeywordTools.adaptPanelSize(jAccountsPanel, jAccountsScrollPane);
		// The superclass init runs last, after the list model and account checkboxes exist.
		super.init();
	}

	@Override
	public String getSettingsKeyDialogBounds() {
		return SETTINGS_KEY_DIALOG;
	}

	@Override
	public Rectangle getDefaultBounds() {
		return null;
	}

	/**
	 * The model is cleared before parsing, so if getTranslationList throws MethodFailedException
	 * the list is left empty. setComponentState then resets the controls to the no-selection
	 * state.
	 */
	public void setTranslations(String sTranslations) throws MethodFailedException {
		listModel.removeAllElements();
		List<KeywordTranslation> list = KeywordTranslation.getTranslationList(sTranslations);
		for (KeywordTranslation translation : list)
			listModel.addElement(translation);
		setComponentState();
	}

	/**
	 * Null before OK or after Cancel; otherwise the comma-joined string built in
	 * jOkButtonActionPerformed, which is empty if the list was empty.
	 */
	public String getTranslations() {
		return sTranslationResult;
	}

	private void jListSelectionChanged(ListSelectionEvent e) {
		// Intermediate events fired while a drag-selection is in progress are skipped, so state is
		// rebuilt once per finished selection change.
		if (e.getValueIsAdjusting())
			return;

		setComponentState();
	}

	/**
	 * checkChange must run first: the text field and checkboxes still hold the previous entry's
	 * edits, and the branches below overwrite them. With none selected, all accounts are checked
	 * for a new entry. With one selected, its values are loaded. With several selected, the
	 * account boxes are unchecked and disabled. Example with three entries and index 0 selected:
	 * Up is disabled because 0 > 0 fails, and Down is enabled because 0 < 2.
	 */
	private void setComponentState() {
		checkChange();
		int[] indices = jList.getSelectedIndices();
		if (indices.length == 0) {
			for (JCheckBox jCheckBox : accountCheckboxes) {
				jCheckBox.setSelected(true);
				jCheckBox.setEnabled(true);
			}
			jTextField.setText("");
			lastSelectedTranslation = null;
		} else if (indices.length == 1) {
			KeywordTranslation translation = (KeywordTranslation) listModel.getElementAt(indices[0]);
			Account[] accounts = Accounts.getAccounts();
			for (int i = 0; i < accounts.length; i++) {
				// A checked box means the account is not excluded. The loop runs over
				// accounts.length, so it needs exactly one checkbox per account.
				accountCheckboxes[i].setSelected(!translation.isAccountExcluded(accounts[i].getNr()));
				accountCheckboxes[i].setEnabled(true);
			}
			jTextField.setText(translation.getTranslation());
			lastSelectedTranslation = translation;
		} else {
			for (JCheckBox jCheckBox : accountCheckboxes) {
				jCheckBox.setSelected(false);
				jCheckBox.setEnabled(false);
			}
			jTextField.setText("");
			lastSelectedTranslation = null;
		}
		// Editing and Add are only offered with at most one selection, since checkChange can only
		// write back to a single entry.
		jTextField.setEditable(indices.length <= 1);
		jNewButton.setEnabled(true);
		jAddButton.setEnabled(indices.length <= 1);
		jDeleteButton.setEnabled(indices.length > 0);
		jUpButton.setEnabled(indices.length == 1 && indices[0] > 0);
		jDownButton.setEnabled(indices.length == 1 && indices[0] < listModel.size() - 1);
		// The master checkbox is reset to checked whenever it is enabled, whatever the individual
		// account boxes show.
		jAccountsCheckBox.setSelected(indices.length <= 1);
		jAccountsCheckBox.setEnabled(indices.length <= 1);
	}

	/**
	 * Blank or whitespace-only text is not written back, so the entry keeps its old text. Its
	 * exclusions, however, are always rebuilt from the checkboxes.
	 */
	private void checkChange() {
		if (lastSelectedTranslation != null) {
			String sTranslation = jTextField.getText().trim();
			if (sTranslation.length() > 0)
				lastSelectedTranslation.setTranslation(sTranslation);
			setExcludedAccounts(lastSelectedTranslation);
		}
	}

	/**
	 * Exclusions are rebuilt from scratch: all are cleared, then the number of every account whose
	 * box is unchecked is added.
	 */
	private void setExcludedAccounts(KeywordTranslation translation) {
		translation.clearExcludedAccounts();
		Account[] accounts = Accounts.getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			if (accountCheckboxes[i].isSelected() == false)
				translation.addExcludedAccount(accounts[i].getNr());
		}
	}

	/**
	 * Grid layout: row 0 holds the two labels; row 1 holds the text field, the five icon buttons
	 * and the master checkbox in column 6; row 2 holds the list across columns 0 to 5 and the
	 * account panel in column 6; row 3 holds OK and Cancel across all seven columns.
	 */
	private void initComponents() {
		jTranslationLabel = new JLabel();
		jTextField = new JTextField();
		jNewButton = new JButton();
		jAddButton = new JButton();
		jDeleteButton = new JButton();
		jUpButton = new JButton();
		jDownButton = new JButton();
		jAccountsCheckBox = new JCheckBox();
		jListScrollPane = new JScrollPane();
		jList = new JList();
		jAccountsLabel = new JLabel();
		jAccountsScrollPane = new JScrollPane();
		jAccountsPanel = new JPanel();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		getContentPane().setLayout(new GridBagLayout());

		jTranslationLabel.setText(rb.getString("translations.label"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTranslationLabel, gridBagConstraints);

		// Pressing Enter in the field goes through jTextFieldActionPerformed, which clicks Add.
		jTextField.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jTextFieldActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTextField, gridBagConstraints);

		jNewButton.setToolTipText(rb.getString("newButton.toolTipText"));
		jNewButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jNewButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jNewButton, gridBagConstraints);

		jAddButton.setToolTipText(rb.getString("addButton.toolTipText"));
		jAddButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jAddButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jAddButton, gridBagConstraints);

		jDeleteButton.setToolTipText(rb.getString("deleteButton.toolTipText"));
		jDeleteButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jDeleteButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jDeleteButton, gridBagConstraints);

		jUpButton.setToolTipText(rb.getString("upButton.toolTipText"));
		jUpButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jUpButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jUpButton, gridBagConstraints);

		jDownButton.setToolTipText(rb.getString("downButton.toolTipText"));
		jDownButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jDownButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jDownButton, gridBagConstraints);

		jAccountsCheckBox.setText(rb.getString("accounts.text"));
		jAccountsCheckBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jAccountsCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 6, 0, 0);
		getContentPane().add(jAccountsCheckBox, gridBagConstraints);

		jListScrollPane.setViewportView(jList);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jListScrollPane, gridBagConstraints);

		jAccountsLabel.setText(rb.getString("accounts.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jAccountsLabel, gridBagConstraints);

		// The account panel keeps a fixed width of 150 and stretches only vertically (fill
		// VERTICAL).
		jAccountsScrollPane.setMinimumSize(new Dimension(150, 23));
		jAccountsScrollPane.setPreferredSize(new Dimension(150, 100));
		jAccountsPanel.setLayout(new GridBagLayout());
		jAccountsScrollPane.setViewportView(jAccountsPanel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jAccountsScrollPane, gridBagConstraints);

		jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

		jOkButton.setText(rb.getString("okButton.text"));
		jOkButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jOkButtonActionPerformed(evt);
			}
		});

		jButtonPanel.add(jOkButton);

		jCancelButton.setText(rb.getString("cancelButton.text"));
		jCancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCancelButtonActionPerformed(evt);
			}
		});

		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		// Sizes the window from the components' preferred sizes; init() later adjusts button and
		// field sizes.
		pack();
	}

	/**
	 * checkChange is needed here because edits to the currently selected entry are otherwise only
	 * written back on a selection change. Example: entries A and B produce "A,B", where each part
	 * is that entry's getTranslationWithAccounts output. The dialog is hidden, not disposed, so
	 * the caller can still read the result.
	 */
	private void jOkButtonActionPerformed(ActionEvent evt) {
		checkChange();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listModel.getSize(); i++) {
			KeywordTranslation kt = (KeywordTranslation) listModel.getElementAt(i);
			sb.append(kt.getTranslationWithAccounts()).append(",");
		}
		// drop the trailing separator, if any
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		sTranslationResult = sb.toString();
		setVisible(false);
	}

	private void jCancelButtonActionPerformed(ActionEvent evt) {
		// Clearing the result tells the caller that nothing should be applied.
		sTranslationResult = null;
		setVisible(false);
	}

	/**
	 * Input is trimmed and compared case-insensitively, so "tree" is rejected if "Tree" already
	 * exists. lastSelectedTranslation is cleared before the new entry is selected; otherwise the
	 * selection change would run checkChange and copy the new text and checkboxes over the
	 * previously selected entry. The new entry's exclusions come from the current checkbox states.
	 */
	private void jAddButtonActionPerformed(ActionEvent evt) {
		String sTranslation = jTextField.getText().trim();
		if (sTranslation.length() > 0) {

			boolean bFound = false;
			for (int i = 0; i < listModel.getSize(); i++) {
				KeywordTranslation kt = (KeywordTranslation) listModel.getElementAt(i);
				if (kt.getTranslation().toLowerCase().equals(sTranslation.toLowerCase())) {
					bFound = true;
					break;
				}
			}
			if (bFound == false) {
				lastSelectedTranslation = null;
				KeywordTranslation translation = new KeywordTranslation(sTranslation);
				setExcludedAccounts(translation);
				listModel.addElement(translation);
				jList.setSelectedIndex(listModel.getSize() - 1);
			} else
				UiUtil.showWarningMessageBox(this, rb.getString("translationExists.text"));
		} else
			UiUtil.showWarningMessageBox(this, rb.getString("translationMissing.text"));
	}

	/**
	 * Indices are removed from highest to lowest so earlier removals do not shift the ones still
	 * pending. For example, a selection of {1, 3} removes 3 and then 1.
	 */
	private void jDeleteButtonActionPerformed(ActionEvent evt) {
		int[] indices = jList.getSelectedIndices();
		for (int i = indices.length - 1; i >= 0; i--)
			listModel.removeElementAt(indices[i]);
	}

	/**
	 * Clearing the selection fires the listener, so pending edits are saved before the field is
	 * emptied. New stays disabled until the next setComponentState enables it again.
	 */
	private void jNewButtonActionPerformed(ActionEvent evt) {
		jList.clearSelection();
		jTextField.setText("");
		jTextField.requestFocusInWindow();
		for (JCheckBox jCheckBox : accountCheckboxes)
			jCheckBox.setSelected(true);
		jNewButton.setEnabled(false);
	}

	/**
	 * Reuses the Add button's handler, so Enter follows the same duplicate and empty checks.
	 */
	private void jTextFieldActionPerformed(ActionEvent evt) {
		jAddButton.doClick();
	}

	/**
	 * The entry is moved by removing it and reinserting it one slot earlier. Reselecting it at n-1
	 * reloads the controls and the Up/Down states for its new position.
	 */
	private void jUpButtonActionPerformed(ActionEvent evt) {
		int n = jList.getSelectedIndex();
		if (n > 0) {
			KeywordTranslation translation = (KeywordTranslation) listModel.getElementAt(n);
			listModel.removeElementAt(n);
			listModel.insertElementAt(translation, n-1);
			jList.setSelectedIndex(n-1);
		}
	}

	/**
	 * Mirror of the Up handler. Example with three entries and n = 1: 1 < 2, so the entry moves to
	 * index 2, and Down then becomes disabled.
	 */
	private void jDownButtonActionPerformed(ActionEvent evt) {
		int n = jList.getSelectedIndex();
		if (n < listModel.getSize() - 1) {
			KeywordTranslation translation = (KeywordTranslation) listModel.getElementAt(n);
			listModel.removeElementAt(n);
			listModel.insertElementAt(translation, n+1);
			jList.setSelectedIndex(n+1);
		}
	}

	/**
	 * Only the checkboxes change here; the exclusions reach the selected entry later through
	 * checkChange, on a selection change or OK.
	 */
	private void jAccountsCheckBoxActionPerformed(ActionEvent evt) {
		for (JCheckBox jCheckBox : accountCheckboxes)
			jCheckBox.setSelected(jAccountsCheckBox.isSelected());
	}

	/**
	 * Components created in initComponents; init() then sets the icon buttons' sizes and images,
	 * the list model and the account checkboxes.
	 */
	private javax.swing.JButton jAddButton;
	private javax.swing.JPanel jAccountsPanel;
	private javax.swing.JLabel jAccountsLabel;
	private javax.swing.JScrollPane jAccountsScrollPane;
	private javax.swing.JCheckBox jAccountsCheckBox;
	private javax.swing.JPanel jButtonPanel;
	private javax.swing.JButton jCancelButton;
	private javax.swing.JButton jDeleteButton;
	private javax.swing.JButton jDownButton;
	private javax.swing.JList jList;
	private javax.swing.JScrollPane jListScrollPane;
	private javax.swing.JButton jNewButton;
	private javax.swing.JButton jOkButton;
	private javax.swing.JTextField jTextField;
	private javax.swing.JLabel jTranslationLabel;
	private javax.swing.JButton jUpButton;
}
