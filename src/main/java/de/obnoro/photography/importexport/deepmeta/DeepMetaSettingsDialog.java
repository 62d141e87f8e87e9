/*
 * Modal editor for a DeepMetaSettings object supplied by the caller. The constructor builds the
 * widgets and then copies the current settings into them. Only the OK button writes the widget
 * states back into that same object; Cancel or closing the window leaves it untouched. Because the
 * dialog is modal, the caller can read the settings once setVisible(true) returns, but the
 * settings alone do not show whether OK or Cancel was chosen.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.ui.UiUtil;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DeepMetaSettingsDialog extends JDialog {
	private static final ResourceBundle rb = ResourceBundle.getBundle(DeepMetaSettingsDialog.class.getName());

	/**
	 * Shared with the caller and changed in place by the OK handler; no copy is made.
	 */
	private final DeepMetaSettings settings;
	/**
	 * Each group makes its three radio buttons mutually exclusive: one group covers the keyword
	 * panel, the other the editorial panel.
	 */
	private ButtonGroup editorialButtonGroup;
	private JCheckBox jAddImagesCheckBox;
	private JCheckBox jAssignFilenamesCheckBox;
	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JRadioButton jEditorialAppendRadioButton;
	private JRadioButton jEditorialKeepRadioButton;
	private JPanel jEditorialPanel;
	private JRadioButton jEditorialReplaceRadioButton;
	private JPanel jKeywordPanel;
	private JRadioButton jKeywordsAppendRadioButton;
	private JRadioButton jKeywordsKeepRadioButton;
	private JRadioButton jKeywordsReplaceRadioButton;
	private JButton jOkButton;
	private JCheckBox jOverwriteTextsCheckBox;
	private JCheckBox jRemoveURLsCheckBox;
	private ButtonGroup keywordsButtonGroup;

	public DeepMetaSettingsDialog(Dialog parent, DeepMetaSettings settings) {
		super(parent, true);
		this.settings = settings;
		// initComponents must run before init, because init selects buttons that exist only once
		// initComponents has created them. Centring in init also needs the size that pack sets.
		initComponents();
		init();
	}

	private void init() {
		jAddImagesCheckBox.setSelected(settings.isAddFiles());
		jAssignFilenamesCheckBox.setSelected(settings.isAssignFilenames());
		jOverwriteTextsCheckBox.setSelected(settings.isOverwriteTexts());
		jRemoveURLsCheckBox.setSelected(settings.isRemoveURLs());
		// A mode value outside the three constants matches no case, so no keyword radio is
		// selected. The OK handler then leaves the stored mode unchanged, since none of its
		// branches fire.
		switch (settings.getKeywordAssignmentsMode()) {
		case DeepMetaSettings.KEYWORD_ASSIGNMENT_KEEP_EXISTEND:
			jKeywordsKeepRadioButton.setSelected(true);
			break;
		case DeepMetaSettings.KEYWORD_ASSIGNMENT_REPLACE_EXISTEND:
			jKeywordsReplaceRadioButton.setSelected(true);
			break;
		case DeepMetaSettings.KEYWORD_ASSIGNMENT_APPEND:
			jKeywordsAppendRadioButton.setSelected(true);
			break;
		}
		// Same mapping for the editorial text mode, with the same outcome for an unknown value.
		switch (settings.getEditorialTextMode()) {
		case DeepMetaSettings.EDITORIAL_TEXT_KEEP_DESCRIPTION:
			jEditorialKeepRadioButton.setSelected(true);
			break;
		case DeepMetaSettings.EDITORIAL_TEXT_REPLACE_DESCRIPTION:
			jEditorialReplaceRadioButton.setSelected(true);
			break;
		case DeepMetaSettings.EDITORIAL_TEXT_APPEND:
			jEditorialAppendRadioButton.setSelected(true);
			break;
		}

		// Centres only after pack in initComponents has given the dialog its size.
		UiUtil.centerComponent(this);
	}

	private void initComponents() {
		// Creates every component first, then configures and places them. The content pane is one
		// column: rows 0 to 3 hold the check boxes, rows 4 and 5 the two radio panels, and row 6
		// the buttons.
		keywordsButtonGroup = new ButtonGroup();
		editorialButtonGroup = new ButtonGroup();
		jAddImagesCheckBox = new JCheckBox();
		jAssignFilenamesCheckBox = new JCheckBox();
		jOverwriteTextsCheckBox = new JCheckBox();
		jRemoveURLsCheckBox = new JCheckBox();
		jKeywordPanel = new JPanel();
		jKeywordsKeepRadioButton = new JRadioButton();
		jKeywordsReplaceRadioButton = new JRadioButton();
		jKeywordsAppendRadioButton = new JRadioButton();
		jEditorialPanel = new JPanel();
		jEditorialKeepRadioButton = new JRadioButton();
		jEditorialReplaceRadioButton = new JRadioButton();
		jEditorialAppendRadioButton = new JRadioButton();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		getContentPane().setLayout(new GridBagLayout());

		// Labels and tooltips come from the class's resource bundle. getString throws
		// MissingResourceException if a key is absent.
		jAddImagesCheckBox.setText(rb.getString("addImages.text"));
		jAddImagesCheckBox.setToolTipText(rb.getString("addImages.toolTipText"));
		GridBagConstraints gridBagConstraints;
		// This constraint keeps the default relative position. As the first component added, the
		// checkbox lands in row 0, above the explicitly placed rows 1 to 3.
		gridBagConstraints = new GridBagConstraints();
		// LINE_START aligns each checkbox to the leading edge: left in left-to-right locales,
		// right in right-to-left ones.
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 2, 0, 0);
		getContentPane().add(jAddImagesCheckBox, gridBagConstraints);

		jAssignFilenamesCheckBox.setText(rb.getString("assignFilenames.text"));
		jAssignFilenamesCheckBox.setToolTipText(rb.getString("assignFilenames.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 2, 0, 0);
		getContentPane().add(jAssignFilenamesCheckBox, gridBagConstraints);

		jOverwriteTextsCheckBox.setText(rb.getString("overwriteTexts.text"));
		jOverwriteTextsCheckBox.setToolTipText(rb.getString("overwriteTexts.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 2, 0, 0);
		getContentPane().add(jOverwriteTextsCheckBox, gridBagConstraints);

		jRemoveURLsCheckBox.setText(rb.getString("removeURLs.text"));
		jRemoveURLsCheckBox.setToolTipText(rb.getString("removeURLs.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 2, 0, 0);
		getContentPane().add(jRemoveURLsCheckBox, gridBagConstraints);

		// The keyword panel has its own GridBagLayout, so the rows 0 to 2 used below are positions
		// inside the panel, not in the content pane.
		jKeywordPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("keywords.label")));
		jKeywordPanel.setLayout(new GridBagLayout());

		// Group membership is what lets selecting one keyword radio, in init or by the user, clear
		// the other two.
		keywordsButtonGroup.add(jKeywordsKeepRadioButton);
		jKeywordsKeepRadioButton.setText(rb.getString("keywordsKeepExistend.text"));
		jKeywordsKeepRadioButton.setToolTipText(rb.getString("keywordsKeepExistend.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// Only the first radio has horizontal weight and fill. That is enough to stretch the
		// panel's single column to the panel width; the other radios just anchor at the line
		// start.
		gridBagConstraints.weightx = 10.0D;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jKeywordPanel.add(jKeywordsKeepRadioButton, gridBagConstraints);

		keywordsButtonGroup.add(jKeywordsReplaceRadioButton);
		jKeywordsReplaceRadioButton.setText(rb.getString("keywordsReplaceExistend.text"));
		jKeywordsReplaceRadioButton.setToolTipText(rb.getString("keywordsReplaceExistend.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jKeywordPanel.add(jKeywordsReplaceRadioButton, gridBagConstraints);

		keywordsButtonGroup.add(jKeywordsAppendRadioButton);
		jKeywordsAppendRadioButton.setText(rb.getString("keywordsAppend.text"));
		jKeywordsAppendRadioButton.setToolTipText(rb.getString("keywordsAppend.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jKeywordPanel.add(jKeywordsAppendRadioButton, gridBagConstraints);

		// Row 4 puts the keyword panel below the four check boxes. Horizontal fill makes its
		// titled border span the full column width.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jKeywordPanel, gridBagConstraints);

		jEditorialPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("editorial.label")));
		jEditorialPanel.setLayout(new GridBagLayout());

		editorialButtonGroup.add(jEditorialKeepRadioButton);
		jEditorialKeepRadioButton.setText(rb.getString("editorialKeepDescription.text"));
		jEditorialKeepRadioButton.setToolTipText(rb.getString("editorialKeepDescription.toolTipText"));
		// Unlike its keyword counterpart, this constraint uses the default relative position. As
		// the first component in the editorial panel, the button lands in row 0.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 10.0D;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jEditorialPanel.add(jEditorialKeepRadioButton, gridBagConstraints);

		editorialButtonGroup.add(jEditorialReplaceRadioButton);
		jEditorialReplaceRadioButton.setText(rb.getString("editorialReplaceDescription.text"));
		jEditorialReplaceRadioButton.setToolTipText(rb.getString("editorialReplaceDescription.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jEditorialPanel.add(jEditorialReplaceRadioButton, gridBagConstraints);

		editorialButtonGroup.add(jEditorialAppendRadioButton);
		jEditorialAppendRadioButton.setText(rb.getString("editorialAppend.text"));
		jEditorialAppendRadioButton.setToolTipText(rb.getString("editorialAppend.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		jEditorialPanel.add(jEditorialAppendRadioButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 5 places the editorial panel under the keyword panel, stretched horizontally in the
		// same way.
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jEditorialPanel, gridBagConstraints);

		// Centered flow with 20 pixels between the buttons and 5 above and below them.
		jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

		jOkButton.setText(rb.getString("ok.text"));
		// The anonymous listeners only forward to the private handler methods at the end of the
		// class.
		jOkButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jOkButtonActionPerformed(evt);
					}
				});
		jButtonPanel.add(jOkButton);

		jCancelButton.setText(rb.getString("cancel.text"));
		jCancelButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jCancelButtonActionPerformed(evt);
					}
				});
		jButtonPanel.add(jCancelButton);

		// Without fill, the button panel keeps its preferred width and sits centred in row 6
		// through the default CENTER anchor.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		// pack sizes the dialog to its contents; init relies on that size when it centres the
		// dialog.
		pack();
	}

	/**
	 * Copies every widget state back into the shared settings object, then hides the dialog.
	 * Hiding returns control to the caller that is blocked in setVisible(true).
	 */
	private void jOkButtonActionPerformed(ActionEvent evt) {
		settings.setAddFiles(jAddImagesCheckBox.isSelected());
		settings.setAssignFilenames(jAssignFilenamesCheckBox.isSelected());
		settings.setOverwriteTexts(jOverwriteTextsCheckBox.isSelected());
		settings.setRemoveURLs(jRemoveURLsCheckBox.isSelected());
		// The else-if chain mirrors the switch in init. The button group allows at most one
		// selected radio, and if none is selected the previous mode stays.
		if (jKeywordsKeepRadioButton.isSelected())
			settings.setKeywordAssignmentsMode(DeepMetaSettings.KEYWORD_ASSIGNMENT_KEEP_EXISTEND);
		else if (jKeywordsReplaceRadioButton.isSelected())
			settings.setKeywordAssignmentsMode(DeepMetaSettings.KEYWORD_ASSIGNMENT_REPLACE_EXISTEND);
		else if (jKeywordsAppendRadioButton.isSelected())
			settings.setKeywordAssignmentsMode(DeepMetaSettings.KEYWORD_ASSIGNMENT_APPEND);
		// Editorial mode is resolved the same way, independently of the keyword choice.
		if (jEditorialKeepRadioButton.isSelected())
			settings.setEditorialTextMode(DeepMetaSettings.EDITORIAL_TEXT_KEEP_DESCRIPTION);
		else if (jEditorialReplaceRadioButton.isSelected())
			settings.setEditorialTextMode(DeepMetaSettings.EDITORIAL_TEXT_REPLACE_DESCRIPTION);
		else if (jEditorialAppendRadioButton.isSelected())
			settings.setEditorialTextMode(DeepMetaSettings.EDITORIAL_TEXT_APPEND);
		setVisible(false);
	}

	/**
	 * Leaves the settings unchanged. Any edits to check boxes or radios are discarded, because
	 * only the OK handler reads the widgets.
	 */
	private void jCancelButtonActionPerformed(ActionEvent evt) {
		setVisible(false);
	}
}
