/*
 * Provides a dockable Swing panel that collects image search criteria, runs the query through the
 * image search database module and lists the matches in a sortable table. The constructor only
 * builds and lays out the components. `init` must run afterwards: it fetches the database module,
 * fills the combo boxes and creates the table, model and sorter, so those fields are null until
 * then. Table selection previews one image, a double click opens it, and the edit button applies
 * dialog choices to all selected rows through the database module. Column settings are read from a
 * UI setting in `init` and written back under the same key in `shutdown`.
 */
package de.obnoro.photography.modules.imagesearch;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.zalririo.tools.ui.table.TableSorter;
import de.zalririo.tools.ui.textfield.JDateTextField;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.frames.StateCellRenderer;
import de.obnoro.photography.tools.GeneralTableCellRenderer;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself with the client as a shutdown listener in `init`, so `shutdown` can store the
 * table column layout before the program exits.
 */
public class SearchPanel extends DockablePanel implements ShutdownListener {
    /**
     * Bundle looked up by this class's fully qualified name; it supplies every label, tooltip,
     * column title and the frame and tab titles used below.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SearchPanel.class.getName());

    private static final String SETTINGS_KEY_SEARCH_FRAME = "SEARCH_FRAME";
    /**
     * Key under which the column layout is both restored in `init` and saved in `shutdown`; the
     * two uses must stay on the same key.
     */
    private static final String SETTINGS_KEY_TABLE_COLUMNS = "SEARCH_FRAME_TABLE";
    /**
     * Returned unchanged by `getDefaultBounds`: origin 0,0, width 1092, height 725.
     */
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 1092, 725);

    /**
     * Set in `init` from the client's module registry; the search and edit actions both go through
     * it.
     */
    private ImageSearchDBModule dbModule;
    /**
     * Holds result rows in data order, which differs from the on-screen order once the sorter has
     * reordered the table.
     */
    protected SearchTableModel model;
    /**
     * Obtained from the table extension after the table is created; it translates view row indices
     * into model row indices.
     */
    private TableSorter sorter;
    private JTable jTable;
    private TableExtension tableExtension;
    /**
     * Created lazily on the first edit, then reused for later edits and destroyed in `destroy`.
     */
    private ImageSearchEditDialog imageSearchEditDialog;
    private JComboBox jAccountComboBox;
    private JLabel jAccountLabel;
    private JPanel jControlPanel;
    private JLabel jCountLabel;
    private JLabel jCountVarLabel;
    private JLabel jDirectoryLabel;
    private JTextField jDirectoryTextField;
    private JButton jEditButton;
    private JComboBox jExclusiveComboBox;
    private JLabel jExclusiveLabel;
    private JLabel jFilenameLabel;
    private JTextField jFilenameTextField;
    private JLabel jIDLabel;
    private JTextField jIDTextField;
    private JCheckBox jNoIDCheckBox;
    private JDateTextField jRatingFromDateTextField;
    private JLabel jRatingLabel;
    private JPanel jRatingPanel;
    private JLabel jRatingSeparatorLabel;
    private JDateTextField jRatingToDateTextField;
    private JButton jResetButton;
    private JButton jSearchButton;
    private JLabel jSelectedLabel;
    private JLabel jSelectedVarLabel;
    private JComboBox jStateComboBox;
    private JLabel jStateLabel;
    private JScrollPane jTableScrollPane;
    private JDateTextField jUploadFromDateTextField;
    private JLabel jUploadLabel;
    private JPanel jUploadPanel;
    private JLabel jUploadSeparatorLabel;
    private JDateTextField jUploadToDateTextField;

    /**
     * Builds and lays out the components only; listeners on the table, combo box contents and the
     * database module are added later by `init`.
     */
    public SearchPanel() throws Exception {
        initComponents();
    }

    @Override
    public void init() throws Exception {
        super.init();

        // The module registered under "IMAGE_SEARCH" is cast directly, so a module of another type
        // there makes `init` throw.
        dbModule = (ImageSearchDBModule) Client.getInstance().getDatabaseModule("IMAGE_SEARCH");
        Client.getInstance().addShutdownListener(this);

        UiUtil2.addSelectAllFocusListener(jDirectoryTextField);
        UiUtil2.addSelectAllFocusListener(jFilenameTextField);
        UiUtil2.addSelectAllFocusListener(jIDTextField);

        // comboboxes
        jAccountComboBox.addItem("");
        for (Account account : Accounts.getAccounts()) {
            jAccountComboBox.addItem(account);
        }

        // The state items come from ImageAccountState; reset later selects
        // ImageAccountState.DEFAULT, which must therefore be one of these items.
        ImageAccountState.addComboBoxItems(jStateComboBox);

        // date fields
        jUploadFromDateTextField.setType((byte) 1);
        jUploadToDateTextField.setType((byte) 1);
        jRatingFromDateTextField.setType((byte) 1);
        jRatingToDateTextField.setType((byte) 1);

        // exclusive field
        jExclusiveComboBox.addItem("");
        jExclusiveComboBox.addItem(rb.getString("exclusive.exclusive"));
        jExclusiveComboBox.addItem(rb.getString("exclusive.nonExclusive"));

        // buttons
        Dimension dim = new Dimension(32, 32);
        jEditButton.setPreferredSize(dim);
        jEditButton.setMaximumSize(dim);
        jEditButton.setIcon(new ImageIcon(SearchPanel.class.getClassLoader().
                getResource("toolbarButtonGraphics/general/Edit24.gif")));
        // Starts disabled; `jTableValueChanged` enables it whenever at least one row is selected.
        jEditButton.setEnabled(false);

        // table
        tableExtension = new TableExtension();
        tableExtension.addColumn(400, 500, rb.getString("directory.column"), null);
        tableExtension.addColumn(130, 200, rb.getString("filename.column"), null);
        tableExtension.addColumn(80, 200, rb.getString("agency.column"), null);
        tableExtension.addColumn(80, 200, rb.getString("state.column"), new StateCellRenderer());
        tableExtension.addColumn(100, 200, rb.getString("id.column"), null);
        tableExtension.addColumn(60, 100, rb.getString("exclusive.column"), null);
        tableExtension.addColumn(120, 250, rb.getString("uploadDate.column"),
                new GeneralTableCellRenderer((byte) 1));
        tableExtension.addColumn(120, 250, rb.getString("ratedDate.column"),
                new GeneralTableCellRenderer((byte) 1));

        // The saved column settings are applied before `createTable`, so the new table starts with
        // the stored layout.
        tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

        model = new SearchTableModel();
        jTable = tableExtension.createTable(model);
        // Auto-resize is off, so the configured widths are kept and a wide table scrolls
        // horizontally inside the scroll pane.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        FontUtil.setTableRowHeight(jTable);

        // bind listeners
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jTableValueChanged(e);
            }
        });

        jTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                jTableMouseClicked(e);
            }
        });

        jTableScrollPane.setViewportView(jTable);
        // Read only after `createTable`; the selection and edit handlers rely on this sorter to
        // map view rows to data rows.
        sorter = tableExtension.getSorter();

        UiUtil2.setComponentSizeForChars(jDirectoryTextField, 10);
        UiUtil2.setComponentSizeForChars(jFilenameTextField, 10);
        UiUtil2.setComponentSizeForChars(jIDTextField, 10);
        UiUtil2.setComponentSizeForChars(jCountVarLabel, 4);
        UiUtil2.setComponentSizeForChars(jSelectedVarLabel, 4);
        FontUtil.setFontToBold(jCountVarLabel);
        FontUtil.setFontToBold(jSelectedVarLabel);

        // Runs last, after all preferred sizes and fonts have been adjusted, so the layout sees
        // the final component sizes.
        UiUtil2.correctLayout(this);
    }

    @Override
    public String getSettingsKeyFrame() {
        return SETTINGS_KEY_SEARCH_FRAME;
    }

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

    /**
     * Ignores intermediate events while the selection is still being dragged, so the preview and
     * counters update once per gesture. With three rows selected, the label shows 3, `showImage`
     * gets null, and the edit button is enabled.
     */
    private void jTableValueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        int[] rows = jTable.getSelectedRows();
        jSelectedVarLabel.setText(String.valueOf(rows.length));

        SearchResult result = null;
        if (rows.length == 1) {
            // Maps the view row through the sorter. For example, after sorting by filename, view
            // row 0 might be data row 5, and `model.getRow(5)` returns the entry actually shown.
            int nRow = rows[0] >= 0 ? sorter.getDataRowIndex(rows[0]) : rows[0];
            result = model.getRow(nRow);
        }

        // The image path joins the directory and filename with "/". The false flag distinguishes
        // this selection preview from the double-click call, which passes true.
        Client.getInstance().showImage(result != null ?
                new File(result.getDirectory() + "/" + result.getFilename()) : null, false);

        // buttons
        jEditButton.setEnabled(rows.length > 0);
    }

    /**
     * Acts only on exactly two clicks. It uses `getSelectedRow`, the first selected view row,
     * mapped through the sorter like the single-row preview. Any exception is shown to the user
     * instead of escaping the event thread.
     */
    private void jTableMouseClicked(MouseEvent e) {
        try {
            if (e.getClickCount() != 2) {
                return;
            }

            int nRow = jTable.getSelectedRow();
            nRow = nRow >= 0 ? sorter.getDataRowIndex(nRow) : nRow;
            SearchResult result = model.getRow(nRow);

            Client.getInstance().showImage(result != null ? new File(result.getDirectory() + "/" + result.getFilename())
                    : null, true);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (imageSearchEditDialog != null) {
            imageSearchEditDialog.destroy();
        }
    }

    /**
     * Writes the current column parameters under the same key that `init` reads, so widths and
     * order survive a restart.
     */
    public void shutdown() throws Exception {
        Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS,
                tableExtension.getParameter());
    }

    /**
     * Uses a GridBagLayout with four rows. Row 0 holds the text criteria, account, state, ID, the
     * without-ID box and the edit button. Row 1 holds the two date ranges and the exclusive
     * filter. Row 2 holds the control panel, and row 3 holds the table.
     */
    private void initComponents() {
        jDirectoryLabel = new JLabel();
        jDirectoryTextField = new JTextField();
        jFilenameLabel = new JLabel();
        jFilenameTextField = new JTextField();
        jAccountLabel = new JLabel();
        jAccountComboBox = new JComboBox();
        jStateLabel = new JLabel();
        jStateComboBox = new JComboBox();
        jIDLabel = new JLabel();
        jIDTextField = new JTextField();
        jNoIDCheckBox = new JCheckBox();
        jEditButton = new JButton();
        jUploadLabel = new JLabel();
        jUploadPanel = new JPanel();
        jUploadFromDateTextField = new JDateTextField();
        jUploadSeparatorLabel = new JLabel();
        jUploadToDateTextField = new JDateTextField();
        jRatingLabel = new JLabel();
        jRatingPanel = new JPanel();
        jRatingFromDateTextField = new JDateTextField();
        jRatingSeparatorLabel = new JLabel();
        jRatingToDateTextField = new JDateTextField();
        jExclusiveLabel = new JLabel();
        jExclusiveComboBox = new JComboBox();
        jControlPanel = new JPanel();
        jSearchButton = new JButton();
        jResetButton = new JButton();
        jCountLabel = new JLabel();
        jCountVarLabel = new JLabel();
        jSelectedLabel = new JLabel();
        jSelectedVarLabel = new JLabel();
        jTableScrollPane = new JScrollPane();

        setLayout(new GridBagLayout());

        jDirectoryLabel.setText(rb.getString("directory.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        // Constraints without gridx and gridy are placed after the previous component. Row 0 thus
        // fills columns 0 to 9 in order, before the checkbox is placed at column 10 and the edit
        // button at 11.
        add(jDirectoryLabel, gridBagConstraints);

        jDirectoryTextField.setToolTipText(rb.getString("directory.toolTipText"));
        jDirectoryTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jDirectoryTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jDirectoryTextField, gridBagConstraints);

        jFilenameLabel.setText(rb.getString("filename.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jFilenameLabel, gridBagConstraints);

        jFilenameTextField.setToolTipText(rb.getString("filename.toolTipText"));
        jFilenameTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jFilenameTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jFilenameTextField, gridBagConstraints);

        jAccountLabel.setText(rb.getString("agency.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jAccountLabel, gridBagConstraints);

        jAccountComboBox.setMaximumRowCount(20);
        jAccountComboBox.setToolTipText(rb.getString("agency.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jAccountComboBox, gridBagConstraints);

        jStateLabel.setText(rb.getString("state.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jStateLabel, gridBagConstraints);

        jStateComboBox.setToolTipText(rb.getString("state.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jStateComboBox, gridBagConstraints);

        jIDLabel.setText(rb.getString("id.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jIDLabel, gridBagConstraints);

        jIDTextField.setToolTipText(rb.getString("id.toolTipText"));

        jIDTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jIDTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jIDTextField, gridBagConstraints);

        jNoIDCheckBox.setText(rb.getString("withoutID.label"));
        jNoIDCheckBox.setToolTipText(rb.getString("withoutID.toolTipText"));
        jNoIDCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jNoIDCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The explicit column 10 keeps the checkbox directly after the ID field, with the edit
        // button following in column 11.
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 0);
        add(jNoIDCheckBox, gridBagConstraints);

        jEditButton.setToolTipText(rb.getString("edit.toolTipText"));
        jEditButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jEditButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        add(jEditButton, gridBagConstraints);

        jUploadLabel.setText(rb.getString("upload.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jUploadLabel, gridBagConstraints);

        // A centered FlowLayout with a horizontal gap of 4 and no vertical gap keeps the from
        // field, the dash and the to field on one line inside a single grid cell.
        jUploadPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jUploadFromDateTextField.setToolTipText(rb.getString("uploadFrom.toolTipText"));
        jUploadPanel.add(jUploadFromDateTextField);

        jUploadSeparatorLabel.setText("-");
        jUploadPanel.add(jUploadSeparatorLabel);

        jUploadToDateTextField.setToolTipText(rb.getString("uploadTo.toolTipText"));
        jUploadPanel.add(jUploadToDateTextField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The upload range spans columns 1 and 2, so the rated label can sit at column 4 and its
        // range can span columns 5 to 7.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        add(jUploadPanel, gridBagConstraints);

        jRatingLabel.setText(rb.getString("rated.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jRatingLabel, gridBagConstraints);

        jRatingPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jRatingFromDateTextField.setToolTipText(rb.getString("ratedFrom.toolTipText"));
        jRatingPanel.add(jRatingFromDateTextField);

        jRatingSeparatorLabel.setText("-");
        jRatingPanel.add(jRatingSeparatorLabel);

        jRatingToDateTextField.setToolTipText(rb.getString("ratedTo.toolTipText"));
        jRatingPanel.add(jRatingToDateTextField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        add(jRatingPanel, gridBagConstraints);

        jExclusiveLabel.setText(rb.getString("exclusive.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jExclusiveLabel, gridBagConstraints);

        jExclusiveComboBox.setToolTipText(rb.getString("exclusive.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jExclusiveComboBox, gridBagConstraints);

        jSearchButton.setText(rb.getString("search.text"));
        jSearchButton.setToolTipText(rb.getString("search.toolTipText"));
        jSearchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jSearchButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jSearchButton);

        jResetButton.setText(rb.getString("reset.label"));
        jResetButton.setToolTipText(rb.getString("reset.toolTipText"));
        jResetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jResetButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jResetButton);

        jCountLabel.setText(rb.getString("found.label"));
        jControlPanel.add(jCountLabel);
        jControlPanel.add(jCountVarLabel);

        jSelectedLabel.setText(rb.getString("selected.label"));
        jControlPanel.add(jSelectedLabel);
        jControlPanel.add(jSelectedVarLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Spans 11 columns starting at column 0, so the search, reset and count controls sit below
        // both criteria rows.
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jControlPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans all 12 columns of row 0, fills both directions and is the only component with
        // weights, so it alone takes up extra space when the panel grows.
        gridBagConstraints.gridwidth = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        add(jTableScrollPane, gridBagConstraints);
    }

    /**
     * Pressing Enter in this field runs the search through the same button path, including the
     * button's error handling.
     */
    private void jDirectoryTextFieldActionPerformed(ActionEvent evt) {
        jSearchButton.doClick();
    }

    private void jFilenameTextFieldActionPerformed(ActionEvent evt) {
        jSearchButton.doClick();
    }

    private void jIDTextFieldActionPerformed(ActionEvent evt) {
        jSearchButton.doClick();
    }

    /**
     * A checked box clears the ID field and makes it read-only, so the search never gets an ID
     * text together with the without-ID flag. Unchecking makes the field editable again but leaves
     * it empty.
     */
    private void jNoIDCheckBoxActionPerformed(ActionEvent evt) {
        if (jNoIDCheckBox.isSelected()) {
            jIDTextField.setText("");
            jIDTextField.setEditable(false);
        } else {
            jIDTextField.setEditable(true);
        }
    }

    /**
     * Trims all three text criteria and passes 0 as the account number when the blank entry is
     * selected. The exclusive filter is sent as the selected index. If the query throws, the error
     * is shown and the previous results and count stay unchanged, because `setData` is never
     * reached.
     */
    private void jSearchButtonActionPerformed(ActionEvent evt) {
        try {
            Object account = jAccountComboBox.getSelectedItem();
            model.setData(dbModule.getSearchResults(
                    jDirectoryTextField.getText().trim(),
                    jFilenameTextField.getText().trim(),
                    account != null && account instanceof Account ? ((Account) account).getNr() : 0,
                    (ImageAccountState) jStateComboBox.getSelectedItem(), jIDTextField.getText().trim(),
                    jNoIDCheckBox.isSelected(), jUploadFromDateTextField.getDate(), jUploadToDateTextField.getDate(),
                    jRatingFromDateTextField.getDate(), jRatingToDateTextField.getDate(),
                    (byte) jExclusiveComboBox.getSelectedIndex()));
            // The found count is taken from the model's data after replacement, so it always
            // matches the rows just loaded.
            jCountVarLabel.setText(String.valueOf(model.getData().size()));
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Clears only the criteria; the current results, the found count and the selection count
     * remain. The ID field is made editable again so it matches the unchecked without-ID box.
     */
    private void jResetButtonActionPerformed(ActionEvent evt) {
        jDirectoryTextField.setText("");
        jFilenameTextField.setText("");
        jAccountComboBox.setSelectedIndex(0);
        jStateComboBox.setSelectedItem(ImageAccountState.DEFAULT);
        jIDTextField.setEditable(true);
        jIDTextField.setText("");
        jNoIDCheckBox.setSelected(false);
        jUploadFromDateTextField.setText("");
        jUploadToDateTextField.setText("");
        jRatingFromDateTextField.setText("");
        jRatingToDateTextField.setText("");
        jExclusiveComboBox.setSelectedIndex(0);
    }

    private void jEditButtonActionPerformed(ActionEvent evt) {
        try {
            // The selected view rows are captured before the dialog opens, so the edit applies to
            // the selection as it was when the button was pressed.
            int[] rows = jTable.getSelectedRows();

            if (imageSearchEditDialog == null) {
                // The dialog's owner is the top-level ancestor cast to JFrame; a failure there is
                // caught below and shown like any other error.
                imageSearchEditDialog = new ImageSearchEditDialog((JFrame) getTopLevelAncestor());
            }
            imageSearchEditDialog.setVisible(true);
            // Nothing is changed unless the dialog reports OK right after `setVisible` returns;
            // otherwise the method ends without touching the database.
            if (imageSearchEditDialog.isOkClicked()) {
                SearchResult[] data = new SearchResult[rows.length];

                for (int i = 0; i < rows.length; i++) {
                    // Each view index is overwritten in place by its data index, and the matching
                    // result is collected. The data array therefore follows selection order, not
                    // data order.
                    rows[i] = sorter.getDataRowIndex(rows[i]);
                    data[i] = model.getRow(rows[i]);
                }

                // Passes the chosen state and the dialog's two set-flags, so the database module
                // can tell which of the state and ID changes the user asked for.
                dbModule.changeData(data, imageSearchEditDialog.isStateSetSelected(), imageSearchEditDialog.getState(),
                        imageSearchEditDialog.isIDSetSelected());
                // Tells the table that all rows changed, so every visible cell is read from the
                // model again after the update.
                model.fireTableDataChanged();
                // Refreshes the images panel of the main window, so its account data reflects the
                // changes just written.
                Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }
}
