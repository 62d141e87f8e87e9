/*
 * Lets the user pick a data folder, import its image records through DeepMetaImport behind a
 * progress dialog, and browse them 100 rows per page in a table beside a keyword tree. It can then
 * push the selected records into one matching account through DeepMetaDB. init must run after
 * construction, because it builds the table, the tree and the database module that every handler
 * uses. destroy saves the column layout, the divider position and the folder. The navigation
 * buttons and the page combo box share the paging state in nImageOffset and nMaxImageOffset, and
 * all of them go through updateData. Outside test mode, transfer and ID assignment set flags that
 * the caller can read after the dialog closes.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.tools.Util2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DeepMetaImportDialog extends AbstractDialog {

    /**
     * Page size. It sets how many rows updateData asks the table model for, the step of the
     * previous and next buttons, and the span of each page combo box entry.
     */
    private static final int MAX_IMAGE_COUNT = 100;

    private static final ResourceBundle rb = ResourceBundle.getBundle(DeepMetaImportDialog.class.getName());

    private static final String SETTINGS_KEY_DIALOG = "DEEP_META_IMPORT_DIALOG";
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 1000, 800);
    private static final String SETTINGS_KEY_TABLE_COLUMNS = "DEEP_META_IMPORT_TABLE";
    private static final String SETTINGS_KEY_DIVIDER = "DEEP_META_IMPORT_DIVIDER";
    private static final String SETTINGS_KEY_DATA_DIRECTORY = "DEEP_META_DATA_DIRECTORY";

    /**
     * Path of the thumbnail folder, relative to the imported data folder. A row's thumbnail is
     * read from sDirectory + this + "<image id>-0-0.jpg".
     */
    private static final String THUMBNAIL_DIR = "/Assets/Max110/";

    private DeepMetaTableModel tableModel;
    private DeepMetaTreeModel treeModel;
    private JTable jTable;
    private TableExtension tableExtension;
    private JTree jTree;
    private JFileChooser jFileChooser;

    /**
     * When true, each table selection expands the first-level keyword nodes. ExpandAllAction sets
     * it and CollapseAllAction clears it, so the last toolbar choice carries over to later
     * selections.
     */
    private boolean bExpandKeywords = true;

    /**
     * Zero-based index of the first row on the current page. Every navigation handler keeps it a
     * multiple of MAX_IMAGE_COUNT.
     */
    private int nImageOffset;
    /**
     * Offset of the last page, set after each import. With 250 rows it is 200, and with no rows it
     * is -100, so the next and last buttons stay disabled.
     */
    private int nMaxImageOffset;
    /**
     * The folder that was last imported, not the live text field value. Thumbnails are resolved
     * against it, so editing the field without importing again does not change where they are
     * loaded from.
     */
    private String sDirectory;

    /**
     * Cleared while the code itself changes the page combo box, so that the resulting action
     * events do not feed back into jPageComboBoxActionPerformed.
     */
    private boolean bEnableComboboxListener = true;

    private DeepMetaImport importer;

    private DeepMetaSettings settings;

    /**
     * Outcome flags. setFlags only ever turns them on, and only outside test mode, so they record
     * whether any real transfer happened during the dialog's lifetime.
     */
    private boolean bDataTransferred;
    private DeepMetaDB dbModule;

    private boolean bDirectoriesAdded;
    private boolean bKeywordsAdded;

    private JButton jCloseButton;
    private JPanel jControlPanel;
    private JButton jDirButton;
    private JLabel jDirLabel;
    private JTextField jDirTextField;
    private JButton jFirstButton;
    private JButton jIDAssignmentButton;
    private JScrollPane jImagesScrollPane;
    private JLabel jImagesVarLabel;
    private JButton jImportDataButton;
    private JPanel jKeywordPanel;
    private JScrollPane jKeywordsScrollPane;
    private JButton jLastButton;
    private JButton jNextButton;
    private JComboBox jPageComboBox;
    private JButton jPreviousButton;
    private JCheckBox jSelectAllCheckBox;
    private JCheckBox jSelectCheckBox;
    private JLabel jSelectedLabel;
    private JLabel jSelectedVarLabel;
    private JPanel jSelectionPanel;
    private JButton jSettingsButton;
    private JSplitPane jSplitPane;
    private JCheckBox jTestCheckBox;
    private JToolBar jToolBar;
    private JButton jTransferDataButton;

    public DeepMetaImportDialog(Frame parent) {
        super(parent);
        initComponents();
    }

    @Override
    public void init() {

        // The base class runs its own setup first. The fields below depend on the components that
        // initComponents already created in the constructor.
        super.init();

        settings = new DeepMetaSettings();

        // The saved folder wins. Only when none is stored is a per-OS default under the user home
        // used. On other systems the bare home folder is left as it is.
        String sDir = Client.getInstance().getDataSetting(SETTINGS_KEY_DATA_DIRECTORY);

        if ((sDir == null) || sDir.isEmpty()) {
            sDir = System.getProperties().getProperty("user.home");
            if ((sDir != null) && (sDir.length() > 0)) {
                if (Util2.isOSWindows()) {
                    sDir += "\\AppData\\Roaming\\Eazign\\DeepMeta\\Account-1";
                } else if (Util2.isOSMac()) {
                    sDir += "/Library/Application Support/DeepMeta/Account-1";
                }
            }
        }

        jDirTextField.setText(sDir);

        String s = Client.getInstance().getUISetting(SETTINGS_KEY_DIVIDER);
        if ((s != null) && (s.length() > 0)) {
            // The divider position is stored as a plain integer string by destroy and restored
            // here.
            jSplitPane.setDividerLocation(Integer.parseInt(s));
        }

        tableExtension = new TableExtension();
        // Nine columns are registered in display order. The first has no header and no renderer.
        // Each multi-line renderer gets its own column index, 1 to 7, matching its position. The
        // saved layout string is applied after all columns exist.
        tableExtension.addColumn(40, 40, null, null);
        tableExtension.addColumn(120, 200, rb.getString("image.column"), new DeepMetaImageTableCellRenderer());
        tableExtension.addColumn(80, 160, rb.getString("id.column"), new DeepMetaMultiLineCellRenderer(1));
        tableExtension.addColumn(400, 600, rb.getString("text.column"), new DeepMetaMultiLineCellRenderer(2));
        tableExtension.addColumn(300, 1000, rb.getString("filename.column"), new DeepMetaMultiLineCellRenderer(3));
        tableExtension.addColumn(70, 160, rb.getString("date.column"), new DeepMetaMultiLineCellRenderer(4));
        tableExtension.addColumn(70, 160, rb.getString("state.column"), new DeepMetaMultiLineCellRenderer(5));
        tableExtension.addColumn(300, 600, rb.getString("editorial.column"), new DeepMetaMultiLineCellRenderer(6));
        tableExtension.addColumn(300, 800, rb.getString("message.column"), new DeepMetaMultiLineCellRenderer(7));
        tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

        // The model gets a reference to this dialog, which gives it access to public methods such
        // as setSelectedCount.
        tableModel = new DeepMetaTableModel(this);

        jTable = tableExtension.createTable(tableModel, false);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // A fixed 120-pixel row height leaves room for the thumbnail and the multi-line cells.
        // Single selection keeps the keyword tree tied to exactly one image.
        jTable.setRowHeight(120);
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        jTableValueChanged(e);
                    }
        });
        jImagesScrollPane.setViewportView(jTable);

        jFirstButton.setIcon(new ImageIcon(DeepMetaImportDialog.class.getClassLoader().getResource("FirstLeft24.gif")));
        jPreviousButton.setIcon(new ImageIcon(DeepMetaImportDialog.class.getClassLoader().getResource(
                "toolbarButtonGraphics/navigation/Back24.gif")));
        jNextButton.setIcon(new ImageIcon(DeepMetaImportDialog.class.getClassLoader().getResource(
                "toolbarButtonGraphics/navigation/Forward24.gif")));
        jLastButton.setIcon(new ImageIcon(DeepMetaImportDialog.class.getClassLoader().getResource("LastRight24.gif")));

        // The four navigation buttons are forced to one 32x32 size to fit their 24-pixel icons.
        // Alt+Left and Alt+Right trigger previous and next.
        Dimension dim = new Dimension(32, 32);
        UiUtil2.setSize(jFirstButton, dim);
        UiUtil2.setSize(jPreviousButton, dim);
        UiUtil2.setSize(jNextButton, dim);
        UiUtil2.setSize(jLastButton, dim);

        UiUtil.addKeyStroke(jPreviousButton, KeyStroke.getKeyStroke("alt LEFT"));
        UiUtil.addKeyStroke(jNextButton, KeyStroke.getKeyStroke("alt RIGHT"));

        UiUtil.addToolBarAction(jToolBar, new ExpandAllAction());
        UiUtil.addToolBarAction(jToolBar, new CollapseAllAction());

        treeModel = new DeepMetaTreeModel();
        jTree = new JTree(treeModel);
        // The root is hidden, so the first visible level is its children, which is the level that
        // expandNodes and collapseNodes act on.
        jTree.setRootVisible(false);
        jTree.setCellRenderer(new DeepMetaTreeCellRenderer());
        jTree.setBorder(new EmptyBorder(0, 2, 0, 2));
        FontUtil.setTreeRowHeight(jTree);
        jKeywordsScrollPane.setViewportView(jTree);

        // Test mode starts on, and transfer and ID assignment stay disabled until an import yields
        // at least one row.
        jTestCheckBox.setSelected(true);

        jTransferDataButton.setEnabled(false);
        jIDAssignmentButton.setEnabled(false);

        // Runs before any import, so that the navigation buttons and the info label start in their
        // empty state.
        updateData();

        FontUtil.setFontToBold(jImagesVarLabel);
        FontUtil.setFontToBold(jSelectedVarLabel);

        // The database module is created last and given the settings object that the settings
        // dialog edits, plus the client's keywords. A failure is reported, but the dialog still
        // opens.
        try {
            dbModule = (DeepMetaDB) Client.getInstance().getDatabaseManager().createDatabaseModule(DeepMetaDB.class);
            dbModule.setDeepMetaSettings(settings);
            dbModule.setKeywords(Client.getInstance().getKeywords());
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    @Override
    public String getSettingsKeyDialogBounds() {
        return SETTINGS_KEY_DIALOG;
    }

    @Override
    public Rectangle getDefaultBounds() {
        return DEFAULT_BOUNDS;
    }

    @Override
    public void destroy() {
        // Persists UI state after the base class cleanup. The data folder is written with the text
        // field's current value, whether or not it was imported.
        super.destroy();
        Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, tableExtension.getParameter());
        Client.getInstance().setUISetting(SETTINGS_KEY_DIVIDER, String.valueOf(jSplitPane.getDividerLocation()));
        try {
            Client.getInstance().setDataSetting(SETTINGS_KEY_DATA_DIRECTORY, jDirTextField.getText(), true);
        } catch (SQLException ex) {
            Client.getInstance().showException(ex);
        }
    }

    public boolean isDirectoriesAdded() {
        return bDirectoriesAdded;
    }

    public boolean isKeywordsAdded() {
        return bKeywordsAdded;
    }

    public boolean isDataTransferred() {
        return bDataTransferred;
    }

    /**
     * Writes a count into the selected-count label; this method contains no call to it.
     */
    public void setSelectedCount(int nCount) {
        jSelectedVarLabel.setText(String.valueOf(nCount));
    }

    /**
     * Ignores intermediate events while a selection is still being dragged. The selected row's
     * image tags fill the keyword tree, and clearing the selection empties the tree through a null
     * tag set.
     */
    private void jTableValueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        int nRow = jTable.getSelectedRow();
        if (nRow >= 0) {
            DeepMetaImageTableData imageData = tableModel.getImageData(nRow);
            treeModel.setImageTags(imageData.getDeepMetaImage().tags);
            if (bExpandKeywords) {
                expandNodes();
            }
        } else {
            treeModel.setImageTags(null);
        }
    }

    /**
     * Central page refresh. It clamps the offset at zero and enables the navigation buttons
     * against the current offset and nMaxImageOffset. It syncs the combo box without triggering
     * its listener, then loads rows and thumbnails. Every navigation handler and the import
     * handler call it.
     */
    private void updateData() {
        if (nImageOffset < 0) {
            nImageOffset = 0;
        }
        jFirstButton.setEnabled(nImageOffset > 0);
        jPreviousButton.setEnabled(nImageOffset > 0);
        jNextButton.setEnabled(nImageOffset < nMaxImageOffset);
        jLastButton.setEnabled(nImageOffset < nMaxImageOffset);
        if (jPageComboBox.getItemCount() > 0) {
            bEnableComboboxListener = false;
            // Page index is offset / 100, so offset 200 selects the third entry. The guard around
            // it stops the selection change from re-entering the combo box handler.
            jPageComboBox.setSelectedIndex(nImageOffset / MAX_IMAGE_COUNT);
            bEnableComboboxListener = true;
        }
        // The model is asked for the half-open range [offset, offset + 100). With 250 rows and
        // offset 200, the model is asked for 200 to 300.
        tableModel.showData(nImageOffset, nImageOffset + MAX_IMAGE_COUNT);
        updateInfo();
        List<DeepMetaImageTableData> currentData = tableModel.getCurrentData();

        try {
            int nSelectedCount = 0;
            for (int i = 0; i < currentData.size(); i++) {

                DeepMetaImageTableData data = currentData.get(i);

                // Thumbnails are loaded only for the rows of the current page, and only if the
                // file exists. A missing file leaves the row without an image. Each loaded row is
                // repainted on its own.
                File file = new File(sDirectory + THUMBNAIL_DIR + data.getDeepMetaImage().nID + "-0-0.jpg");
                if (file.exists()) {
                    data.setImage(new ImageIcon(file.toURI().toURL()).getImage());
                    tableModel.fireTableRowsUpdated(i, i);
                }

                if (data.isSelected()) {
                    nSelectedCount++;
                }
            }
            // The page checkbox is shown checked when more than 50 rows of the loaded page are
            // selected, and unchecked otherwise.
            jSelectCheckBox.setSelected(nSelectedCount > 50);
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    /**
     * Shows the 1-based range of the page and the total, for example "201 - 250 (250)" at offset
     * 200 with 50 rows on the page. With no rows, the label is cleared.
     */
    private void updateInfo() {
        if (tableModel.getTotalRowCount() > 0) {
            jImagesVarLabel.setText(MessageFormat.format("{0} - {1} ({2})", // NOI18N
                    nImageOffset + 1,
                    nImageOffset + tableModel.getRowCount(),
                    tableModel.getTotalRowCount()));
        } else {
            jImagesVarLabel.setText(null);
        }
    }

    /**
     * Expands only the root's direct children. Deeper nodes keep whatever expansion state the tree
     * gave them.
     */
    private void expandNodes() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            jTree.expandPath(new TreePath(((DefaultMutableTreeNode) rootNode.getChildAt(i)).getPath()));
        }
    }

    /**
     * Collapses the root's direct children, mirroring expandNodes.
     */
    private void collapseNodes() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            jTree.collapsePath(new TreePath(((DefaultMutableTreeNode) rootNode.getChildAt(i)).getPath()));
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Layout uses five grid rows: folder selection, navigation and actions, selection
        // checkboxes, the split pane with table and keyword tree, and the close button.
        jDirLabel = new JLabel();
        jDirTextField = new JTextField();
        jDirButton = new JButton();
        jImportDataButton = new JButton();
        jControlPanel = new JPanel();
        jFirstButton = new JButton();
        jPreviousButton = new JButton();
        jPageComboBox = new JComboBox();
        jNextButton = new JButton();
        jLastButton = new JButton();
        jImagesVarLabel = new JLabel();
        jSettingsButton = new JButton();
        jTestCheckBox = new JCheckBox();
        jTransferDataButton = new JButton();
        jIDAssignmentButton = new JButton();
        jSelectionPanel = new JPanel();
        jSelectCheckBox = new JCheckBox();
        jSelectAllCheckBox = new JCheckBox();
        jSelectedLabel = new JLabel();
        jSelectedVarLabel = new JLabel();
        jSplitPane = new JSplitPane();
        jImagesScrollPane = new JScrollPane();
        jKeywordPanel = new JPanel();
        jToolBar = new JToolBar();
        jKeywordsScrollPane = new JScrollPane();
        jCloseButton = new JButton();

        // Disposing on close also fires windowClosing, which routes into formWindowClosing to
        // finish the database module.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title")); // NOI18N
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        jDirLabel.setText(rb.getString("dir.label")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jDirLabel, gridBagConstraints);

        jDirTextField.setToolTipText(rb.getString("dir.toolTipText")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jDirTextField, gridBagConstraints);

        jDirButton.setText("..."); // NOI18N
        jDirButton.setToolTipText(rb.getString("dirButton.toolTipText")); // NOI18N
        jDirButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jDirButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 4, 0, 0);
        getContentPane().add(jDirButton, gridBagConstraints);

        jImportDataButton.setText(rb.getString("importButton.text")); // NOI18N
        jImportDataButton.setToolTipText(rb.getString("importButton.toolTipText")); // NOI18N
        jImportDataButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jImportDataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jImportDataButton, gridBagConstraints);

        jFirstButton.setToolTipText(rb.getString("first.toolTipText")); // NOI18N
        jFirstButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jFirstButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jFirstButton);

        jPreviousButton.setToolTipText(rb.getString("previous.toolTipText")); // NOI18N
        jPreviousButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jPreviousButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jPreviousButton);

        // Shows up to 20 page entries before the drop-down list scrolls.
        jPageComboBox.setMaximumRowCount(20);
        jPageComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jPageComboBoxActionPerformed(evt);
            }
        });
        jControlPanel.add(jPageComboBox);

        jNextButton.setToolTipText(rb.getString("next.toolTipText")); // NOI18N
        jNextButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jNextButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jNextButton);

        jLastButton.setToolTipText(rb.getString("last.toolTipText")); // NOI18N
        jLastButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jLastButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jLastButton);

        jControlPanel.add(jImagesVarLabel);

        jSettingsButton.setText(rb.getString("settings.text")); // NOI18N
        jSettingsButton.setToolTipText(rb.getString("settings.toolTipText")); // NOI18N
        jSettingsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jSettingsButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jSettingsButton);

        jTestCheckBox.setText(rb.getString("test.text")); // NOI18N
        jTestCheckBox.setToolTipText(rb.getString("test.toolTipText")); // NOI18N
        jControlPanel.add(jTestCheckBox);

        jTransferDataButton.setText(rb.getString("transferData.text")); // NOI18N
        jTransferDataButton.setToolTipText(rb.getString("transferData.toolTipText")); // NOI18N
        jTransferDataButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jTransferDataButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jTransferDataButton);

        jIDAssignmentButton.setText(rb.getString("idAssignment.text")); // NOI18N
        jIDAssignmentButton.setToolTipText(rb.getString("idAssignment.toolTipText")); // NOI18N
        jIDAssignmentButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jIDAssignmentButtonActionPerformed(evt);
            }
        });
        jControlPanel.add(jIDAssignmentButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        getContentPane().add(jControlPanel, gridBagConstraints);

        jSelectCheckBox.setText(rb.getString("select.text")); // NOI18N
        jSelectCheckBox.setToolTipText(rb.getString("select.toolTipText")); // NOI18N
        jSelectCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jSelectCheckBoxActionPerformed(evt);
            }
        });
        jSelectionPanel.add(jSelectCheckBox);

        jSelectAllCheckBox.setText(rb.getString("selectAll.text")); // NOI18N
        jSelectAllCheckBox.setToolTipText(rb.getString("selectAll.toolTipText")); // NOI18N
        jSelectAllCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jSelectAllCheckBoxActionPerformed(evt);
            }
        });
        jSelectionPanel.add(jSelectAllCheckBox);

        jSelectedLabel.setText(rb.getString("selected.label")); // NOI18N
        jSelectionPanel.add(jSelectedLabel);

        jSelectionPanel.add(jSelectedVarLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        getContentPane().add(jSelectionPanel, gridBagConstraints);

        jSplitPane.setLeftComponent(jImagesScrollPane);

        jKeywordPanel.setLayout(new GridBagLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jKeywordPanel.add(jToolBar, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        jKeywordPanel.add(jKeywordsScrollPane, gridBagConstraints);

        jSplitPane.setRightComponent(jKeywordPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        // The split pane is the only row with vertical weight, so it takes all extra height when
        // the dialog is resized.
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        getContentPane().add(jSplitPane, gridBagConstraints);

        jCloseButton.setText(rb.getString("close.text")); // NOI18N
        jCloseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        getContentPane().add(jCloseButton, gridBagConstraints);

        pack();
    }// </editor-fold>

    /**
     * The chooser is created once and reused. It starts in the folder typed at first use, and
     * later openings start where the last browse ended. The chosen folder is copied to the text
     * field only if it has the expected layout.
     */
    private void jDirButtonActionPerformed(ActionEvent evt) {
        try {
            if (jFileChooser == null) {
                jFileChooser = new JFileChooser(jDirTextField.getText());
                jFileChooser.setApproveButtonText(rb.getString("ok.text"));
            }
            jFileChooser.setDialogTitle(rb.getString("fileChooser.title"));
            jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int result = jFileChooser.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                File file = jFileChooser.getSelectedFile();
                if (isDirectoryValid(file)) {
                    jDirTextField.setText(file.getAbsolutePath());
                } else {
                    UiUtil.showWarningMessageBox(this, rb.getString("wrongDirectory.text"));
                }
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    /**
     * A folder counts as valid only if it has both an "Assets" and a "Dbs" subfolder. A
     * nonexistent folder fails both checks.
     */
    private boolean isDirectoryValid(File file) {
        return ((new File(file, "Assets")).isDirectory()) && // NOI18N
                ((new File(file, "Dbs")).isDirectory());        // NOI18N
    }

    /**
     * Validates the typed folder and refuses to import while the importer reports that the source
     * is in use. It then runs the import inside the progress dialog and, on success, rebuilds the
     * page list and shows the first page.
     */
    private void jImportDataButtonActionPerformed(ActionEvent evt) {
        try {
            File file = new File(jDirTextField.getText());
            if (isDirectoryValid(file)) {
                sDirectory = jDirTextField.getText();
                importer = new DeepMetaImport(file.getAbsolutePath());
                if (importer.isDeepMetaRunning()) {
                    UiUtil.showWarningMessageBox(this, rb.getString("deepMetaRunning"));
                } else {
                    // Disabled during the import so it cannot be started twice. The finally block
                    // turns it back on on every path, including errors.
                    jImportDataButton.setEnabled(false);
                    DeepMetaProgressDialog dialog = new DeepMetaProgressDialog(this, importer);
                    dialog.setVisible(true);
                    Exception ex = dialog.getImportException();
                    if (ex != null) {
                        Client.getInstance().showException(ex);
                    } else {
                        // A new import always restarts at the first page, because the old offset
                        // could point beyond the new row count.
                        nImageOffset = 0;
                        tableModel.importData(importer);

                        // Rounds (total - 1) down to a whole page. With 250 rows: 249 / 100 =
                        // 2.49, floored to 2, times 100 gives 200. With 100 rows it gives 0. With
                        // 0 rows, -0.01 floors to -1, giving -100.
                        nMaxImageOffset = (int) (Math.floor((float) (tableModel.getTotalRowCount() - 1) / MAX_IMAGE_COUNT) * MAX_IMAGE_COUNT);

                        // Removing and adding items fires combo box action events. With the
                        // listener disabled, they cannot overwrite nImageOffset while the list is
                        // rebuilt.
                        bEnableComboboxListener = false;
                        jPageComboBox.removeAllItems();
                        // One entry per page, with the last one clipped to the total. With 250
                        // rows the entries are "1 - 100", "101 - 200" and "201 - 250". With 0 rows
                        // the loop does not run.
                        for (int i = 0; i <= nMaxImageOffset; i += MAX_IMAGE_COUNT) {
                            int nStart = i + 1;
                            int nEnd = i + MAX_IMAGE_COUNT;
                            if (nEnd > tableModel.getTotalRowCount()) {
                                nEnd = tableModel.getTotalRowCount();
                            }
                            jPageComboBox.addItem(nStart + " - " + nEnd);
                        }
                        updateData();
                    }
                }
            } else {
                UiUtil.showWarningMessageBox(this, rb.getString("wrongDirectory2.text"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        } finally {
            // Runs on every path: it re-enables the combo box listener and enables transfer and ID
            // assignment only when the model holds rows.
            bEnableComboboxListener = true;
            jTransferDataButton.setEnabled(tableModel.getTotalRowCount() > 0);
            jIDAssignmentButton.setEnabled(tableModel.getTotalRowCount() > 0);
            jImportDataButton.setEnabled(true);
        }
    }

    private void jPreviousButtonActionPerformed(ActionEvent evt) {
        try {
            // The offset only moves when it is above zero. updateData still clamps any negative
            // value to zero.
            if (nImageOffset > 0) {
                nImageOffset -= MAX_IMAGE_COUNT;
                updateData();
                jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    private void jNextButtonActionPerformed(ActionEvent evt) {
        try {
            // Advances only if a row exists past the current page. At offset 200 with 250 rows,
            // 300 < 250 fails and the page stays.
            if (nImageOffset + MAX_IMAGE_COUNT < tableModel.getTotalRowCount()) {
                nImageOffset += MAX_IMAGE_COUNT;
                updateData();
                // Each page change scrolls back to the first row, since the new page replaces the
                // table contents.
                jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    private void jFirstButtonActionPerformed(ActionEvent evt) {
        try {
            nImageOffset = 0;
            updateData();
            jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    private void jLastButtonActionPerformed(ActionEvent evt) {
        try {
            // Jumps straight to the precomputed last-page offset.
            nImageOffset = nMaxImageOffset;
            updateData();
            jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    private void jPageComboBoxActionPerformed(ActionEvent evt) {
        try {
            // Handles only changes made by the user. A selected index of 2 maps to offset 200.
            if (bEnableComboboxListener) {
                nImageOffset = jPageComboBox.getSelectedIndex() * MAX_IMAGE_COUNT;
                updateData();
                jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    /**
     * Selects or clears rows in the model. The page checkbox is passed to selectCurrent and the
     * all checkbox to selectAll.
     */
    private void jSelectCheckBoxActionPerformed(ActionEvent evt) {
        tableModel.selectCurrent(jSelectCheckBox.isSelected());
    }

    private void jSelectAllCheckBoxActionPerformed(ActionEvent evt) {
        tableModel.selectAll(jSelectAllCheckBox.isSelected());
    }

    /**
     * The settings dialog edits the shared settings object. The database module already holds that
     * object, so the choices apply to the next transfer.
     */
    private void jSettingsButtonActionPerformed(ActionEvent evt) {
        DeepMetaSettingsDialog dialog = new DeepMetaSettingsDialog(this, settings);
        dialog.setVisible(true);
    }

    /**
     * Transfer runs in test mode, or in real mode only when the client has licence information. It
     * needs at least one selected row and exactly one matching account. After prepareTransfer, it
     * always checks assigned IDs, then adds files and assigns filenames if the settings ask for
     * each.
     */
    private void jTransferDataButtonActionPerformed(ActionEvent evt) {
        // The original cursor is saved so the finally block can restore it even if a step throws.
        Cursor cursor = getCursor();
        try {
            if (jTestCheckBox.isSelected() || (Client.getInstance().getLicInfo() != null)) {
                if (tableModel.getSelectedCount() > 0) {
                    Account istockAccount = getAccount();
                    if (istockAccount != null) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        tableModel.prepareTransfer();
                        dbModule.checkIDAssigned(istockAccount, tableModel.getAllData(), jTestCheckBox.isSelected());
                        if (settings.isAddFiles()) {
                            // Besides the account, all rows and the test flag, this step receives
                            // the client's current image count and its getLicImages value.
                            dbModule.addFiles(istockAccount, tableModel.getAllData(), jTestCheckBox.isSelected(), Client.getInstance().getGeneralDBModule().getImageCount(), Client.getInstance().getLicImages());
                        }
                        if (settings.isAssignFilenames()) {
                            dbModule.assignFilenames(istockAccount, tableModel.getAllData(), jTestCheckBox.isSelected());
                        }
                        UiUtil.showInfoMessageBox(this, rb.getString(jTestCheckBox.isSelected() ? "dataTransferFinishedTest" : "dataTransferFinished"));
                    } else {
                        UiUtil.showWarningMessageBox(this, rb.getString("noIStockAccount"));
                    }
                } else {
                    UiUtil.showWarningMessageBox(this, rb.getString("noImagesSelected"));
                }
            } else {
                UiUtil.showInfoMessageBox(this, rb.getString("noLicense"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        } finally {
            // Refreshes the whole table and updates the outcome flags whether the transfer
            // finished, was refused or failed.
            tableModel.fireTableDataChanged();
            setFlags();
            setCursor(cursor);
        }
    }

    /**
     * Opens the ID assignment dialog with all rows, the thumbnail folder of the last import, the
     * shared database module and the current test flag. It needs at least one selected row and
     * exactly one matching account.
     */
    private void jIDAssignmentButtonActionPerformed(ActionEvent evt) {
        try {
            if (tableModel.getSelectedCount() > 0) {
                Account istockAccount = getAccount();
                if (istockAccount != null) {
                    DeepMetaIDAssignmentDialog dialog = new DeepMetaIDAssignmentDialog(this);
                    dialog.init(istockAccount, tableModel.getAllData(), sDirectory + THUMBNAIL_DIR, dbModule, jTestCheckBox.isSelected());
                    dialog.setVisible(true);
                    // destroy is called once setVisible returns. The table is then refreshed,
                    // since the dialog may have changed the row data.
                    dialog.destroy();
                    tableModel.fireTableDataChanged();
                    setFlags();
                } else {
                    UiUtil.showWarningMessageBox(this, rb.getString("noIStockAccount"));
                }
            } else {
                UiUtil.showWarningMessageBox(this, rb.getString("noImagesSelected"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }

    /**
     * setVisible(false) does not fire windowClosing, so the module is finished here too. Each way
     * of leaving the dialog calls finish.
     */
    private void jCloseButtonActionPerformed(ActionEvent evt) {
        dbModule.finish();
        setVisible(false);
    }

    private void formWindowClosing(WindowEvent evt) {
        dbModule.finish();
    }

    /**
     * Does nothing in test mode. Otherwise it marks data as transferred and copies the module's
     * directory and keyword flags, but never clears a flag that was set earlier.
     */
    private void setFlags() {
        if (!jTestCheckBox.isSelected()) {
            bDataTransferred = true;
            if (dbModule.isDirectoriesAdded()) {
                bDirectoriesAdded = true;
            }
            if (dbModule.isKeywordsAdded()) {
                bKeywordsAdded = true;
            }
        }
    }

    /**
     * Scans all accounts for one whose agency name, lowercased, contains the marker string. With
     * several matches it warns and returns null at the second match. With none it returns null
     * silently. The callers then show their own warning for a null result.
     */
    private Account getAccount() {
        Account istockAccount = null;
        for (Account account : Accounts.getAccounts()) {
            if (account.getAgency().getName().toLowerCase().contains("istock")) {
                if (istockAccount != null) {
                    UiUtil.showWarningMessageBox(this, rb.getString("severalIStockAccounts"));
                    return null;
                }
                istockAccount = account;
            }
        }
        return istockAccount;
    }

    /**
     * Toolbar action that expands the first-level keyword nodes and keeps them expanded on later
     * selections.
     */
    private final class ExpandAllAction extends CommandAction {

        public ExpandAllAction() {
            // Sets up the action with a tooltip from this dialog's resource bundle and an icon
            // resource name.
            super.init(null, rb.getString("expandAllAction.toolTipText"), null, "DeepMetaExpandAll24.gif", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                expandNodes();
                bExpandKeywords = true;
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Toolbar action that collapses the first-level keyword nodes and stops later selections from
     * expanding them again.
     */
    private final class CollapseAllAction extends CommandAction {

        public CollapseAllAction() {
            super.init(null, rb.getString("collapseAllAction.toolTipText"), null, "DeepMetaCollapseAll24.gif", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                collapseNodes();
                // Clearing the flag makes jTableValueChanged skip expandNodes until the expand
                // action is used again.
                bExpandKeywords = false;
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }
}
