package de.obnoro.photography.modules.accounts;

import de.zalririo.jaf.client.panel.PanelDefinition;
import de.zalririo.jaf.client.xmlpanel.XMLPanelServerJob;
import de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel;
import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.xmlpanel.widgets.combobox.ComboBoxWidget;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.tools.FTPUtil;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Accounts panel (table accounts).
 * The access data of the agency web site (login) and of the FTP server are stored encrypted with the master key.
 * The XML panel holds them in hidden widgets (idLoginUser = sLoginUser, idLoginPassword = sLoginPassword,
 * idFTPUser = sFTPUser, idFTPPassword = sFTPPassword); this panel shows them decrypted in its own fields (added to
 * the empty GridBagLayout panel idAccessData) and encrypts changed values before saving.
 * The combo box idAgency (nAgencyNr) gets its items from the agency configuration, idFTPEncryption (cFTPEncryption)
 * the encryption types of FTPUtil.
 * The number of accounts is limited by the licence.
 */
public class AccountsPanel extends XMLBrowserPanel
{
	private static final String ID_AGENCY = "idAgency";
	private static final String ID_FTP_ENCRYPTION = "idFTPEncryption";
	private static final String ID_ACCESS_DATA = "idAccessData";
	// hidden widgets with the encrypted values: login user, login password, FTP user, FTP password
	private static final String[] ID_ACCESS_VALUES = { "idLoginUser", "idLoginPassword", "idFTPUser", "idFTPPassword" };
	private static final String[] ACCESS_LABEL_KEYS = { "loginUser.label", "loginPassword.label", "ftpUser.label", "ftpPassword.label" };

	private static final ResourceBundle rb = ResourceBundle.getBundle(AccountsPanel.class.getName());

	private JTextComponent[] jAccessFields;
	private final String[] originalValues = new String[ID_ACCESS_VALUES.length];
	private boolean bDataChanged;

	public AccountsPanel()
	{
		PanelDefinition pd = new PanelDefinition();
		pd.setName(rb.getString("panel.name"));
		pd.setParameter("modules/accounts/AccountsPanel.xml");
		pd.setID("ACCOUNTS");
		setPanelDefinition(pd);

		defaultBounds = new Rectangle(0, 0, 1000, 700);
	}

	public void init2() throws Exception
	{
		super.init2();

		// Agencies come from the agency configuration, not from the database
		ComboBoxWidget agencyWidget = (ComboBoxWidget)widgetFactory.getWidget(ID_AGENCY);
		for(Agency agency : Configuration.getAgencies())
		{
			if(!agency.isDependent())
			{
				agencyWidget.addItem(String.valueOf(agency.getNr()), agency.getName());
			}
		}

		FTPUtil.addEncryptionComboBoxItems((ComboBoxWidget)widgetFactory.getWidget(ID_FTP_ENCRYPTION));
		// a combo box selects its first new item; no data row is shown yet
		widgetGroup.showValues();

		// Fields for the decrypted access data
		JPanel jPanel = (JPanel)widgetFactory.getWidgetComponent(ID_ACCESS_DATA);
		GridBagConstraints constraints = new GridBagConstraints();
		Insets insets = new Insets(5, 5, 0, 0);
		DocumentListener documentListener = new MyDocumentListener();
		jAccessFields = new JTextComponent[ID_ACCESS_VALUES.length];
		for(int i = 0; i < ID_ACCESS_VALUES.length; i++)
		{
			constraints.gridx = 0;
			constraints.gridy = i;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = insets;
			jPanel.add(new JLabel(rb.getString(ACCESS_LABEL_KEYS[i])), constraints);

			// odd indexes are passwords
			jAccessFields[i] = (i % 2 == 1) ? new JPasswordField() : new JTextField();
			UiUtil2.setComponentSizeForChars(jAccessFields[i], 20.0f);
			UiUtil2.addSelectAllFocusListener(jAccessFields[i]);
			jAccessFields[i].setEditable(false);
			jAccessFields[i].getDocument().addDocumentListener(documentListener);
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			jPanel.add(jAccessFields[i], constraints);
		}

		JLabel jLabel = new JLabel();
		constraints.gridx = 0;
		constraints.gridy = ID_ACCESS_VALUES.length;
		constraints.gridwidth = 2;
		constraints.weightx = 10;
		constraints.weighty = 10;
		constraints.fill = GridBagConstraints.BOTH;
		jPanel.add(jLabel, constraints);

		clearAccessFields();

		UiUtil2.correctLayout(this);
	}

	public boolean isMultipleAllowed()
	{
		return false;
	}

