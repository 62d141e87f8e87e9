/*
 * Provides a dockable screen for entering IDs for an account's images one at a time. Choosing an
 * account or toggling the ignore-state box calls refreshData, which loads through
 * IDSetDBModule.getImageList the images still lacking an ID and shows the first. The arrow buttons
 * move nIndex, and showImage updates the labels and picture while a LoadNextImageThread reads the
 * following file in the background. Every move, account change, leave and shutdown first runs
 * saveID, which checks the typed ID against a pattern and stores it; a false result stops the
 * step. init must run before the rest, as it sets the database module, the default pattern and the
 * image label.
 */
package de.obnoro.photography.modules.idset;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.frames.ImageLabel;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class IDSetPanel extends DockablePanel implements ShutdownListener {
    private static final ResourceBundle rb = ResourceBundle.getBundle(IDSetPanel.class.getName());

    private static final String SETTINGS_KEY_FRAME = "ID_SET_FRAME";
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 800, 600);

    private IDSetDBModule dbModule;

    private ImageLabel imageLabel;
    /**
     * Images of currentAccount still lacking an ID, in upload order; null when no account is
     * selected.
     */
    private List<IDSetImage> data;
    /**
     * The image whose ID the text field edits; showImage compares it by reference to decide
     * whether the view must be redrawn.
     */
    private IDSetImage currentImageData;
    /**
     * Position of the shown image in data, or -1 for an empty list.
     */
    private int nIndex;
    private Account currentAccount;
    /**
     * Background loader for the image at nIndex+1, or null when none is pending; only a forward
     * step uses its result.
     */
    private LoadNextImageThread loadNextImageThread;
    /**
     * Path of the picture now in imageLabel, used to skip reloading the same file.
     */
    private String sCurrentFile;
    private boolean bDisableRefresh = false;
    /**
     * Default ID pattern, digits only, used when the agency defines none.
     */
    private Pattern numberPattern;

    public IDSetPanel() {
        initComponents();
    }

    @Override
    public void init() throws Exception {
        super.init();
        dbModule = (IDSetDBModule)Client.getInstance().getDatabaseModule(IDSetDBModule.ID);
        Client.getInstance().addShutdownListener(this);
        numberPattern = Pattern.compile("[0-9]+");
        jPreviousButton.setIcon(new ImageIcon(IDSetPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Back24.gif")));
        jNextButton.setIcon(new ImageIcon(IDSetPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Forward24.gif")));
        UiUtil.addKeyStroke(jPreviousButton, KeyStroke.getKeyStroke("alt LEFT"));
        UiUtil.addKeyStroke(jNextButton, KeyStroke.getKeyStroke("alt RIGHT"));
        // Added here rather than in initComponents: row 3, below the controls, spanning five
        // columns, with weights so it takes all spare space.
        imageLabel = new ImageLabel();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 10;
        constraints.weighty = 10;
        constraints.insets = new Insets(4, 4, 4, 4);
        add(imageLabel, constraints);
        UiUtil2.setComponentSizeForChars(jIDTextField, 10);
        UiUtil2.setComponentSizeForChars(jIDTextField, 10);
        FontUtil.setFontToBold(jImageVarLabel);
        FontUtil.setFontToBold(jDirectoryVarLabel);
        FontUtil.setFontToBold(jFilenameVarLabel);
        // Adding the first item can fire the combo box's action listener and thus refreshData,
        // which needs dbModule and numberPattern already set.
        for (Account account : Accounts.getAccounts()) {
            jAccountComboBox.addItem(account);
        }
    }

    @Override
    public String getSettingsKeyFrame() {
        return SETTINGS_KEY_FRAME;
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
     * Reloads only when bForceUpdate is set or the selected account differs from currentAccount,
     * so picking the same account keeps the position. If the pending ID cannot be saved, the combo
     * box is set back to currentAccount and nothing is loaded.
     */
    private void refreshData(boolean bForceUpdate) throws Exception {
        if (!saveID()) {
            jAccountComboBox.setSelectedItem(currentAccount);
            return;
        }
        Account account = (Account)jAccountComboBox.getSelectedItem();
        if (bForceUpdate || account != currentAccount) {
            if (account != null) {
                data = dbModule.getImageList(account.getNr(), jIgnoreStateCheckBox.isSelected());
                if (data.size() > 0) {
                    nIndex = 0;
                } else {
                    nIndex = -1;
                }
            } else {
                data = null;
            }
            // The preload belongs to the old list, so it is dropped before the new list's first
            // entry is shown.
            loadNextImageThread = null;
            showImage(false);
            currentAccount = account;
        }
    }

    /**
     * Does nothing when saveID fails. Otherwise it takes data[nIndex], or null when the list is
     * missing, empty or the index is out of range, and redraws only if that object differs from
     * currentImageData.
     */
    private void showImage(boolean bNext)  throws Exception {
        if (!saveID()) {
            return;
        }
        IDSetImage imageData = null;
        if (data != null && nIndex >= 0 && nIndex < data.size()) {
            imageData = data.get(nIndex);
        }
        if (imageData != currentImageData) {
            currentImageData = imageData;
            if (imageData != null) {
                jIDTextField.setText(imageData.getID());
                // E.g. nIndex 0 in a list of 3 shows "1 / 3".
                jImageVarLabel.setText((nIndex+1)+" / "+data.size());
                jDirectoryVarLabel.setText(imageData.getDirectory());
                jFilenameVarLabel.setText(imageData.getFilename());
                // A forward step waits for the preload, which was started for the entry nIndex now
                // points to, and uses its image instead of reading the file again; join makes the
                // thread's fields visible here.
                if (loadNextImageThread != null && bNext) {
                    loadNextImageThread.join();
                    imageLabel.setImage(loadNextImageThread.getImage());
                    sCurrentFile = loadNextImageThread.getFilename();
                    loadNextImageThread = null;
                } else {
                    // Any other step loads the file directly, unless its path equals sCurrentFile.
                    String sNewFile = imageData.getDirectory() + "/" + imageData.getFilename();
                    if (sCurrentFile == null || !sCurrentFile.equals(sNewFile)) {
                        File file = new File(sNewFile);
                        imageLabel.showImage(file);
                        sCurrentFile = sNewFile;
                    }
                }
                // Preloads whenever the current image is not the last; e.g. at index 1 of 3, index
                // 2 loads in the background.
                if (nIndex < data.size()-1) {
                    loadNextImageThread = new LoadNextImageThread(data.get(nIndex+1));
                    loadNextImageThread.start();
                }
                jIDTextField.requestFocusInWindow();
            } else {
                // With no image, the field, picture, labels, preload and remembered path are all
                // cleared.
                jIDTextField.setText("");
                imageLabel.showImage(null);
                jImageVarLabel.setText("");
                jDirectoryVarLabel.setText("");
                jFilenameVarLabel.setText("");
                loadNextImageThread = null;
                sCurrentFile = null;
            }
        }
    }

    /**
     * Returns true when there is nothing to save: no account or image, or the trimmed text equals
     * the stored ID. Otherwise the text must wholly match the agency's pattern, or the digit
     * pattern if the agency has none; with the default, "0042" passes while "42a" or an empty text
     * fails.
     */
    private boolean saveID() throws Exception {
        boolean bResult = true;
        String sID = jIDTextField.getText().trim();
        if (currentAccount != null && currentImageData != null && !sID.equals(currentImageData.getID())) {
            String sPattern = currentAccount.getAgency().getIDPattern();
            Pattern pattern;
            if (sPattern != null && sPattern.length() > 0) {
                pattern = Pattern.compile(sPattern);
            } else {
                pattern = numberPattern;
            }
            if (pattern.matcher(sID).matches()) {
                try {
                    // On success the ID is copied into currentImageData so later calls see no
                    // change, and the images panel refreshes its account data; any exception, such
                    // as the duplicate-ID one, makes the method return false and shows its
                    // message.
                    dbModule.saveID(currentAccount.getNr(), currentImageData, sID);
                    currentImageData.setID(sID);
                    Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
                } catch (Exception ex) {
                    bResult = false;
                    bDisableRefresh = true;
                    bDisableRefresh = false;
                    UiUtil.showWarningMessageBox(this, ex.getMessage());
                }
            } else {
                // The warning runs later on the event thread, so the method returns false at once;
                // the field's text is then selected for retyping.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showWarningMessageBox(IDSetPanel.this, rb.getString("invalidID.text"));
                        jIDTextField.selectAll();
                        jIDTextField.requestFocusInWindow();
                    }
                });
                bResult = false;
            }
        }
        return bResult;
    }

    @Override
    public void enter(byte nCause) throws Exception {
        super.enter(nCause);
        // Reloads only for cause 2 while bDisableRefresh is off; clearing currentAccount makes
        // refreshData treat the selected account as new and reload its list even if the selection
        // is unchanged.
        if (!bDisableRefresh) {
            if (nCause == 2) {
                currentAccount = null;
                try {
                    refreshData(false);
                } catch (Exception ex) {
                    Client.getInstance().showException(ex);
                }
            }
        }
    }

    @Override
    public void leave(byte nCause) throws Exception {
        // For any cause other than 14 and 15, a failed save throws MethodFailedException before
        // super.leave runs.
        if (nCause != 14 && nCause != 15) {
            if (!saveID()) {
                throw new MethodFailedException();
            }
        }
        super.leave(nCause);
    }

    @Override
    public void shutdown() throws Exception {
        // A failed save throws with a localized message; init registered this panel as a shutdown
        // listener.
        if (!saveID()) {
            throw new MethodFailedException(rb.getString("saveError.exception"));
        }
    }

    /**
     * Reads one image file on its own thread so a forward step need not wait for the disk.
     */
    private class LoadNextImageThread extends Thread {
        private final IDSetImage imageData;
        private Image image;
        private String sFilename;

        public LoadNextImageThread(IDSetImage imageData) {
            this.imageData = imageData;
        }

        @Override
        public void run() {
            try {
                sFilename = imageData.getCompleteFilename();
                File file = new File(sFilename);
                // If loading throws, the exception is shown and image stays null.
                image = new ImageIcon(file.toURI().toURL()).getImage();
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }

        private Image getImage() { return image; }
        private String getFilename() { return sFilename; }
    }

    /** Creates the components and lays them out. */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        jIgnoreStateCheckBox = new JCheckBox();
        jInserIDButton = new JButton();
        jPreviousButton = new JButton();
        jIDTextField = new JTextField();
        jAccountLabel = new JLabel();
        jAccountComboBox = new JComboBox<>();
        jIDLabel = new JLabel();
        jInfoPanel = new JPanel();
        jImageLabel = new JLabel();
        jImageVarLabel = new JLabel();
        jDirectoryLabel = new JLabel();
        jDirectoryVarLabel = new JLabel();
        jFilenameLabel = new JLabel();
        jFilenameVarLabel = new JLabel();
        jNextButton = new JButton();

        // Row 0 holds the account label, combo box, previous and next buttons, with the info panel
        // in column 4 spanning rows 0 to 2; row 1 the ignore-state box; row 2 the ID label, field
        // and insert button.
        setLayout(new GridBagLayout());

        jIgnoreStateCheckBox.setText(rb.getString("ignoreState.text"));
        jIgnoreStateCheckBox.setToolTipText(rb.getString("ignoreState.toolTipText"));
        jIgnoreStateCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jIgnoreStateCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jIgnoreStateCheckBox, gridBagConstraints);

        jInserIDButton.setText("<-");
        jInserIDButton.setToolTipText(rb.getString("insertID.toolTipText"));
        jInserIDButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jInserIDButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jInserIDButton, gridBagConstraints);

        jPreviousButton.setToolTipText(rb.getString("previous.toolTipText"));
        jPreviousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jPreviousButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jPreviousButton, gridBagConstraints);

        jIDTextField.setToolTipText(rb.getString("id.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jIDTextField, gridBagConstraints);

        jAccountLabel.setText(rb.getString("agency.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jAccountLabel, gridBagConstraints);

        jAccountComboBox.setMaximumRowCount(20);
        jAccountComboBox.setToolTipText(rb.getString("agency.toolTipText"));
        jAccountComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jAccountComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jAccountComboBox, gridBagConstraints);

        jIDLabel.setText(rb.getString("id.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jIDLabel, gridBagConstraints);

        // Caption and value pairs for the counter, directory and file name, one per row.
        jInfoPanel.setLayout(new GridBagLayout());

        jImageLabel.setText(rb.getString("image.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jImageLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jImageVarLabel, gridBagConstraints);

        jDirectoryLabel.setText(rb.getString("directory.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jDirectoryLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jDirectoryVarLabel, gridBagConstraints);

        jFilenameLabel.setText(rb.getString("filename.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jFilenameLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jInfoPanel.add(jFilenameVarLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(jInfoPanel, gridBagConstraints);

        jNextButton.setToolTipText(rb.getString("next.toolTipText"));
        jNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jNextButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jNextButton, gridBagConstraints);

    }

    /**
     * Forces a reload even for the same account, so the list follows the new state filter.
     */
    private void jIgnoreStateCheckBoxActionPerformed(ActionEvent evt) {
        try {
            refreshData(true);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * The clipboard text is stored only when the next saveID runs.
     */
    private void jInserIDButtonActionPerformed(ActionEvent evt) {
        try {
            jIDTextField.setText(UiUtil2.getClipboardText());
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Moves back only from an index above 0 and only after the current ID is saved; passing false
     * bypasses the preload.
     */
    private void jPreviousButtonActionPerformed(ActionEvent evt) {
        try {
            if (nIndex > 0 && saveID()) {
                nIndex--;
                showImage(false);
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void jAccountComboBoxActionPerformed(ActionEvent evt) {
        try {
            refreshData(false);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Moves forward only when a next entry exists and the save succeeded; the saveID inside
     * showImage then finds nothing changed, and true lets the preload be used.
     */
    private void jNextButtonActionPerformed(ActionEvent evt) {
        try {
            if (data != null && nIndex < data.size()-1 && saveID()) {
                nIndex++;
                showImage(true);
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Holds the Account objects added in init; its selection drives refreshData.
     */
    private JComboBox jAccountComboBox;
    private JLabel jAccountLabel;
    private JLabel jDirectoryLabel;
    private JLabel jDirectoryVarLabel;
    private JLabel jFilenameLabel;
    private JLabel jFilenameVarLabel;
    private JLabel jIDLabel;
    private JTextField jIDTextField;
    private JCheckBox jIgnoreStateCheckBox;
    private JLabel jImageLabel;
    private JLabel jImageVarLabel;
    private JPanel jInfoPanel;
    private JButton jInserIDButton;
    private JButton jNextButton;
    private JButton jPreviousButton;
}
