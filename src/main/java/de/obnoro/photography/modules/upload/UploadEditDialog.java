/*
 * A small dialog offers two exclusive choices for the marked upload entries. The caller shows it,
 * and after it is hidden reads isOkClicked() and, if that is true, getState(). The OK flag is
 * cleared each time the dialog is shown. Only the OK button sets it; Cancel and the window close
 * button clear it. Remove is preselected, so an untouched dialog yields DEFAULT.
 */
package de.obnoro.photography.modules.upload;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.dialogs.AbstractDialog;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/**
 * Dialog zum Aendern der markierten Eintraege der Upload-Liste: aus der Liste entfernen
 * (Status DEFAULT) oder als hochgeladen markieren (Status OPEN)
 */
public class UploadEditDialog extends AbstractDialog
	{
	private static final ResourceBundle	rb					= ResourceBundle.getBundle(UploadEditDialog.class.getName());
	private static final String			SETTINGS_KEY_DIALOG	= "UPLOAD_EDIT_DIALOG"; //$NON-NLS-1$

	/**
	 * Stays false unless OK was the way the dialog was last hidden; callers should read getState()
	 * only when this is true.
	 */
	private boolean						bOkClicked;

	// GUI components
	private JLabel						jLabel;
	private JRadioButton				jRemoveRadioButton;
	private JRadioButton				jUploadedRadioButton;
	private JPanel						jButtonPanel;
	private JButton						jOkButton;
	private JButton						jCancelButton;

	public UploadEditDialog(Frame parent)
		{
		super(parent);
		// Groesse des Dialogs nicht speichern
		bStoreSize = false;
		initComponents();
		init();
		}
	@Override
	public String getSettingsKeyDialogBounds()
		{
		return SETTINGS_KEY_DIALOG;
		}
	@Override
	public Rectangle getDefaultBounds()
		{
		return null;
		}
	@Override
	public void setVisible(boolean bVisible)
		{
		// Clearing on show keeps an OK from an earlier showing from counting for the new one;
		// hiding leaves the value as the buttons set it.
		if (bVisible)
			bOkClicked = false;
		super.setVisible(bVisible);
		}
	public boolean isOkClicked()
		{
		return bOkClicked;
		}
	/**
	 * @return DEFAULT = aus der Upload-Liste entfernen, OPEN = als hochgeladen markieren
	 */
	public ImageAccountState getState()
		{
		// The two buttons share one ButtonGroup, so exactly one is selected: uploaded selected
		// gives OPEN, otherwise (Remove, the initial choice) gives DEFAULT.
		return jUploadedRadioButton.isSelected() ? ImageAccountState.OPEN : ImageAccountState.DEFAULT;
		}

	/*** GUI-Initialisierung *******************/

	private void initComponents()
		{
		jLabel = new JLabel();
		jRemoveRadioButton = new JRadioButton();
		jUploadedRadioButton = new JRadioButton();
		jButtonPanel = new JPanel();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		// Closing only hides the dialog so the instance can be shown again; the listener below
		// makes closing through the window frame count as Cancel.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle(rb.getString("dialog.title")); //$NON-NLS-1$
		addWindowListener(new WindowAdapter()
			{
			@Override
			public void windowClosing(WindowEvent evt)
				{
				bOkClicked = false;
				}
			});
		getContentPane().setLayout(new GridBagLayout());

		jLabel.setText(rb.getString("label.text")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jLabel, gridBagConstraints);

		ButtonGroup buttonGroup = new ButtonGroup();
		jRemoveRadioButton.setText(rb.getString("remove.text")); //$NON-NLS-1$
		jRemoveRadioButton.setToolTipText(rb.getString("remove.toolTipText")); //$NON-NLS-1$
		// Preselecting Remove guarantees one button is always selected, since the group never
		// deselects both.
		jRemoveRadioButton.setSelected(true);
		buttonGroup.add(jRemoveRadioButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// The larger left inset (15 against 5 for the label) indents the options under the label
		// text.
		gridBagConstraints.insets = new Insets(5, 15, 0, 5);
		getContentPane().add(jRemoveRadioButton, gridBagConstraints);

		jUploadedRadioButton.setText(rb.getString("uploaded.text")); //$NON-NLS-1$
		jUploadedRadioButton.setToolTipText(rb.getString("uploaded.toolTipText")); //$NON-NLS-1$
		buttonGroup.add(jUploadedRadioButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 15, 0, 5);
		getContentPane().add(jUploadedRadioButton, gridBagConstraints);

		jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

		jOkButton.setText(rb.getString("ok.text")); //$NON-NLS-1$
		jOkButton.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				// The flag is set before hiding so it is already true when the caller continues
				// after the dialog disappears.
				bOkClicked = true;
				setVisible(false);
				}
			});
		jButtonPanel.add(jOkButton);

		jCancelButton.setText(rb.getString("cancel.text")); //$NON-NLS-1$
		jCancelButton.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				bOkClicked = false;
				setVisible(false);
				}
			});
		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		// Pressing Enter triggers OK, with the same effect as clicking it.
		getRootPane().setDefaultButton(jOkButton);
		pack();
		}
	}
