/*
 * Lets the user apply one ImageAccountState to the images currently selected in the images panel,
 * for whichever accounts are ticked in a grid of checkboxes built from Accounts.getAccounts().
 * Named account sets (saved groups of account numbers) can be picked from a combo box to tick
 * checkboxes in one step, and are created, refreshed, renamed or deleted through a popup menu. The
 * sets are loaded from the "ACCOUNT_SETS" setting group during init and written back when the
 * dialog is hidden, but only if one of the popup actions changed them. The constructor builds the
 * components first and then runs init, and updateInfo must run before the set-state button is
 * pressed because it fills the image array.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.AccountChangeListener;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.server.GeneralDBModule;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class AccountStateChangeDialog extends AbstractDialog implements AccountChangeListener {

   private static final ResourceBundle rb = ResourceBundle.getBundle(AccountStateChangeDialog.class.getName());
   private static final String SETTINGS_KEY_DIALOG = "ACCOUNT_STATE_CHANGE_DIALOG";
   public static final String SETTINGS_GROUP = "ACCOUNT_SETS";

   /**
    * One checkbox per account, at the same index as in Accounts.getAccounts(). The state handler,
    * account sets and set-state button all rely on that parallel order. Null until init builds it.
    */
   private JCheckBox checkboxes[];
   /**
    * Images the state is applied to. Filled only by updateInfo, so it stays null until that has
    * been called.
    */
   private ImageData imageDataArray[];
   private JPopupMenu jPopupMenu;
   private Action editAction, refreshAction, deleteAction;
   /**
    * Set by the new, refresh, edit and delete actions. It tells saveAccountSets that the combo box
    * contents differ from the database.
    */
   private boolean bAccountSetsChanged;

   /**
    * initComponents must run before init, because init fills and wires the components that
    * initComponents creates.
    */
   public AccountStateChangeDialog(Frame parent) {
      super(parent);
      initComponents();
      init();
   }

   /**
    * Initialisiere alle Elemente
    */
   @Override
   public final void init() {
      // The state combo box already has its action listener, so this selection runs
      // setAccountState before the checkboxes exist. The null check in setAccountState covers that
      // case.
      ImageAccountState.addComboBoxItems(jStateComboBox);
      jStateComboBox.setSelectedIndex(1);

      // Agency-Checkboxen erzeugen
      
      checkboxes = new JCheckBox[Accounts.getAccounts().length];

      // Running index into both checkboxes and the account array, so checkbox n always belongs to
      // account n.
      int n = 0;

      GridBagConstraints constraints = new GridBagConstraints();
      Insets insets = new Insets(4, 4, 0, 0);

      for(Account account: Accounts.getAccounts()) {
         checkboxes[n] = new JCheckBox(account.getName());

         // Two columns, filled row by row; e.g. n = 5 gives gridx 1, gridy 5. Rows inside the
         // accounts panel start at 3.
         constraints.gridx = n % 2;
         constraints.gridy = (n / 2) + 3;
         constraints.anchor = GridBagConstraints.WEST;
         constraints.insets = insets;

         jAccountsPanel.add(checkboxes[n], constraints);

         n++;
      }
      
      // The checkboxes now exist, so this is the first call that actually enables or disables them
      // for the current state. The listener is registered afterwards so that account changes reach
      // a complete checkbox array.
      setAccountState();
      Accounts.addAccountChangeListener(this);

      // Mnemonics
      jIgnoreStateCheckBox.setMnemonic('s');
      jSelectAllCheckBox.setMnemonic('a');
      // Starts disabled and is enabled only while the ignore-state box is ticked; see
      // jIgnoreStateCheckBoxItemStateChanged.
      jIgnoreDisabledCheckBox.setEnabled(false);

      // AgencySet-Button
      UiUtil2.setSize(jAccountSetButton, new Dimension(24, 24));
      jAccountSetButton.setIcon(new ImageIcon(AccountStateChangeDialog.class.getClassLoader().getResource(
            "OpenMenu16.gif")));
      jPopupMenu = new JPopupMenu();
      jPopupMenu.add(new NewAction());
      // Refresh, edit and delete work on the selected set, so they start disabled.
      // jAccountSetComboBoxActionPerformed enables them once a real set is selected.
      refreshAction = new RefreshAction();
      refreshAction.setEnabled(false);
      jPopupMenu.add(refreshAction);
      editAction = new EditAction();
      editAction.setEnabled(false);
      jPopupMenu.add(editAction);
      deleteAction = new DeleteAction();
      deleteAction.setEnabled(false);
      jPopupMenu.add(deleteAction);

      // AgencySets aus der Datenbank holen
      jAccountSetComboBox.addItem(""); // Sonst löst das Laden einen Event aus!

      // A database failure is reported and the dialog still opens, with only the placeholder entry
      // in the set list.
      try {
         loadAccountSets();

      } catch(SQLException ex) {
         Client.getInstance().showException(ex);
      }

      // The popup opens on mouse press, directly under the button, instead of on a completed
      // click.
      jAccountSetButton.addMouseListener(new MouseAdapter() {

         @Override
         public void mousePressed(MouseEvent e) {
            jAccountSetButtonMousePressed(e);
         }
      });

      // InfoLabel
      FontUtil.setFontToBold(jInfoLabel);

      // Key shortcut
      UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));

      // Called last, after all components are in place.
      super.init();
   }

   @Override
   public String getSettingsKeyDialogBounds() {
      // Key under which the dialog bounds are stored, returned to AbstractDialog.
      return SETTINGS_KEY_DIALOG;
   }

   @Override
   public Rectangle getDefaultBounds() {
      return null;
   }

   /**
    * Aktualisiere die Infos
    */
   public void updateInfo() {
      // Both ignore options are cleared for each new selection, so a previous run's choice is not
      // carried over.
      jIgnoreStateCheckBox.setSelected(false);
      jIgnoreDisabledCheckBox.setSelected(false);
      imageDataArray = Client.getInstance().getMainFrame().getMainPanel().getImagesPanel()
            .getSelectedImageData(true);
      // Chooses the plural key for more than one image and the singular key for 0 or 1, and passes
      // the count as the message argument.
      jInfoLabel.setText(Util.getLocalizedMessage(rb, imageDataArray.length > 1 ? "imagesSelected.text" : "imageSelected.text",
            imageDataArray.length));
   }

   @Override
   public void setVisible(boolean visible) {
      if(visible) {
         // Deferred with invokeLater so the focus request runs after the dialog has become
         // visible. A direct call before super.setVisible would target a window that is not yet
         // showing.
         SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
               jSetStateButton.requestFocusInWindow();
            }
         });

      } else {
         // Every hide saves the account sets. This includes the close button, the set-state button
         // and the window close box, which hides the dialog because of HIDE_ON_CLOSE.
         try {
            saveAccountSets();
         } catch(SQLException ex) {
            Client.getInstance().showException(ex);
         }
      }
      super.setVisible(visible);
   }

   /**
    * Only the UPLOAD state restricts accounts: a checkbox stays enabled unless UPLOAD is selected
    * and its account has upload disabled. Disabled checkboxes are also unticked, so a hidden
    * choice cannot be applied.
    */
   private void setAccountState() {
      // Null while init's first combo box selection fires before the checkboxes are created.
      if(checkboxes != null) {
         Account[] accounts = Accounts.getAccounts();

         for(int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            boolean bUpload = jStateComboBox.getSelectedItem() == ImageAccountState.UPLOAD;
            checkboxes[i].setEnabled(!bUpload || account.isUploadEnabled());
            if(!checkboxes[i].isEnabled())
               checkboxes[i].setSelected(false);
         }
      }
   }

   private void jAccountSetButtonMousePressed(MouseEvent e) {
      jPopupMenu.show(jAccountSetButton, 0, jAccountSetButton.getHeight());
   }

   /**
    * Speichere alle AccountSets in der Datenbank
    * 
    * @throws SQLException
    */
   private void saveAccountSets() throws SQLException {
      // Rewrites the whole group from the combo box, starting at index 1 to skip the empty
      // placeholder. Set names are map keys, so if two sets share a name only the later one in the
      // list is kept.
      if(bAccountSetsChanged) {
         GeneralDBModule dbModule = Client.getInstance().getGeneralDBModule();

         Map<String, String> map = new HashMap<String, String>();

         for(int i = 1; i < jAccountSetComboBox.getItemCount(); i++) {
            AccountSet set = (AccountSet)jAccountSetComboBox.getItemAt(i);
            map.put(set.getName(), set.getAccountList());
         }
         dbModule.saveSettingGroup(SETTINGS_GROUP, map);
         bAccountSetsChanged = false;
      }
   }

   /**
    * Lade alle AccountSets aus der Datenbank
    * 
    * @throws SQLException
    */
   private void loadAccountSets() throws SQLException {
      GeneralDBModule dbModule = Client.getInstance().getGeneralDBModule();
      // Each map entry is one set: the key is its name and the value is its stored account list.
      Map<String, String> map = dbModule.getSettingGroup(SETTINGS_GROUP);

      for(String sName: map.keySet()) {
         AccountSet set = new AccountSet(sName);
         set.setAccountList(map.get(sName));
         // Inserted sorted without selecting. The placeholder at index 0 stays first, and the
         // selection is put back on it at the end, so no set's accounts are applied during
         // loading.
         insertAccountSet(set, false);
      }

      jAccountSetComboBox.setSelectedIndex(0);
   }

   /**
    * Liefere das aktuell gewaehlte AccountSet
    * 
    * @return das AccountSet oder null
    */
   private AccountSet getSelectedAccountSet() {
      // Index 0 holds the empty-string placeholder, and the instanceof test maps it to null.
      // Callers therefore treat "no set" and "placeholder selected" the same way.
      Object o = jAccountSetComboBox.getSelectedItem();
      if(o != null && o instanceof AccountSet)
         return (AccountSet)o;
      return null;
   }

   /**
    * Fuege das AccountSet alphabetisch in die Combobox ein
    * 
    * @param set
    *           das einzufuegende AccountSet
    * @param bSelectAccountSet
    *           true - selektiere das AccountSet
    */
   private void insertAccountSet(AccountSet set, boolean bSelectAccountSet) {
      // Alphabetisch einsortieren
      int i;
      // Scans from index 1 past the placeholder and stops at the first set whose name sorts after
      // the new one, ignoring case. E.g. with "Alpha" and "Delta", inserting "beta" stops at i = 2
      // and lands between them. An equal name goes after the existing one, and if nothing is
      // greater, i ends at getItemCount() and the set is appended.
      for(i = 1; i < jAccountSetComboBox.getItemCount(); i++) {
         AccountSet cbSet = (AccountSet)jAccountSetComboBox.getItemAt(i);
         if(cbSet.getName().compareToIgnoreCase(set.getName()) > 0)
            break;
      }
      jAccountSetComboBox.insertItemAt(set, i);
      // Selecting fires the combo box action, which re-ticks the checkboxes from the set and
      // enables the set actions.
      if(bSelectAccountSet)
         jAccountSetComboBox.setSelectedIndex(i);
   }

   @Override
   public void accountChanged(Account account, int nValues) {
      // Bit 1 of nValues is the only change that re-evaluates checkbox enabling; other bits and a
      // null account are ignored.
      if(account != null && (nValues & 1) > 0)
         setAccountState();
   }

   // -------------------------------------------------------------------------

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents() {
      jInfoLabel = new JLabel();
      jStateLabel = new JLabel();
      jStateComboBox = new JComboBox<ImageAccountState>();
      jIgnoreStateCheckBox = new JCheckBox();
      jIgnoreDisabledCheckBox = new JCheckBox();
      jSelectAllCheckBox = new JCheckBox();
      jAccountSetLabel = new JLabel();
      jAccountSetComboBox = new JComboBox<AccountSet>();
      jAccountSetButton = new JButton();
      jAccountsPanel = new JPanel();
      jButtonPanel = new JPanel();
      jSetStateButton = new JButton();
      jCloseButton = new JButton();

      // Closing the window only hides it, so setVisible(false) runs and the account sets are
      // saved.
      setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
      setTitle(rb.getString("dialog.title"));
      getContentPane().setLayout(new GridBagLayout());

      // Content rows: 0 info, 1 state, 2 and 3 ignore options, 4 select all, 5 account set, 6
      // accounts panel, 7 buttons. Column 0 holds labels, and the wide rows span three columns.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      getContentPane().add(jInfoLabel, gridBagConstraints);

      jStateLabel.setText(rb.getString("state.label"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      getContentPane().add(jStateLabel, gridBagConstraints);

      jStateComboBox.setToolTipText(rb.getString("state.toolTipText"));
      jStateComboBox.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            jStateComboBoxActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      getContentPane().add(jStateComboBox, gridBagConstraints);

      jIgnoreStateCheckBox.setText(rb.getString("ignoreState.text"));
      jIgnoreStateCheckBox.setToolTipText(rb.getString("ignoreState.toolTipText"));
      jIgnoreStateCheckBox.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent evt) {
            jIgnoreStateCheckBoxItemStateChanged(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 0, 0, 0);
      getContentPane().add(jIgnoreStateCheckBox, gridBagConstraints);

      jIgnoreDisabledCheckBox.setText(rb.getString("ignoreDisabled.text"));
      jIgnoreDisabledCheckBox.setToolTipText(rb.getString("ignoreDisabled.toolTipText"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 0, 0, 0);
      getContentPane().add(jIgnoreDisabledCheckBox, gridBagConstraints);

      jSelectAllCheckBox.setText(rb.getString("selectAll.text"));
      jSelectAllCheckBox.setToolTipText(rb.getString("selectAll.toolTipText"));
      jSelectAllCheckBox.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            jSelectAllCheckBoxActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 0, 0, 0);
      getContentPane().add(jSelectAllCheckBox, gridBagConstraints);

      jAccountSetLabel.setText(rb.getString("accountSet.label"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      getContentPane().add(jAccountSetLabel, gridBagConstraints);

      jAccountSetComboBox.setToolTipText(rb.getString("accountSet.toolTipText"));
      jAccountSetComboBox.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            jAccountSetComboBoxActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      getContentPane().add(jAccountSetComboBox, gridBagConstraints);

      jAccountSetButton.setToolTipText(rb.getString("openPopup.toolTipText"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      getContentPane().add(jAccountSetButton, gridBagConstraints);

      // Empty here. init adds one checkbox per account into this panel's own grid.
      jAccountsPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("agenciesBorder.title")));
      jAccountsPanel.setLayout(new GridBagLayout());

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(4, 0, 0, 0);
      getContentPane().add(jAccountsPanel, gridBagConstraints);

      jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

      jSetStateButton.setText(rb.getString("setState.text"));
      jSetStateButton.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            jSetStateButtonActionPerformed(evt);
         }
      });

      jButtonPanel.add(jSetStateButton);

      jCloseButton.setText(rb.getString("close.text"));
      jCloseButton.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            jCloseButtonActionPerformed(evt);
         }
      });

      jButtonPanel.add(jCloseButton);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 7;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.insets = new Insets(5, 0, 0, 0);
      getContentPane().add(jButtonPanel, gridBagConstraints);

      pack();
   }

   /**
    * Collects the ticked accounts as a boolean array in account order. If none is ticked, it warns
    * and changes nothing.
    */
   private void jSetStateButtonActionPerformed(ActionEvent evt) {
      try {
         // Welche Agenturen?
         boolean[] selectedArray = new boolean[Accounts.getAccounts().length];
         boolean bAccountSelected = false;
         for(int i = 0; i < Accounts.getAccounts().length; i++) {
            selectedArray[i] = checkboxes[i].isSelected();
            if(selectedArray[i])
               bAccountSelected = true;
         }
         if(bAccountSelected) {
            ImageAccountState state = (ImageAccountState)jStateComboBox.getSelectedItem();
   
            ImagesDBModule dbModule = (ImagesDBModule)Client.getInstance()
                  .getDatabaseModule("IMAGES");

            // The two booleans are the ignore-state and ignore-disabled options. result.count is
            // read by the same account index as selectedArray.
            ImagesDBModule.SetAccountStateResult result = dbModule.setAccountState(imageDataArray, selectedArray, state,
                  jIgnoreStateCheckBox.isSelected(), jIgnoreDisabledCheckBox.isSelected());
   
            // Anzeige aktualisieren
            Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();

            // The summary lists only accounts with a nonzero count, choosing singular or plural
            // per count; e.g. 1 uses "imageChanged.text", 3 uses "imagesChanged.text". Each size
            // rejection count is added only when above 0.
            StringBuilder sb = new StringBuilder(rb.getString("stateChanged.text")).append("\n");
            boolean bChanged = false;
            for(int i = 0; i < Accounts.getAccounts().length; i++) {
               if(result.count[i] > 0) {
                  sb.append(Accounts.getAccounts()[i].getName()).append(": ").append(
                        Util.getLocalizedMessage(rb, result.count[i] != 1 ? "imagesChanged.text" : "imageChanged.text", result.count[i])).append("\n");
                  bChanged = true;
               }
            }
            if(result.nSizeTooSmallCount > 0)
               sb.append(
                     Util.getLocalizedMessage(rb, result.nSizeTooSmallCount != 1 ? "imagesTooSmall.text" : "imageTooSmall.text", result.nSizeTooSmallCount))
                     .append("\n");
            if(result.nSizeTooBigCount > 0)
               sb.append(
                     Util.getLocalizedMessage(rb, result.nSizeTooBigCount != 1 ? "imagesTooBig.text" : "imageTooBig.text", result.nSizeTooBigCount))
                     .append("\n");
            if(result.nFileSizeTooBigCount > 0)
               sb.append(
                     Util.getLocalizedMessage(rb, result.nFileSizeTooBigCount != 1 ? "imagesFileSizeTooBig.text" : "imageFileSizeTooBig.text",
                           result.nFileSizeTooBigCount)).append("\n");
   
            // Depends only on the per-account counts; size rejections alone still lead to the
            // no-changes line.
            if(!bChanged)
               sb.append(rb.getString("noStateChanges.text"));
   
            UiUtil.showInfoMessageBox(Client.getInstance().getMainFrame(), sb.toString());
   
            // Hiding first saves changed account sets before dispose releases the window.
            setVisible(false);
            dispose();
         } else {
            UiUtil.showWarningMessageBox(Client.getInstance().getMainFrame(), rb.getString("noAgency.text"));
         }
      } catch(Exception ex) {
         Client.getInstance().showException(ex);
      }
   }

   private void jCloseButtonActionPerformed(ActionEvent evt) {
      setVisible(false);
      dispose();
   }

   private void jSelectAllCheckBoxActionPerformed(ActionEvent evt) {
      // Ticks only enabled checkboxes when select-all is on; when it is off, every checkbox is
      // unticked.
      for(JCheckBox jCheckBox: checkboxes)
         jCheckBox.setSelected(jCheckBox.isEnabled() && jSelectAllCheckBox.isSelected());
   }

   /**
    * A real set replaces every enabled checkbox's state with membership of that account's number.
    * When the placeholder is selected, the checkboxes are left alone and the three set actions are
    * disabled.
    */
   private void jAccountSetComboBoxActionPerformed(ActionEvent evt) {
      // Checkboxen aktualisieren
      AccountSet set = getSelectedAccountSet();
      if(set != null) {
         Account[] accounts = Accounts.getAccounts();
         for(int i = 0; i < accounts.length; i++)
            checkboxes[i].setSelected(checkboxes[i].isEnabled() && set.contains(accounts[i].getNr()));
      }
      editAction.setEnabled(set != null);
      refreshAction.setEnabled(set != null);
      deleteAction.setEnabled(set != null);
   }

   private void jStateComboBoxActionPerformed(ActionEvent evt) {
      setAccountState();
   }

   private void jIgnoreStateCheckBoxItemStateChanged(ItemEvent evt) {
      // Unticked on every change so the option never stays on while it is unavailable.
      jIgnoreDisabledCheckBox.setSelected(false);
      jIgnoreDisabledCheckBox.setEnabled(jIgnoreStateCheckBox.isSelected());
   }

   // -------------------------------------------------------------------------

   /**
    * Lege ein neues AccountSet an
    */
   private final class NewAction extends CommandAction {

      public NewAction() {
         super.init(rb.getString("newAction.text"), rb.getString("newAction.toolTipText"),
               "toolbarButtonGraphics/general/New16.gif", null, null);
      }

      /**
       * Saves the current ticks under a new name. A cancelled or empty input does nothing;
       * duplicate names are not checked.
       */
      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            String sName = JOptionPane.showInputDialog(AccountStateChangeDialog.this, rb.getString("inputDialogNew.text"));
            if(sName != null && sName.length() > 0) {
               AccountSet set = new AccountSet(sName);
               storeSelectedAccounts(set); // Agenturen speichern
               insertAccountSet(set, true);
               bAccountSetsChanged = true;
            }
         } catch(Exception ex) {
            Client.getInstance().showException(ex);
         }
      }
   }

   /**
    * Aktualisiere die Agenturen in dem ausgewaehlten AccountSet
    */
   private final class RefreshAction extends CommandAction {

      public RefreshAction() {
         super.init(rb.getString("refreshAction.text"), rb.getString("refreshAction.toolTipText"),
               "toolbarButtonGraphics/general/Refresh16.gif", null, null);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            AccountSet set = getSelectedAccountSet();
            if(set != null) {
               storeSelectedAccounts(set); // Agenturen speichern
               bAccountSetsChanged = true;
            }
         } catch(Exception ex) {
            Client.getInstance().showException(ex);
         }
      }
   }

   /**
    * Setze die selektierten Agenturen als Agenturen des AccountSets
    * 
    * @param set
    *           das AccountSet
    */
   private void storeSelectedAccounts(AccountSet set) {
      // Passes null to reset the list first, then adds the number of each ticked account in
      // account order.
      Account[] accounts = Accounts.getAccounts();
      set.setAccountList(null);
      for(int i = 0; i < accounts.length; i++)
         if(checkboxes[i].isSelected())
            set.addAccount(accounts[i].getNr());
   }

   /**
    * Benenne ein AccountSet um
    */
   private final class EditAction extends CommandAction {

      public EditAction() {
         super.init(rb.getString("editAction.text"), rb.getString("editAction.toolTipText"),
               "toolbarButtonGraphics/general/Edit16.gif", null, null);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            AccountSet set = getSelectedAccountSet();
            if(set != null) {
               String sName = JOptionPane.showInputDialog(AccountStateChangeDialog.this, rb.getString("inputDialogEdit.text"));
               if(sName != null && sName.length() > 0) {
                  set.setName(sName);
                  jAccountSetComboBox.removeItemAt(jAccountSetComboBox.getSelectedIndex());
                  insertAccountSet(set, true);
                  bAccountSetsChanged = true;
               }
            }
         } catch(Exception ex) {
            Client.getInstance().showException(ex);
         }
      }
   }

   /**
    * Loesche ein AccountSet
    */
   private final class DeleteAction extends CommandAction {

      public DeleteAction() {
         super.init(rb.getString("deleteAction.text"), rb.getString("deleteAction.toolTipText"),
               "toolbarButtonGraphics/general/Delete16.gif", null, null);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            jAccountSetComboBox.removeItemAt(jAccountSetComboBox.getSelectedIndex());
            jAccountSetComboBox.setSelectedIndex(0);
            bAccountSetsChanged = true;
         } catch(Exception ex) {
            Client.getInstance().showException(ex);
         }
      }
   }

   /**
    * Raw type because index 0 holds the empty-string placeholder and all later items are
    * AccountSet objects.
    */
   private JComboBox jAccountSetComboBox;
   private JButton jAccountSetButton;
   private JLabel jAccountSetLabel;
   private JPanel jAccountsPanel;
   private JPanel jButtonPanel;
   private JButton jCloseButton;
   private JCheckBox jIgnoreDisabledCheckBox;
   private JCheckBox jIgnoreStateCheckBox;
   private JLabel jInfoLabel;
   private JCheckBox jSelectAllCheckBox;
   private JButton jSetStateButton;
   private JComboBox<ImageAccountState> jStateComboBox;
   private JLabel jStateLabel;

}
