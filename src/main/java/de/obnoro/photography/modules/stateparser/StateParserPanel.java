/*
 * A dockable Swing panel for taking over image states: the user picks an agency parser, pastes
 * text copied from the agency page, checks the parsed rows against the stored states, and saves
 * them. The constructor only builds the widgets. init then sets up the database module, the table
 * model and the table, and fills the agency box, and the handlers depend on all of these. On
 * import, clipboard lines go through parser.parseLine, dbModule.readStates adds the stored states,
 * and model.setData shows them. On save, the model rows go to dbModule.saveStates, the returned
 * events are shown, and the parser, the table and the images panel are told. Column widths are
 * kept through the ShutdownListener callback.
 */
package de.obnoro.photography.modules.stateparser;

import de.zalririo.tools.ui.FontUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.frames.StateCellRenderer;
import de.obnoro.photography.parser.AgencyParser;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

/**
 * Diese Klasse dient zum Einlesen von Bildstatusänderungen von
 * Agenturwebseiten. Dabei kann der Parser für die Agentur aus-
 * gewählt werden, dann die Seite aufgerufen werden und ein Strg+A,
 * Strg+C "Select all" und "Copy" selektiert werden und durch Klick
 * auf Einfügen die Daten übernommen werden. Anschließend können die Daten
 * abgespeichert werden.
 */
public class StateParserPanel extends DockablePanel implements ShutdownListener
{
    /**
     * Labels, tooltips and titles of this panel, looked up by key.
     */
    private final static ResourceBundle rb =
            ResourceBundle.getBundle("de.obnoro.photography.modules.stateparser." +
                "StateParserPanel");

