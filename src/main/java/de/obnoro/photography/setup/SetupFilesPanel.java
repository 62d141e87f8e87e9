/*
 * Wizard page that collects a temporary directory and the path of the exiftool executable, and
 * saves them as the TMP_DIR and EXIFTOOL configuration properties. init() builds the form and
 * fills both fields with defaults that depend on the operating system. check() validates the
 * fields when the user moves on: at the first problem it shows a warning, focuses that field and
 * throws MethodFailedException. finish() writes the trimmed values. Two browse buttons share one
 * file chooser that copies the chosen absolute path into their field. A download button, enabled
 * only on Windows and macOS, opens ExiftoolDownloadDialog.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.dialogs.ExiftoolDownloadDialog;
import de.obnoro.photography.tools.Util2;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class SetupFilesPanel extends SetupPanel {
    private static final ResourceBundle rb = ResourceBundle.getBundle(SetupFilesPanel.class.getName());

    /**
     * Created on first use and then reused by both browse buttons, so it keeps the directory last
     * browsed.
     */
    private JFileChooser jFileChooser;

    public SetupFilesPanel(SetupDialog dialog) {
        super(dialog);
    }

    @Override
    public void init() {
        initComponents();
        jExiftoolDownloadButton.setIcon(new ImageIcon(SetupFilesPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/Import16.gif")));
        // Disabled on other systems, which also get no tooltip, since setToolTipText(null) leaves
        // the tooltip switched off.
        jExiftoolDownloadButton.setEnabled(Util2.isOSWindows() || Util2.isOSMac());
        String sExiftoolTooltip = null;
        if (Util2.isOSWindows()) {
            sExiftoolTooltip = rb.getString("exiftoolDownloadWindows.toolTipText");
        } else if (Util2.isOSMac()) {
            sExiftoolTooltip = rb.getString("exiftoolDownloadMac.toolTipText");
        }
        jExiftoolDownloadButton.setToolTipText(sExiftoolTooltip);
        // A relative default, resolved against the working directory.
        jTempDirTextField.setText("./tmp");
        // Best guess
        jExiftoolTextField.setText(Util2.isOSWindows() ? "./bin/exiftool.exe" : Util2.isOSMac() ? "/usr/local/bin/exiftool" : "/usr/bin/exiftool");
    }

    @Override
    public String getTitle() {
        return rb.getString("panel.title");
    }

    @Override
    public void check() throws MethodFailedException {
        // Only emptiness is tested. The directory is not required to exist.
        if (jTempDirTextField.getText().length() == 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("tmpDirectoryMissing"));
            jTempDirTextField.requestFocusInWindow();
            // The warning has already been shown. SetupDialog catches this exception and keeps
            // this page on screen.
            throw new MethodFailedException();
        }
        // Trimmed, so surrounding spaces are ignored, matching the trimmed value stored by
        // finish().
        String s = jExiftoolTextField.getText().trim();
        if (s.length() == 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("exiftoolMissing.text"));
            jExiftoolTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        // Parentheses are not allowed in the exiftool path.
        if (s.indexOf('(') >= 0 || s.indexOf(')') >= 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("exiftoolInvalid2.text"));
            jExiftoolTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        File exiftool = new File(s);
        // The path must be an existing file; on Windows it must also end in .exe
        if (!exiftool.isFile() || (Util2.isOSWindows() && !s.toLowerCase().endsWith(".exe"))) {
            // The message is formatted with the rejected path.
            UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "exiftoolInvalid.text", s));
            jExiftoolTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
    }

    @Override
    public void finish() throws Exception {
        // Only sets the properties. SetupDialog calls Configuration.storeProperties() after every
        // page's finish() has run.
        Configuration.setProperty("TMP_DIR", jTempDirTextField.getText().trim());
        Configuration.setProperty("EXIFTOOL", jExiftoolTextField.getText().trim());
    }

    /**
     * The title, selection mode and filter are set again on every call because one chooser serves
     * both the directory and the file buttons. If the user cancels, the field keeps its text.
     */
    private void openFileChooser(String sTitle, int nFileSelectionMode, FileFilter fileFilter, JTextField jTextField) {
        if (jFileChooser == null) {
            // Starts browsing in the working directory.
            jFileChooser = new JFileChooser(".");
            jFileChooser.setApproveButtonText(rb.getString("ok"));
        }
        jFileChooser.setDialogTitle(sTitle);
        jFileChooser.setFileSelectionMode(nFileSelectionMode);
        jFileChooser.setFileFilter(fileFilter);
        int nResult = jFileChooser.showOpenDialog(this);
        if (nResult == JFileChooser.APPROVE_OPTION) {
            // Writes an absolute path, which replaces the relative defaults set in init().
            jTextField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Five rows: the temp directory description, then its label, field and browse button; the
        // exiftool description, then its label, field, browse and download buttons; and a filler
        // row.
        java.awt.GridBagConstraints gridBagConstraints;

        jTempDirDescriptionLabel = new javax.swing.JLabel();
        jTempDirLabel = new javax.swing.JLabel();
        jTempDirTextField = new javax.swing.JTextField();
        jTempDirButton = new javax.swing.JButton();
        jExiftoolDescriptionLabel = new javax.swing.JLabel();
        jExiftoolLabel = new javax.swing.JLabel();
        jExiftoolTextField = new javax.swing.JTextField();
        jExiftoolButton = new javax.swing.JButton();
        jExiftoolDownloadButton = new javax.swing.JButton();
        jDummyLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        jTempDirDescriptionLabel.setText(rb.getString("tempDirDescription.label"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        add(jTempDirDescriptionLabel, gridBagConstraints);

        jTempDirLabel.setText(rb.getString("tempDir.label"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jTempDirLabel, gridBagConstraints);

        jTempDirTextField.setToolTipText(rb.getString("tempDir.toolTipText"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Gives the text field the row's extra width.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jTempDirTextField, gridBagConstraints);

        jTempDirButton.setText("...");
        jTempDirButton.setToolTipText(rb.getString("tempDirButton.toolTipText"));
        jTempDirButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTempDirButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jTempDirButton, gridBagConstraints);

        jExiftoolDescriptionLabel.setText(rb.getString("exiftoolDescription.label"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The larger top inset separates the exiftool section from the temp directory section.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(jExiftoolDescriptionLabel, gridBagConstraints);

        jExiftoolLabel.setText(rb.getString("exiftool.label"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jExiftoolLabel, gridBagConstraints);

        jExiftoolTextField.setToolTipText(rb.getString("exiftool.toolTipText"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jExiftoolTextField, gridBagConstraints);

        jExiftoolButton.setText("...");
        jExiftoolButton.setToolTipText(rb.getString("exiftoolButton.toolTipText"));
        jExiftoolButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jExiftoolButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jExiftoolButton, gridBagConstraints);

        jExiftoolDownloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jExiftoolDownloadButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jExiftoolDownloadButton, gridBagConstraints);

        // An empty label with full weight takes up the remaining height, which keeps the rows at
        // the top of the page.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        add(jDummyLabel, gridBagConstraints);

    }//GEN-END:initComponents

    private void jTempDirButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTempDirButtonActionPerformed
        // Directories only, with no file filter.
        openFileChooser(rb.getString("fileChooserTmpDirectory.title"), JFileChooser.DIRECTORIES_ONLY, null, jTempDirTextField);
    }//GEN-LAST:event_jTempDirButtonActionPerformed

    private void jExiftoolButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jExiftoolButtonActionPerformed
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories pass so the user can navigate into them. Files pass only if the name
                // ends in .exe, ignoring case.
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".exe");
            }

            @Override
            public String getDescription() {
                return rb.getString("exeFiles");
            }
        };
        openFileChooser(rb.getString("fileChooserExiftool.title"), JFileChooser.FILES_ONLY, fileFilter, jExiftoolTextField);
    }//GEN-LAST:event_jExiftoolButtonActionPerformed

    private void jExiftoolDownloadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jExiftoolDownloadButtonActionPerformed
        try {
            // The cast holds while this panel sits inside SetupDialog, which is a JDialog. Any
            // exception, including from the download dialog, is shown below.
            ExiftoolDownloadDialog dialog = new ExiftoolDownloadDialog((JDialog) getTopLevelAncestor());
            dialog.setVisible(true);
        } catch (Exception ex) {
            // Shown without a parent component, unlike the errors reported by SetupDialog.
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jExiftoolDownloadButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jDummyLabel;
    private javax.swing.JButton jExiftoolButton;
    private javax.swing.JLabel jExiftoolDescriptionLabel;
    private javax.swing.JButton jExiftoolDownloadButton;
    private javax.swing.JLabel jExiftoolLabel;
    private javax.swing.JTextField jExiftoolTextField;
    private javax.swing.JButton jTempDirButton;
    private javax.swing.JLabel jTempDirDescriptionLabel;
    private javax.swing.JLabel jTempDirLabel;
    private javax.swing.JTextField jTempDirTextField;
    // End of variables declaration//GEN-END:variables
}