	/**
	 * Enable or disable the access data fields depending on the new state and clear them for some states.
	 */
	protected boolean setState(byte nNewState)
	{
		if(super.setState(nNewState))
		{
			boolean bEditable = false;
			switch(nNewState)
			{
				case 1:
				case 3:
				case 7:
					// no data row or a new (empty) one
					clearAccessFields();
					bEditable = nNewState == 3;
					break;
				case 4:
				case 5:
					bEditable = true;
					break;
			}
			if(jAccessFields != null)
			{
				for(JTextComponent jField : jAccessFields)
				{
					jField.setEditable(bEditable);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A data row was loaded: show its access data decrypted.
	 */
	public void jobFinished(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob, ServerJob serverJob)
		throws Exception
	{
		super.jobFinished(clientJobList, serverJobList, clientJob, serverJob);

		XMLPanelServerJob job = (XMLPanelServerJob)serverJob;
		if(jAccessFields != null && job.getOperation() == XMLPanelServerJob.SELECT && job.getData() != null)
		{
			for(int i = 0; i < ID_ACCESS_VALUES.length; i += 2)
			{
				AccessData accessData = new AccessData();
				accessData.setEncryptedName((String)widgetFactory.getDataValue(ID_ACCESS_VALUES[i]));
				accessData.setEncryptedPassword((String)widgetFactory.getDataValue(ID_ACCESS_VALUES[i + 1]));
				originalValues[i] = decrypt(accessData, false);
				originalValues[i + 1] = decrypt(accessData, true);
			}
			for(int i = 0; i < ID_ACCESS_VALUES.length; i++)
			{
				jAccessFields[i].setText(originalValues[i]);
			}
		}
	}

	/**
	 * New account: only allowed below the account limit of the licence.
	 */
	protected void userNew() throws Exception
	{
		checkAccountLimit();
		super.userNew();
	}

	/**
	 * Copy of an account: only allowed below the account limit of the licence.
	 */
	protected void userCopy() throws Exception
	{
		checkAccountLimit();
		super.userCopy();
	}

	/**
	 * Encrypt the changed access data into the hidden widgets, then save.
	 */
	protected void userSave() throws Exception
	{
		byte[] masterKey = Configuration.getMasterKey();
		String[] values = new String[ID_ACCESS_VALUES.length];
		for(int i = 0; i < ID_ACCESS_VALUES.length; i++)
		{
			values[i] = jAccessFields[i].getText();
			if(!values[i].equals(originalValues[i]))
			{
				widgetFactory.setDataValue(ID_ACCESS_VALUES[i], values[i].length() > 0 ? CryptUtil.encryptString(values[i], masterKey) : null);
			}
		}

		super.userSave();

		System.arraycopy(values, 0, originalValues, 0, values.length);
	}

	protected void userSaveImpending(ServerJobList serverJobList) throws MethodFailedException
	{
		bDataChanged = true;
	}

	protected void userDeleteFinished(PrimaryKeyData[] pkDataArray, boolean bSuccessful)
	{
		if(bSuccessful)
		{
			bDataChanged = true;
		}
	}

	public void destroy()
	{
		super.destroy();

		// The accounts are read once at program start
		if(bDataChanged)
		{
			UiUtil.showInfoMessageBox(Client.getInstance().getMainFrame(), rb.getString("changed.info"));
		}
	}

	/**
	 * Throws an exception if the number of active accounts has reached the licence limit.
	 */
	private void checkAccountLimit() throws Exception
	{
		int nLicAccounts = Client.getInstance().getLicAccounts();
		if(Client.getInstance().getGeneralDBModule().getAccounts(nLicAccounts).length >= nLicAccounts)
		{
			throw new MethodFailedException(Util.getLocalizedMessage(rb, "maximumAccountCountReached.text", nLicAccounts));
		}
	}

	private String decrypt(AccessData accessData, boolean bPassword)
	{
		try
		{
			String s = bPassword ? accessData.getPassword() : accessData.getName();
			return s != null ? s : "";
		}
		catch(Exception ex)
		{
			// not decodable (e.g. other master key): leave the stored value unchanged unless the user enters a new one
			Client.getInstance().getLog().logWarning(rb.getString(bPassword ? "passwordDecodeError.log" : "nameDecodeError.log"));
			return "";
		}
	}

	private void clearAccessFields()
	{
		for(int i = 0; i < originalValues.length; i++)
		{
			originalValues[i] = "";
		}
		if(jAccessFields != null)
		{
			for(JTextComponent jField : jAccessFields)
			{
				jField.setText("");
			}
		}
	}

	/**
	 * Check if widgets or access data fields are dirty.
	 */
	private void checkOriginalState()
	{
		if(panelInfo.getPanelState().isEditable())
		{
			widgetGroup.checkOriginalState();

			if(!panelInfo.getPanelState().isDirty())
			{
				for(int i = 0; i < originalValues.length; i++)
				{
					if(!jAccessFields[i].getText().equals(originalValues[i]))
					{
						panelInfo.getPanelState().setDirty(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Listens for changes in the access data fields
	 */
	private class MyDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			checkOriginalState();
		}

		public void removeUpdate(DocumentEvent e)
		{
			checkOriginalState();
		}

		public void changedUpdate(DocumentEvent e)
		{
			// Ignore. Only when inserting or deleting text
		}
	}
}