    /**
     * Settings key for the frame, returned by getSettingsKeyFrame.
     */
    private final static String SETTINGS_KEY_FRAME = "STATE_PARSER_FRAME";
    /**
     * Settings key under which the table column widths are read in init and written in shutdown.
     */
    private final static String SETTINGS_KEY_TABLE_COLUMNS = "STATE_PARSER_FRAME_TABLE";
    /**
     * Frame size used when no stored bounds exist: 630 by 570 at the origin.
     */
    private final static Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 630, 570);

    /**
     * Set in init from the registered module; both import and save go through it.
     */
    private StateParserDBModule dbModule;

    // Tabellenmodell
    protected StateParserTableModel model;
    
    // Variabeln-Deklaration - nicht modifizieren//GEN-BEGIN:variables
    private ButtonGroup stateButtonGroup;
    /**
     * Both radio buttons sit in stateButtonGroup, so at most one is selected. For parsers that
     * report isParseStateSeparated, the selection gives the state for all rows, and clicking a
     * button changes the state of the current rows.
     */
    private JRadioButton jAcceptedRadioButton;
    private JRadioButton jRejectedRadioButton;
    private JButton jImportButton;
    private JComboBox jAgencyComboBox;
    private JLabel jAgencyLabel;
    /**
     * Filled with the selected parser's getHelp text.
     */
    private JLabel jHelpLabel; // Anleitung
    private JScrollPane jTableScrollPane;
    private JTable jTable;
    private JButton jSaveButton;
    // Ende der Variabeln-Deklaration//GEN-END:variables

    public StateParserPanel()
    {
        // Only the widgets are built here; the table, model and agency entries need init.
        initComponents();
    }

    @Override
    public void init() throws Exception
    {
        super.init();

        // The cast expects the module registered under StateParserDBModule.ID to be of this type.
        dbModule = (StateParserDBModule) Client.getInstance().
                getDatabaseModule(StateParserDBModule.ID);
        // Registered so that shutdown can save the column widths.
        Client.getInstance().addShutdownListener(this);

        // Tabellenspalten anlegen
        DefaultTableColumnModel tablecm = new DefaultTableColumnModel();
        // Columns get indices 0 to 5 in this order, and the model's column indices must match,
        // because the table is built from this column model.
        int nIndex = 0;
        UiUtil2.addTableColumn(tablecm, nIndex++, 70, 10, 100, rb.getString("index.column"), null);
        UiUtil2.addTableColumn(tablecm, nIndex++, 150, 10, 200, rb.getString("id.column"), null);
        UiUtil2.addTableColumn(tablecm, nIndex++, 150, 10, 300, rb.getString("filename.column"), null);
        // Both state columns, stored and parsed, use StateCellRenderer.
        UiUtil2.addTableColumn(tablecm, nIndex++, 100, 10, 250, rb.getString("stateDB.column"), new StateCellRenderer());
        UiUtil2.addTableColumn(tablecm, nIndex++, 100, 10, 250, rb.getString("state.column"), new StateCellRenderer());
        UiUtil2.addTableColumn(tablecm, nIndex++, 80, 10, 200, rb.getString("saved.column"), null);

        // Spaltenbreiten
        UiUtil2.setTableColumnWidths(tablecm,
                Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

        // Tabelle
        model = new StateParserTableModel();
        // The model is created before the agency box is filled. Adding the first item to an empty
        // JComboBox selects it and fires its action handler, which calls model.clear.
        jTable = new JTable(model, tablecm);
        // Auto resize is off, so the set or saved widths stay as they are and the scroll pane
        // scrolls sideways.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FontUtil.setTableRowHeight(jTable);
        jTable.getTableHeader().setReorderingAllowed(false);
        jTableScrollPane.setViewportView(jTable);

        // Accounts in Auswahlbox tun, die das Lesen von Statusanzeigen unterstützen
        AgencyParser parser;
        String sParserClass;
        Class parserClass;
        // Each account whose agency names a parser class gets its own parser instance by
        // reflection. Only parsers that report isParseStatesPossible are listed. An unknown class
        // or a failing constructor throws out of init.
        for (Account account : Accounts.getAccounts())
        {
            sParserClass = account.getAgency().getParserClass();
            if (sParserClass != null && sParserClass.length() > 0)
            {
                parserClass = Class.forName(sParserClass);
                parser = (AgencyParser) parserClass.newInstance();
                if (parser.isParseStatesPossible())
                {
                    // Binding the account lets import and save take the account number from
                    // parser.getAccount().
                    parser.setAccount(account);
                    parser.init((byte) 3);
                    jAgencyComboBox.addItem(parser);
                }
            }
        }

        // Layout is corrected after the table and the combo entries are in place.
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

    @Override
    public void shutdown() throws Exception
    {
        // Stores the current widths under the key read in init.
        Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS,
                UiUtil2.getTableColumnWidths(jTable));
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Row 0 holds the controls and row 1 the table. Components without gridx are placed
        // relatively, right after the previous one, so the help label follows the save button.
        stateButtonGroup = new ButtonGroup();
        jAgencyLabel = new JLabel();
        jAgencyComboBox = new JComboBox<AgencyParser>();
        jAcceptedRadioButton = new JRadioButton();
        jRejectedRadioButton = new JRadioButton();
        jImportButton = new JButton();
        jSaveButton = new JButton();
        jHelpLabel = new JLabel();
        jTableScrollPane = new JScrollPane();

        setLayout(new GridBagLayout());

        jAgencyLabel.setText(rb.getString("agency.label"));

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jAgencyLabel, gridBagConstraints1);
        jAgencyComboBox.setMaximumRowCount(20);
        jAgencyComboBox.setToolTipText(rb.getString("agency.toolTipText"));
        jAgencyComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jAgencyComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jAgencyComboBox, gridBagConstraints1);

        stateButtonGroup.add(jAcceptedRadioButton);
        jAcceptedRadioButton.setText(rb.getString("accepted.text"));
        jAcceptedRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jAcceptedRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jAcceptedRadioButton, gridBagConstraints1);

        stateButtonGroup.add(jRejectedRadioButton);
        jRejectedRadioButton.setText(rb.getString("rejected.text"));
        jRejectedRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRejectedRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jRejectedRadioButton, gridBagConstraints1);
        jImportButton.setText(rb.getString("import.text"));
        jImportButton.setToolTipText(rb.getString("import.toolTipText"));
        jImportButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jImportButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jImportButton, gridBagConstraints1);
        jSaveButton.setText(rb.getString("save.text"));
        jSaveButton.setToolTipText(rb.getString("save.toolTipText"));
        jSaveButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jSaveButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jSaveButton, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(4, 4, 0, 0);
        add(jHelpLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 7;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        // The table's weights take all spare space, so the controls keep their preferred size when
        // the frame is resized.
        gridBagConstraints1.weightx = 10.0;
        gridBagConstraints1.weighty = 10.0;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        add(jTableScrollPane, gridBagConstraints1);
    }//GEN-END:initComponents

    private void jAgencyComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_jAgencyComboBoxActionPerformed
    {//GEN-HEADEREND:event_jAgencyComboBoxActionPerformed
        try
        {
            // The model is cleared on every selection change, so rows parsed by one parser are not
            // saved under another parser's account.
            model.clear();
            AgencyParser parser = (AgencyParser) jAgencyComboBox.getSelectedItem();
            if (parser != null)
            {
                // Parsers reporting isParseStateSeparated enable the radio buttons with Accepted
                // preselected. setSelected fires no ActionEvent, so changeState is not called
                // here; the model is empty anyway.
                if (parser.isParseStateSeparated())
                {
                    jAcceptedRadioButton.setEnabled(true);
                    jRejectedRadioButton.setEnabled(true);
                    jAcceptedRadioButton.setSelected(true);
                }
                else
                {
                    jAcceptedRadioButton.setEnabled(false);
                    jRejectedRadioButton.setEnabled(false);
                }

                jHelpLabel.setText(parser.getHelp());
            }
        }
        catch (Exception ex)
        {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jAgencyComboBoxActionPerformed

    private void jAcceptedRadioButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jAcceptedRadioButtonActionPerformed
    {//GEN-HEADEREND:event_jAcceptedRadioButtonActionPerformed
        // Sets the state of the rows already in the model, so the choice can still be changed
        // after import.
        model.changeState(ImageAccountState.ACCEPTED);
    }//GEN-LAST:event_jAcceptedRadioButtonActionPerformed

    private void jRejectedRadioButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRejectedRadioButtonActionPerformed
    {//GEN-HEADEREND:event_jRejectedRadioButtonActionPerformed
        model.changeState(ImageAccountState.REJECTED);
    }//GEN-LAST:event_jRejectedRadioButtonActionPerformed

    private void jImportButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jImportButtonActionPerformed
    {//GEN-HEADEREND:event_jImportButtonActionPerformed
        try
        {
            AgencyParser parser = (AgencyParser) jAgencyComboBox.getSelectedItem();

            if (parser != null)
            {
                // Clears the previous parse before new content is read.
                parser.reset();
                // With no clipboard text, nothing is parsed and the table stays as it was.
                String sContent = UiUtil2.getClipboardText();
                if (sContent != null)
                {
                    // Lines are split on "\n" and trimmed, so a trailing "\r" from Windows line
                    // ends is removed. StringTokenizer returns no empty tokens, so blank lines
                    // never reach parseLine.
                    StringTokenizer st = new StringTokenizer(sContent, "\n");

                    while (st.hasMoreTokens())
                        parser.parseLine(st.nextToken().trim());

                    // Aus DB Status lesen
                    dbModule.readStates(parser.getAccount().getNr(), parser.getData());

                    // Daten setzen
                    if (parser.isParseStateSeparated())
                    {
                        // The radio selection at import time gives the starting state for all
                        // rows.
                        model.setData(parser.getData(),
                                jAcceptedRadioButton.isSelected() ?
                                    ImageAccountState.ACCEPTED :
                                    ImageAccountState.REJECTED);
                    }
                    else
                    {
                        model.setData(parser.getData());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jImportButtonActionPerformed

    private void jSaveButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jSaveButtonActionPerformed
    {//GEN-HEADEREND:event_jSaveButtonActionPerformed
        try
        {
            // The account comes from the selected parser; since the model is cleared on every
            // selection change, the rows belong to that parser.
            AgencyParser parser = (AgencyParser) jAgencyComboBox.getSelectedItem();

            if (parser != null)
            {
                // Daten aus Tabellenmodell in DB speichern
                Client.getInstance().showEvents(dbModule.saveStates(parser.getAccount().getNr(), model.getData()));

                // Parser über das Speichern informieren
                parser.stateSaved();

                // Tabelle Aktualisieren
                model.fireTableDataChanged();

                // Accountdaten der Bilder aktualisieren
                Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
            }
        }
        catch (Exception ex)
        {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jSaveButtonActionPerformed
}
