/*
 * Searches recorded sales and shows them in a sortable table inside a dockable panel. The search
 * handler turns the filter fields and combo boxes into arguments for
 * `SaleSearchDBModule.getSaleSearchResults` and loads the result into a `SaleSearchTableModel`.
 * The constructor only builds the widgets, so `init` must run next: it fetches the database
 * module, fills the combo boxes, creates the table and runs a first search from the start of the
 * current month. Every table access maps view rows to model rows through the shared `TableSorter`
 * before reading the model. The selection drives the image preview and the edit and delete
 * buttons, and `updateStatistic` refreshes the counters after each search, delete or edit. On
 * shutdown the table's column layout is stored under its own settings key.
 */
package de.obnoro.photography.modules.salesearch;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.zalririo.tools.ui.table.TableSorter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.dialogs.SaleDialog;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.tools.GeneralTableCellRenderer;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements `ShutdownListener` so that `init` can register the panel with the `Client`, and
 * `shutdown` can then write the column layout back to the UI settings.
 */
public class SaleSearchPanel extends DockablePanel implements ShutdownListener {
    /**
     * Holds every label, tooltip, column title and combo entry used below. Because the field is
     * static, the bundle is loaded once for the class; a missing key makes `getString` throw
     * `MissingResourceException` when that text is first needed.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SaleSearchPanel.class.getName());

    /**
     * Key returned by `getSettingsKeyFrame`. It is kept separate from the column key below, so
     * frame settings and table layout are stored independently.
     */
    private static final String SETTINGS_KEY_SALE_SEARCH_FRAME = "SALE_SEARCH_FRAME";
    /**
     * Key under which `init` reads and `shutdown` writes the `TableExtension` column parameters.
     */
    private static final String SETTINGS_KEY_SALE_TABLE_COLUMNS = "SALE_SEARCH_FRAME_TABLE";
    /**
     * Fallback bounds of 915 by 620 pixels at the origin, returned by `getDefaultBounds`.
     */
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 915, 620);

    /**
     * Stays null until `init` looks it up, so the search, delete and edit handlers may only run
     * after `init`.
     */
    private SaleSearchDBModule dbModule;
    /**
     * Stores result rows in data order; the visible order can differ once the user sorts, so
     * indices from `jTable` must go through `sorter` first.
     */
    protected SaleSearchTableModel model;
    /**
     * Taken from `tableExtension` after the table is created. `getDataRowIndex` converts a visible
     * row index into the model index that `model.getRow` expects.
     */
    private TableSorter sorter;

    private JTable                       jTable;
    /**
     * Owns the column definitions and creates `jTable`. The string from its `getParameter` is what
     * gets persisted at shutdown.
     */
    private TableExtension               tableExtension;
    private javax.swing.JComboBox        jAccountComboBox;
    private javax.swing.JLabel           jAccountLabel;
    private javax.swing.JComboBox        jAssignedComboBox;
    private javax.swing.JLabel           jAssignedLabel;
    private javax.swing.JLabel           jCancelCountLabel;
    private javax.swing.JLabel           jCancelCountVarLabel;
    private javax.swing.JPanel           jControlPanel;
    private javax.swing.JLabel           jCountLabel;
    private javax.swing.JLabel           jCountVarLabel;
    private javax.swing.JLabel           jCurrencySumLabel1;
    private javax.swing.JLabel           jCurrencySumLabel2;
    private javax.swing.JLabel           jCurrencySumVarLabel1;
    private javax.swing.JLabel           jCurrencySumVarLabel2;
    private javax.swing.JLabel           jDateLabel;
    private javax.swing.JPanel           jDatePanel;
    private javax.swing.JLabel           jDateSeparatorLabel;
    private javax.swing.JButton          jDeleteButton;
    private javax.swing.JLabel           jDirectoryLabel;
    private javax.swing.JTextField       jDirectoryTextField;
    private javax.swing.JButton          jEditButton;
    private javax.swing.JLabel           jFilenameLabel;
    private javax.swing.JTextField       jFilenameTextField;
    private de.zalririo.tools.ui.textfield.JDateTextField jFromDateTextField;
    private javax.swing.JLabel           jIDLabel;
    private javax.swing.JTextField       jIDTextField;
    private javax.swing.JLabel           jLicenseLabel;
    private javax.swing.JTextField       jLicenseTextField;
    private javax.swing.JComboBox        jPartnerComboBox;
    private javax.swing.JLabel           jPartnerLabel;
    private javax.swing.JButton          jResetButton;
    private javax.swing.JLabel           jSaleCountLabel;
    private javax.swing.JLabel           jSaleCountVarLabel;
    private javax.swing.JButton          jSearchButton;
    private javax.swing.JLabel           jSelectedLabel;
    private javax.swing.JLabel           jSelectedVarLabel;
    private javax.swing.JComboBox        jSubscriptionComboBox;
    private javax.swing.JLabel           jSubscriptionLabel;
    private javax.swing.JLabel           jSumLabel;
    private javax.swing.JLabel           jSumVarLabel;
    private javax.swing.JScrollPane      jTableScrollPane;
    private de.zalririo.tools.ui.textfield.JDateTextField jToDateTextField;
    private javax.swing.JComboBox        jTypeComboBox;
    private javax.swing.JLabel           jTypeLabel;

    /**
     * Builds only the widgets. `jTable`, `model`, `sorter` and `tableExtension` stay null until
     * `init` runs, so events that reach the handlers before then would fail.
     */
    public SaleSearchPanel() {
        super();

        initComponents();
    }

    /**
     * Completes setup after construction, in a fixed order. The database module is fetched first,
     * then the combo boxes and table are built, and only then is the initial search fired, because
     * that search needs all of them.
     */
    public void init() throws Exception {
        super.init();

        // Looks up the module registered under "SALE_SEARCH"; if another type is registered there,
        // the cast throws `ClassCastException` and `init` aborts.
        dbModule = (SaleSearchDBModule)Client.getInstance().getDatabaseModule("SALE_SEARCH");

        // Registration is what makes `shutdown` run later and save the column widths and order.
        Client.getInstance().addShutdownListener(this);

        // Makes focusing one of the four free-text filters select its whole content, so typing
        // replaces the old filter value.
        UiUtil2.addSelectAllFocusListener(jDirectoryTextField);
        UiUtil2.addSelectAllFocusListener(jFilenameTextField);
        UiUtil2.addSelectAllFocusListener(jIDTextField);
        UiUtil2.addSelectAllFocusListener(jLicenseTextField);

        // The blank first entry means "no account filter". The search passes 0 whenever the
        // selected item is not an `Account`, and reset selects index 0.
        jAccountComboBox.addItem("");
        for (Account account : Accounts.getAccounts()) {
            jAccountComboBox.addItem(account);
        }

        // The order matters: index 0 is blank, index 1 is "no partner", index 2 is "only partner",
        // and the agencies follow. The search encodes the three fixed entries by their negated
        // index, so inserting an entry before them would change what is sent.
        jPartnerComboBox.addItem("");
        jPartnerComboBox.addItem(rb.getString("noPartner"));
        jPartnerComboBox.addItem(rb.getString("onlyPartner"));
        for (Agency agency : Configuration.getAgencies()) {
            jPartnerComboBox.addItem(agency);
        }

        // Index 0 blank, 1 yes, 2 no. The search sends the selected index unchanged as the
        // subscription filter, so these positions are the filter values.
        jSubscriptionComboBox.addItem("");
        jSubscriptionComboBox.addItem(rb.getString("yes"));
        jSubscriptionComboBox.addItem(rb.getString("no"));

        // Both date fields get the same type value, 1, which is also the value given to the date
        // column's renderer below.
        jFromDateTextField.setType((byte)1);
        jToDateTextField.setType((byte)1);

        // Same index encoding as the subscription box: 0 blank, 1 yes, 2 no, sent as-is for the
        // assigned filter.
        jAssignedComboBox.addItem("");
        jAssignedComboBox.addItem(rb.getString("yes"));
        jAssignedComboBox.addItem(rb.getString("no"));

        // Index 0 shows all, 1 sales, 2 cancellations. The index is passed as the type argument of
        // the search.
        jTypeComboBox.addItem("");
        jTypeComboBox.addItem(rb.getString("sales"));
        jTypeComboBox.addItem(rb.getString("cancellations"));

        // Caps both icon-only buttons at 32 by 32. Both start disabled; `jTableValueChanged`
        // enables them according to the number of selected rows.
        Dimension dim = new Dimension(32, 32);
        jDeleteButton.setPreferredSize(dim);
        jDeleteButton.setMaximumSize(dim);
        jDeleteButton.setIcon(new ImageIcon(SaleSearchPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/Delete24.gif")));
        jDeleteButton.setEnabled(false);
        jEditButton.setPreferredSize(dim);
        jEditButton.setMaximumSize(dim);
        jEditButton.setIcon(new ImageIcon(SaleSearchPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/Edit24.gif")));
        jEditButton.setEnabled(false);

        // The twelve `addColumn` calls fix the column order and titles. Profit and sales tax
        // appear twice, and the second title of each carries the default currency's shortcut.
        tableExtension = new TableExtension();
        tableExtension.addColumn(400, 500, rb.getString("directory.column"), null);
        tableExtension.addColumn(130, 200, rb.getString("filename.column"), null);
        tableExtension.addColumn(80, 200, rb.getString("agency.column"), null);
        tableExtension.addColumn(80, 200, rb.getString("partner.column"), null);
        tableExtension.addColumn(80, 200, rb.getString("id.column"), null);
        tableExtension.addColumn(120, 250, rb.getString("date.column"), new GeneralTableCellRenderer((byte)1));
        tableExtension.addColumn(70, 200, rb.getString("license.column"), null);
        tableExtension.addColumn(40, 200, rb.getString("subscription.column"), null);
        tableExtension.addColumn(50, 200, rb.getString("profit.column"), new GeneralTableCellRenderer((byte)2, 4, null));
        tableExtension.addColumn(50, 200, rb.getString("profit.column")+" "+Configuration.getDefaultCurrency().getShortcut(), new GeneralTableCellRenderer((byte)2, 4, null));
        tableExtension.addColumn(50, 200, rb.getString("salesTax.column"), new GeneralTableCellRenderer((byte)2, 4, null));
        tableExtension.addColumn(50, 200, rb.getString("salesTax.column")+" "+Configuration.getDefaultCurrency().getShortcut(), new GeneralTableCellRenderer((byte)2, 4, null));
        // The stored column parameters are applied before the table is created, so a user's saved
        // widths and order take effect on the first display.
        tableExtension.initColumnModel(
            Client.getInstance().getUISetting(SETTINGS_KEY_SALE_TABLE_COLUMNS)
        );
        // The model must exist before `createTable`, because the table is built around it and the
        // sorter wraps it.
        model = new SaleSearchTableModel();
        jTable = tableExtension.createTable(model);
        // With auto-resize off, columns keep their set widths; a wide table scrolls horizontally
        // inside `jTableScrollPane` instead of squeezing columns.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        FontUtil.setTableRowHeight(jTable);
        // Selection changes update the preview, the selected-count label and the button states;
        // clicks are checked for double clicks below.
        jTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    jTableValueChanged(e);
                }
            }
        );
        jTable.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    jTableMouseClicked(e);
                }
            }
        );
        jTableScrollPane.setViewportView(jTable);
        // The sorter is fetched after `createTable`, so it is the one that belongs to the table
        // just built.
        sorter = tableExtension.getSorter();

        // Gives the text fields and the statistic value labels fixed widths in characters, so the
        // statistic row does not jump as numbers change length.
        UiUtil2.setComponentSizeForChars(jDirectoryTextField, 10.0F);
        UiUtil2.setComponentSizeForChars(jFilenameTextField, 10.0F);
        UiUtil2.setComponentSizeForChars(jIDTextField, 6.0F);
        UiUtil2.setComponentSizeForChars(jLicenseTextField, 4.0F);
        UiUtil2.setComponentSizeForChars(jCountVarLabel, 4.0F);
        UiUtil2.setComponentSizeForChars(jSaleCountVarLabel, 4.0F);
        UiUtil2.setComponentSizeForChars(jCancelCountVarLabel, 4.0F);
        UiUtil2.setComponentSizeForChars(jSelectedVarLabel, 4.0F);
        UiUtil2.setComponentSizeForChars(jCurrencySumVarLabel1, 7.0F);
        UiUtil2.setComponentSizeForChars(jCurrencySumVarLabel2, 7.0F);
        UiUtil2.setComponentSizeForChars(jSumVarLabel, 7.0F);

        FontUtil.setFontToBold(jCountVarLabel);
        FontUtil.setFontToBold(jSaleCountVarLabel);
        FontUtil.setFontToBold(jCancelCountVarLabel);
        FontUtil.setFontToBold(jSelectedVarLabel);
        FontUtil.setFontToBold(jCurrencySumVarLabel1);
        FontUtil.setFontToBold(jCurrencySumVarLabel2);
        FontUtil.setFontToBold(jSumVarLabel);

        // Runs after all size changes, so the layout correction sees the final preferred sizes.
        UiUtil2.correctLayout(this);

        //default datum für abfrage
        GregorianCalendar cal = new GregorianCalendar();
        // For example, if the panel is opened in the middle of a month, the from-date becomes the
        // first of that month.
        DateTime.setBeginOfMonth(cal);
        // The to-date stays empty, so the initial search has only a lower bound. `doClick` then
        // runs `jSearchButtonActionPerformed` synchronously, so `init` returns with the table
        // already filled.
        jFromDateTextField.setDate(cal.getTime());

        //verkäufe ab monatsanfang anzeigen
        jSearchButton.doClick();
    }

    /**
     * Key the dockable frame uses for its own stored settings, distinct from the column-layout
     * key.
     */
    @Override
    public String getSettingsKeyFrame() {
        return SETTINGS_KEY_SALE_SEARCH_FRAME;
    }

    /**
     * The same `Rectangle` instance is returned on every call.
     */
    @Override
    public Rectangle getDefaultBounds() {
        return DEFAULT_BOUNDS;
    }

    @Override
    public String getFrameTitle() {
        return rb.getString("frame.title");
    }

    @Override
    public String getTabTitle() {
        return rb.getString("tab.title");
    }

    /***************************************************************************/
    /* Event handling methoden                                                 */
    /***************************************************************************/

    /**
     * Wird aufgerufen, wenn sich die selektierte Datenzeile ändert
     */
    private void jTableValueChanged(ListSelectionEvent e) {
        // While the user is still dragging a selection, intermediate events are skipped, so the
        // preview and buttons update once per final selection.
        if (e.getValueIsAdjusting()) {
            //Nur, wenn FireEvent nicht mehr aktiv ist
            return;
        }

        //Wenn gerade eine Zeile selektiert wurde, diese anzeigen
        int[] rows = jTable.getSelectedRows();
        // Shows the number of selected rows immediately; `updateStatistic` rewrites the same label
        // after searches and edits.
        jSelectedVarLabel.setText(String.valueOf(rows.length));
        SaleSearchResult result = null;
        // Only a single selection resolves to a result. With zero or several rows `result` stays
        // null, and `showImage` receives null instead of a file.
        if (rows.length == 1) {
            // Maps the visible row to the model row. For example, after sorting by date, visible
            // row 0 may be model row 5, and reading row 0 directly would preview the wrong sale.
            int nRow = rows[0] >= 0 ? sorter.getDataRowIndex(rows[0]) : rows[0];
            result = (SaleSearchResult)model.getRow(nRow);
        }
        // The path is built as directory plus "/" plus filename. This call passes false as the
        // second argument, while the double-click handler passes true for the same file.
        Client.getInstance().showImage(
            result != null ? new File(result.getDirectory()+"/"+result.getFilename()) : null,
            false
        );

        // Editing needs exactly one row; deleting accepts one or more, which matches how the two
        // handlers read the selection.
        jEditButton.setEnabled(rows.length == 1);
        jDeleteButton.setEnabled(rows.length > 0);
    }

    /**
     * Wird aufgerufen, wenn in der Suchergebnistabelle geklickt wird.
     *
     * Bei Doppelklick wird die Datei in einem Fenster angezeigt
     */
    private void jTableMouseClicked(MouseEvent e) {
        // Any failure while resolving the row or opening the file is reported through
        // `showException` instead of propagating into the event thread.
        try {
            // Only double clicks act here. The first click of the pair has already changed the
            // selection and triggered `jTableValueChanged`.
            if (e.getClickCount() == 2) {
                int nRow = jTable.getSelectedRow();
                // A value of -1, meaning nothing is selected, is passed on unmapped because the
                // sorter is only asked for valid view indices.
                nRow = nRow >= 0 ? sorter.getDataRowIndex(nRow) : nRow;
                SaleSearchResult result = (SaleSearchResult)model.getRow(nRow);
                Client.getInstance().showImage(
                    result != null ? new File(result.getDirectory()+"/"+result.getFilename()) : null,
                    true
                );
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Aktualisiert die Statistik neu
     */
    private void updateStatistic() {
        // The total count is the size of the model's data list, while the sale and cancellation
        // counts come from the model's own counters.
        jCountVarLabel.setText(String.valueOf(model.getData().size()));
        jSaleCountVarLabel.setText(String.valueOf(model.getSaleCount()));
        jCancelCountVarLabel.setText(String.valueOf(model.getCancelCount()));
        jSelectedVarLabel.setText(String.valueOf(jTable.getSelectedRowCount()));
        // The first sum label always uses the configured default currency.
        Currency currency = Configuration.getDefaultCurrency();
        jCurrencySumVarLabel1.setText(currency.format(model.getSum(currency)));
        // The second sum label is written only when at least two currencies are configured, and it
        // uses the second configured currency. With a single currency the label keeps its previous
        // text, which is empty at first.
        if (Configuration.getCurrencies().length > 1) {
            Currency c = Configuration.getCurrencies()[1];
            jCurrencySumVarLabel2.setText(c.format(model.getSum(c)));
        }
        // The grand total comes from `getSum()` without an argument and is formatted with the
        // default currency.
        jSumVarLabel.setText(currency.format(model.getSum()));
    }

    @Override
    public void shutdown() throws Exception {
        // Writes the current column parameters under the column key; `init` passes the stored
        // value to `initColumnModel` on the next start.
        Client.getInstance().setUISetting(SETTINGS_KEY_SALE_TABLE_COLUMNS, tableExtension.getParameter());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jDirectoryLabel = new javax.swing.JLabel();
        jDirectoryTextField = new javax.swing.JTextField();
        jFilenameLabel = new javax.swing.JLabel();
        jFilenameTextField = new javax.swing.JTextField();
        jAccountLabel = new javax.swing.JLabel();
        jAccountComboBox = new javax.swing.JComboBox();
        jPartnerLabel = new javax.swing.JLabel();
        jPartnerComboBox = new javax.swing.JComboBox();
        jIDLabel = new javax.swing.JLabel();
        jIDTextField = new javax.swing.JTextField();
        jLicenseLabel = new javax.swing.JLabel();
        jLicenseTextField = new javax.swing.JTextField();
        jSubscriptionLabel = new javax.swing.JLabel();
        jSubscriptionComboBox = new javax.swing.JComboBox();
        jDateLabel = new javax.swing.JLabel();
        jDatePanel = new javax.swing.JPanel();
        jFromDateTextField = new de.zalririo.tools.ui.textfield.JDateTextField();
        jDateSeparatorLabel = new javax.swing.JLabel();
        jToDateTextField = new de.zalririo.tools.ui.textfield.JDateTextField();
        jAssignedLabel = new javax.swing.JLabel();
        jAssignedComboBox = new javax.swing.JComboBox();
        jTypeLabel = new javax.swing.JLabel();
        jTypeComboBox = new javax.swing.JComboBox();
        jControlPanel = new javax.swing.JPanel();
        jSearchButton = new javax.swing.JButton();
        jResetButton = new javax.swing.JButton();
        jCountLabel = new javax.swing.JLabel();
        jCountVarLabel = new javax.swing.JLabel();
        jSaleCountLabel = new javax.swing.JLabel();
        jSaleCountVarLabel = new javax.swing.JLabel();
        jCancelCountLabel = new javax.swing.JLabel();
        jCancelCountVarLabel = new javax.swing.JLabel();
        jSelectedLabel = new javax.swing.JLabel();
        jSelectedVarLabel = new javax.swing.JLabel();
        jCurrencySumLabel1 = new javax.swing.JLabel();
        jCurrencySumVarLabel1 = new javax.swing.JLabel();
        jCurrencySumLabel2 = new javax.swing.JLabel();
        jCurrencySumVarLabel2 = new javax.swing.JLabel();
        jSumLabel = new javax.swing.JLabel();
        jSumVarLabel = new javax.swing.JLabel();
        jTableScrollPane = new javax.swing.JScrollPane();
        jEditButton = new javax.swing.JButton();
        jDeleteButton = new javax.swing.JButton();

        // The `GridBagLayout` lets the table row absorb extra space through its weights, while the
        // filter rows keep their preferred sizes.
        setLayout(new java.awt.GridBagLayout());

        jDirectoryLabel.setText(rb.getString("directory.label"));
        // These constraints set no `gridx`, so it keeps its RELATIVE default. The directory,
        // filename and account labels and fields therefore take the next free cells in row 0,
        // which puts them in columns 0 to 5, ahead of the partner label that is placed explicitly
        // at column 6.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jDirectoryLabel, gridBagConstraints1);

        jDirectoryTextField.setToolTipText(rb.getString("directory.toolTipText"));
        // Pressing Enter in this field runs the search, the same as clicking the search button.
        jDirectoryTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDirectoryTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jDirectoryTextField, gridBagConstraints1);

        jFilenameLabel.setText(rb.getString("filename.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jFilenameLabel, gridBagConstraints1);

        jFilenameTextField.setToolTipText(rb.getString("filename.toolTipText"));
        jFilenameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFilenameTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jFilenameTextField, gridBagConstraints1);

        jAccountLabel.setText(rb.getString("agency.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAccountLabel, gridBagConstraints1);

        // Allows up to 20 visible entries in the popup, since the account list can be long.
        jAccountComboBox.setMaximumRowCount(20);
        jAccountComboBox.setToolTipText(rb.getString("agency.toolTipText"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAccountComboBox, gridBagConstraints1);

        jPartnerLabel.setText(rb.getString("partner.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // The explicit column 6 fixes where the second half of row 0 starts; the partner combo
        // that follows has no `gridx` and lands in column 7.
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jPartnerLabel, gridBagConstraints1);

        jPartnerComboBox.setMaximumRowCount(20);
        jPartnerComboBox.setToolTipText(rb.getString("partner.toolTipText"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jPartnerComboBox, gridBagConstraints1);

        jIDLabel.setText(rb.getString("id.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 8;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jIDLabel, gridBagConstraints1);

        jIDTextField.setToolTipText(rb.getString("id.toolTipText"));
        // Pressing Enter in the ID field starts the search as well.
        jIDTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jIDTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 9;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jIDTextField, gridBagConstraints1);

        jLicenseLabel.setText(rb.getString("license.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 10;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jLicenseLabel, gridBagConstraints1);

        jLicenseTextField.setToolTipText(rb.getString("license.toolTipText"));
        jLicenseTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jLicenseTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 11;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jLicenseTextField, gridBagConstraints1);

        jSubscriptionLabel.setText(rb.getString("subscription.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 12;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jSubscriptionLabel, gridBagConstraints1);

        jSubscriptionComboBox.setToolTipText(rb.getString("subscription.toolTipText"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 13;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jSubscriptionComboBox, gridBagConstraints1);

        jDateLabel.setText(rb.getString("date.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jDateLabel, gridBagConstraints1);

        // Groups the from-field, the "-" separator and the to-field into one panel, which spans
        // grid columns 1 and 2 of row 1.
        jDatePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 4, 0));

        jFromDateTextField.setToolTipText(rb.getString("dateFrom.toolTipText"));
        jDatePanel.add(jFromDateTextField);

        jDateSeparatorLabel.setText("-");
        jDatePanel.add(jDateSeparatorLabel);

        jToDateTextField.setToolTipText(rb.getString("dateTo.toolTipText"));
        jDatePanel.add(jToDateTextField);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 0, 0, 0);
        add(jDatePanel, gridBagConstraints1);

        jAssignedLabel.setText(rb.getString("assigned.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAssignedLabel, gridBagConstraints1);

        jAssignedComboBox.setToolTipText(rb.getString("assigned.toolTipText"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jAssignedComboBox, gridBagConstraints1);

        jTypeLabel.setText(rb.getString("type.label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jTypeLabel, gridBagConstraints1);

        jTypeComboBox.setToolTipText(rb.getString("type.toolTipText"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 7;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 0, 0);
        add(jTypeComboBox, gridBagConstraints1);

        // A left-aligned flow of the search and reset buttons followed by label pairs. In each
        // pair the second label's text is filled by `updateStatistic` or by the selection handler.
        jControlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jSearchButton.setText(rb.getString("search.text"));
        jSearchButton.setToolTipText(rb.getString("search.toolTipText"));
        jSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSearchButtonActionPerformed(evt);
            }
        });

        jControlPanel.add(jSearchButton);

        jResetButton.setText(rb.getString("reset.label"));
        jResetButton.setToolTipText(rb.getString("reset.toolTipText"));
        jResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jResetButtonActionPerformed(evt);
            }
        });

        jControlPanel.add(jResetButton);

        jCountLabel.setText(rb.getString("count.label"));
        jControlPanel.add(jCountLabel);

        jControlPanel.add(jCountVarLabel);

        jSaleCountLabel.setText(rb.getString("sales.label"));
        jControlPanel.add(jSaleCountLabel);

        jControlPanel.add(jSaleCountVarLabel);

        jCancelCountLabel.setText(rb.getString("cancellation.label"));
        jControlPanel.add(jCancelCountLabel);

        jControlPanel.add(jCancelCountVarLabel);

        jSelectedLabel.setText(rb.getString("selected.label"));
        jControlPanel.add(jSelectedLabel);

        jControlPanel.add(jSelectedVarLabel);

        jCurrencySumLabel1.setText(rb.getString("sum.label"));
        jControlPanel.add(jCurrencySumLabel1);

        jControlPanel.add(jCurrencySumVarLabel1);

        // Both currency sum captions use the same "sum.label" text; the values next to them differ
        // by currency.
        jCurrencySumLabel2.setText(rb.getString("sum.label"));
        jControlPanel.add(jCurrencySumLabel2);

        jControlPanel.add(jCurrencySumVarLabel2);

        jSumLabel.setText(rb.getString("wholeSum.label"));
        jControlPanel.add(jSumLabel);

        jControlPanel.add(jSumVarLabel);

        // The control panel spans 14 columns of row 2 and stretches horizontally only.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 14;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 10.0;
        add(jControlPanel, gridBagConstraints1);

        // The table spans 16 columns in row 3 and fills both directions. Its `weighty` is the only
        // vertical weight set in this layout, so extra height goes to the table.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 16;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 10.0;
        gridBagConstraints1.weighty = 10.0;
        add(jTableScrollPane, gridBagConstraints1);

        jEditButton.setToolTipText(rb.getString("edit.toolTipText"));
        jEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jEditButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 2);
        add(jEditButton, gridBagConstraints1);

        jDeleteButton.setToolTipText(rb.getString("delete.toolTipText"));
        jDeleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDeleteButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // Column 15 of row 0, anchored to the line end, puts the delete button at the far right of
        // the top filter row.
        gridBagConstraints1.gridx = 15;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 5);
        add(jDeleteButton, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * All four text-field Enter handlers go through `doClick`, so every search, including the
     * first one from `init`, runs the same handler.
     */
    private void jDirectoryTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDirectoryTextFieldActionPerformed
        jSearchButton.doClick();
    }//GEN-LAST:event_jDirectoryTextFieldActionPerformed

    private void jFilenameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFilenameTextFieldActionPerformed
        jSearchButton.doClick();
    }//GEN-LAST:event_jFilenameTextFieldActionPerformed

    private void jLicenseTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jLicenseTextFieldActionPerformed
        jSearchButton.doClick();
    }//GEN-LAST:event_jLicenseTextFieldActionPerformed

    private void jIDTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jIDTextFieldActionPerformed
        jSearchButton.doClick();
    }//GEN-LAST:event_jIDTextFieldActionPerformed

    /**
     * Collects the filter values, queries the database module and replaces the model's data. If
     * the query throws, `setData` is never reached, so the table keeps its previous rows and the
     * error is shown.
     */
    private void jSearchButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSearchButtonActionPerformed
        try {
            //Such-Parameter zusammensuchen
            Object account = jAccountComboBox.getSelectedItem();
            int nPartnerNr = 0;
            Object partner = jPartnerComboBox.getSelectedItem();
            if (partner != null) {
                // A real agency sends its own number, so agency numbers are used directly as
                // partner filter values.
                if (partner instanceof Agency) {
                    nPartnerNr = ((Agency)partner).getNr();
                } else {
                    // The fixed entries are sent as negated indices. Blank at index 0 gives 0, "no
                    // partner" at index 1 gives -1, and "only partner" at index 2 gives -2.
                    nPartnerNr = -1 * jPartnerComboBox.getSelectedIndex();
                }
            }
            // The index is sent as the filter code. `getSelectedIndex` returns -1 when nothing is
            // selected, and that is clamped to 0, the same value as the blank entry. The free-text
            // filters are passed with surrounding whitespace trimmed.
            byte nSubscription = (byte)jSubscriptionComboBox.getSelectedIndex();
            nSubscription = nSubscription < 0 ? 0 : nSubscription;
            byte nAssigned = (byte)jAssignedComboBox.getSelectedIndex();
            nAssigned = nAssigned < 0 ? 0 : nAssigned;
            byte nArt = (byte)jTypeComboBox.getSelectedIndex();
            nArt = nArt < 0 ? 0 : nArt;

            //Suche ausführen
            model.setData(
                dbModule.getSaleSearchResults(
                    jDirectoryTextField.getText().trim(),
                    jFilenameTextField.getText().trim(),
                    account != null && account instanceof Account ?
                        ((Account)account).getNr() : 0,
                    nPartnerNr,
                    jIDTextField.getText().trim(),
                    jFromDateTextField.getDate(),
                    jToDateTextField.getDate(),
                    jLicenseTextField.getText().trim(),
                    nSubscription,
                    nAssigned,
                    nArt
                )
            );
            // Runs after `setData`, so the counts and sums describe the new result. The selected
            // count is read from the table after the replacement.
            updateStatistic();

        } catch (Exception ex) {
            // Database or date errors surface here as a dialog instead of leaving the event
            // thread.
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jSearchButtonActionPerformed

    /**
     * Returns every filter to its blank state, index 0 for each combo box, including the from-date
     * that `init` preset. It does not search; the table keeps its rows until the next search.
     */
    private void jResetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jResetButtonActionPerformed
        jDirectoryTextField.setText("");
        jFilenameTextField.setText("");
        jAccountComboBox.setSelectedIndex(0);
        jPartnerComboBox.setSelectedIndex(0);
        // Makes the ID field editable again before it is cleared.
        jIDTextField.setEditable(true);
        jIDTextField.setText("");
        jFromDateTextField.setText("");
        jToDateTextField.setText("");
        jLicenseTextField.setText("");
        jSubscriptionComboBox.setSelectedIndex(0);
        jAssignedComboBox.setSelectedIndex(0);
        jTypeComboBox.setSelectedIndex(0);
    }//GEN-LAST:event_jResetButtonActionPerformed

    /**
     * Deletes the selected sales after a yes/no confirmation, first in the database and then in
     * the model, and finally refreshes the statistics.
     */
    private void jDeleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDeleteButtonActionPerformed
        try {
            int[] rows = jTable.getSelectedRows();

            //Dialog zum Löschen aufmachen
            String sTitle = rows.length == 1 ? rb.getString("deleteSale.title") : rb.getString("deleteSales.title");
            String sText = rows.length == 1 ?
                rb.getString("deleteSale1.text")+"\n"+
                rb.getString("deleteSale2.text") :
                Util.getLocalizedMessage(rb, "deleteSales.text", rows.length)+"\n"+
                rb.getString("deleteSale2.text");
            // Only a dialog result of 0 goes ahead; any other answer leaves the database and the
            // table untouched.
            if (UiUtil.showYesNoDialog(this, sTitle, sText) == 0) {
                //Daten sammeln
                SaleSearchResult[] data = new SaleSearchResult[rows.length];
                // The database deletion comes before `model.dataDeleted`, so if `deleteSales`
                // throws, the rows remain visible and the statistics unchanged.
                for (int i = 0; i < rows.length; i++) {
                    // Overwrites each view index with its model index in place, and the same array
                    // is later handed to `dataDeleted`. For example, visible rows {0, 3} might
                    // become model rows {7, 2}.
                    rows[i] = sorter.getDataRowIndex(rows[i]);
                    data[i] = (SaleSearchResult)model.getRow(rows[i]);
                }
                //Daten löschen
                dbModule.deleteSales(data);
                //Tabelle aktualisieren
                model.dataDeleted(rows);
                //Statistik aktualisieren
                updateStatistic();
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jDeleteButtonActionPerformed

    /**
     * Opens a `SaleDialog` on the single selected sale, then refreshes that row and the
     * statistics, since the profit and tax sums may have changed.
     */
    private void jEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jEditButtonActionPerformed
        try {
            // The edit button is enabled only with exactly one selected row, so this is that row's
            // view index.
            int nTableRow = jTable.getSelectedRow();
            int nDataRow = sorter.getDataRowIndex(nTableRow);
            SaleSearchResult data =
                (SaleSearchResult)model.getRow(nDataRow);

            // Requires the panel's top-level ancestor to be a `Frame`; the cast throws if the
            // panel is hosted in another kind of window.
            SaleDialog dialog = new SaleDialog((Frame)getTopLevelAncestor(), false);
            // `init` runs before `setSale`, and `destroy` runs once `setVisible` returns.
            dialog.init();
            dialog.setSale(data);
            dialog.setVisible(true);
            dialog.destroy();

            // Fires an update for the model row index just edited, and then `updateStatistic`
            // recomputes the counts and sums from the model.
            model.fireTableRowsUpdated(nDataRow, nDataRow);
            updateStatistic();
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jEditButtonActionPerformed
}
