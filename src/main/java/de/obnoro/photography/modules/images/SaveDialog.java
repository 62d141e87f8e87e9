/*
 * Lets the user pick any number of configured accounts and produces a file for each selected image
 * in a per-account folder under the temporary directory. On construction it reads the images
 * selected in the main frame's images panel and adds one checkbox per account, in the same order
 * as Accounts.getAccounts(). Pressing save disables both buttons and starts a background thread.
 * That thread snapshots the checkbox states, calls ImageUtil.callExifTool once per image and
 * selected account, and advances the progress bar. It ends by showing a summary and re-enabling
 * the buttons.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.MainFrame;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.ImageUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

/**
 * Dialog for saving image files for several agencies.
 */
public class SaveDialog extends JDialog {
   private static final ResourceBundle rb = ResourceBundle.getBundle(SaveDialog.class.getName());

   /**
    * Indexed like Accounts.getAccounts(); SaveThread relies on index i naming the same account in
    * both, so the account list must not change while the dialog is open.
    */
   private JCheckBox[] checkboxes;
   /**
    * Captured once in init; later changes to the selection in the images panel do not affect this
    * dialog.
    */
   private ImageData[] imageDataArray;

   private JButton jCloseButton;
   private JPanel jAccountsPanel;
   private JLabel jInfoLabel;
   private JCheckBox jSelectAllCheckBox;
   private JButton jSaveButton;
   private JPanel jButtonPanel;
   private JProgressBar jProgressBar;

   //-------------------------------------------------------------------------

   public SaveDialog(Frame parent) {
      super(parent, true);
      // initComponents must run first, because init adds checkboxes to jAccountsPanel and sets the
      // text of jInfoLabel, both created there.
      initComponents();
      init();
   }

