/*
 * Adds or edits one Directory through a Swing dialog. The caller picks add or edit with setMode,
 * loads a Directory with setDirectory, and reads isOkClicked and the path-change answers once the
 * dialog is hidden. The OK handler checks the typed path against the tree model. When an existing
 * directory's path changes, it asks a DirectoryPathChangeDialog how to treat children and files
 * before writing the path, the subdirectory flag, the lock flag and the exclusive account back
 * into the same Directory object. Release assignments are shown in a ReleasesPanel that init adds,
 * but they are saved only when the caller invokes saveReleaseAssignments. The folder last browsed
 * in the file chooser is stored as a setting on shutdown and restored the first time the chooser
 * is built.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.modules.images.dialogs.DirectoryPathChangeDialog;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as a ShutdownListener so the chooser folder can be saved when the client shuts down; init
 * registers it, the constructor does not.
 */
public class DirectoryDialog extends AbstractDialog implements ShutdownListener {
    /**
     * Titles, labels and messages come from a bundle named after this class.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(DirectoryDialog.class.getName());

    /**
     * Key handed to ReleasesPanel for its table column settings.
     */
    private static final String SETTINGS_KEY_RP_TABLE_COLUMNS = "DIRECTORY_DIALOG_RP_TABLE_COLUMNS";
    private static final String SETTINGS_KEY_DIALOG = "DIRECTORY_DIALOG";

    private final DirectoryTreeModel treeModel;
    /**
     * True when adding, as set by setMode; it gates the duplicate check, the path-change handling
     * and the reset-releases checkbox.
     */
    private boolean bNew;
    /**
     * Built on the first browse click and kept, so it remembers its folder between uses; while
     * null, shutdown saves nothing.
     */
    private JFileChooser jFileChooser;
    private ReleasesPanel releasesPanel;
    /**
     * The directory being added or edited; only a fully successful OK writes into it, and every
     * earlier return leaves it untouched.
     */
    private Directory directory;
    /**
     * One-element array reused to hand the single directory to ReleasesPanel.showReleases, which
     * takes an array.
     */
    private final Directory[] directories = new Directory[1];
    private boolean bOkClicked;
    /**
     * Created on the first path change of an existing directory and reused afterwards; until then
     * the four path-change getters return false.
     */
    private DirectoryPathChangeDialog pathChangeDialog;

    /**
     * Only builds the widgets. Combo entries, the releases panel and the shutdown registration
     * come from init, which must run before setDirectory because setDirectory uses releasesPanel.
     */
    public DirectoryDialog(Frame parent, DirectoryTreeModel treeModel) throws Exception {
        super(parent);
        this.treeModel = treeModel;
        initComponents();
    }

