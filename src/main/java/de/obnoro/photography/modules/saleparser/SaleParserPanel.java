/*
 * Shows a dockable panel that imports an agency account's sales from clipboard text, lists them in
 * a table and saves them through the sale parser database module. The constructor builds the fixed
 * widgets, and init must run afterwards, since it creates the table, its model and the agency list
 * that every button handler relies on. Choosing an agency clears the table and shows that parser's
 * help text. Import feeds each clipboard line to the selected parser and shows its sales, and Save
 * hands the listed sales to the database module. Column widths are restored from a UI setting in
 * init and written back by shutdown.
 */
package de.obnoro.photography.modules.saleparser;

import de.zalririo.tools.ui.FontUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.parser.AgencyParser;
import de.obnoro.photography.tools.GeneralTableCellRenderer;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

public class SaleParserPanel extends DockablePanel implements ShutdownListener
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(SaleParserPanel.class.getName());
	private static final String SETTINGS_KEY_FRAME = "SALE_PARSER_FRAME";
	private static final String SETTINGS_KEY_TABLE_COLUMNS = "SALE_PARSER_FRAME_TABLE";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 630, 570);

	/**
	 * Looked up in init under the key SALE_PARSER and used only by the Save handler.
	 */
	private SaleParserDBModule dbModule;
	
	/**
	 * Created in init before any agency enters the combo box, because the combo box handler calls
	 * clear() on it.
	 */
	protected SaleParserTableModel model;

	/** Creates new form SaleParser */
	public SaleParserPanel()
	{
		initComponents();
	}

	public void init() throws Exception
	{
		super.init();
		dbModule = (SaleParserDBModule)Client.getInstance().getDatabaseModule("SALE_PARSER");
		
		// Registered so that shutdown can store the column widths of jTable when the client shuts
		// down.
		Client.getInstance().addShutdownListener(this);

		// The eight columns are added in the order of the model's column indexes 0 to 7, so nIndex
		// must stay in step with getValueAt in SaleParserTableModel.
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		int nIndex = 0;
		UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 100, rb.getString("index.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 80, 10, 200, rb.getString("id.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 120, 10, 200, rb.getString("date.column"), new GeneralTableCellRenderer((byte)1));
		UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 200, rb.getString("license.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 200, rb.getString("partner.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 40, 10, 200, rb.getString("subscription.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("profit.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 80, 10, 200, rb.getString("saved.column"), null);
		// Widths stored by shutdown under the same key are applied over the defaults given above.
		UiUtil2.setTableColumnWidths(dtcm, Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

		// The model must exist before the agency loop below: adding the first item to the empty
		// combo box selects it, which fires the action listener and with it model.clear().
		model = new SaleParserTableModel();
		jTable = new JTable(model, dtcm);
		// With auto resize off, each column keeps its own width, and the scroll pane scrolls
		// sideways when the columns are wider than the view.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		FontUtil.setTableRowHeight(jTable);
		jTable.getTableHeader().setReorderingAllowed(false);
		jTableScrollPane.setViewportView(jTable);

		// An account gets an entry only if its agency names a parser class and that parser can
		// parse sales. Each entry is a new parser instance bound to its account. A class that
		// cannot be loaded or created makes init throw.
		for (Account account : Accounts.getAccounts())
		{
			String sParserClass = account.getAgency().getParserClass();
			if (sParserClass != null && sParserClass.length() > 0)
			{
				@SuppressWarnings({ "unchecked" })
				Class<AgencyParser> parserClass = (Class<AgencyParser>)Class.forName(sParserClass);
				AgencyParser parser = parserClass.newInstance();
				if (parser.isParseSalesPossible())
				{
					parser.setAccount(account);
					parser.init((byte)4);
					jAgencyComboBox.addItem(parser);
				}
			}
		}		
		
		UiUtil2.correctLayout(this);
	}

	@Override
	public String getSettingsKeyFrame()
	{
		return SETTINGS_KEY_FRAME;
	}

	@Override
	public Rectangle getDefaultBounds()
	{
		return DEFAULT_BOUNDS;
	}

	@Override
	public String getFrameTitle()
	{
		return rb.getString("frame.title");
	}
	
	@Override
	public String getTabTitle()
	{
		return rb.getString("tab.title");
	}
	
	/**
	 * Needs init to have run, since jTable is created there.
	 */
	public void shutdown() throws Exception
	{
		Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, UiUtil2.getTableColumnWidths(jTable));
	}

	private void initComponents()// GEN-BEGIN:initComponents
	{
		jAgencyLabel = new JLabel();
		jAgencyComboBox = new JComboBox();
		jImportButton = new JButton();
		jSaveButton = new JButton();
		jTableScrollPane = new JScrollPane();
		jHelpLabel = new JLabel();

		setLayout(new GridBagLayout());

		jAgencyLabel.setText(rb.getString("agency.label"));
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		add(jAgencyLabel, gridBagConstraints);

		jAgencyComboBox.setMaximumRowCount(20);
		jAgencyComboBox.setToolTipText(rb.getString("agency.toolTipText"));
		jAgencyComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jAgencyComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		add(jAgencyComboBox, gridBagConstraints);

		jImportButton.setText(rb.getString("import.text"));
		jImportButton.setToolTipText(rb.getString("import.toolTipText"));
		jImportButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jImportButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		// Import and Save are placed in cells 4 and 5 of the first row.
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		add(jImportButton, gridBagConstraints);

		jSaveButton.setText(rb.getString("save.text"));
		jSaveButton.setToolTipText(rb.getString("save.toolTipText"));
		jSaveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jSaveButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		add(jSaveButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// The table spans seven columns of the second row, and its weights give it all spare
		// space.
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(jTableScrollPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		add(jHelpLabel, gridBagConstraints);

	}// GEN-END:initComponents

	private void jAgencyComboBoxActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_jAgencyComboBoxActionPerformed
	{// GEN-HEADEREND:event_jAgencyComboBoxActionPerformed
		try
		{
			// Rows shown belong to the previous agency, so they are dropped on every selection
			// change.
			model.clear();
			AgencyParser parser = (AgencyParser)jAgencyComboBox.getSelectedItem();
			if (parser != null)
			{
				jHelpLabel.setText(parser.getHelp());
			}
		}
		catch (Exception ex)
		{
            Client.getInstance().showException(ex);
		}
	}// GEN-LAST:event_jAgencyComboBoxActionPerformed

	private void jImportButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_jImportButtonActionPerformed
	{// GEN-HEADEREND:event_jImportButtonActionPerformed
		try
		{
			AgencyParser parser = (AgencyParser)jAgencyComboBox.getSelectedItem();
			if (parser != null)
			{
				// Discards whatever the parser gathered in an earlier import before the new lines
				// arrive.
				parser.reset();
				
				String sContent = UiUtil2.getClipboardText();
				if (sContent != null)
				{
					// Consecutive newlines yield no empty tokens, and trim removes the \r of CRLF
					// line ends. For "a\r\n\r\nb" the parser receives "a", "" and "b".
					StringTokenizer st = new StringTokenizer(sContent, "\n");
					while (st.hasMoreTokens())
					{
						parser.parseLine(st.nextToken().trim());
					}
					// If the clipboard holds no text, the table keeps its previous rows.
					model.setData(parser.getSaleData());
				}
			}
		}
		catch (Exception ex)
		{
            Client.getInstance().showException(ex);
		}
	}// GEN-LAST:event_jImportButtonActionPerformed

	private void jSaveButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_jSaveButtonActionPerformed
	{// GEN-HEADEREND:event_jSaveButtonActionPerformed
		try
		{
			AgencyParser parser = (AgencyParser)jAgencyComboBox.getSelectedItem();
			if (parser != null)
			{
				// The sales saved are the table's current list, and the events returned by
				// saveSales are shown to the user.
				Client.getInstance().showEvents(dbModule.saveSales(model.getData()));
				// Redraws all rows so the Saved column shows each sale's updated flag as it stands
				// after the save call.
				model.fireTableDataChanged();
				// The images panel reloads its sale data only when at least one listed sale is
				// flagged as updated.
				if (model.isDataUpdated())
				{
					Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
				}
			}
		}
		catch (Exception ex)
		{
            Client.getInstance().showException(ex);
		}
	}// GEN-LAST:event_jSaveButtonActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JComboBox jAgencyComboBox;
	private JLabel jAgencyLabel;
	private JLabel jHelpLabel;
	private JButton jImportButton;
	private JButton jSaveButton;
	/**
	 * Created in init, not in initComponents, so it stays null until init runs.
	 */
	private JTable jTable;
	private JScrollPane jTableScrollPane;
	// End of variables declaration//GEN-END:variables

}
