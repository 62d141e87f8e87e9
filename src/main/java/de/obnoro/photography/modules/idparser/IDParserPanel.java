/*
 * Lets the user pick an account, paste agency listing text from the clipboard, inspect the parsed
 * filename and ID pairs in a table, and write them to the database. The constructor only builds
 * the controls; init must run before the handlers are used, because it fetches the
 * IDParserDBModule, creates the table model and fills the account box with one AgencyParser per
 * account whose parser can parse IDs. Import feeds each clipboard line to the selected parser and
 * shows the parser's own data list in the model. Save hands that same list to the first- or
 * second-pass method of the database module, chosen by the check box. Column widths are restored
 * in init and stored again in shutdown.
 */
package de.obnoro.photography.modules.idparser;

import de.zalririo.tools.ui.FontUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.parser.AgencyParser;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

/**
 * Panel that parses image IDs of an agency account from clipboard text
 * and saves them to the database.
 */
public class IDParserPanel extends DockablePanel implements ShutdownListener {
	private static final ResourceBundle rb = ResourceBundle.getBundle(IDParserPanel.class.getName());

	private static final String SETTINGS_KEY_FRAME = "ID_PARSER_FRAME";
	/**
	 * Evaluates to ID_PARSER_FRAME_TABLE; init reads and shutdown writes the table's column widths
	 * under this key.
	 */
	private static final String SETTINGS_KEY_TABLE_COLUMNS = SETTINGS_KEY_FRAME + "_TABLE";
	/**
	 * Bounds reported to the docking support through getDefaultBounds: 480 by 570 pixels at the
	 * origin.
	 */
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 480, 570);

	/**
	 * Set in init; the save handler calls it, so saving before init has run cannot work.
	 */
	private IDParserDBModule dbModule;
	/** Stores a reference to the data model. */
	protected IDParserTableModel model;
	
	private JTable jTable;
	private JComboBox jAccountComboBox;
	private JLabel jAccountLabel;
	private JLabel jHelpLabel;
	private JButton jImportButton;
	private JButton jSaveButton;
	private JCheckBox jSecondPassCheckBox;
	private JScrollPane jTableScrollPane;
	
    /** Creates new form IDParserPanel */
    public IDParserPanel() {
        initComponents();
    }

    /**
     * Initializes the component. This is done after some essential
     * properties has been set.
     */
	public void init() throws Exception {
		super.init();
		// get database module
		dbModule = (IDParserDBModule)Client.getInstance().getDatabaseModule(IDParserDBModule.ID);
		// we listen for shutdown events
		Client.getInstance().addShutdownListener(this);
		// table columns
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		// Columns are added in the order index, filename, ID, saved, so their model indices 0 to 3
		// match the cases in IDParserTableModel.getValueAt.
		int nIndex = 0;
		UiUtil2.addTableColumn(dtcm, nIndex++, 70, 10, 130, rb.getString("index.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 150, 10, 300, rb.getString("filename.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 150, 10, 200, rb.getString("id.column"), null);
		UiUtil2.addTableColumn(dtcm, nIndex++, 80, 10, 200, rb.getString("saved.column"), null);
		// Applies the widths stored by shutdown under SETTINGS_KEY_TABLE_COLUMNS over the default
		// widths given just above.
		UiUtil2.setTableColumnWidths(dtcm, Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));
		// we have a model
		model = new IDParserTableModel();
		// now we have everything to continue
		jTable = new JTable(model, dtcm);
		// With auto-resize off the columns keep their set widths, and the scroll pane scrolls
		// sideways when they are wider than the view.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		FontUtil.setTableRowHeight(jTable);
		jTable.getTableHeader().setReorderingAllowed(false);
		jTableScrollPane.setViewportView(jTable);
		// add accounts and parsers
		Iterator<Account> i = Arrays.asList(Accounts.getAccounts()).iterator();
		Class parserClass; 
		AgencyParser parser;
		Account account;
		String sParserClass;
		// The model must already exist here: adding the first item to the empty combo box selects
		// it, which fires jAccountComboBoxActionPerformed and its call to model.clear().
		while (i.hasNext()) {
			account = i.next();
			sParserClass = account.getAgency().getParserClass();
			if (sParserClass != null && sParserClass.length() > 0) {
				// Each account gets its own parser instance, created by reflection from the
				// agency's class name; a class that cannot be found or instantiated throws out of
				// init, and accounts without a parser class are skipped.
				parserClass = Class.forName(sParserClass);
				parser = (AgencyParser)parserClass.newInstance();
				if (parser.isParseIDsPossible()) {
					// The parser is bound to its account before being initialised in first-pass
					// mode, matching the second-pass box, which starts unchecked.
					parser.setAccount(account);
					// start in first pass mode
					parser.init((byte) 1);
					jAccountComboBox.addItem(parser);
				}
			}
		}
	}

	// **********************
	// *********** DOCKING SUPPORT
	// **********************
	
	/** Returns the ID used to save the layout information */
	public String getSettingsKeyFrame() {
		return SETTINGS_KEY_FRAME;
	}

	/** Returns the default frame's bounds */
	public Rectangle getDefaultBounds() {
		return DEFAULT_BOUNDS;
	}

	/** Returns the title for the floating frame */
	public String getFrameTitle() {
		return rb.getString("frame.title");
	}

	/** Returns the title for the docked base */
	public String getTabTitle() {
		return rb.getString("frameTab.title");
	}

	// **********************
	// *********** END DOCKING SUPPORT
	// **********************

	// **********************
	// *********** SHUTDOWN SUPPORT
	// **********************

	public void shutdown() throws Exception {
		// Stores the current column widths so the next init can restore them.
		Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, UiUtil2.getTableColumnWidths(jTable));
	}

	// **********************
	// *********** END SHUTDOWN SUPPORT
	// **********************

	private void passChanged() {
		// change parser sub mode: 2 = second pass, 1 = first pass
		AgencyParser parser = (AgencyParser)jAccountComboBox.getSelectedItem();
		// Does nothing while the box has no selection.
		if (parser != null) {
			parser.setSubMode(jSecondPassCheckBox.isSelected() ? (byte) 2 : (byte) 1);
			// The help text is read after the sub mode is set, so it describes the pass now
			// chosen.
			jHelpLabel.setText(parser.getHelp());
		}
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        // Row 0 holds, left to right, the account label, account box, second-pass box, import
        // button, save button and help label; row 1 holds the table.
        jAccountLabel = new javax.swing.JLabel();
        jAccountComboBox = new javax.swing.JComboBox();
        jSecondPassCheckBox = new javax.swing.JCheckBox();
        jImportButton = new javax.swing.JButton();
        jSaveButton = new javax.swing.JButton();
        jHelpLabel = new javax.swing.JLabel();
        jTableScrollPane = new javax.swing.JScrollPane();

        setLayout(new java.awt.GridBagLayout());

        jAccountLabel.setText(rb.getString("agency.label"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAccountLabel, gridBagConstraints);

        jAccountComboBox.setMaximumRowCount(20);
        jAccountComboBox.setToolTipText(rb.getString("agency.toolTipText"));
        jAccountComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jAccountComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAccountComboBox, gridBagConstraints);

        jSecondPassCheckBox.setText(rb.getString("secondPass.text"));
        jSecondPassCheckBox.setToolTipText(rb.getString("secondPass.toolTipText"));
        jSecondPassCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSecondPassCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jSecondPassCheckBox, gridBagConstraints);

        jImportButton.setText(rb.getString("import.text"));
        jImportButton.setToolTipText(rb.getString("import.toolTipText"));
        jImportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jImportButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jImportButton, gridBagConstraints);

        jSaveButton.setText(rb.getString("save.text"));
        jSaveButton.setToolTipText(rb.getString("save.toolTipText"));
        jSaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSaveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jSaveButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        // With gridx and gridy left relative, the help label follows the save button in row 0, as
        // column 5, which the table's gridwidth of 6 spans.
        add(jHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        // The large weights give the table all extra space when the panel is resized.
        add(jTableScrollPane, gridBagConstraints);

    }//GEN-END:initComponents

	/**
	 * Runs whenever the selected account changes, including when init adds the first account.
	 */
	private void jAccountComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAccountComboBoxActionPerformed
		try {
			// clear data model
			model.clear();
			// enable second pass or not
			AgencyParser parser = (AgencyParser)jAccountComboBox.getSelectedItem();
			if (parser != null) {
				jSecondPassCheckBox.setSelected(false);
				// Switching accounts always returns to first-pass mode: the box is unchecked and
				// passChanged then sets the new parser's sub mode to 1; the box can be ticked only
				// if that parser supports two passes.
				jSecondPassCheckBox.setEnabled(parser.isParseIDsTwoPasses());
				passChanged();
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jAccountComboBoxActionPerformed

	private void jImportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jImportButtonActionPerformed
		try {
			// Parsing uses the parser's current sub mode, so whether this import is a first or
			// second pass depends on the check box state at this moment.
			AgencyParser parser = (AgencyParser)jAccountComboBox.getSelectedItem();
			if (parser != null) {
				parser.getData().clear(); // rows of the previous import (e.g. the first pass) are not kept
				String sContent = UiUtil2.getClipboardText();
				if (sContent != null) {
					// we have something to work with
					StringTokenizer st = new StringTokenizer(sContent, "\n");
					while (st.hasMoreTokens())
						parser.parseLine(st.nextToken().trim());
					// copy data to model
					model.setData(parser.getData());
				}
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jImportButtonActionPerformed

	private void jSaveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSaveButtonActionPerformed
		try {
			AgencyParser parser = (AgencyParser)jAccountComboBox.getSelectedItem();
			if (parser != null) {
				// The check box decides the method: unchecked fills empty IDs by filename, checked
				// replaces IDs equal to the filename; both write their result into each entry's
				// updated flag.
				if (!jSecondPassCheckBox.isSelected())
					dbModule.saveIDs(parser.getAccount().getNr(), model.getData());
				else
					dbModule.saveIDsSecondPass(parser.getAccount().getNr(), model.getData());
				// refresh data
				model.fireTableDataChanged();
				// The model's list holds the same entries that were just marked, so the table
				// refresh shows the new Saved values, and the images panel then reloads its
				// account data.
				Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jSaveButtonActionPerformed

	/**
	 * Ticking or unticking the box only switches the selected parser's sub mode and help text;
	 * rows already imported stay in the table.
	 */
	private void jSecondPassCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSecondPassCheckBoxActionPerformed
		passChanged();
	}//GEN-LAST:event_jSecondPassCheckBoxActionPerformed

}
