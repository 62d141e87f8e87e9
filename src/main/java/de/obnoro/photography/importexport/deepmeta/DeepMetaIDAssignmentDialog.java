/*
 * Shows the selected, unfinished table rows in an ID browser panel where IDs can be assigned, and
 * saves those assignments through the DeepMetaDB module passed in. The constructor builds only the
 * close button. init must then be called to build the browser entries and add the panel to the
 * centre. destroy also releases that panel, so it expects init to have run. The window bounds are
 * stored under a fixed settings key, with a default size of 1000 by 900.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.modules.idbrowser.IDBrowserAdapter;
import de.obnoro.photography.modules.idbrowser.IDBrowserData;
import de.obnoro.photography.modules.idbrowser.IDBrowserPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DeepMetaIDAssignmentDialog extends AbstractDialog {

  private static final ResourceBundle rb = ResourceBundle.getBundle(DeepMetaIDAssignmentDialog.class.getName());
  private static final String SETTINGS_KEY_DIALOG = "DEEP_META_ID_ASSIGNMENT_DIALOG";
  private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 1000, 900);

  private IDBrowserPanel idBrowserPanel;
  private JButton jCloseButton;
  private JPanel jButtonPanel;

  public DeepMetaIDAssignmentDialog(Dialog parent) {
    super(parent);
    initComponents();
  }

  /**
   * Calls the base init and then turns the table rows into browser entries, so data must already
   * carry each row's selection and finished flags.
   */
  public void init(final Account account, List<DeepMetaImageTableData> data, String sThumbnailDir, final DeepMetaDB dbModule, final boolean bTest) throws Exception {
    super.init();
    List<IDBrowserData> list = new ArrayList<IDBrowserData>();
    DeepMetaImage image;
    ImageAccountState accountState;
    IDBrowserData browserData;
    for (DeepMetaImageTableData tableData : data) {
      // Rows the user did not tick and rows already finished are skipped, so the browser can
      // receive an empty list.
      if (tableData.isSelected() && !tableData.isFinished()) {
        browserData = new IDBrowserData();
        image = tableData.getDeepMetaImage();
        // The numeric image id is passed in string form, for example 4711 becomes "4711".
        browserData.setID(String.valueOf(image.nID));
        accountState = image.getAccountState();
        browserData.setAccountState(accountState);
        browserData.setUploadDate(image.dtUploadDate);
        // Only accepted or rejected images get a rated date: the upload date shifted by the
        // account's rating duration through DateTime.calcDate. Open and other states keep none.
        if (accountState == ImageAccountState.ACCEPTED
            || accountState == ImageAccountState.REJECTED) {
          browserData.setRatedDate(DateTime.calcDate(image.dtUploadDate, account.getRatingDuration()));
        }
        // The source row is kept as user data, so code that reads the browser entries can get back
        // to it.
        browserData.setUserData(tableData);
        list.add(browserData);
      }
    }
    // The adapter captures the account and test flag given to init, so saves go through the same
    // account that the entries were built for.
    IDBrowserAdapter adapter = new IDBrowserAdapter() {
      @Override
      public void saveAssignments(List<IDBrowserData> data) throws Exception {
        dbModule.saveAssignements(account, data, bTest);
      }
    };
    idBrowserPanel = new IDBrowserPanel(adapter, account, list, sThumbnailDir);
    idBrowserPanel.init();
    this.getContentPane().add(idBrowserPanel, BorderLayout.CENTER);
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
    super.destroy();
    // idBrowserPanel is created only in init, so destroy relies on init having been called first.
    idBrowserPanel.destroy();
  }

  private void initComponents() {
    jButtonPanel = new javax.swing.JPanel();
    jCloseButton = new javax.swing.JButton();

    // The window close box disposes the dialog, while the close button below only hides it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(rb.getString("dialog.title"));
    jCloseButton.setText(rb.getString("close.text"));
    jCloseButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCloseButtonActionPerformed(evt);
      }
    });
    jButtonPanel.add(jCloseButton);
    getContentPane().add(jButtonPanel, BorderLayout.PAGE_END);
    pack();
  }

  private void jCloseButtonActionPerformed(ActionEvent evt) {
    // Hiding keeps the dialog and its panel alive; destroy is what releases the panel.
    setVisible(false);
  }

}
