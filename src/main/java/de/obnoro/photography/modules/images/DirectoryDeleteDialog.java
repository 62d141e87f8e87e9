/*
 * A modal yes/no confirmation for deleting the directory whose path is shown in its message, with
 * an option to include subdirectories. The caller constructs it, calls setVisible(true), which
 * blocks until Yes or No hides it, then reads isDeleteSelected() and isDeleteSubDirectories().
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class DirectoryDeleteDialog extends JDialog {

    private static final ResourceBundle rb = ResourceBundle.getBundle(DirectoryDeleteDialog.class.getName());

    /**
     * Set only by the two buttons; closing the window another way leaves the initial false, which
     * reads as declining.
     */
    private boolean bDelete = false;

    private JPanel jButtonsPanel;
    private JLabel jLabel;
    private JButton jNoButton;
    private JCheckBox jSubDirectoriesCheckBox;
    private JButton jYesButton;

    public DirectoryDeleteDialog(Frame parent, String sPath) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is hidden.
        super(parent, true);
        initComponents();
        setTitle(rb.getString("dialog.title"));
        jLabel.setText(Util.getLocalizedMessage(rb, "dialog.text", sPath));
        // The fixed size replaces the size pack() computed in initComponents, and centering uses
        // this final size.
        setSize(400, 255);
        UiUtil.centerComponent(this);
    }

    public boolean isDeleteSelected() {
        return bDelete;
    }

    /**
     * Reports the checkbox state independently of the answer; the box starts unchecked, so callers
     * should check isDeleteSelected() first.
     */
    public boolean isDeleteSubDirectories() {

        return jSubDirectoriesCheckBox.isSelected();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel = new JLabel();
        jSubDirectoriesCheckBox = new JCheckBox();
        jButtonsPanel = new JPanel();
        jYesButton = new JButton();
        jNoButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The label fills both directions and takes all extra space, so the message absorbs any
        // height beyond the checkbox and buttons.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jLabel, gridBagConstraints);

        jSubDirectoriesCheckBox.setText(rb.getString("subDirectories.text")); // NOI18N
        jSubDirectoriesCheckBox.setToolTipText(rb.getString("subDirectories.toolTipText")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        getContentPane().add(jSubDirectoriesCheckBox, gridBagConstraints);

        // Centers the buttons with a 20-pixel horizontal gap between them.
        jButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        jYesButton.setText(rb.getString("yes.text")); // NOI18N
        jYesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jYesButtonActionPerformed(evt);
                }
            });
        jButtonsPanel.add(jYesButton);

        jNoButton.setText(rb.getString("no.text")); // NOI18N
        jNoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jNoButtonActionPerformed(evt);
                }
            });
        jButtonsPanel.add(jNoButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        getContentPane().add(jButtonsPanel, gridBagConstraints);

        pack();
    }

    private void jYesButtonActionPerformed(ActionEvent evt) {
        // Hiding rather than disposing keeps the checkbox state readable after setVisible(true)
        // returns.
        bDelete = true;
        setVisible(false);
    }

    private void jNoButtonActionPerformed(ActionEvent evt) {
        bDelete = false;
        setVisible(false);
    }
}
