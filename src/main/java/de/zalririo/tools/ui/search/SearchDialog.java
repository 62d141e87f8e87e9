/*
 * Shows a modal search dialog: the user types criteria into a row of inputs lined up with the
 * table's columns, a server job runs the search, and the matching rows fill an XMLTable from which
 * one row's primary key is returned. The constructor builds the inputs, the table and the optional
 * predefined-search combo. setVisible fills join-table combos on first show, can search at once,
 * and sets focus. search() copies the inputs into searchData, adds the predefined WHERE clause to
 * whereParts, runs SearchDialogServerJob and updates the table and result label. Incremental
 * search either calls search() at once or delays it through a SearchThread, which every immediate
 * search cancels first.
 */
package de.zalririo.tools.ui.search;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.string.ValueProvider;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.combobox.ComboBoxItem;
import de.zalririo.tools.ui.table.XMLTable;
import de.zalririo.tools.ui.table.XMLTableColumn;
import de.zalririo.tools.ui.textfield.JDateTextField;
import de.zalririo.tools.xmlpanel.DataRow;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class SearchDialog extends JDialog {

    /**
     * Looked up by the class's full name; it supplies the button texts, tooltips, result messages
     * and warnings used below.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SearchDialog.class.getName());

    // Instanzvariablen

    protected SearchDialogParameter parameter;
    /**
     * Created only when the parameter has at least one predefined search, so it stays null
     * otherwise; createWhereParts and userDelete check for that.
     */
    protected JComboBox jSearchComboBox;

    protected XMLTable xmlTable;
    /**
     * One row per entry of parameter.getColumns(), in the same order. Slot [i][0] holds the main
     * input. Slot [i][1] is filled only for types 2 and 3, which need two fields, and is null for
     * every other type.
     */
    protected JComponent[][] inputComponents;
    /**
     * Same shape as inputComponents. search() rewrites it from the inputs each time and hands it
     * to the server job; type 4 rows are never written.
     */
    protected Object[][] searchData;
    /**
     * Set by OK from the selected row and cleared by Cancel or by OK without a selection; after
     * the modal setVisible(true) returns, callers read it through getSelectedPrimaryKeyData.
     */
    protected PrimaryKeyData selectedPKData;
    /**
     * Caller-supplied extra conditions; createWhereParts builds a new array when it adds the
     * predefined clause, so this array itself is never extended.
     */
    protected SQLPart[] whereParts;
    /**
     * Passed unchanged to both server calls (combo items and search); -1 is kept until
     * setCustomerNr is called.
     */
    protected int nCustomerNr = -1;
    /**
     * Prefix of the user setting "<sID>_BOUNDS" that stores the window bounds; null or empty turns
     * saving and restoring off.
     */
    protected String sID;
    /**
     * One-shot flag: the next show focuses the table instead of the first input, and the flag is
     * cleared afterwards.
     */
    protected boolean bSetFocusToTable;
    protected List<SearchDialogExtension> extensionList;

    /**
     * The delayed incremental search that is still pending, if any; immediate searches stop it
     * first so a stale delayed search does not run after them.
     */
    private SearchThread searchThread;
    /**
     * Makes fillComboBoxes run on the first show only; it is set before the call, so a failed fill
     * is not retried.
     */
    private boolean bComboBoxesFilled;
    /**
     * True while fillComboBoxes adds items, so selection changes caused by adding items do not
     * start searches through SearchActionListener.
     */
    private boolean bDisableComboBoxSearch;

    // GUI Komponenten

    private JPanel jButtonPanel;
    private JButton jCancelButton;
    private JPanel jInputPanel;
    private JScrollPane jInputScrollPane;
    private JButton jOkButton;
    private JLabel jResultLabel;
    private JToolBar jToolBar;


    /**
     * Create the modal dialog.
     * @param parent
     * @param parameter
     * @throws de.zalririo.tools.MethodFailedException
     */
    public SearchDialog(Frame parent, SearchDialogParameter parameter) throws MethodFailedException {
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
        super(parent, true);

        this.parameter = parameter;
        // Must come first because everything below uses the toolbar, buttons and input scroll pane
        // it creates.
        initComponents();

        UiUtil.addToolBarAction(jToolBar, new SearchAction(), true);
        UiUtil.addToolBarAction(jToolBar, new DeleteAction(), true);
        UiUtil.addKeyStroke(jOkButton, KeyStrokes.getKeyStroke("OK"));
        UiUtil.addKeyStroke(jCancelButton, KeyStrokes.getKeyStroke("CANCEL"));

        // Suchkombobox

        List<PredefinedSearch> psList = parameter.getPredefinedSearchList();

        // A null or empty list means no predefined-search combo at all.
        if (psList != null  &&  psList.size() > 0) {
            jSearchComboBox = new JComboBox<>();
            jSearchComboBox.setMaximumRowCount(parameter.getSearchComboBoxMaxRowCount());

            for (PredefinedSearch ps : psList) {
                jSearchComboBox.addItem(ps);
            }

            // An index outside the list is ignored; adding the first item to an empty combo
            // already selects it, so item 0 stays selected.
            int nIndex = parameter.getSearchComboBoxDefaultItemIndex();

            if (nIndex >= 0  &&  nIndex < psList.size()) {
                jSearchComboBox.setSelectedIndex(nIndex);
            }

            // Registered only after the items and the default selection are set, so filling the
            // combo does not start a search.
            jSearchComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (searchThread != null) {
                            searchThread.stopThread();
                        }

                        search();
                    }
                    catch (Exception ex) {
                        Util.getApplicationAdapter().showException(ex, SearchDialog.this);
                    }
                }
            });

            // Column 1 of the top row, beside the toolbar.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            getContentPane().add(jSearchComboBox, gridBagConstraints);
        }

        // The input row gets no scrollbars of its own; its horizontal position follows the table's
        // scrollbar through the listener below.
        jInputScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jInputScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        createInputComponents();

        // XMLTabelle

        xmlTable = new XMLTable(parameter);

        // Row 2 across both grid columns, taking all extra space.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 10.0D;
        gridBagConstraints.weighty = 10.0D;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(xmlTable, gridBagConstraints);

        // Single selection because OK returns exactly one row's key.
        xmlTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column order stays fixed so that the view order matches the model order and the input
        // panel, which is laid out by column index.
        xmlTable.getTable().getTableHeader().setReorderingAllowed(false);

        // Aktionen auf der Tabelle

        UiUtil.addTableRequestFocusKeyAction(xmlTable.getTable());

        // Scrollpanels mit horizontaler Scrollbar miteinander verbinden

        xmlTable.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            // Copies the table's scroll offset to the input row; this lines up only because the
            // input widths follow the column widths.
            public void adjustmentValueChanged(AdjustmentEvent e) {
                jInputScrollPane.getHorizontalScrollBar().setValue(e.getValue());
            }
        });

        xmlTable.getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                tableMouseClicked(e);
            }
        });

        // Sorgt dafür, daß die Spaltenbreite der Inputkomponenten immer gleich der Spaltenbreite der Tabelle ist.

        PropertyChangeListener pcl = new ColumnPropertyChangeListener();
        // Only the columns present now get the width listener.
        TableColumnModel tcm = xmlTable.getTable().getColumnModel();

        for (int i = 0; i < tcm.getColumnCount(); i++) {
            tcm.getColumn(i).addPropertyChangeListener(pcl);
        }

        // Titel

        setTitle(parameter.getTitle());

        // Erweiterungen hinzufügen

        if (parameter.getExtensionList() != null) {
            // Each extension gets init(this) once the dialog is fully built.
            for (SearchDialogExtension ex : parameter.getExtensionList()) {
                addExtension(ex);
            }
        }
    }


    /**
     * Initialisiert den Dialog, setzt Position und Größe.
     */
    public void init() {
        // Call after setID, otherwise no saved bounds can be found and the default size is used.
        String sBounds = null;

        if (sID != null  &&  sID.length() > 0) {
            sBounds = Util.getApplicationAdapter().getUserSetting(sID  +  "_BOUNDS");
        }

        // Saved bounds win over the parameter size and are used without centering.
        if (sBounds != null) {
            setBounds(Util.string2Rectangle(sBounds));
        }
        else {
            if (parameter.getSize() != null) {
                setSize(parameter.getSize());
            }
            else {
                // Fallback size when neither saved bounds nor a parameter size exist.
                setSize(400, 300);
            }

            UiUtil.centerComponent(this);
        }
    }


    /**
     * Zeigt den Dialog an bzw. blendet ihn aus und speichert dabei die Fenstergröße.
     * @param b
     */
    @Override
    public void setVisible(boolean b) {
        // Combo items from the server are loaded lazily on the first show only.
        if (b  &&  !bComboBoxesFilled) {
            // Combos werden erst beim ersten Anzeigen gefüllt.

            bComboBoxesFilled = true;

            try {
                fillComboBoxes();
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, this);
            }
        }

        // Auto-search runs on every show, not only the first one.
        if (b  &&  parameter.isAutoSearch()) {
            try {
                search();
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, this);
            }
        }

        if (b) {
            // Focus is set later through the event queue; with a modal dialog
            // super.setVisible(true) blocks, so this runnable is handled by the dialog's own event
            // loop once it is shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (bSetFocusToTable) {
                        xmlTable.getTable().requestFocusInWindow();

                        // Selects the first row only if nothing is selected and there is at least
                        // one row.
                        if (xmlTable.getTable().getSelectedRow() == -1  &&  xmlTable.getTable().getModel().getRowCount() > 0) {
                            xmlTable.getTable().getSelectionModel().setSelectionInterval(0, 0);
                        }

                        bSetFocusToTable = false;
                    }
                    else {
                        // Assumes at least one column, since inputComponents[0][0] must exist.
                        inputComponents[0][0].requestFocusInWindow();
                    }
                }
            });
        }
        else {
            // On hiding, a pending delayed search is cancelled and the current bounds are saved
            // when sID is set.
            if (searchThread != null) {
                searchThread.stopThread();
            }

            if (sID != null  &&  sID.length() > 0) {
                Util.getApplicationAdapter().setUserSetting(sID  +  "_BOUNDS", Util.rectangle2String(getBounds()));
            }
        }

        // For b == true this blocks until the dialog is hidden, which is why all setup above runs
        // before it.
        super.setVisible(b);
    }


    /**
     * Erstellt die Inputkomponenten.
     */
    protected void createInputComponents() {
        java.util.List<XMLTableColumn> columns = parameter.getColumns();
        // Two slots per column: the second is used only by range types.
        inputComponents = new JComponent[columns.size()][2];
        searchData = new Object[columns.size()][2];
        boolean bTwoRows = false;
        
        for (int i = 0; i < columns.size(); i++) {
            // Every column must be a SearchDialogColumn or the cast fails.
            SearchDialogColumn column = (SearchDialogColumn) columns.get(i);

            switch (column.getType()) {
                case 2:
                    // Zahlenbereich
                    inputComponents[i][0] = new JTextField();
                    inputComponents[i][1] = new JTextField();
                    bTwoRows = true;
                    break;

                case 3:
                    // Datumsbereich
                    inputComponents[i][0] = new JDateTextField((byte) 1);
                    inputComponents[i][1] = new JDateTextField((byte) 1);
                    bTwoRows = true;
                    break;

                // Type 4 gets a label only; search() skips it and it has no second slot.
                case 4:
                    inputComponents[i][0] = new JLabel();
                    break;

                // Static items, if any, come from the column. An empty item with a null value goes
                // first so that leaving the combo on it sends null. With a null item list the
                // combo stays empty until fillComboBoxes loads items for join-table columns.
                case 5:
                    JComboBox jComboBox = new JComboBox<>();
                    List<ComboBoxItem> itemList = column.getComboBoxItems();

                    if (itemList != null) {
                        //  Leeres Item ohne Wert

                        jComboBox.addItem(new ComboBoxItem("", null));

                        //  Alle Items hinzufügen

                        for (ComboBoxItem item : itemList) {
                            jComboBox.addItem(item);
                        }
                    }

                    inputComponents[i][0] = jComboBox;
                    break;

                default:
                    inputComponents[i][0] = new JTextField();
            }

            // Starts at the column's configured width; ColumnPropertyChangeListener later keeps it
            // equal to the table column width.
            addInputComponent(inputComponents[i][0], column.getWidth(), i, 0);

            if (inputComponents[i][1] != null) {
                addInputComponent(inputComponents[i][1], column.getWidth(), i, 1);
            }
        }

        // Each input row is 21 pixels high, so 44 gives room for the second row used by range
        // columns.
        jInputScrollPane.setPreferredSize(new Dimension(100, bTwoRows ? 44 : 21));
        jInputScrollPane.setMinimumSize(new Dimension(100, bTwoRows ? 44 : 21));

        // Füller
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // An empty label after the last column takes all extra width (weightx 10), keeping the
        // inputs packed to the left under their columns.
        gridBagConstraints.gridx = columns.size();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10;
        gridBagConstraints.weighty = 0;

        jInputPanel.add(new JLabel(), gridBagConstraints);
    }


    /**
     * Holt die Daten für die Comboboxen.
     * @throws java.lang.Exception
     */
    protected void fillComboBoxes() throws Exception {
        // Blocks combo-triggered searches while items are added below.
        bDisableComboBoxSearch = true;

        int i;

        // Wir stellen die Kompoenten zusammen, die wir benötigen

        List<XMLTableColumn> columnList = new ArrayList<>();
        List<XMLTableColumn> columns = parameter.getColumns();
        
        for (i = 0; i < columns.size(); i++) {
            SearchDialogColumn column = (SearchDialogColumn) columns.get(i);

            if (column.getType() == 5) {
                if (column.getJoinTable() != null  &&  column.getJoinTable().length() > 0) {
                    columnList.add(column);
                }
            }
        }

        if (columnList.size() > 0) {
            SessionID sessionID = Util.getApplicationAdapter().getSessionID();
            // A single server job loads the items for all collected columns at once.
            ComboBoxItemsServerJob job = new ComboBoxItemsServerJob(columnList);

            job = (ComboBoxItemsServerJob) Util.getApplicationAdapter().getToolServices().executeServerJob(sessionID, job, nCustomerNr);

            // Entry n belongs to the n-th column in columnList.
            List[] itemListArray = job.getItemListArray();
            int nIndex = 0;

            // Repeats the same filter in the same order so nIndex walks itemListArray in step with
            // columnList.
            for (i = 0; i < columns.size(); i++) {
                SearchDialogColumn column = (SearchDialogColumn) columns.get(i);

                if (column.getType() == 5) {
                    if (column.getJoinTable() != null  &&  column.getJoinTable().length() > 0) {
                        JComboBox jComboBox = (JComboBox) inputComponents[i][0];
                        List<ComboBoxItem> itemList = itemListArray[nIndex++];

                        // The empty placeholder is added only if the combo has no items yet,
                        // because combos with static items already got one in
                        // createInputComponents.
                        if (jComboBox.getItemCount() == 0) {
                            jComboBox.addItem(new ComboBoxItem("", null));
                        }

                        for (ComboBoxItem item : itemList) {
                            jComboBox.addItem(item);
                        }
                    }
                }
            }
        }

        bDisableComboBoxSearch = false;
    }


    /**
     * Fügt eine Inputkomponente ins Panel ein und richtet ggf. den IncrementalSearch ein.
     * @param jComponent
     * @param nWidth
     * @param nColumn
     * @param nRow
     */
    protected void addInputComponent(JComponent jComponent, int nWidth, int nColumn, int nRow) {
        // Placed at grid column nColumn and row nRow (0 or 1), with no fill, so the preferred size
        // alone sets the width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = nColumn;
        gridBagConstraints.gridy = nRow;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 0.0D;

        // Fixed height of 21; the width is later updated by ColumnPropertyChangeListener.
        Dimension dim = new Dimension(nWidth, 21);
        jComponent.setPreferredSize(dim);
        jComponent.setMinimumSize(dim);

        // Wenn <Return> gedrückt wird, dann suchen

        if (jComponent instanceof JTextField) {
            ((JTextField) jComponent).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        search();
                    }
                    catch (Exception ex) {
                        Util.getApplicationAdapter().showException(ex, SearchDialog.this);
                    }
                }
            });
        }

        // IncrementalSearch einrichten

        if (parameter.getIncrementalSearchDelay() >= 0) {
            if (jComponent instanceof JTextField) {
                // The Searcher stays reachable through the listeners it registers on the field, so
                // the reference need not be kept.
                new Searcher((JTextField) jComponent);
            }
            else if (jComponent instanceof JComboBox) {
                ((JComboBox) jComponent).addActionListener(new SearchActionListener());
            }
        }

        jInputPanel.add(jComponent, gridBagConstraints);
    }


    /**
     * Sucht mit den Werten der Inputfelder und füllt die Tabelle.
     * @throws java.lang.Exception
     */
    protected synchronized void search() throws Exception {
        // Reads every input into searchData by column index, so inputComponents and searchData
        // must match the column list.
        List<XMLTableColumn> columns = parameter.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            SearchDialogColumn column = (SearchDialogColumn) columns.get(i);

            switch (column.getType()) {
                case 2:
                    // Empty fields give null; text that is not a number throws, which ends the
                    // search before any server call.
                    searchData[i][0] = getDouble(inputComponents[i][0]);
                    searchData[i][1] = getDouble(inputComponents[i][1]);
                    break;

                case 3:
                    searchData[i][0] = ((JDateTextField) inputComponents[i][0]).getDate();
                    searchData[i][1] = ((JDateTextField) inputComponents[i][1]).getDate();
                    break;

                case 4:
                    // Nichts tun
                    break;

                // The empty placeholder item and no selection both give null.
                case 5:
                    ComboBoxItem item = (ComboBoxItem) ((JComboBox) inputComponents[i][0]).getSelectedItem();

                    if (item != null) {
                        searchData[i][0] = item.getValue();
                    }
                    else {
                        searchData[i][0] = null;
                    }

                    break;

                // Free text: the user wildcards * and ? become the SQL wildcards % and _, so
                // "Mü*er?" becomes "Mü%er_"; an empty field is sent as null.
                default:
                    String s = ((JTextField) inputComponents[i][0]).getText();

                    // Platzhalter * und ? in SQL-Platzhalter umwandeln
                    if (s.length() > 0) {
                        s = s.replace('*', '%');
                        s = s.replace('?', '_');
                    }
                    else {
                        s = null;
                    }

                    searchData[i][0] = s;
            }
        }

        // ServerJob zusammenbauen und ausführen

        SearchDialogServerJob job = new SearchDialogServerJob(parameter, createWhereParts(), searchData);

        // The returned job carries the result, so it replaces the local reference.
        job = (SearchDialogServerJob) ServerJobList.execute(job, nCustomerNr);

        // Tabelle füllen

        xmlTable.getXMLTableModel().setData(job.getResult().getDataRowList());

        // Resultatmeldung

        int nCount = job.getResult().getDataRowList().size();

        // Picks the result message. For 0 and 1 rows fixed texts are used. For 37 rows with no
        // more data, resultLabel2 shows 37. When more data is available it shows
        // parameter.getMaxRowCount() rather than the rows received.
        if (nCount == 0) {
            jResultLabel.setText(rb.getString("resultLabel0"));
        }
        else if (nCount == 1) {
            jResultLabel.setText(rb.getString("resultLabel1"));
        }
        else {
            if (job.getResult().isMoreDataAvailable()) {
                jResultLabel.setText(MessageFormat.format(rb.getString("resultLabel3"), parameter.getMaxRowCount()));
            }
            else {
                jResultLabel.setText(MessageFormat.format(rb.getString("resultLabel2"), nCount));
            }
        }
    }


    /**
     * Ergänzt die WhereParts um die WHERE-Klausel der gewählten vordefinierten Suche.
     * @return
     */
    protected SQLPart[] createWhereParts() {
        // Starts from the caller's parts; with no combo, no selection or an empty clause these are
        // returned as is, possibly null.
        SQLPart[] wp = whereParts;

        if (jSearchComboBox != null  &&  jSearchComboBox.getSelectedItem() != null) {
            PredefinedSearch ps = (PredefinedSearch) jSearchComboBox.getSelectedItem();
            String sWhere = ps.getWhereClause();

            if (sWhere != null  &&  sWhere.length() > 0) {
                // Fixe Parameter ersetzen

                if (StringUtil.containsVariable(sWhere)) {
                    sWhere = StringUtil.parseString(sWhere, new MyValueProvider());
                }

                SQLPart sqlPart = new SQLPart();
                sqlPart.setSQLStatement(sWhere);

                // Builds a new array: with two existing parts the result has three, the clause at
                // index 2; whereParts itself is left unchanged.
                if (wp == null) {
                    wp = new SQLPart[] { sqlPart };
                }
                else {
                    wp = new SQLPart[whereParts.length + 1];
                    System.arraycopy(whereParts, 0, wp, 0, whereParts.length);
                    wp[whereParts.length] = sqlPart;
                }
            }
        }

        return wp;
    }


    /**
     * Wandelt den Text des JComponent in einen Double.
     * @param component
     * @return
     * @throws de.zalririo.tools.MethodFailedException
     */
    protected Double getDouble(JComponent component) throws MethodFailedException {
        // Only text fields are supported here; other components fail the cast.
        String s = ((JTextField) component).getText();

        // Empty text means null.
        if (s.length() > 0) {
            try {
                Double value = Double.parseDouble(s);
                return value;
            }
            catch (NumberFormatException ex) {
                // The faulty field gets focus before the error is reported, so the user lands on
                // it.
                component.requestFocus();
                throw new MethodFailedException(MessageFormat.format(rb.getString("exception.noNumber"), s));
            }
        }

        return null;
    }


    /**
     * Wird nach einem Klick auf den Suchbutton gerufen.
     */
    protected void userSearch() {
        // A pending delayed search is cancelled so it cannot overwrite this result later.
        try {
            if (searchThread != null) {
                searchThread.stopThread();
            }

            search();
        }
        catch (Exception ex) {
            Util.getApplicationAdapter().showException(ex, this);
        }
    }


    /**
     * Wird nach einem Klick auf den Löschenbutton gerufen.
     */
    protected void userDelete() {
        // Clears both slots of every column; only combos and JTextField instances are affected
        // (see clearComponent).
        for (int i = 0; i < inputComponents.length; i++) {
            clearComponent(inputComponents[i][0]);

            if (inputComponents[i][1] != null) {
                clearComponent(inputComponents[i][1]);
            }
        }

        inputComponents[0][0].requestFocusInWindow();

        // The table is refreshed right away only when incremental search is on; otherwise it keeps
        // the old rows until the next search.
        if (parameter.getIncrementalSearchDelay() >= 0) {
            if (searchThread != null) {
                searchThread.stopThread();
            }

            try {
                search();
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, this);
            }
        }

        // This selection change reaches the combo listener added in the constructor, which stops
        // any pending search and searches again, now without a predefined clause.
        if (jSearchComboBox != null) {
            jSearchComboBox.setSelectedIndex(-1);
        }
    }


    /**
     * Löscht alle Daten aus der Inputkomponente.
     * @param c
     */
    protected void clearComponent(JComponent c) {
        // Combos go to no selection, so search() reads null for them; text fields go to empty
        // text; other components are left as they are.
        if (c instanceof JComboBox) {
            ((JComboBox) c).setSelectedItem(null);
        }
        else if (c instanceof JTextField) {
            ((JTextField) c).setText(null);
        }
    }


    /**
     * Gibt die Parameter zurück.
     * @return
     */
    public SearchDialogParameter getParameter() {
        return parameter;
    }


    /**
     * Liefert die Primary Key Daten des selektierten Datensatzes zurück.
     * @return
     */
    public PrimaryKeyData getSelectedPrimaryKeyData() {
        return selectedPKData;
    }


    /**
     * Setzt die Primary Key Daten des selektierten Datensatzes.
     * @param pkData
     */
    public void setSelectedPrimaryKeyData(PrimaryKeyData pkData) {
        // Any value set here is overwritten by OK or Cancel.
        selectedPKData = pkData;
    }


    /**
     * Gibt die XMLTable zurück.
     * @return
     */
    public XMLTable getXMLTable() {
        return xmlTable;
    }


    /**
     * Gibt die WhereParts zurück.
     * @return
     */
    public SQLPart[] getWhereParts() {
        return whereParts;
    }


    /**
     * Setzt die WhereParts.
     * @param whereParts
     */
    public void setWhereParts(SQLPart[] whereParts) {
        // Used by the next call to search().
        this.whereParts = whereParts;
    }


    /**
     * Doppelklick auf die Tabelle entspricht einem Klick auf OK.
     * @param e
     */
    protected void tableMouseClicked(MouseEvent e) {
        // Double-click goes through the OK button, so the same selection check and warning apply.
        if (e.getClickCount() == 2) {
            jOkButton.doClick();
        }
    }


    /**
     * Gibt die CustomerNr zurück.
     * @return
     */
    public int getCustomerNr() {
        return nCustomerNr;
    }


    /**
     * Setzt die CustomerNr.
     * @param nCustomerNr
     */
    public void setCustomerNr(int nCustomerNr) {
        // Passed to both the combo-item job and the search job, so set it before showing the
        // dialog.
        this.nCustomerNr = nCustomerNr;
    }


    /**
     * Gibt die ID zurück.
     * @return
     */
    public String getID() {
        return sID;
    }


    /**
     * Setzt die ID. Diese dient zur Speicherung der Fenstergröße in den Benutzersettings.
     * @param sID
     */
    public void setID(String sID) {
        // Set before init() and before showing, so the saved bounds can be restored and stored.
        this.sID = sID;
    }


    /**
     * Setzt einen Suchwert in einem Textfeld.
     * @param sColumnID
     * @param sValue
     */
    public void setSearchValue(String sColumnID, String sValue) {
        // An unknown column id (negative index) and non-text inputs are ignored; no search is
        // started by this call.
        int nIndex = parameter.getColumnIndex(sColumnID);

        if (nIndex >= 0) {
            if (inputComponents[nIndex][0] instanceof JTextField) {
                ((JTextField) inputComponents[nIndex][0]).setText(sValue);
            }
        }
    }


    /**
     * Legt fest, dass der Fokus bei Anzeige des Dialogs auf die Tabelle gesetzt werden soll.
     */
    public void setFocusToTable() {
        // Used once, on the next show.
        this.bSetFocusToTable = true;
    }


    public JToolBar getToolBar() {
        return jToolBar;
    }


    /**
     * Fügt eine weitere Erweiterung hinzu.
     * @param extension
     */
    public void addExtension(SearchDialogExtension extension) {
        // Null is ignored; the extension is initialised right after it is added, once per call.
        if (extension != null) {
            if (extensionList == null) {
                extensionList = new ArrayList<>(2);
            }

            extensionList.add(extension);

            extension.init(this);
        }
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Grid rows of the content pane: 0 toolbar and combo, 1 input row, 2 table, 3 result
        // label, 4 buttons.
        jToolBar = new JToolBar();
        jInputScrollPane = new JScrollPane();
        jInputPanel = new JPanel();
        jButtonPanel = new JPanel();
        jOkButton = new JButton();
        jCancelButton = new JButton();
        jResultLabel = new JLabel();

        // Closing through the window frame does not touch selectedPKData, unlike Cancel, which
        // clears it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(jToolBar, gridBagConstraints);

        jInputPanel.setLayout(new GridBagLayout());
        jInputScrollPane.setViewportView(jInputPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        getContentPane().add(jInputScrollPane, gridBagConstraints);

        // Centred buttons, 30 pixels apart.
        jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 5));

        jOkButton.setText(rb.getString("okButton.text"));
        jOkButton.setToolTipText(rb.getString("okButton.toolTipText"));
        jOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jOkButtonActionPerformed(evt);
            }
        });

        jButtonPanel.add(jOkButton);

        jCancelButton.setText(rb.getString("cancelButton.text"));
        jCancelButton.setToolTipText(rb.getString("cancelButton.toolTipText"));
        jCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });

        jButtonPanel.add(jCancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        getContentPane().add(jResultLabel, gridBagConstraints);

        // Gives a first size; init() replaces it with the saved or configured size.
        pack();
    }


    /**
     * With a selected row its key is stored and the dialog hides; without one a warning is shown
     * and the dialog stays open.
     */
    private void jOkButtonActionPerformed(ActionEvent evt) {
        DataRow row = xmlTable.getSelectedDataRow();

        if (row != null) {
            selectedPKData = row.getPrimaryKeyData();
            setVisible(false);
        }
        else {
            selectedPKData = null;
            UiUtil.showWarningMessageBox(this, rb.getString("warning.noDataRow"));
        }
    }


    /**
     * Clears the result so the caller sees that nothing was chosen.
     */
    private void jCancelButtonActionPerformed(ActionEvent evt) {
        selectedPKData = null;
        setVisible(false);
    }


    /**
     * Saves the bounds when the dialog is closed through the window frame, using the same key as
     * setVisible(false).
     */
    private void formWindowClosing(WindowEvent evt) {
        if (sID != null  &&  sID.length() > 0) {
            Util.getApplicationAdapter().setUserSetting(sID  +  "_BOUNDS", Util.rectangle2String(getBounds()));
        }
    }


    // ======= Actions

    
    protected class SearchAction extends AbstractAction {

        /**
         * Tooltip, 24-pixel icon and keyboard shortcut for the toolbar button that runs a search.
         */
        public SearchAction() {
            putValue(Action.SHORT_DESCRIPTION, rb.getString("searchAction.description"));
            putValue("LargeIcon", Util.getApplicationAdapter().getIconFactory().createIcon("find24"));
            putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("SEARCH"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                userSearch();
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, SearchDialog.this);
            }
        }
    }


    protected class DeleteAction extends AbstractAction {

        /**
         * Same setup as SearchAction, for the toolbar button that clears all inputs.
         */
        public DeleteAction() {
            putValue(Action.SHORT_DESCRIPTION, rb.getString("deleteAction.description"));
            putValue("LargeIcon", Util.getApplicationAdapter().getIconFactory().createIcon("clearInput24"));
            putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("CLEAR_INPUT"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                userDelete();
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, SearchDialog.this);
            }
        }
    }


    // ======= Interne Klassen

    /**
     * Sorgt dafür, daß die Spaltenbreite der Inputkomponenten immer gleich der Spaltenbreite der Tabelle ist.
     */
    class ColumnPropertyChangeListener implements PropertyChangeListener {

        /**
         * Only width changes are handled. The model index is used as the row of inputComponents,
         * which assumes the table columns come in the same order as parameter.getColumns(). Both
         * inputs of a range column get the new width, and updateUI lays out the panel again.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("width")) {
                int nPos = ((TableColumn) evt.getSource()).getModelIndex();
                int nWidth = ((Integer) evt.getNewValue()).intValue();

                Dimension dim = new Dimension(nWidth, 21);

                inputComponents[nPos][0].setPreferredSize(dim);
                inputComponents[nPos][0].setMinimumSize(dim);

                if (inputComponents[nPos][1] != null) {
                    inputComponents[nPos][1].setPreferredSize(dim);
                    inputComponents[nPos][1].setMinimumSize(dim);
                }

                jInputPanel.updateUI();
            }
        }
    }


    /**
     * ActionListener für die Combobox.
     */
    class SearchActionListener implements ActionListener {
        
        /**
         * Attached to combo inputs; it does nothing while fillComboBoxes is adding items.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (!bDisableComboBoxSearch) {
                    search();
                }
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, SearchDialog.this);
            }
        }
    }


    /**
     * IncrementalSearch für Textkomponenten.
     */
    class Searcher {

        protected JTextComponent jTextComponent;
        /**
         * The text at focus gain or at the last search; keys that do not change the text, such as
         * arrows or Shift, start no search.
         */
        protected String sLastValue;


        public Searcher(JTextComponent jTextComponent) {
            this.jTextComponent = jTextComponent;

            jTextComponent.addFocusListener(new java.awt.event.FocusListener() {

                public void focusGained(FocusEvent e) {
                    sLastValue = Searcher.this.jTextComponent.getText();
                }

                public void focusLost(FocusEvent e) {
                }
            });

            // Key release fires after the text has changed, so getText() already holds the new
            // value.
            jTextComponent.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    prepareSearch();
                }
            });
        }


        public void prepareSearch() {
            if (jTextComponent.isEditable()) {
                if (jTextComponent.isEnabled()) {
                    if (!jTextComponent.getText().equals(sLastValue)) {
                        sLastValue = jTextComponent.getText();

                        // A delay above 50 ms is debounced. With a delay of 300 and "abc" typed
                        // quickly, each key stops the previous thread and starts a new one, so
                        // only one search runs, 300 ms after the last key. A delay from 0 to 50
                        // searches at once on every change.
                        if (parameter.getIncrementalSearchDelay() > 50) {
                            if (searchThread != null) {
                                searchThread.stopThread();
                            }

                            searchThread = new SearchThread();
                            searchThread.start();
                        }
                        else {
                            try {
                                search();
                            }
                            catch (Exception ex) {
                                Util.getApplicationAdapter().showException(ex, SearchDialog.this);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sucht nach Ablauf der Verzögerung, sofern der Thread nicht vorher unterbrochen wurde.
     */
    class SearchThread extends Thread {

        /**
         * Checked again inside the queued runnable, so a stop that arrives after the sleep but
         * before the runnable runs still cancels the search.
         */
        private volatile boolean bStopped;

        public void run() {
            try {
                // An interrupt from stopThread during the sleep ends the thread without searching.
                Thread.sleep(parameter.getIncrementalSearchDelay());
                // search() is run on the event thread, not on this worker thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (bStopped) {
                            return;
                        }

                        try {
                            search();
                        }
                        catch (Exception ex) {
                            Util.getApplicationAdapter().showException(ex, SearchDialog.this);
                        }
                    }
                });
            }
            catch (InterruptedException e) {
            }
            catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, SearchDialog.this);
            }
        }

        /**
         * Sets the flag and interrupts the thread; either one alone can cancel, depending on
         * whether the thread is still sleeping.
         */
        public void stopThread() {
            bStopped = true;
            this.interrupt();
        }
    }


    /**
     * Ersetzt Datumsvariablen durch SQL-Datumswerte.
     */
    class MyValueProvider implements ValueProvider {

        /**
         * Gives an SQL datetime value when DateTime.parseExtendedDate recognises the variable;
         * otherwise the variable name comes back unchanged.
         */
        @Override
        public String getValue(String sVar) {
            Date dtDate = DateTime.parseExtendedDate(sVar);

            if (dtDate != null) {
                return DBUtil.formSQLDateTime(dtDate);
            }

            return sVar;
        }
    }
}
