/*
 * Shows the images of one directory in a sortable table with thumbnails, a text column per
 * language and a column per account, plus a toolbar of actions that work on the selected rows.
 * changeDirectory cancels any running load, empties the model and starts ReadImagesWorker. On a
 * background thread the worker matches the directory's JPEG files against database records,
 * creates records for new files and publishes ImageAddEvents; process then adds the images to the
 * model on the event thread. Selection changes enable or disable the actions and pass the selected
 * ImageData to mainPanel, and bEnableValueChanged suppresses this while rows are loaded or
 * refreshed. Thumbnail size and column layout are read from the UI settings in init and written
 * back in shutdown.
 */
package de.obnoro.photography.modules.images;

import com.drew.imaging.ImageProcessingException;

import de.zalririo.tools.Util;
import de.zalririo.tools.file.FileUtil;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.zalririo.tools.ui.table.TableSorter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.dialogs.SaleDialog;
import de.obnoro.photography.frames.ProgressFrame;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.tools.Util2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImagesPanel extends JPanel implements ShutdownListener {
    /**
     * Localized texts for labels, column titles, tooltips and dialogs, loaded from a bundle named
     * after this class.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(ImagesPanel.class.getName());
    private MainPanel mainPanel;
    /**
     * UI setting keys read in init and written in shutdown, so the slider position and the table
     * column layout survive a restart.
     */
    private static final String SETTINGS_KEY_IMAGES_PANEL_THUMBNAIL_SIZE = "IMAGES_PANEL_THUMBNAIL_SIZE";
    private static final String SETTINGS_KEY_TABLE_COLUMNS = "IMAGES_PANEL_TABLE";
    private ImageTableModel model;
    private JTable jTable;
    private TableSorter sorter;
    private TableExtension tableExtension;
    private Action stateChangeAction;
    private Action editAction;
    private Action saveAction;
    private Action addSaleAction;
    private Action deleteAction;
    private Action metadataAction;
    private AccountStateChangeDialog accountStateChangeDialog;
    /**
     * Gate for jTableValueChanged: while false, selection events neither update the actions nor
     * reach mainPanel.changeImage. It is cleared while rows are loaded or refreshed, and set again
     * when loading finishes or no load is started.
     */
    private boolean bEnableValueChanged = true;
    /**
     * The load currently running, if any; changeDirectory cancels it before it starts a new one.
     */
    private ReadImagesWorker readImagesWorker = null;
    /**
     * Placeholder thumbnail for database entries whose file was not found in the directory.
     */
    private Image fileMissingImage;
    /**
     * Vertical scroll value to restore once loading ends; kept only when the same directory is
     * loaded again, otherwise 0.
     */
    private int nLastScrollPosition;
    /**
     * Image numbers (not row indexes) of the selection before a reload of the same directory, so
     * the same images can be selected again after the rows are rebuilt and resorted; null when
     * there is nothing to restore.
     */
    private int[] selectedImageNumbers;
    /**
     * Compared by reference in changeDirectory to tell a reload from a switch; its path is also
     * the base folder for renaming and deleting.
     */
    private Directory currentDirectory;
    /**
     * When true, the state-change, edit and delete actions stay disabled whatever the selection
     * is.
     */
    private boolean bDirEditLocked;

    private JPanel jControlPanel;
    private JLabel jDownloadsLabel;
    private JLabel jDownloadsVarLabel;
    private JLabel jProfitLabel;
    private JLabel jProfitUnitLabel;
    private JLabel jProfitVarLabel;
    private JLabel jRPDLabel;
    private JLabel jRPDUnitLabel;
    private JLabel jRPDVarLabel;
    private JSlider jSizeSlider;
    private JScrollPane jTableScrollPane;
    private JToolBar jToolBar;

    /**
     * initComponents must run first, because init adds actions to the toolbar and sets up the
     * labels and scroll pane that it creates.
     */
    public ImagesPanel(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
        initComponents();
        init();
    }

    /**
     * Registers for shutdown, builds the toolbar actions (all selection-based ones start
     * disabled), defines the table columns, creates the table and restores the saved thumbnail
     * size.
     */
    private void init() {
        Client.getInstance().addShutdownListener(this);
        UiUtil.addToolBarAction(jToolBar, new SwitchDirectoryPanelVisibilityAction());
        UiUtil.addToolBarAction(jToolBar, new SwitchDataPanelVisibilityAction());
        stateChangeAction = new StateChangeAction();
        stateChangeAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, stateChangeAction);
        editAction = new EditAction();
        editAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, editAction);
        saveAction = new SaveAction();
        saveAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, saveAction);
        addSaleAction = new AddSaleAction();
        addSaleAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, addSaleAction);
        metadataAction = new MetadataAction();
        metadataAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, metadataAction);
        deleteAction = new DeleteAction();
        deleteAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, deleteAction);
        jProfitUnitLabel.setText(Configuration.getDefaultCurrency().getShortcut());
        jRPDUnitLabel.setText(Configuration.getDefaultCurrency().getShortcut());
        tableExtension = new TableExtension();
        // Column order here is the display order; the number of language and account columns
        // depends on configuration, so the saved column parameters are applied after all columns
        // are added.
        tableExtension.addColumn(170, 200, rb.getString("image.column"), new ImageTableCellRenderer());
        tableExtension.addColumn(140, 300, rb.getString("filename.column"), new MultiLineCellRenderer(1));
        int n = 0;
        // Each per-language and per-account renderer gets a running index, starting at 0 within
        // its group, as its second argument.
        for (Language language : Configuration.getAllLanguages()) {
            tableExtension.addColumn(300, 500, Util.getLocalizedMessage(rb, "text.column", language.getName()), new MultiLineCellRenderer(2, n++));
        }
        n = 0;
        for (Account account : Accounts.getAccounts()) {
            tableExtension.addColumn(80, 200, account.getName(), new MultiLineCellRenderer(3, n++));
        }
        tableExtension.addColumn(90, 200, rb.getString("downloads.column"), new MultiLineCellRenderer(4));
        tableExtension.addColumn(90, 200, rb.getString("profit.column"), new MultiLineCellRenderer(5));
        tableExtension.addColumn(80, 150, rb.getString("exclusive.column"), new MultiLineCellRenderer(7));
        tableExtension.addColumn(80, 150, rb.getString("editorial.column"), new MultiLineCellRenderer(9));
        tableExtension.addColumn(80, 120, rb.getString("size.column"), new MultiLineCellRenderer(10));
        tableExtension.addColumn(60, 120, rb.getString("state.column"), new MultiLineCellRenderer(8));
        tableExtension.addColumn(120, 200, rb.getString("added.column"), new MultiLineCellRenderer(6));
        // Applies the column layout that shutdown saved through getParameter.
        tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));
        model = new ImageTableModel();
        // The table is created only here, so anything that calls jTable, such as the slider
        // listener, must not fire before this point.
        jTable = tableExtension.createTable(model);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setRowHeight(168);
        jTable.setDragEnabled(true);
        jTable.setTransferHandler(new TableTransferHandler());
        // The listeners only forward to private methods, so the handling logic stays in named
        // methods of the panel.
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jTableValueChanged(e);
            }
        });
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jTableMouseClicked(e);
            }
        });
        jTableScrollPane.setViewportView(jTable);
        sorter = tableExtension.getSorter();
        // Stored thumbnail size; when none is stored the default of 160 gives a row height of 168,
        // the same as the height set above. A stored value that is not an integer makes parseInt
        // throw.
        String s = Client.getInstance().getUISetting(SETTINGS_KEY_IMAGES_PANEL_THUMBNAIL_SIZE);
        int nValue = 160;
        if (s != null) {
            nValue = Integer.parseInt(s);
        }
        // The maximum is raised before the value is set, so a stored value up to 160 is kept;
        // JSlider clamps anything outside 25 to 160. Raising it from the default 100 already fires
        // the change listener, which is safe now that jTable exists.
        jSizeSlider.setMaximum(160);
        jSizeSlider.setValue(nValue);
        FontUtil.setFontToBold(jDownloadsVarLabel);
        FontUtil.setFontToBold(jProfitVarLabel);
        FontUtil.setFontToBold(jRPDVarLabel);
        fileMissingImage = new ImageIcon(getClass().getClassLoader().getResource("ImageMissing.jpg")).getImage();
    }

    /**
     * Runs only when the gate is open and the selection has settled. It maps each selected view
     * row to its model row through the sorter, collects the ImageData, enables the actions for the
     * selection size (edit, sale and metadata need exactly one row) and sends the array to
     * mainPanel. When nothing is selected, it sends null.
     */
    private void jTableValueChanged(ListSelectionEvent e) {
        if (bEnableValueChanged && !e.getValueIsAdjusting()) {
            int[] rows = jTable.getSelectedRows();
            ImageData[] imageData = null;
            if (rows.length > 0) {
                imageData = new ImageData[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    // Negative row indexes are passed on unmapped instead of going through the
                    // sorter.
                    int nRow = rows[i] >= 0 ? sorter.getDataRowIndex(rows[i]) : rows[i];
                    imageData[i] = model.getImageData(nRow);
                }
            }
            stateChangeAction.setEnabled(rows.length > 0 && !bDirEditLocked);
            editAction.setEnabled(rows.length == 1 && !bDirEditLocked);
            saveAction.setEnabled(rows.length > 0);
            addSaleAction.setEnabled(rows.length == 1);
            metadataAction.setEnabled(rows.length == 1);
            deleteAction.setEnabled(rows.length > 0 && !bDirEditLocked);
            mainPanel.changeImage(imageData);
        }
    }

    /**
     * Opens the image of the selected row on a double click; the row of the first click is already
     * selected by then. If no row is selected, -1 goes to the model unmapped, and showImage gets
     * null when the model returns no data.
     */
    private void jTableMouseClicked(MouseEvent e) {
        try {
            if (e.getClickCount() == 2) {
                int nRow = jTable.getSelectedRow();
                nRow = nRow >= 0 ? sorter.getDataRowIndex(nRow) : nRow;
                ImageData imageData = model.getImageData(nRow);
                Client.getInstance().showImage(imageData != null ? imageData.getFile() : null, true);
            }
        }
        catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * A null directory counts as locked. This only sets the flag; the actions follow it on the
     * next selection change.
     */
    public void directoryEditStateChanged(Directory dir) {
        bDirEditLocked = dir == null || dir.isLockEdit();
    }

    /**
     * Disables the selection actions and decides what to restore after loading: on a reload of the
     * same directory it keeps the scroll position and the image numbers of the selected rows (0
     * where a row has no data); on a switch it clears both. Then it empties the model and the
     * totals and starts the worker if the path is an existing directory. Otherwise it clears the
     * window title and reopens the selection gate at once, because no worker will do that.
     */
    public void changeDirectory(Directory dir) throws Exception {
        // cancel(false) does not interrupt the old worker; it stops at its next isCancelled check,
        // and its process drops pending events, so old images do not end up in the new listing.
        if (readImagesWorker != null && !readImagesWorker.isDone()) {
            readImagesWorker.cancel(false);
        }
        stateChangeAction.setEnabled(false);
        editAction.setEnabled(false);
        saveAction.setEnabled(false);
        addSaleAction.setEnabled(false);
        deleteAction.setEnabled(false);
        if (dir == currentDirectory) {
            nLastScrollPosition = jTableScrollPane.getVerticalScrollBar().getValue();
            int[] rows = jTable.getSelectedRows();
            if (rows.length > 0) {
                selectedImageNumbers = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    int nRow = rows[i] >= 0 ? sorter.getDataRowIndex(rows[i]) : rows[i];
                    ImageData imageData = model.getImageData(nRow);
                    selectedImageNumbers[i] = imageData != null ? imageData.getImageNr() : 0;
                }
            }
            else {
                selectedImageNumbers = null;
            }
        }
        else {
            nLastScrollPosition = 0;
            selectedImageNumbers = null;
        }
        currentDirectory = dir;
        // Closed before the model is emptied, so removing the rows does not send an empty
        // selection to mainPanel; the worker opens it again when it finishes.
        bEnableValueChanged = false;
        model.removeAll();
        // Run on the empty model, so the totals show the values of an empty list while loading.
        updateSalesData();
        if (dir != null) {
            File dirFile = new File(dir.getPath());
            if (dirFile.isDirectory()) {
                readImagesWorker = new ReadImagesWorker(dir, dirFile);
                readImagesWorker.execute();
            }
            else {
                Client.getInstance().getMainFrame().setWindowTitle(null);
                bEnableValueChanged = true;
            }
        }
        else {
            Client.getInstance().getMainFrame().setWindowTitle(null);
            bEnableValueChanged = true;
        }
    }

    public void clearSelection() {
        jTable.clearSelection();
    }

    /**
     * Returns the ImageData of the selected rows in view order. When bOnlyActive is true, inactive
     * entries are dropped by not advancing nPos, so the next entry overwrites them, and the array
     * is trimmed at the end. Example: three rows selected with the middle one inactive gives nPos
     * 2, and the result holds the first and third entries.
     */
    public ImageData[] getSelectedImageData(boolean bOnlyActive) {
        int[] rows = jTable.getSelectedRows();
        ImageData[] imageData = new ImageData[rows.length];
        int nPos = 0;
        for (int i = 0; i < rows.length; i++) {
            imageData[nPos] = model.getImageData(sorter.getDataRowIndex(rows[i]));
            if (!bOnlyActive || imageData[nPos].isActive()) {
                nPos++;
            }
        }
        if (nPos != rows.length) {
            imageData = Arrays.copyOf(imageData, nPos);
        }
        return imageData;
    }

    /**
     * Model row of a single selected row; -1 when zero or several rows are selected.
     */
    public int getSelectedModelRow() {
        if (jTable.getSelectedRowCount() == 1) {
            return sorter.getDataRowIndex(jTable.getSelectedRow());
        }
        return -1;
    }

    /**
     * Selected rows converted from view to model indexes, in selection order; used by the drag
     * handler.
     */
    public int[] getSelectedModelRows() {
        int[] tableRows = jTable.getSelectedRows();
        int[] modelRows = new int[tableRows.length];
        for (int i = 0; i < tableRows.length; i++) {
            modelRows[i] = sorter.getDataRowIndex(tableRows[i]);
        }
        return modelRows;
    }

    /**
     * Takes model row indexes and repaints each one with the gate closed, so the updates do not
     * reach mainPanel. If no row is left selected afterwards, it selects the given rows again
     * after mapping them back to view indexes with getTableRowIndex.
     */
    public void refreshRows(int[] rows) {
        if (rows != null) {
            bEnableValueChanged = false;
            for (int nRow : rows) {
                model.fireTableRowsUpdated(nRow, nRow);
            }
            if (jTable.getSelectedRow() == -1) {
                for (int nRow : rows) {
                    int n = sorter.getTableRowIndex(nRow);
                    jTable.getSelectionModel().addSelectionInterval(n, n);
                }
            }
            bEnableValueChanged = true;
        }
    }

    /**
     * Deferred to the event thread. It asks the image data panel to save, reloads the account data
     * in the model, then selects the view rows that were selected before. The reselection goes by
     * position, not by image. It does nothing when the table is empty.
     */
    public void refreshAccountData() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (model.getRowCount() > 0) {
                    try {
                        mainPanel.getImageDataPanel().saveImageData();
                        int[] selectedRows = jTable.getSelectedRows();
                        model.refreshAccountData();
                        for (int nRow : selectedRows) {
                            jTable.getSelectionModel().addSelectionInterval(nRow, nRow);
                        }
                    }
                    catch (Exception ex) {
                        Client.getInstance().showException(ex);
                    }
                }
            }
        });
    }

    /**
     * Like refreshAccountData but reloads the sale data, and then recomputes the download and
     * profit totals even if the reload threw.
     */
    public void refreshSaleData() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (model.getRowCount() > 0) {
                    try {
                        int[] selectedRows = jTable.getSelectedRows();
                        model.refreshSaleData();
                        for (int nRow : selectedRows) {
                            jTable.getSelectionModel().addSelectionInterval(nRow, nRow);
                        }
                    }
                    catch (SQLException ex) {
                        Client.getInstance().showException(ex);
                    }
                    updateSalesData();
                }
            }
        });
    }

    /**
     * Totals for the whole model. The revenue per download is profit divided by downloads, for
     * example 12.00 over 4 downloads gives 3.00. With zero downloads it shows 0 instead of
     * dividing.
     */
    private void updateSalesData() {
        int nDownloadCount = model.getDownloadsCount();
        jDownloadsVarLabel.setText(String.valueOf(nDownloadCount));
        float fProfit = model.getProfit();
        jProfitVarLabel.setText(Util2.formatNumber(fProfit));
        float fRPD = nDownloadCount > 0 ? fProfit / nDownloadCount : 0;
        jRPDVarLabel.setText(Util2.formatNumber(fRPD));
    }

    public void refreshTable() {
        model.fireTableDataChanged();
    }

    public void replaceReleases(Set<String> releaseSet) throws SQLException {
        model.replaceReleases(releaseSet);
    }

    public void updateKeywords() throws SQLException {
        model.updateKeywords();
    }

    /**
     * Saves the slider value and the column parameters under the keys that init reads back.
     */
    public void shutdown() throws Exception {
        Client.getInstance().setUISetting(SETTINGS_KEY_IMAGES_PANEL_THUMBNAIL_SIZE, String.valueOf(jSizeSlider.getValue()));
        Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, tableExtension.getParameter());
    }

    /**
     * Builds the control bar (toolbar, size slider, download, profit and per-download labels) at
     * the top and the table scroll pane in the center. The table itself is created later in init.
     */
    private void initComponents() {
        jControlPanel = new JPanel();
        jToolBar = new JToolBar();
        jSizeSlider = new JSlider();
        jDownloadsLabel = new JLabel();
        jDownloadsVarLabel = new JLabel();
        jProfitLabel = new JLabel();
        jProfitVarLabel = new JLabel();
        jProfitUnitLabel = new JLabel();
        jRPDLabel = new JLabel();
        jRPDVarLabel = new JLabel();
        jRPDUnitLabel = new JLabel();
        jTableScrollPane = new JScrollPane();

        setLayout(new BorderLayout());

        jControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        jControlPanel.add(jToolBar);

        // The minimum is set before the listener is attached, because changing it fires a change
        // event and the listener calls jTable, which is still null at this point.
        jSizeSlider.setMinimum(25);
        jSizeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSizeSliderStateChanged(evt);
            }
        });
        jControlPanel.add(jSizeSlider);

        jDownloadsLabel.setText(rb.getString("downloads.label"));
        jControlPanel.add(jDownloadsLabel);

        jDownloadsVarLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        jControlPanel.add(jDownloadsVarLabel);

        jProfitLabel.setText(rb.getString("profit.label"));
        jControlPanel.add(jProfitLabel);
        jControlPanel.add(jProfitVarLabel);

        jProfitUnitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        jControlPanel.add(jProfitUnitLabel);

        jRPDLabel.setText(rb.getString("rpd.label"));
        jControlPanel.add(jRPDLabel);
        jControlPanel.add(jRPDVarLabel);
        jControlPanel.add(jRPDUnitLabel);

        add(jControlPanel, BorderLayout.PAGE_START);
        add(jTableScrollPane, BorderLayout.CENTER);
    }

    /**
     * Row height is the thumbnail size plus 8 pixels, for example 100 gives 108.
     */
    private void jSizeSliderStateChanged(ChangeEvent evt) {
        jTable.setRowHeight(jSizeSlider.getValue() + 8);
    }

    /**
     * Toolbar buttons that only toggle panels of mainPanel; F2 and shift F2 are their keyboard
     * shortcuts.
     */
    private final class SwitchDirectoryPanelVisibilityAction extends CommandAction {
        public SwitchDirectoryPanelVisibilityAction() {
            super.init(null, rb.getString("switchDirectoryPanelVisibilityAction.toolTipText"), null, "toolbarButtonGraphics/navigation/Back24.gif", "F2");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                mainPanel.switchDirectoryPanelVisibility();
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    private final class SwitchDataPanelVisibilityAction extends CommandAction {
        public SwitchDataPanelVisibilityAction() {
            super.init(null, rb.getString("switchDataPanelVisibilityAction.toolTipText"), null, "toolbarButtonGraphics/navigation/Forward24.gif", "shift F2");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                mainPanel.switchDataPanelVisibility();
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * The state-change dialog is created once and reused; updateInfo refreshes its contents each
     * time before it is shown.
     */
    private final class StateChangeAction extends CommandAction {
        public StateChangeAction() {
            super.init(rb.getString("stateChangeAction.text"), rb.getString("stateChangeAction.toolTipText"), "SetState24.gif", "SetState24.gif", "F6");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                if (accountStateChangeDialog == null) {
                    accountStateChangeDialog = new AccountStateChangeDialog(Client.getInstance().getMainFrame());
                }
                accountStateChangeDialog.updateInfo();
                accountStateChangeDialog.setVisible(true);
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Renames the selected image. A name already held by another image in the model, or the
     * unchanged current name, which matches the image itself, only shows a warning. Otherwise it
     * renames the file and its copy in the thumbnails subfolder, updates the ImageData and the
     * row, and last of all stores the new name in the database. Cancelling the input dialog
     * returns null and does nothing.
     */
    private final class EditAction extends CommandAction {
        public EditAction() {
            super.init(rb.getString("editAction.text"), rb.getString("editAction.toolTipText"), "toolbarButtonGraphics/general/Edit16.gif", "toolbarButtonGraphics/general/Edit24.gif", "control F2");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                int nRow = jTable.getSelectedRow();
                if (nRow < 0) {
                    return;
                }
                int nDataRow = sorter.getDataRowIndex(nRow);
                ImageData imageData = model.getImageData(nDataRow);
                Object filename = JOptionPane.showInputDialog(ImagesPanel.this, rb.getString("renameDialog.text"), rb.getString("renameDialog.title"), JOptionPane.QUESTION_MESSAGE, null, null, imageData.getFilename());
                if (filename == null) {
                    return;
                }
                String sNewFilename = filename.toString();
                ImageData exImageData = model.getImageData(sNewFilename);
                if (exImageData == null) {
                    File dir = new File(currentDirectory.getPath());
                    FileUtil.renameFile(dir, imageData.getFilename(), sNewFilename);
                    File thumbnailDir = new File(dir, "thumbnails");
                    FileUtil.renameFile(thumbnailDir, imageData.getFilename(), sNewFilename);
                    imageData.setFilename(sNewFilename);
                    refreshRows(new int[]{nDataRow});
                    mainPanel.getDBModule().changeImageFilename(imageData.getImageNr(), sNewFilename);
                }
                else {
                    UiUtil.showWarningMessageBox(ImagesPanel.this, Util.getLocalizedMessage(rb, "filenameAlreadyExists.text", sNewFilename));
                }
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Opens a new save dialog each time; the dialog itself decides what is saved.
     */
    private final class SaveAction extends CommandAction {
        public SaveAction() {
            super.init(rb.getString("saveAction.text"), rb.getString("saveAction.toolTipText"), "toolbarButtonGraphics/general/Save16.gif", "toolbarButtonGraphics/general/Save24.gif", "control S");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                SaveDialog dialog = new SaveDialog(Client.getInstance().getMainFrame());
                dialog.setVisible(true);
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * After confirmation it deletes the database records of all selected images, active or not,
     * then removes their rows. Files on disk are not deleted: a thumbnail is removed only when its
     * image file no longer exists. Only SQLException is caught here.
     */
    private final class DeleteAction extends CommandAction {
        public DeleteAction() {
            super.init(rb.getString("deleteAction.text"), rb.getString("deleteAction.toolTipText"), "toolbarButtonGraphics/general/Delete16.gif", "toolbarButtonGraphics/general/Delete24.gif", null);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                int n = jTable.getSelectedRowCount();
                StringBuilder sb = new StringBuilder();
                sb.append(n == 1 ? rb.getString("deleteImage.text") : Util.getLocalizedMessage(rb, "deleteImages.text", n));
                sb.append("\n").append(rb.getString("deleteImages2.text"));
                if (UiUtil.showYesNoDialog(Client.getInstance().getMainFrame(), rb.getString("deleteDialog.title"), sb.toString()) == JOptionPane.YES_OPTION) {
                    mainPanel.getDBModule().deleteImages(BasicImageData.getImageNumbersList(getSelectedImageData(false)));
                    // The view rows are replaced in place by model rows, and that array is what
                    // removeImages gets.
                    int[] rows = jTable.getSelectedRows();
                    File dir = new File(currentDirectory.getPath());
                    File thumbnailDir = new File(dir, "thumbnails");
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = sorter.getDataRowIndex(rows[i]);
                        ImageData imageData = model.getImageData(rows[i]);
                        File file = new File(dir, imageData.getFilename());
                        if (!file.exists()) {
                            File thumb = new File(thumbnailDir, imageData.getFilename());
                            if (thumb.isFile()) {
                                thumb.delete();
                            }
                        }
                    }
                    model.removeImages(rows);
                }
            }
            catch (SQLException ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Enabled for a single selection. It opens a sale dialog preset to the selected image's number
     * and calls destroy once setVisible returns.
     */
    private final class AddSaleAction extends CommandAction {
        public AddSaleAction() {
            super.init(rb.getString("addSaleAction.text"), rb.getString("addSaleAction.toolTipText"), "AddSale24.gif", "AddSale24.gif", null);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                int nRow = getSelectedModelRow();
                if (nRow >= 0) {
                    ImageData imageData = model.getImageData(nRow);
                    SaleDialog dialog = new SaleDialog((Frame) getTopLevelAncestor(), true);
                    dialog.init();
                    dialog.setImageNr(imageData.getImageNr());
                    dialog.setVisible(true);
                    dialog.destroy();
                }
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Shows the metadata of the selected image's file; the action is enabled only for a single
     * selection.
     */
    private final class MetadataAction extends CommandAction {
        public MetadataAction() {
            super.init(null, rb.getString("metadataAction.toolTipText"), null, "Metadata24.gif", null);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                int nRow = getSelectedModelRow();
                if (nRow >= 0) {
                    ImageData imageData = model.getImageData(nRow);
                    Client.getInstance().showMetadata(imageData.getFile(), true);
                }
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Drags always move: createTransferable fills a single reused ImagesTransferable with the
     * selected images, and after a completed move exportDone removes those images from the model.
     * Errors while reading the dragged data back are ignored, which leaves the rows in place.
     */
    private final class TableTransferHandler extends TransferHandler {
        private ImagesTransferable transferable = new ImagesTransferable();

        public int getSourceActions(JComponent c) {
            return MOVE;
        }

        public Transferable createTransferable(JComponent c) {
            int[] rows = getSelectedModelRows();
            ImageData[] imageData = new ImageData[rows.length];
            for (int i = 0; i < rows.length; i++) {
                imageData[i] = model.getImageData(rows[i]);
            }
            transferable.setImageData(imageData);
            return transferable;
        }

        public void exportDone(JComponent c, Transferable transferable, int action) {
            if (action == MOVE) {
                try {
                    ImageData[] images = (ImageData[]) transferable.getTransferData(ImagesTransferable.DATA_FLAVOR);
                    model.removeImages(images);
                }
                catch (Exception ignored) { }
            }
        }
    }

    /**
     * Loads one directory. doInBackground runs on a worker thread and only publishes events;
     * process handles them in batches on the event thread; done closes the progress frame and
     * restores the scroll position and selection. nFileCount and sFilename are written by the
     * worker and read in process, so a batched progress update shows the most recent filename.
     */
    private final class ReadImagesWorker extends SwingWorker<Object, ImageAddEvent> {
        private Directory dir;
        private File dirFile;
        private ProgressFrame progressFrame;
        private int nFileCount;
        private String sFilename;

        public ReadImagesWorker(Directory dir, File dirFile) {
            this.dir = dir;
            this.dirFile = dirFile;
        }

        /**
         * Counts toward the image limit from the general database total. Each accepted new file
         * adds one, and files that already have a database record add nothing. Example: with a
         * total of 998 and a limit of 1000, two new files are accepted, and the third makes 1001,
         * which publishes the limit event and stops before that file's record is created.
         */
        protected Object doInBackground() throws Exception {
            try {
                bEnableValueChanged = false;
                int nImageCount = Client.getInstance().getGeneralDBModule().getImageCount();
                Map<String, ImageData> imageMap = mainPanel.getDBModule().getImages(dir.getNr());
                // visible JPEG files only
                File[] fileList = dirFile.listFiles(new FileFilter() {
                    public boolean accept(File f) {
                        String sName = f.getName().toLowerCase();
                        return !sName.startsWith(".") && sName.endsWith(".jpg");
                    }
                });
                nFileCount = fileList.length;
                publish(new ImageAddEvent(ImageAddEvent.TYPE_OPEN_PROGRESS_FRAME));
                List<ImageData> changeEXIFDataList = new ArrayList<>();
                for (File f : fileList) {
                    if (isCancelled()) {
                        break;
                    }
                    sFilename = f.getName();
                    publish(new ImageAddEvent(ImageAddEvent.TYPE_UPDATE_PROGRESS_FRAME));
                    // Database entries are looked up by the lower-cased file name; a miss means a
                    // new file, which gets IPTC data read, the directory's releases and exclusive
                    // account, and a new record.
                    ImageData imageData = imageMap.get(f.getName().toLowerCase());
                    if (imageData == null) {
                        imageData = new ImageData();
                        imageData.setFile(f);
                        try {
                            ImageUtil.readIPTCData(imageData, false);
                        }
                        catch (ImageProcessingException ex) {
                            Client.getInstance().getLog().logWarning(f.getAbsolutePath() + ": " + ex.getMessage());
                            // A file whose IPTC data cannot be read is logged and skipped, and it
                            // does not count toward the limit.
                            continue;
                        }
                        nImageCount++;
                        if (nImageCount > Client.getInstance().getLicImages()) {
                            publish(new ImageAddEvent(ImageAddEvent.TYPE_MAXIMUM_IMAGE_COUNT_REACHED));
                            break;
                        }
                        imageData.getReleaseAssignment().addReleases(dir.getReleaseAssignment().getReleases());
                        imageData.getReleaseAssignment().storeReleasesSetState();
                        imageData.setExclusiveAccount(dir.getExclusiveAccount());
                        mainPanel.getDBModule().createImage(dir.getNr(), imageData);
                        imageData.setNew(true);
                    }
                    // Setting the file on matched database entries is what lets the second pass
                    // below tell which entries have no file on disk.
                    imageData.setFile(f);
                    imageData.setFileSize((int) f.length());
                    // EXIF data is read only while the stored width is 0; entries that get a width
                    // are collected and written in one call after the loop, which also runs after
                    // a cancel with the entries read so far.
                    if (imageData.getExifWidth() == 0) {
                        ImageUtil.readEXIFData(imageData);
                        if (imageData.getExifWidth() > 0) {
                            changeEXIFDataList.add(imageData);
                        }
                    }
                    ImageUtil.ThumbnailInfo info = ImageUtil.getThumbnail(dirFile, f, imageData.getImageNr());
                    imageData.setImage(info.image);
                    publish(new ImageAddEvent(ImageAddEvent.TYPE_ADD_IMAGE_TO_MODEL, imageData));
                }
                mainPanel.getDBModule().changeEXIFData(changeEXIFDataList);
                if (!isCancelled()) {
                    // Entries that still have no file after the scan are listed with the
                    // missing-file image.
                    for (ImageData imageData : imageMap.values()) {
                        if (isCancelled()) {
                            break;
                        }
                        if (imageData.getFile() == null) {
                            imageData.setImage(fileMissingImage);
                            publish(new ImageAddEvent(ImageAddEvent.TYPE_ADD_IMAGE_TO_MODEL, imageData));
                        }
                    }
                    // Published only for a load that was not cancelled, so the title and totals
                    // describe a complete listing.
                    publish(new ImageAddEvent(ImageAddEvent.TYPE_UPDATE_SALES_DATA));
                }
                // Not reached when an exception is caught, so the gate stays closed in that case.
                bEnableValueChanged = true;
            }
            catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
            return null;
        }

        /**
         * Drops the whole batch once the worker is cancelled, so a superseded load cannot add rows
         * to the model that changeDirectory has already emptied.
         */
        protected void process(List<ImageAddEvent> eventList) {
            if (isCancelled()) {
                return;
            }
            for (ImageAddEvent event : eventList) {
                switch (event.nType) {
                    case ImageAddEvent.TYPE_OPEN_PROGRESS_FRAME:
                        progressFrame = new ProgressFrame();
                        progressFrame.setImageCount(nFileCount);
                        progressFrame.setVisible(true);
                        break;
                    case ImageAddEvent.TYPE_UPDATE_PROGRESS_FRAME:
                        // Progress is shown as the number of rows already in the model, not the
                        // number of files scanned.
                        progressFrame.update(model.getRowCount(), sFilename);
                        break;
                    case ImageAddEvent.TYPE_ADD_IMAGE_TO_MODEL:
                        model.addImage(event.imageData);
                        break;
                    case ImageAddEvent.TYPE_UPDATE_SALES_DATA:
                        Client.getInstance().getMainFrame().setWindowTitle(Util.getLocalizedMessage(rb, model.getRowCount() == 1 ? "windowImage.title" : "windowImages.title", dir.getPath(), model.getRowCount()));
                        refreshSaleData();
                        break;
                    case ImageAddEvent.TYPE_MAXIMUM_IMAGE_COUNT_REACHED:
                        // Only hides the frame; done disposes it afterwards.
                        progressFrame.setVisible(false);
                        UiUtil.showInfoMessageBox(Client.getInstance().getMainFrame(), Util.getLocalizedMessage(rb, "maximumImageCountReached.text", Client.getInstance().getLicImages()));
                        break;
                }
            }
        }

        /**
         * Called after both normal completion and cancellation.
         */
        protected void done() {
            if (progressFrame != null) {
                progressFrame.setVisible(false);
                progressFrame.dispose();
            }
            // Deferred so that it runs after events already queued on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jTableScrollPane.getVerticalScrollBar().setValue(nLastScrollPosition);
                    if (selectedImageNumbers != null) {
                        // While adjusting, jTableValueChanged ignores the added intervals;
                        // clearing the flag fires one final event, so mainPanel gets the restored
                        // selection once.
                        jTable.getSelectionModel().setValueIsAdjusting(true);
                        for (int nRow = 0; nRow < jTable.getRowCount(); nRow++) {
                            // Walks the view rows and selects each one whose image number was
                            // saved in changeDirectory, wherever the sorter placed it; for
                            // example, images 17 and 42 are found again even if their rows moved.
                            ImageData imageData = model.getImageData(sorter.getDataRowIndex(nRow));
                            if (imageData != null) {
                                for (int i = 0; i < selectedImageNumbers.length; i++) {
                                    if (imageData.getImageNr() == selectedImageNumbers[i]) {
                                        jTable.getSelectionModel().addSelectionInterval(nRow, nRow);
                                    }
                                }
                            }
                        }
                        jTable.getSelectionModel().setValueIsAdjusting(false);
                        selectedImageNumbers = null;
                    }
                }
            });
        }
    }

    /**
     * Message from the worker to process: nType selects the handling, and imageData is set only
     * for TYPE_ADD_IMAGE_TO_MODEL.
     */
    private final class ImageAddEvent {
        public static final byte TYPE_OPEN_PROGRESS_FRAME = 1;
        public static final byte TYPE_UPDATE_PROGRESS_FRAME = 2;
        public static final byte TYPE_ADD_IMAGE_TO_MODEL = 3;
        public static final byte TYPE_UPDATE_SALES_DATA = 4;
        public static final byte TYPE_MAXIMUM_IMAGE_COUNT_REACHED = 5;
        public byte nType;
        public ImageData imageData;

        public ImageAddEvent(byte nType) {
            this.nType = nType;
        }

        public ImageAddEvent(byte nType, ImageData imageData) {
            this.nType = nType;
            this.imageData = imageData;
        }
    }
}