    @Override
    public void init() {
        Client.getInstance().addShutdownListener(this);

        // Initialize exclusive combo box
        jExclusiveComboBox.addItem(""); //$NON-NLS-1$

        Account[] accounts = Accounts.getAccounts();
        // Only accounts whose agency has exclusive images are offered, so a stored account number
        // outside this list matches no entry in setDirectory.
        for (Account account : accounts) {
            if (account.getAgency().isExclusiveImages()) {
                jExclusiveComboBox.addItem(account);
            }
        }

        // Initialize releases panel
        try {
            // Add releases panel
            releasesPanel = new ReleasesPanel(false, SETTINGS_KEY_RP_TABLE_COLUMNS);
            releasesPanel.setEnabled(true);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.gridwidth = 4;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 10.0;
            gridBagConstraints.weighty = 10.0;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
            getContentPane().add(releasesPanel, gridBagConstraints);
            releasesPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("releasesBorder.title"))); //$NON-NLS-1$
        } catch (Exception ex) {
            // An error creating the panel is shown to the user rather than aborting init, so the
            // rest of the dialog still gets set up.
            Client.getInstance().showException(ex, this);
        }

        // Packs again because adding the panel changed the preferred size, and does so before the
        // superclass init runs.
        pack();

        super.init();
    }

    /**
     * @return Returns the settingsKeyDialogBounds.
     */
    @Override
    public String getSettingsKeyDialogBounds() {
        return SETTINGS_KEY_DIALOG;
    }

    /**
     * @return Returns the defaultBounds.
     */
    @Override
    public Rectangle getDefaultBounds() {
        return null;
    }

    /**
     * Unchecks reset-releases on every call; in add mode the box is also disabled, so OK never
     * replaces releases for a new directory.
     */
    public void setMode(boolean bNew) {
        this.bNew = bNew;
        jResetReleasesCheckBox.setSelected(false);

        if (bNew) {
            setTitle(rb.getString("addDirectory.title")); //$NON-NLS-1$
            jResetReleasesCheckBox.setEnabled(false);
        } else {
            setTitle(rb.getString("editDirectory.title")); //$NON-NLS-1$
            jResetReleasesCheckBox.setEnabled(true);
        }
    }

    public Directory getDirectory() {
        return directory;
    }

    /**
     * Fills the fields from the directory and clears bOkClicked. For the exclusive account, 0
     * selects the empty entry; otherwise entries from index 1 are scanned by getNr, e.g. stored 7
     * with the account numbered 7 at index 3 selects index 3.
     */
    public void setDirectory(Directory directory) throws Exception {
        this.directory = directory;
        bOkClicked = false;

        jDirectoryTextField.setText(directory.getPath());
        jSubDirectoriesCheckBox.setSelected(directory.isAddSubDirectories());
        jLockEditCheckBox.setSelected(directory.isLockEdit());

        directories[0] = directory;
        releasesPanel.showReleases(directories);

        int nExclusivAccountNr = directory.getExclusiveAccount();
        // Preselects the empty entry so that a number with no matching account leaves no account
        // chosen.
        jExclusiveComboBox.setSelectedIndex(0);
        if (nExclusivAccountNr != 0) {
            for (int i = 1; i < jExclusiveComboBox.getItemCount(); i++) {
                Object o = jExclusiveComboBox.getItemAt(i);
                if ((o instanceof Account) && (((Account) o).getNr() == nExclusivAccountNr)) {
                    jExclusiveComboBox.setSelectedIndex(i);
                    // Stops at the first matching account number; nothing follows the loop, so
                    // returning only ends the scan.
                    return;
                }
            }
        } else {
            jExclusiveComboBox.setSelectedIndex(0);
        }
    }

    public boolean isOkClicked() {
        return bOkClicked;
    }

    /**
     * These four getters read the path-change dialog's latest answers and return false while that
     * dialog has not been created.
     */
    public boolean isChangeSubdirectories() {
        return (pathChangeDialog != null) && pathChangeDialog.isChangeSubdirectories();
    }

    public boolean isProcessAllFiles() {
        return (pathChangeDialog != null) && pathChangeDialog.isProcessAllFiles();
    }

    public boolean isCopyFiles() {
        return (pathChangeDialog != null) && pathChangeDialog.isCopyFiles();
    }

    public boolean isMoveFiles() {
        return (pathChangeDialog != null) && pathChangeDialog.isMoveFiles();
    }

    /**
     * Not called by the OK handler; the caller decides when the panel's release assignments are
     * persisted.
     */
    public void saveReleaseAssignments() throws Exception {
        releasesPanel.saveData();
    }

    @Override
    public void shutdown() throws Exception {
        // Saves the chooser's current folder as a canonical path, but only if the chooser was used
        // and the database connection is valid; the browse handler reads it back under the same
        // key.
        super.shutdown();

        if ((jFileChooser != null) && Client.getInstance().isDBConnectionValid()) {
            Client.getInstance().getGeneralDBModule().saveSetting( //
                    "DATA", "DIRECTORY_DIALOG_LAST_DIRECTORY", jFileChooser.getCurrentDirectory().getCanonicalPath());
        }
    }

    /**
     * Lays out a four-column grid: row 0 holds the label, the field spanning two columns and the
     * browse button at column 3; row 1 the exclusive account; row 2 the subdirectory and reset
     * checkboxes; row 3 the lock checkbox; row 5 the buttons. Row 4 is left for the releases panel
     * added in init.
     */
    private void initComponents() {
        jDirectoryLabel = new JLabel();
        jDirectoryTextField = new JTextField();
        jDirectoryButton = new JButton();
        jExclusiveLabel = new JLabel();
        jExclusiveComboBox = new JComboBox<Object>();
        jSubDirectoriesCheckBox = new JCheckBox();
        jResetReleasesCheckBox = new JCheckBox();
        jLockEditCheckBox = new JCheckBox();
        jButtonPanel = new JPanel();
        jOkButton = new JButton();
        jCancelButton = new JButton();

        // Closing the window disposes it; the listener first lets formWindowClosing end any table
        // editing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        jDirectoryLabel.setText(rb.getString("directory.label")); //$NON-NLS-1$
        // No gridx or gridy is set here, so the label and the text field flow into row 0 ahead of
        // the button fixed at column 3.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        getContentPane().add(jDirectoryLabel, gridBagConstraints);

        jDirectoryTextField.setToolTipText(rb.getString("directory.toolTipText")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        getContentPane().add(jDirectoryTextField, gridBagConstraints);

        jDirectoryButton.setText("..."); //$NON-NLS-1$
        jDirectoryButton.setToolTipText(rb.getString("chooseDirectory.text")); //$NON-NLS-1$
        jDirectoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDirectoryButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(jDirectoryButton, gridBagConstraints);

        jExclusiveLabel.setText(rb.getString("exclusice.label")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 7, 0, 0);
        getContentPane().add(jExclusiveLabel, gridBagConstraints);

        jExclusiveComboBox.setMaximumRowCount(20);
        jExclusiveComboBox.setToolTipText(rb.getString("exclusice.toolTipText")); //$NON-NLS-1$
        jExclusiveComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jExclusiveComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 0);
        getContentPane().add(jExclusiveComboBox, gridBagConstraints);

        jSubDirectoriesCheckBox.setText(rb.getString("subDirectories.text")); //$NON-NLS-1$
        jSubDirectoriesCheckBox.setToolTipText(rb.getString("subDirectories.toolTipText")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        getContentPane().add(jSubDirectoriesCheckBox, gridBagConstraints);

        jResetReleasesCheckBox.setText(rb.getString("resetReleases.text")); //$NON-NLS-1$
        jResetReleasesCheckBox.setToolTipText(rb.getString("resetReleases.toolTipText")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        getContentPane().add(jResetReleasesCheckBox, gridBagConstraints);

        jLockEditCheckBox.setText(rb.getString("lockEdit.text")); //$NON-NLS-1$
        jLockEditCheckBox.setToolTipText(rb.getString("lockEdit.toolTipText")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 0);
        getContentPane().add(jLockEditCheckBox, gridBagConstraints);

        // Centers OK and Cancel with a 20-pixel horizontal gap.
        jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        jOkButton.setText(rb.getString("ok.text")); //$NON-NLS-1$
        jOkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jOkButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jOkButton);

        jCancelButton.setText(rb.getString("cancel.text")); //$NON-NLS-1$
        jCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jCancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        getContentPane().add(jButtonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Builds the chooser once, starting at the working directory and then moving to the saved
     * folder if one exists. Title and directories-only mode are reapplied on every click. An
     * approved choice only fills the text field; nothing is checked until OK.
     */
    private void jDirectoryButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (jFileChooser == null) {
                jFileChooser = new JFileChooser("."); //$NON-NLS-1$
                jFileChooser.setApproveButtonText(rb.getString("ok.text")); //$NON-NLS-1$

                // Load last current directory
                String s = Client.getInstance().getDataSetting("DIRECTORY_DIALOG_LAST_DIRECTORY"); //$NON-NLS-1$
                if (s != null) {
                    jFileChooser.setCurrentDirectory(new File(s));
                }
            }
            jFileChooser.setDialogTitle(rb.getString("fileChooser.title")); //$NON-NLS-1$
            jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int n = jFileChooser.showOpenDialog(this);
            if (n == JFileChooser.APPROVE_OPTION) {
                jDirectoryTextField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void jOkButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Get directory
            String sPath = jDirectoryTextField.getText().trim().replace('\\', '/');

            // Check directory
            if (sPath.length() == 0) {
                UiUtil.showWarningMessageBox(this, rb.getString("directoryMissing.text")); //$NON-NLS-1$
                jDirectoryTextField.requestFocusInWindow();
                return;
            } else if (bNew && treeModel.isDirectoryAdded(sPath)) {
                UiUtil.showWarningMessageBox(this, rb.getString("directoryAlreadyAdded.text")); //$NON-NLS-1$
                return;
            }

            // Check subdirectories
            boolean bPathChanged = false;
            // A change counts only in edit mode and when the strings differ exactly, so a trailing
            // slash or a case difference also counts as a change.
            if (!bNew && !sPath.equals(directory.getPath())) {
                bPathChanged = true;

                // Appending "/" to both makes this a whole-segment prefix test. Old "/a/b" with
                // new "/a/b/c" gives "/a/b/c/", which starts with "/a/b/" and is rejected; new
                // "/a/bc" gives "/a/bc/", which does not, so it is allowed.
                if ((sPath + "/").startsWith(directory.getPath() + "/")) { //$NON-NLS-1$ //$NON-NLS-2$
                    UiUtil.showWarningMessageBox(this, rb.getString("subDirectoryNotAllowed.text")); //$NON-NLS-1$
                    return;
                }

                // Create directory change dialog
                if (pathChangeDialog == null) {
                    pathChangeDialog = new DirectoryPathChangeDialog(this);
                }
                // Resets the answers before each showing and tells the dialog whether the tree
                // node has children; the answers are read right after setVisible returns.
                pathChangeDialog.reset();
                pathChangeDialog.setChildrenExists(directory.getTreeNode().getChildCount() > 0);
                pathChangeDialog.setVisible(true);
                if (!pathChangeDialog.isContinue()) {
                    return;
                }

                // The new path is already in the tree; the user must confirm before continuing.
                if (treeModel.isDirectoryAdded(sPath)) {
                    if (UiUtil.showYesNoDialog(this, //
                            rb.getString("directoryExists.title"), //$NON-NLS-1$
                            Util.getLocalizedMessage(rb, "directoryExists.text", sPath) //$NON-NLS-1$
                    ) == JOptionPane.NO_OPTION) {
                        return;
                    }
                }

                // Checks for images at the target, honoring the chosen subdirectory option, and
                // asks before going on.
                if (treeModel.existsImages(directory, sPath, pathChangeDialog.isChangeSubdirectories())) {
                    if (UiUtil.showYesNoDialog(this, //
                            rb.getString("moveFilesExists.title"), //$NON-NLS-1$
                            Util.getLocalizedMessage(rb, "moveFilesExists.text", directory.getName()) //$NON-NLS-1$
                    ) == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }

            // The disk existence check runs only when the path is unchanged or the path-change
            // answer was no action. Any answer other than yes aborts; yes creates the folder and
            // its parents.
            if (!bPathChanged || pathChangeDialog.isNoAction()) {
                // Check if directory exists
                File file = new File(sPath);
                if (!file.isDirectory()) {
                    if (UiUtil.showYesNoDialog(this, //
                            rb.getString("directoryDontExist.title"), //$NON-NLS-1$
                            Util.getLocalizedMessage(rb, "directoryDontExist.text", sPath) //$NON-NLS-1$
                    ) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    file.mkdirs();
                }
            }

            // Save directory
            directory.setPath(sPath);
            directory.setAddSubDirectories(jSubDirectoriesCheckBox.isSelected());
            directory.setLockEdit(jLockEditCheckBox.isSelected());

            // Save exclusive account
            int nExclusivAccountNr = 0;
            Object o = jExclusiveComboBox.getSelectedItem();
            if ((o != null) && (o instanceof Account)) {
                nExclusivAccountNr = ((Account) o).getNr();
            }
            directory.setExclusiveAccount(nExclusivAccountNr);

            // Ends any table editing in progress in the releases panel before the dialog is
            // hidden.
            releasesPanel.stopEditing();

            // Only possible in edit mode. Clears the images panel selection, then replaces
            // releases with the directory's current release assignment.
            if (jResetReleasesCheckBox.isSelected()) {
                ImagesPanel ip = Client.getInstance().getMainFrame().getMainPanel().getImagesPanel();
                ip.clearSelection();
                ip.replaceReleases(directory.getReleaseAssignment().getReleases());
            }

            // Set last, so an exception or an early return leaves it false.
            bOkClicked = true;
            setVisible(false);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Cancel writes nothing into the directory; it only ends table editing and hides the dialog.
     */
    private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        releasesPanel.stopEditing();

        bOkClicked = false;
        setVisible(false);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        releasesPanel.stopEditing();
    }

    private void jExclusiveComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    // Variables declaration - do not modify
    private JPanel jButtonPanel;
    private JButton jCancelButton;
    private JButton jDirectoryButton;
    private JLabel jDirectoryLabel;
    private JTextField jDirectoryTextField;
    private JComboBox jExclusiveComboBox;
    private JLabel jExclusiveLabel;
    private JCheckBox jLockEditCheckBox;
    private JButton jOkButton;
    private JCheckBox jResetReleasesCheckBox;
    private JCheckBox jSubDirectoriesCheckBox;
    // End of variables declaration
}
