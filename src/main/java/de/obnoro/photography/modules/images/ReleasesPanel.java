/*
 * Lists releases in a table beneath filters for model releases, property releases, description
 * text and added period, and lets the first column's state be toggled for the targets passed to
 * showReleases. Every filter change calls updateList, which ends any running cell edit and reloads
 * ReleasesTableModel from ImagesDBModule.getReleases with the current filter values. The
 * constructor must run initComponents before init, because init configures the components that
 * initComponents creates. On shutdown the panel saves pending changes in auto-save mode and stores
 * the table's column settings under its key.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.table.GeneralTableCellRenderer;
import de.zalririo.tools.ui.table.TableExtension;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class ReleasesPanel extends JPanel implements ShutdownListener {

    private static final ResourceBundle rb = ResourceBundle.getBundle(ReleasesPanel.class.getName());

    /**
     * Key under which init reads the column settings and shutdown writes them back, so reusing the
     * same key restores the previous layout.
     */
    private final String sTablePropertiesKey;

    protected ReleasesTableModel model;

    private JTable jTable;

    private TableExtension tableExtension;

    /**
     * Looked up under the name IMAGES in init and queried by updateList on every reload.
     */
    private ImagesDBModule dbModule;

    private JButton jAllButton;

    private JLabel jDescriptionLabel;

    private JTextField jDescriptionTextField;

    private JCheckBox jMRCheckBox;

    private JCheckBox jPRCheckBox;

    private JComboBox jPeriodComboBox;

    private JLabel jPeriodLabel;

    private JScrollPane jTableScrollPane;

    /**
     * A failed lookup or cast of the database module, or an SQLException from the first list load
     * in init, propagates out of the constructor.
     */
    public ReleasesPanel(boolean bAutoSave, String sTablePropertiesKey) throws Exception {
        super();
        this.sTablePropertiesKey = sTablePropertiesKey;

        initComponents();
        init(bAutoSave);
    }

    private void init(boolean bAutoSave) throws Exception {
        //------------------------------------------------------------------------------------------
        // Referenz auf Datenbank-Modul und als ShutdownHook anmelden
        //------------------------------------------------------------------------------------------
        dbModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
        // Registers the panel so that shutdown runs when the client shuts down.
        Client.getInstance().addShutdownListener(this);

        //------------------------------------------------------------------------------------------
        // check boxes for model releases and property releases selected by default
        //------------------------------------------------------------------------------------------
        jMRCheckBox.setSelected(true);
        jPRCheckBox.setSelected(true);

        //------------------------------------------------------------------------------------------
        // default text and period filters
        //------------------------------------------------------------------------------------------
        jDescriptionTextField.addKeyListener(new KeyAdapter() {
            // Every key release, including keys that don't change the text, triggers a new
            // database query.
            public void keyReleased(KeyEvent e) {
                try {
                    updateList();
                } catch (Exception ex) {
                    Client.getInstance().showException(ex);
                }
            }
        });
        // The blank first entry is index 0, which the All button restores. updateList passes the
        // selected index, so the order of entries 1 to 5 (last week to last year) must match what
        // getReleases expects.
        jPeriodComboBox.addItem("");
        jPeriodComboBox.addItem(rb.getString("lastWeek"));
        jPeriodComboBox.addItem(rb.getString("lastMonth"));
        jPeriodComboBox.addItem(rb.getString("last3Months"));
        jPeriodComboBox.addItem(rb.getString("last6Months"));
        jPeriodComboBox.addItem(rb.getString("lastYear"));

        //------------------------------------------------------------------------------------------
        // size for text field
        //------------------------------------------------------------------------------------------
        UiUtil2.setComponentSizeForChars(jDescriptionTextField, 15f);

        //------------------------------------------------------------------------------------------
        // table extension and renderer
        //------------------------------------------------------------------------------------------
        tableExtension = new TableExtension();
        // The first column shows and edits the release state byte; its renderer and editor agree
        // on icons through ReleaseCellRenderer.setStateIcon.
        tableExtension.addColumn(20, 20, " ", new ReleaseCellRenderer(), new ReleaseCellEditor());
        tableExtension.addColumn(30, 80, rb.getString("type.column"), null);
        tableExtension.addColumn(140, 300, rb.getString("description.column"), null);
        tableExtension.addColumn(80, 250, rb.getString("added.column"), new GeneralTableCellRenderer((byte) 3));
        // Stored column settings are applied before the table is created, so they hold from the
        // first paint.
        tableExtension.initColumnModel(Client.getInstance().getUISetting(sTablePropertiesKey));

        //------------------------------------------------------------------------------------------
        // set model for table
        //------------------------------------------------------------------------------------------
        model = new ReleasesTableModel();
        // The auto-save flag lives on the model and is checked again in shutdown.
        model.setAutoSave(bAutoSave);
        // The created table's model is a TableSorter, which the editor and the double-click
        // handler rely on to map view rows to data rows.
        jTable = tableExtension.createTable(model);
        // Columns keep their set widths, and the scroll pane scrolls horizontally instead of
        // squeezing them.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FontUtil.setTableRowHeight(jTable);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jTableMouseClicked(e);
            }
        });
        jTableScrollPane.setViewportView(jTable);

        //------------------------------------------------------------------------------------------
        // Liste anzeigen
        //------------------------------------------------------------------------------------------
        updateList();
    }

    /**
     * JComponent.setEnabled does not disable child components, so the flag is passed to the model
     * as well.
     */
    public void setEnabled(boolean bEnabled) {
        super.setEnabled(bEnabled);
        model.setEnabled(bEnabled);
    }

    //------------------------------------------------------------------------------------------
    // Release auf Doppelklick öffnen
    //------------------------------------------------------------------------------------------
    private void jTableMouseClicked(MouseEvent e) {

        // A double click opens the file of the selected release. The view row is mapped to a data
        // row because the table may be sorted.
        if (e.getClickCount() == 2) {
            // Daten des markierten Releases einlegen
            int nRow = jTable.getSelectedRow();
            if (nRow >= 0) {
                Release release = model.getRelease(tableExtension.getSorter().getDataRowIndex(nRow));
                // release.getFile() must not be null, since the File constructor rejects null.
                Client.getInstance().showRelease(new File(release.getFile()), true);
            }
        }
    }

    /**
     * Zeigt die verschiedenen Checkboxen des übergebenen Target-Array an.
     */
    public void showReleases(ReleaseTarget[] releaseTargets) throws Exception {
        // Ending the edit first writes a pending state change through the model while the previous
        // targets are still set.
        stopEditing();
        model.setReleaseTargets(releaseTargets);
    }

    /**
     * Beendet ein evtl. gerade laufendes Editieren in der Tabelle.
     */
    public void stopEditing() {
        // jTable is null until init has created it, which makes this a no-op during construction.
        if (jTable != null) {
            TableCellEditor editor = jTable.getCellEditor();
            if (editor != null) {
                // stopCellEditing makes the table store the editor's value in the model, so the
                // change is kept rather than dropped.
                editor.stopCellEditing();
            }
        }
    }

    public void saveData() throws Exception {
        // The open edit is committed first so that saveData also writes the cell being edited.
        stopEditing();
        model.saveData();
    }

    /**
     * Liste neu anzeigen.
     */
    public void updateList() throws SQLException {
        // Listeners added in initComponents can fire while init is still running, for example when
        // the first item is added to the period combo box. Until jTable exists such calls do
        // nothing.
        if (jTable != null) {
            stopEditing();
            // getReleases receives the two release-type flags, the trimmed description text and
            // the period index, and its result replaces the model's data.
            model.setData(
                    // do I have to select MR, PR or both?
                    dbModule.getReleases(
                            jMRCheckBox.isSelected(),
                            jPRCheckBox.isSelected(),
                            jDescriptionTextField.getText().trim(),
                            jPeriodComboBox.getSelectedIndex()));
        }
    }

    /**
     * @see de.obnoro.photography.ShutdownListener#shutdown()
     */
    public void shutdown() throws Exception {

        // im AutoSave-Modus: Änderungen speichern
        if (model.isAutoSave()) {
            // In auto-save mode the open edit is committed before saving, so the last change is
            // included.
            stopEditing();
            model.saveData();
        }

        // UI-Settings sichern
        Client.getInstance().setUISetting(sTablePropertiesKey, tableExtension.getParameter());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Lays out a grid. Row 0 holds the two release check boxes and the All button. Row 1 holds
        // the description label and field and the period label and combo box. Row 2 holds the
        // table scroll pane, which spans all five columns.
        java.awt.GridBagConstraints gridBagConstraints;

        jMRCheckBox = new JCheckBox();
        jPRCheckBox = new JCheckBox();
        jAllButton = new JButton();
        jDescriptionLabel = new JLabel();
        jDescriptionTextField = new JTextField();
        jPeriodLabel = new JLabel();
        jPeriodComboBox = new JComboBox();
        jTableScrollPane = new JScrollPane();

        setLayout(new GridBagLayout());

        jMRCheckBox.setText(rb.getString("modelReleases.text"));
        jMRCheckBox.setToolTipText(rb.getString("modelReleases.toolTipText"));
        jMRCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMRCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // gridx and gridy are left at RELATIVE, so this first check box lands at the start of row
        // 0 and spans columns 0 and 1.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jMRCheckBox, gridBagConstraints);
        jPRCheckBox.setText(rb.getString("propertyReleases.text"));
        jPRCheckBox.setToolTipText(rb.getString("propertyReleases.toolTipText"));
        jPRCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jPRCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jPRCheckBox, gridBagConstraints);
        jAllButton.setText(rb.getString("all.text"));
        jAllButton.setToolTipText(rb.getString("all.toolTipText"));
        jAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jAllButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jAllButton, gridBagConstraints);
        jDescriptionLabel.setText(rb.getString("description.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jDescriptionLabel, gridBagConstraints);
        jDescriptionTextField.setToolTipText(rb.getString("description.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jDescriptionTextField, gridBagConstraints);
        jPeriodLabel.setText(rb.getString("added.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jPeriodLabel, gridBagConstraints);
        jPeriodComboBox.setToolTipText(rb.getString("added.toolTipText"));
        jPeriodComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jPeriodComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jPeriodComboBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the table cell has weights, so it takes all extra space when the panel grows.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        add(jTableScrollPane, gridBagConstraints);
    }

    /**
     * Each filter handler reloads the list and shows any failure through the client's exception
     * display instead of letting it escape the event thread.
     */
    private void jMRCheckBoxActionPerformed(ActionEvent evt) {
        try {
            updateList();
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void jPRCheckBoxActionPerformed(ActionEvent evt) {
        try {
            updateList();
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void jPeriodComboBoxActionPerformed(ActionEvent evt) {
        try {
            updateList();
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Resets every filter to its default and reloads: both check boxes on, an empty description
     * and the blank period entry.
     */
    private void jAllButtonActionPerformed(ActionEvent evt) {
        try {
            // setSelected fires no action event, so the check box handlers don't run here.
            jMRCheckBox.setSelected(true);
            jPRCheckBox.setSelected(true);
            // setText(null) empties the field, so updateList reads an empty string.
            jDescriptionTextField.setText(null);
            jPeriodComboBox.setSelectedIndex(0);
            updateList();
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }
}