   private void init() {
      imageDataArray = Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().getSelectedImageData(true);

      // The singular or plural message key is chosen by the image count, which is also passed as
      // the message argument.
      jInfoLabel.setText(Util.getLocalizedMessage(rb,
                                                  imageDataArray.length > 1 ? "imagesSelected.text" : "imageSelected.text",
                                                  imageDataArray.length));

      checkboxes = new JCheckBox[Accounts.getAccounts().length];
      int n = 0;

      GridBagConstraints constraints = new GridBagConstraints();
      Insets insets = new Insets(4, 4, 0, 0);

      // two checkboxes per row
      for (Account account : Accounts.getAccounts()) {
         checkboxes[n] = new JCheckBox(account.getName());

         // Two checkboxes per row, filled left to right: the fourth account (n = 3) lands at
         // column 1, row 4. Rows start at 3 within the panel's own grid.
         constraints.gridx = n % 2;
         constraints.gridy = n / 2 + 3;

         constraints.anchor = GridBagConstraints.WEST;
         constraints.insets = insets;

         jAccountsPanel.add(checkboxes[n], constraints);

         n++;
      }

      jSelectAllCheckBox.setMnemonic('a');

      // Binds Escape to the close button.
      UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));

      FontUtil.setFontToBold(jInfoLabel);

      // Packs again because the checkboxes added above change the preferred size.
      pack();

      UiUtil.centerComponent(this);
   }

   //-------------------------------------------------------------------------

   private void initComponents() {

      jInfoLabel = new javax.swing.JLabel();
      jAccountsPanel = new javax.swing.JPanel();
      jButtonPanel = new javax.swing.JPanel();
      jSaveButton = new javax.swing.JButton();
      jCloseButton = new javax.swing.JButton();
      jSelectAllCheckBox = new javax.swing.JCheckBox();
      jProgressBar = new javax.swing.JProgressBar();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle(rb.getString("dialog.title"));
      getContentPane().setLayout(new java.awt.GridBagLayout());

      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
      // Content pane rows from top: info label, select-all checkbox (row 1), accounts panel (row
      // 2), progress bar (row 3), buttons (row 4).
      getContentPane().add(jInfoLabel, gridBagConstraints);

      jAccountsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("agenciesBorder.title")));
      jAccountsPanel.setLayout(new java.awt.GridBagLayout());

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
      getContentPane().add(jAccountsPanel, gridBagConstraints);

      jButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 5));

      jSaveButton.setText(rb.getString("save.text"));
      jSaveButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jSaveButtonActionPerformed(evt);
         }
      });

      jButtonPanel.add(jSaveButton);

      jCloseButton.setText(rb.getString("close.text"));
      jCloseButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jCloseButtonActionPerformed(evt);
         }
      });

      jButtonPanel.add(jCloseButton);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
      getContentPane().add(jButtonPanel, gridBagConstraints);

      jSelectAllCheckBox.setText(rb.getString("selectAll.text"));
      jSelectAllCheckBox.setToolTipText(rb.getString("selectAll.toolTipText"));
      jSelectAllCheckBox.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jSelectAllCheckBoxActionPerformed(evt);
         }
      });
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
      getContentPane().add(jSelectAllCheckBox, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 10.0;
      gridBagConstraints.insets = new java.awt.Insets(4, 10, 0, 10);
      getContentPane().add(jProgressBar, gridBagConstraints);

      pack();
   }

   private void jSaveButtonActionPerformed(java.awt.event.ActionEvent evt) {
      // Both buttons stay disabled while the thread runs, so a second save cannot start and the
      // dialog cannot be closed through them; SaveThread re-enables them when it ends.
      jSaveButton.setEnabled(false);
      jCloseButton.setEnabled(false);
      SaveThread saveThread = new SaveThread();
      saveThread.start();
   }

   private void jCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
      setVisible(false);
      dispose();
   }

   private void jSelectAllCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
      // Sets every account checkbox to the select-all checkbox's new state, for both checking and
      // unchecking.
      for (JCheckBox jCheckBox : checkboxes) {
         jCheckBox.setSelected(jSelectAllCheckBox.isSelected());
      }
   }

   //-------------------------------------------------------------------------

   private class SaveThread extends Thread {
      public SaveThread() {
      }

      public void run() {
         MainFrame mainFrame = Client.getInstance().getMainFrame();
         try {
            int nFiles = 0, nCount = 0;
            boolean bAccountSelected = false;
            // Reads the checkboxes once at the start so toggling them during the run does not
            // change which accounts are written.
            boolean[] selectedArray = new boolean[Accounts.getAccounts().length];
            for (int i = 0; i < Accounts.getAccounts().length; i++) {
               selectedArray[i] = checkboxes[i].isSelected();
               if (selectedArray[i]) {
                  bAccountSelected = true;
                  // The progress maximum is images times selected accounts; for example, 5 images
                  // and 2 accounts give 10 steps.
                  nFiles += imageDataArray.length;
               }
            }

            jProgressBar.setValue(0);
            jProgressBar.setMaximum(nFiles);

            String sSourceDirectory = mainFrame.getMainPanel().getDirectoryPanel().getCurrentDirectory().getPath();
            if (bAccountSelected) {
               int[] created = new int[Accounts.getAccounts().length];
               String sError = null;
               for (int i = 0; i < Accounts.getAccounts().length; i++) {
                  if (selectedArray[i]) {
                     Account account = Accounts.getAccounts()[i];
                     // Each account gets its own folder named after it under TMP_DIR; mkdir
                     // creates only that last level.
                     File destDir = new File(Configuration.getProperty("TMP_DIR") + "/" + account.getName());
                     if (!destDir.exists()) {
                        destDir.mkdir();
                     }
                     for (ImageData data : imageDataArray) {
                        File file = new File(destDir, data.getFilename());
                        // An existing file of the same name is removed before callExifTool writes
                        // the new one.
                        if (file.exists()) {
                           file.delete();
                        }
                        try {
                           ImageUtil.callExifTool(sSourceDirectory, data, account, file);
                           created[i]++;
                        }
                        catch (MethodFailedException ex) {
                           // A failed file is not counted and the loop continues; only the last
                           // failure message is kept for the summary.
                           sError = ex.getMessage();
                        }

                        nCount++;
                        // Advances once per attempted file, whether it succeeded or failed, so the
                        // bar reaches its maximum.
                        jProgressBar.setValue(nCount);
                     }
                  }
               }

               StringBuilder sb = new StringBuilder();
               // The summary lists the last error first, then one line per account with at least
               // one created file; for example, 3 images with one failure give the plural message
               // with 2.
               if (sError != null) {
                  sb.append(Util.getLocalizedMessage(rb, "error", sError)).append("\n");
               }
               for (int i = 0; i < Accounts.getAccounts().length; i++) {
                  if (created[i] > 0) {
                     sb.append(Util.getLocalizedMessage(rb,
                                                        created[i] == 1 ? "imageCreated.text" : "imagesCreated.text",
                                                        Accounts.getAccounts()[i].getName(), created[i])).append("\n");
                  }
               }
               UiUtil.showInfoMessageBox(mainFrame, sb.toString());
            }
            else {
               // No checkbox selected: nothing is written and only a warning is shown.
               UiUtil.showWarningMessageBox(mainFrame, rb.getString("noAgencySelected.text"));
            }
         }
         catch (Exception ex) {
            // Any other exception ends the run and is handed to the client for display.
            Client.getInstance().showException(ex);
         }

         // Reached after the success, warning and exception paths alike, so the buttons are
         // re-enabled in each of them.
         jSaveButton.setEnabled(true);
         jCloseButton.setEnabled(true);
      }
   }
}
