/*
 * Asks which bulk changes to make to selected search results: whether to set the ID, and whether
 * to set an account state picked from a combo box that stays disabled until the state checkbox is
 * ticked. OK and Cancel record the choice in bOkClicked and hide the dialog, after which a caller
 * reads isOkClicked, isIDSetSelected, isStateSetSelected and getState, whose values match the
 * bSetID, bSetState and newState arguments of changeData.
 */
package de.obnoro.photography.modules.imagesearch;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.dialogs.AbstractDialog;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ImageSearchEditDialog extends AbstractDialog
{
	private static final ResourceBundle rb =
			ResourceBundle.getBundle (ImageSearchEditDialog.class.getName ());
	private static final String SETTINGS_KEY_DIALOG = "IMAGE_SEARCH_EDIT_DIALOG";

	/**
	 * True only after OK; Cancel and closing the window set it back to false.
	 */
	private boolean bOkClicked;

	// GUI components
	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JCheckBox jIDCheckBox;
	private JButton jOkButton;
	private JCheckBox jStateCheckBox;
	private JComboBox jStateComboBox;
	// End of variables declaration

	public ImageSearchEditDialog (Frame parent)
	{
		super (parent);
		// Do not store dialog's size in settings
		bStoreSize = false;
		initComponents ();
		init ();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init ()
	{
		// The combo box starts disabled to match the unticked state checkbox;
		// jStateCheckBoxActionPerformed turns it on.
		ImageAccountState.addComboBoxItems (jStateComboBox);
		jStateComboBox.setEnabled (false);

		super.init ();
	}

	@Override
	public String getSettingsKeyDialogBounds ()
	{
		return SETTINGS_KEY_DIALOG;
	}

	@Override
	public Rectangle getDefaultBounds ()
	{
		return null;
	}

	public boolean isOkClicked ()
	{
		return bOkClicked;
	}

	public boolean isIDSetSelected ()
	{
		return jIDCheckBox.isSelected ();
	}

	public boolean isStateSetSelected ()
	{
		return jStateCheckBox.isSelected ();
	}

	/**
	 * Returns the selected item even when the state checkbox is unticked, so check
	 * isStateSetSelected first; the cast is needed because the combo box is declared without a
	 * type argument.
	 */
	@SuppressWarnings("unchecked")
	public ImageAccountState getState ()
	{
		return (ImageAccountState) jStateComboBox.getSelectedItem ();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents ()
	{
		jIDCheckBox = new javax.swing.JCheckBox ();
		jStateCheckBox = new javax.swing.JCheckBox ();
		jStateComboBox = new javax.swing.JComboBox ();
		jButtonPanel = new javax.swing.JPanel ();
		jOkButton = new javax.swing.JButton ();
		jCancelButton = new javax.swing.JButton ();

		setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle (rb.getString ("dialog.title"));
		addWindowListener (new java.awt.event.WindowAdapter ()
		{
			@Override
			public void windowClosing (java.awt.event.WindowEvent evt)
			{
				formWindowClosing (evt);
			}
		});
		// Three grid rows: the ID checkbox across both columns, then the state checkbox beside the
		// combo box, then the centered OK and Cancel panel across both columns.
		getContentPane ().setLayout (new java.awt.GridBagLayout ());

		jIDCheckBox.setText (rb.getString ("setID.text")); // NOI18N
		jIDCheckBox.setToolTipText (rb.getString ("setID.toolTipText")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets (5, 5, 0, 5);
		getContentPane ().add (jIDCheckBox, gridBagConstraints);

		jStateCheckBox.setText (rb.getString ("setState.text")); // NOI18N
		jStateCheckBox.setToolTipText (rb.getString ("setState.toolTipText")); // NOI18N
		jStateCheckBox.addActionListener (new java.awt.event.ActionListener ()
		{
			@Override
			public void actionPerformed (java.awt.event.ActionEvent evt)
			{
				jStateCheckBoxActionPerformed (evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets (5, 5, 0, 0);
		getContentPane ().add (jStateCheckBox, gridBagConstraints);

		jStateComboBox.setToolTipText (rb.getString ("setStateCB.toolTipText")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets (5, 5, 0, 5);
		getContentPane ().add (jStateComboBox, gridBagConstraints);

		// 20 pixels between the buttons and 5 above and below them.
		jButtonPanel.setLayout (new java.awt.FlowLayout (FlowLayout.CENTER, 20, 5));

		jOkButton.setText (rb.getString ("ok.text")); // NOI18N
		jOkButton.addActionListener (new java.awt.event.ActionListener ()
		{
			@Override
			public void actionPerformed (java.awt.event.ActionEvent evt)
			{
				jOkButtonActionPerformed (evt);
			}
		});
		jButtonPanel.add (jOkButton);

		jCancelButton.setText (rb.getString ("cancel.text")); // NOI18N
		jCancelButton.addActionListener (new java.awt.event.ActionListener ()
		{
			@Override
			public void actionPerformed (java.awt.event.ActionEvent evt)
			{
				jCancelButtonActionPerformed (evt);
			}
		});
		jButtonPanel.add (jCancelButton);

		gridBagConstraints = new java.awt.GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new java.awt.Insets (5, 0, 0, 0);
		getContentPane ().add (jButtonPanel, gridBagConstraints);

		pack ();
	}

	private void jStateCheckBoxActionPerformed (java.awt.event.ActionEvent evt)
	{
		// Keeps the combo box usable only while a state is to be set.
		jStateComboBox.setEnabled (jStateCheckBox.isSelected ());
	}

	private void jOkButtonActionPerformed (java.awt.event.ActionEvent evt)
	{
		bOkClicked = true;
		// Hiding rather than disposing leaves the checkboxes and combo box readable through the
		// getters afterwards.
		setVisible (false);
	}

	private void jCancelButtonActionPerformed (java.awt.event.ActionEvent evt)
	{
		bOkClicked = false;
		setVisible (false);
	}

	/**
	 * Closing through the window frame counts as a cancel; DISPOSE_ON_CLOSE then disposes the
	 * dialog.
	 */
	private void formWindowClosing (java.awt.event.WindowEvent evt)
	{
		bOkClicked = false;
	}
}
