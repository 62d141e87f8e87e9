/*
 * Runs a modal setup wizard that shows one SetupPanel page at a time above a row of Cancel, Back
 * and Continue buttons. Continue runs the current page's check() before leaving it, and a page's
 * init() runs only the first time that page is reached. On the last page, Continue opens the
 * database module, calls finish() on every page in array order, stores the configuration and hides
 * the dialog. The database module is closed afterwards whether or not those steps succeeded.
 * isSetupSuccessful() reports whether that final sequence completed.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.tools.Util2;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JDialog;

public class SetupDialog extends JDialog {
    /**
     * Supplies the dialog title and the cancel, back, continue and finish button texts.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SetupDialog.class.getName());

    /**
     * Page order in this array is both the display order and the order in which finish() runs at
     * the end.
     */
    private SetupPanel[] setupPanel;
    /**
     * Index of the page now on screen. It stays -1 until init() calls showNextPanel(), which moves
     * it to 0.
     */
    private int nPanelIndex = -1;
    /**
     * Highest index ever shown, so a page's init() runs only once. Example: reach page 3, go back
     * to 1, then continue to 2; since 2 <= 3, page 2 is not reinitialised and keeps what the user
     * entered.
     */
    private int nPanelIndexMax = -1;
    /**
     * Kept in a field so other pages can reach it through the getter. SetupLanguagesPanel uses it
     * to get the database module in its finish().
     */
    private SetupDatabasePanel databasePanel;
    private SetupLanguagesPanel languagesPanel;
    private SetupCurrenciesPanel currenciesPanel;
    private SetupPasswordPanel passwordPanel;

    /**
     * Set to true only after every finish() call and storeProperties() have succeeded. It stays
     * false on Cancel, on closing the window and on any failure.
     */
    private boolean bSetupSuccessful;

    /**
     * Creates new form SetupDialog
     */
    public SetupDialog(Frame parent) {
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden or disposed.
        super(parent, true);
        // Must come before init(), because init() ends in showPanel(), which uses the buttons
        // created here.
        initComponents();
        init();
    }

    public boolean isSetupSuccessful() {
        return bSetupSuccessful;
    }

    public SetupDatabasePanel getDatabasePanel() {
        return databasePanel;
    }

    public SetupLanguagesPanel getLanguagePanel() {
        return languagesPanel;
    }

    public SetupCurrenciesPanel getCurrenciesPanel() {
        return currenciesPanel;
    }

    public SetupPasswordPanel getPasswordPanel() {
        return passwordPanel;
    }

    /**
     * Creates the pages after the buttons exist, then shows the first page and sizes and centres
     * the dialog.
     */
    private void init() {
        setIconImage(Client.getInstance().getWindowImage());
        databasePanel = new SetupDatabasePanel(this);
        languagesPanel = new SetupLanguagesPanel(this);
        currenciesPanel = new SetupCurrenciesPanel(this);
        passwordPanel = new SetupPasswordPanel(this);
        setupPanel = new SetupPanel[]{
                new SetupWelcomePanel(this),
                databasePanel,
                new SetupFilesPanel(this),
                languagesPanel,
                currenciesPanel,
                new SetupAccountsPanel(this),
                passwordPanel,
        };
        // With nPanelIndex at -1 this skips check() and remove(), moves to index 0 and initialises
        // and shows the welcome page.
        showNextPanel();
        // The explicit size replaces the one chosen by pack() in initComponents. It is 30 pixels
        // taller on macOS.
        setSize(570, Util2.isOSMac() ? 460 : 430);
        UiUtil.centerComponent(this);
    }

    /**
     * Goes back one page without calling check() on the page being left. Does nothing on the first
     * page.
     */
    private void showPreviousPanel() {
        if (nPanelIndex > 0) {
            remove(setupPanel[nPanelIndex]);
            nPanelIndex--;
            showPanel();
        }
    }

    private void showNextPanel() {
        // Not yet on the last page. With 7 pages, this branch covers indexes -1 through 5.
        if (nPanelIndex < setupPanel.length - 1) {
            if (nPanelIndex >= 0) {
                try {
                    // If validation fails, the exception is shown and the method returns, so the
                    // current page stays in place.
                    setupPanel[nPanelIndex].check();
                } catch (MethodFailedException ex) {
                    Client.getInstance().showException(ex, this);
                    return;
                }
                // The current page is removed before the index moves, so the component removed is
                // the one being left.
                remove(setupPanel[nPanelIndex]);
            }
            nPanelIndex++;
            if (nPanelIndex > nPanelIndexMax) {
                setupPanel[nPanelIndex].init();
                nPanelIndexMax = nPanelIndex;
            }
            showPanel();
        } else {
            // Last page: validate it, then complete the whole setup.
            try {
                setupPanel[nPanelIndex].check();
            } catch (MethodFailedException ex) {
                Client.getInstance().showException(ex, this);
                return;
            }
            // The current cursor is saved so the finally block can restore it after the wait
            // cursor.
            Cursor cursor = getCursor();
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Open the database module.
                databasePanel.openDBModule();
                // Finish all setup panels.
                for (SetupPanel panel : setupPanel) {
                    // An exception here stops the remaining finish() calls, skips storing and the
                    // success flag, and leaves the dialog open on the last page.
                    panel.finish();
                }
                // Persists configuration properties set during the finish() calls, such as TMP_DIR
                // and EXIFTOOL from the files page.
                Configuration.storeProperties();
                UiUtil.showInfoMessageBox(this, rb.getString("setupFinished.text"));
                bSetupSuccessful = true;
                // Hiding ends the modal wait in the caller. The dialog is not disposed here.
                setVisible(false);
            } catch (Exception ex) {
                Client.getInstance().showException(ex, this);
            } finally {
                // No matter what happens: Close the database module, never keep it open in the initial setup.
                databasePanel.closeDBModule();
                // Runs on success and on failure alike.
                setCursor(cursor);
            }
        }
    }

    private void showPanel() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Spans columns 0 to 3 in row 0, above the buttons in row 1. The weights of 10 let the
        // page take all extra space.
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 10;
        constraints.weighty = 10;
        constraints.insets = new Insets(5, 5, 0, 5);
        // Gives the page its per-display hook before it becomes visible.
        setupPanel[nPanelIndex].enter();
        add(setupPanel[nPanelIndex], constraints);
        // The dialog is already laid out, so adding a component needs validate() and repaint() to
        // appear.
        getContentPane().validate();
        getContentPane().repaint();

        jBackButton.setEnabled(nPanelIndex > 0);
        // Only the last page (index 6 of 7) shows the finish text.
        jContinueButton.setText(rb.getString(nPanelIndex < setupPanel.length - 1 ? "continue.text" : "finish.text"));
        setTitle(rb.getString("dialog.title") + " - " + setupPanel[nPanelIndex].getTitle());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jCancelButton = new javax.swing.JButton();
        jBackButton = new javax.swing.JButton();
        jContinueButton = new javax.swing.JButton();

        // Closing the window disposes it without setting the success flag.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title"));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jCancelButton.setText(rb.getString("cancel.text"));
        jCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        getContentPane().add(jCancelButton, gridBagConstraints);

        jBackButton.setText(rb.getString("back.text"));
        jBackButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBackButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        // The extra width goes to column 1, and Back is anchored to its right edge. This keeps
        // Back next to Continue while Cancel stays at the left.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        getContentPane().add(jBackButton, gridBagConstraints);

        jContinueButton.setText(rb.getString("continue.text"));
        jContinueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jContinueButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        getContentPane().add(jContinueButton, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

    private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCancelButtonActionPerformed
        // Hides the dialog without marking setup successful.
        setVisible(false);
    }//GEN-LAST:event_jCancelButtonActionPerformed

    private void jBackButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBackButtonActionPerformed
        try {
            showPreviousPanel();
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }//GEN-LAST:event_jBackButtonActionPerformed

    private void jContinueButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jContinueButtonActionPerformed
        try {
            // Catches runtime exceptions from the page hooks, which showNextPanel() does not
            // handle itself outside the final step.
            showNextPanel();
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        }
    }//GEN-LAST:event_jContinueButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBackButton;
    private javax.swing.JButton jCancelButton;
    private javax.swing.JButton jContinueButton;
    // End of variables declaration//GEN-END:variables
}
