/*
 * Builds and drives a Swing panel that uploads images to the user's accounts. The user ticks
 * accounts on the left, and the table then lists the pending uploads that the upload database
 * module returns. A worker performs the upload while the panel shows its progress. init wires up
 * the account checkboxes, the upload-rate field and the table. updateTable rebuilds the row list
 * from the ticked accounts, the FTP access checks and the optional webserver grouping, and
 * resetVars then recomputes the totals. Start hands the model's rows and the shared UploadData to
 * a new UploadWorker, and UploadData's change events come back through valueChanged to refresh
 * labels, progress bars and the message log. The constructor only builds widgets, so init must run
 * before any handler that touches checkboxes, model, jTable or uploadData.
 */
package de.obnoro.photography.modules.upload;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.AccountChangeListener;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.tools.UiUtil2;

import it.sauronsoftware.ftp4j.FTPClient;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * In init the panel registers itself as a shutdown listener, as the listener of its own UploadData
 * and as an account change listener. isMultipleAllowed returns false, so only one such panel is
 * meant to exist at a time.
 */
public class UploadPanel extends DockablePanel implements ShutdownListener, UploadDataListener, AccountChangeListener
{
   /**
    * Every visible text and message comes from the resource bundle named after this class; a
    * missing key makes getString throw.
    */
   private static final ResourceBundle rb = ResourceBundle.getBundle(UploadPanel.class.getName());
   /**
    * Key of the frame settings, returned by getSettingsKeyFrame for the dockable frame.
    */
   private static final String SETTINGS_KEY_FRAME = "UPLOAD_FRAME";
   /**
    * The divider key is read in init and written in shutdown, so the split position survives a
    * restart.
    */
   private static final String SETTINGS_KEY_UPLOAD_FRAME_DIVIDER = "UPLOAD_FRAME_DIVIDER";
   /**
    * The column layout string is stored under this key by shutdown and passed back to
    * initColumnModel in init.
    */
   private static final String SETTINGS_KEY_TABLE_COLUMNS = "UPLOAD_FRAME_TABLE";
   private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 800, 600);

   /**
    * Two decimals for megabytes and rates; for example 5242880 bytes / (1024 * 1024) is shown as
    * 5.00.
    */
   private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
   /**
    * Obtained in init; it supplies the upload rows for the ticked accounts and stores state
    * changes from the edit dialog.
    */
   private UploadDBModule dbModule;

   /**
    * Index-aligned with Accounts.getAccounts(), so checkbox i belongs to account i.
    * setAccountCheckboxesEnabled, updateTable and accountChanged all depend on this order, and it
    * only holds while the account list keeps the length and order it had when init ran.
    */
   private JCheckBox[] checkboxes;
   /**
    * Holds the rows currently shown; updateTable replaces its data, and the start button passes
    * model.getData() to the worker.
    */
   protected UploadTableModel model;
   private JTable jTable;
   private TableExtension tableExtension;
   private File tmpFile;
   /**
    * Null while no upload runs. It is set when Start is pressed and cleared again when event 8
    * arrives, and the start/stop handler decides between starting and cancelling by whether it is
    * null.
    */
   private UploadWorker uploadWorker;
   /**
    * Shared between the panel and the worker: resetVars resets it and sets the total size, and the
    * worker receives it at start. Its getters feed the progress labels in valueChanged.
    */
   private UploadData uploadData;
   /**
    * Created on the first edit and reused afterwards, so the dialog keeps its state between edits.
    */
   private UploadEditDialog editDialog;

   public UploadPanel()
   {
      // Only constructs and lays out the components; all data-dependent setup waits for init.
      initComponents();
   }

   @Override
   public void init() throws Exception
   {
      // The module registered under "UPLOAD" must be an UploadDBModule, otherwise this cast throws
      // and init fails.
      dbModule = (UploadDBModule) Client.getInstance().getDatabaseModule("UPLOAD");

      // Registration makes shutdown run on exit, which saves the divider position and the table
      // layout.
      Client.getInstance().addShutdownListener(this);

      // UploadData reports its changes to this panel's valueChanged(UploadDataEvent).
      uploadData = new UploadData(this);

      // One checkbox per account, in the order returned by getAccounts, which keeps the index
      // alignment that the other methods rely on.
      checkboxes = new JCheckBox[Accounts.getAccounts().length];

      int n = 0;
      for (Account account : Accounts.getAccounts())
      {
         checkboxes[n] = new JCheckBox(account.getName());

         // Only accounts with upload enabled get a listener that rebuilds the table; the others
         // get a disabled checkbox.
         if (account.isUploadEnabled())
         {
            checkboxes[n].addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  updateTable();
               }
            });
         }
         else
         {
            checkboxes[n].setEnabled(false);
         }

         GridBagConstraints constraints = new GridBagConstraints();
         // Row n + 1 because row 0 of jAccountsPanel already holds the "all" checkbox that
         // initComponents places there.
         constraints.gridy = n + 1;
         constraints.anchor = GridBagConstraints.NORTHWEST;
         jAccountsPanel.add(checkboxes[n], constraints);
         n++;
      }

      // An empty label that fills vertically with weight 10 takes the spare height, so the
      // checkboxes stay packed at the top.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = n + 1;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.weighty = 10;
      jAccountsPanel.add(new JLabel(""), constraints);

      // Keeps the enabled state of the checkboxes in step with later account changes, through
      // accountChanged.
      Accounts.addAccountChangeListener(this);

      // The field shows FTPClient's class-wide maximum upload rate, and a valid entry changes it
      // for every FTPClient.
      jUploadRateTextField.setText(String.valueOf(FTPClient.getMaxUploadRate()));
      jUploadRateTextField.addFocusListener(new FocusListener()
      {
         // Captured on focus gain so that focusLost can tell whether the user actually edited the
         // text.
         String sOldValue;

         @Override
         public void focusGained(FocusEvent e)
         {
            sOldValue = jUploadRateTextField.getText();
            jUploadRateTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent e)
         {
            String sValue = jUploadRateTextField.getText();
            // An unchanged text is ignored, so tabbing through the field never triggers validation
            // or a warning.
            if (!sValue.equals(sOldValue))
            {
               int n;

               try
               {
                  // The text is trimmed before parsing, so " 50 " is accepted as 50.
                  n = Integer.parseInt(sValue.trim());
                  FTPClient.setMaxUploadRate(n);
               }
               catch (NumberFormatException ex)
               {
                  // Unparseable input is mapped to -1 so it takes the same warning path as a
                  // negative number.
                  n = -1;
               }

               // A negative or unparseable value brings up a warning, puts the current rate back
               // into the field and selects it, and returns focus to the field so the user can
               // correct it at once.
               if (n < 0)
               {
                  UiUtil.showWarningMessageBox(UploadPanel.this, rb.getString("uploadRate.error"));
                  jUploadRateTextField.setText(String.valueOf(FTPClient.getMaxUploadRate()));
                  jUploadRateTextField.selectAll();
                  jUploadRateTextField.requestFocusInWindow();
               }
            }
         }
      });

      // A saved divider position must be an integer string, otherwise parseInt throws out of init;
      // 300 is used when nothing is saved.
      String s = Client.getInstance().getUISetting(SETTINGS_KEY_UPLOAD_FRAME_DIVIDER);
      if (s != null)
      {
         jSplitPane.setDividerLocation(Integer.parseInt(s));
      }
      else
      {
         jSplitPane.setDividerLocation(300);
      }

      // Five columns: account, filename, directory, upload progress (drawn by
      // ProgressCellRenderer) and state.
      tableExtension = new TableExtension();
      tableExtension.addColumn(100, 200, rb.getString("account"), null);
      tableExtension.addColumn(120, 300, rb.getString("filename"), null);
      tableExtension.addColumn(500, 1000, rb.getString("directory"), null);
      tableExtension.addColumn(200, 300, rb.getString("upload"), new ProgressCellRenderer());
      tableExtension.addColumn(150, 500, rb.getString("state"), null);
      // Applies the column layout string that shutdown saved, if any.
      tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

      model = new UploadTableModel();
      jTable = tableExtension.createTable(model, false);
      // With auto-resize off the columns keep their own widths, and the scroll pane scrolls
      // horizontally instead of squeezing them.
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      FontUtil.setTableRowHeight(jTable);
      // Selection changes show a preview of the image, see jTableValueChanged.
      jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent e)
         {
            jTableValueChanged(e);
         }
      });

      // A double click opens the selected image, see jTableMouseClicked.
      jTable.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            jTableMouseClicked(e);
         }
      });

      jTableScrollPane.setViewportView(jTable);

      jStartStopButton.setText(rb.getString("start"));
      jStartStopButton.setMnemonic('S');

      jAllAccountsCheckBox.setMnemonic('A');

      // Starts ticked; updateTable unticks and disables it whenever DISTRIBUTOR_ENABLED is false.
      jWebserverCheckBox.setSelected(true);

      Dimension dim = new Dimension(32, 32);
      jEditButton.setPreferredSize(dim);
      jEditButton.setMaximumSize(dim);
      // The icon is loaded from the classpath, so Edit24.gif must be present or building the
      // ImageIcon fails.
      jEditButton.setIcon(new ImageIcon(UploadPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/Edit24.gif")));
      // Disabled until jTableValueChanged sees at least one selected row.
      jEditButton.setEnabled(false);

      // Fixes each value field and label to a width of a few characters, set by the second
      // argument.
      UiUtil2.setComponentSizeForChars(jUploadRateTextField, 4.0F);
      UiUtil2.setComponentSizeForChars(jFileVarLabel, 6.0F);
      FontUtil.setFontToBold(jFileVarLabel);
      UiUtil2.setComponentSizeForChars(jFTPFileVarLabel, 6.0F);
      FontUtil.setFontToBold(jFTPFileVarLabel);
      UiUtil2.setComponentSizeForChars(jTransferedVarLabel, 5.0F);
      FontUtil.setFontToBold(jTransferedVarLabel);
      UiUtil2.setComponentSizeForChars(jTotalVarLabel, 5.0F);
      FontUtil.setFontToBold(jTotalVarLabel);
      UiUtil2.setComponentSizeForChars(jRateVarLabel, 5.0F);
      FontUtil.setFontToBold(jRateVarLabel);
      UiUtil2.setComponentSizeForChars(jTimeVarLabel, 4.0F);
      FontUtil.setFontToBold(jTimeVarLabel);
      UiUtil2.setComponentSizeForChars(jRemainingTimeVarLabel, 4.0F);
      FontUtil.setFontToBold(jRemainingTimeVarLabel);

      // mkdir creates only the last directory level, so the parent of TMP_DIR must already exist;
      // its result is not checked.
      tmpFile = new File(Configuration.getProperty("TMP_DIR"));
      if (!tmpFile.exists())
      {
         tmpFile.mkdir();
      }
   }

   @Override
   public String getSettingsKeyFrame()
   {
      return SETTINGS_KEY_FRAME;
   }

   @Override
   public Rectangle getDefaultBounds()
   {
      return DEFAULT_BOUNDS;
   }

   @Override
   public String getFrameTitle()
   {
      return rb.getString("upload");
   }

   @Override
   public String getTabTitle()
   {
      return rb.getString("upload");
   }

   /**
    * Only one upload panel is allowed at a time.
    */
   @Override
   public boolean isMultipleAllowed()
   {
      return false;
   }

   public UploadTableModel getModel()
   {
      return model;
   }

   /**
    * Sets the maximum of the byte progress bar; event 32 in valueChanged also sets it, from
    * UploadData's total size.
    */
   public void setFTPProgressBarMaximum(int nMax)
   {
      jFTPProgressBar.setMaximum(nMax);
   }

   private void jTableValueChanged(ListSelectionEvent e)
   {
      // Intermediate events fired while a selection is still being dragged are skipped, so the
      // preview updates only once.
      if (e.getValueIsAdjusting())
      {
         return;
      }

      int[] rows = jTable.getSelectedRows();

      // The edit button works on any number of selected rows, so one selected row is enough to
      // enable it.
      jEditButton.setEnabled(rows != null && rows.length > 0);

      UploadImageData data = null;
      // A preview is shown only for exactly one selected row; with none or several, null is passed
      // to showImage.
      if (rows.length == 1)
      {
         data = model.getRow(rows[0]);
      }

      // The file path is built as directory + "/" + filename, the same way resetVars builds it.
      Client.getInstance().showImage(data != null ? new File(data.getDirectory() + "/" + data.getFilename()) : null, false);
   }

   private void jTableMouseClicked(MouseEvent e)
   {
      try
      {
         // Only double clicks open the image; the true flag differs from the false used for the
         // selection preview.
         if (e.getClickCount() == 2)
         {
            int nRow = jTable.getSelectedRow();
            UploadImageData result = model.getRow(nRow);

            Client.getInstance().showImage(result != null ? new File(result.getDirectory() + "/" + result.getFilename()) : null, true);
         }
      }
      catch (Exception ex)
      {
         Client.getInstance().showException(ex);
      }
   }

   private void setAccountCheckboxesEnabled(boolean bEnable)
   {
      Account[] accounts = Accounts.getAccounts();

      for (int i = 0; i < accounts.length; i++)
      {
         // The requested state is ANDed with the account's upload flag, so re-enabling after an
         // upload never enables accounts that have upload switched off.
         checkboxes[i].setEnabled(bEnable && accounts[i].isUploadEnabled());
      }
   }

   private void resetVars()
   {
      // Clears the counters from the previous run before new totals are computed.
      uploadData.reset();

      List<UploadImageData> list = model.getData();
      int nTotalSize = 0;

      for (UploadImageData data : list)
      {
         Account account = Accounts.getAccount(data.getAccountNr());

         // Nur bei lokal oder FTP
         if (data.getAccountNr() == 0 || (account != null && account.getAgency().isFTPPossible()))
         {
            File file = new File(data.getDirectory() + "/" + data.getFilename());
            data.setFile(file);
            data.setFileSize(file.length());
            nTotalSize += file.length();
         }
      }

      // This total feeds the byte progress, through event 32 in valueChanged.
      uploadData.setTotalSize(nTotalSize);

      // Anzahl der Einträge in der Tabelle
      jFileProgressBar.setMaximum(list.size());
   }

   private void updateTable()
   {
      try
      {
         // When distribution is off the webserver checkbox is unticked and locked, so
         // bWebserverEnabled below stays false.
         boolean bDistributionEnabled = Configuration.getBooleanProperty("DISTRIBUTOR_ENABLED", false);

         if (!bDistributionEnabled)
         {
            jWebserverCheckBox.setSelected(false);
            jWebserverCheckBox.setEnabled(false);
         }
         else
         {
            jWebserverCheckBox.setEnabled(true);
         }

         Account[] accounts = Accounts.getAccounts();
         // A snapshot of the ticked accounts, indexed like the account array; it is passed to the
         // database query.
         boolean[] selectedArray = new boolean[accounts.length];
         boolean bAccountSelected = false;

         for (int i = 0; i < accounts.length; i++)
         {
            selectedArray[i] = checkboxes[i].isSelected();
            if (selectedArray[i])
            {
               bAccountSelected = true;
            }
         }

         // With no account ticked the table is emptied; resetVars still runs at the end, so the
         // totals drop to zero.
         if (!bAccountSelected)
         {
            model.clear();
         }
         else
         {
            // Maps account number to the access check code from getFTPAccessDataValidMap: 0 means
            // the name and password are present.
            Map<Integer, Byte> ftpAccessDataValidMap = getFTPAccessDataValidMap();

            // Counts the ticked accounts that upload by FTP, whose agency allows FTP and whose
            // access data passed the check with code 0.
            int nFTPAccount = 0;
            for (int i = 0; i < accounts.length; i++)
            {
               if (selectedArray[i])
               {
                  Account account = accounts[i];

                  if (account.isFTPUpload() && account.getAgency().isFTPPossible())
                  {
                     Byte ftpAccessValid = ftpAccessDataValidMap.get(account.getNr());

                     if (ftpAccessValid != null && ftpAccessValid == 0)
                     {
                        nFTPAccount++;
                     }
                  }
               }
            }

            // Without the property the threshold is Integer.MAX_VALUE, so the account count can
            // never reach it and grouping stays off.
            int nMinAccountCount = Configuration.getIntProperty("DISTRIBUTOR_ACCOUNT_COUNT", Integer.MAX_VALUE);
            boolean bWebserverEnabled = false;

            // The webserver upload needs the checkbox, the distributor flag and enough valid FTP
            // accounts. With a threshold of 2, ticking two valid FTP accounts enables it, and
            // ticking one does not.
            if (jWebserverCheckBox.isSelected() && bDistributionEnabled)
            {
               if (nFTPAccount >= nMinAccountCount)
               {
                  bWebserverEnabled = true;
               }
            }

            // Image number mapped to the rows of that image that qualify for the webserver upload.
            Map<Integer, List<UploadImageData>> map = new HashMap<>();
            List<UploadImageData> data = dbModule.getUploadImageList(selectedArray);

            for (UploadImageData uid : data)
            {
               Account account = Accounts.getAccount(uid.getAccountNr());

               // Only FTP accounts are checked. Codes 1 to 4 mark the row as not uploadable and
               // give it a matching status, while code 0 or a missing entry leaves the row
               // unchanged.
               if (account != null && account.isFTPUpload())
               {
                  Byte ftpAccessValid = ftpAccessDataValidMap.get(uid.getAccountNr());

                  if (ftpAccessValid != null)
                  {
                     switch (ftpAccessValid)
                     {
                        case 1:
                           uid.setStatus(rb.getString("ftpNameMissing"));
                           uid.setUploadPossible(false);
                           break;
                        case 2:
                           uid.setStatus(rb.getString("ftpNameDecodeError"));
                           uid.setUploadPossible(false);
                           break;
                        case 3:
                           uid.setStatus(rb.getString("ftpPasswordMissing"));
                           uid.setUploadPossible(false);
                           break;
                        case 4:
                           uid.setStatus(rb.getString("ftpPasswordDecodeError"));
                           uid.setUploadPossible(false);
                           break;
                     }
                  }
               }

               // Rows already marked as not uploadable skip both the checks and the grouping. The
               // keyword-corrected status is set only when check() and then checkKeywords() both
               // return true.
               if (uid.isUploadPossible())
               {
                  if (uid.check())
                  {
                     if (uid.checkKeywords())
                     {
                        uid.setStatus(rb.getString("stateKeywordsCorrected"));
                     }
                  }

                  // isUploadPossible is read again after check() before the row joins its image's
                  // group.
                  if (bWebserverEnabled && uid.isUploadPossible() && account != null && account.isFTPUpload() && account.getAgency().isFTPPossible())
                  {
                     List<UploadImageData> imageList = map.get(uid.getImageNr());
                     if (imageList == null)
                     {
                        imageList = new ArrayList<UploadImageData>();
                        map.put(uid.getImageNr(), imageList);
                     }

                     imageList.add(uid);
                  }
               }
            }

            // Groups are handled in ascending image number and moved to the front of the list. A
            // group smaller than the threshold stays where it was.
            if (bWebserverEnabled)
            {
               int nPos = 0;
               Integer[] imageNumbers = map.keySet().toArray(new Integer[map.keySet().size()]);

               Arrays.sort(imageNumbers);

               for (Integer nr : imageNumbers)
               {
                  List<UploadImageData> imageList = map.get(nr);

                  // Example with threshold 2: image 5 has rows for accounts A and B, and image 9
                  // has a row only for A. The list then starts with [webserver row 5, A5, B5], and
                  // the A9 row stays further back.
                  if (imageList.size() >= nMinAccountCount)
                  {
                     // The extra webserver row copies the image number, filename and directory
                     // from the first row of its group and is always marked as uploadable.
                     UploadImageData webserverImageData = new UploadImageData();
                     UploadImageData imageData = imageList.get(0);
                     webserverImageData.setImageNr(imageData.getImageNr());
                     webserverImageData.setFilename(imageData.getFilename());
                     webserverImageData.setDirectory(imageData.getDirectory());
                     webserverImageData.setUploadPossible(true);

                     // nPos is the insertion point, so each group lands right after the previous
                     // one.
                     data.add(nPos++, webserverImageData);

                     for (UploadImageData image : imageList)
                     {
                        image.setWebserverUpload(true);
                        // Each group row is removed from its old position and inserted right
                        // behind the webserver row, and flagged for the webserver upload.
                        data.remove(image);
                        data.add(nPos++, image);
                     }
                  }
               }
            }

            model.setData(data);
         }

         // Runs after both branches, so the sizes and the file bar always match the current rows.
         resetVars();
      }
      catch (Exception ex)
      {
         Client.getInstance().showException(ex);
      }
   }

   private Map<Integer, Byte> getFTPAccessDataValidMap() throws Exception
   {
      // Result codes per FTP account: 0 valid, 1 empty or null name, 2 reading the name threw, 3
      // empty or null password, 4 reading the password threw. Accounts without FTP upload or
      // without access data get no entry.
      Map<Integer, Byte> ftpAccessDataValidMap = new HashMap<Integer, Byte>();

      // Alle ftp Zugänge prüfen
      Map<Integer, AccessData> ftpAccessMap = Client.getInstance().getGeneralDBModule().getFTPAccessData();
      for (Account account : Accounts.getAccounts())
      {
         if (account.isFTPUpload())
         {
            AccessData ftpAccessData = ftpAccessMap.get(account.getNr());

            if (ftpAccessData != null)
            {
               byte nValid = 0;

               try
               {
                  String sName = ftpAccessData.getName();
                  if (sName == null || sName.length() == 0)
                  {
                     nValid = 1;
                  }
               }
               catch (Exception ex)
               {
                  nValid = 2;
               }

               // The password is checked only after the name passed, so the stored code is always
               // the first failure found.
               if (nValid == 0)
               {
                  try
                  {
                     String sPwd = ftpAccessData.getPassword();
                     if (sPwd == null || sPwd.length() == 0)
                     {
                        nValid = 3;
                     }
                  }
                  catch (Exception ex)
                  {
                     nValid = 4;
                  }
               }

               ftpAccessDataValidMap.put(account.getNr(), nValid);
            }
         }
      }

      return ftpAccessDataValidMap;
   }

   public boolean isUploadActive()
   {
      // An upload counts as active from Start until the worker reports done; after event 8 the
      // field is null and this is false.
      return (uploadWorker != null && !uploadWorker.isDone());
   }

   @Override
   public void shutdown() throws Exception
   {
      // Saves the divider position and the table column layout for init to restore.
      Client.getInstance().setUISetting(SETTINGS_KEY_UPLOAD_FRAME_DIVIDER, String.valueOf(jSplitPane.getDividerLocation()));
      Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, tableExtension.getParameter());
   }

   @Override
   public void enter(byte nCause) throws Exception
   {
      super.enter(nCause);

      // Only cause 2 rebuilds the table and clears the log, and never while an upload runs, so the
      // worker's row list is not replaced during a transfer.
      if (nCause == 2 && !isUploadActive())
      {
         updateTable();
         jMessageTextArea.setText("");
      }
   }

   //<editor-fold defaultstate="collapsed" desc=" Upload-Listener ">
   @Override
   public void valueChanged(UploadDataEvent event)
   {
      // Event 1 is a message: it is logged and appended to the text area, with a line break only
      // if the event asks for one.
      if (event.isEvent(1))
      {
         Client.getInstance().getLog().logInfo(event.getMessage());
         writeMessage(event.getMessage(), event.isNewLine());
      }
      else if (event.isEvent(2))
      {
         // Event 2 carries a row index; the table scrolls to that row.
         jTable.scrollRectToVisible(jTable.getCellRect(event.getValue(), 0, true));
      }
      else if (event.isEvent(4))
      {
         // Event 4 carries a row index whose cells are redrawn, for example the progress cell.
         model.fireTableRowsUpdated(event.getValue(), event.getValue());
      }
      else if (event.isEvent(8))
      {
         // Event 8 restores the idle state: it unlocks the selection controls, resets the button
         // to Start, and clears uploadWorker so the next press starts a new worker. It then
         // refreshes the images panel's account data and writes the FTP and local counts.
         jRemainingTimeVarLabel.setText("0:00");
         setAccountCheckboxesEnabled(true);
         jAllAccountsCheckBox.setEnabled(true);
         jWebserverCheckBox.setEnabled(true);
         jStartStopButton.setEnabled(true);
         jStartStopButton.setText(rb.getString("start"));
         uploadWorker = null;
         uploadData.setUploadWorker(null);
         Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
         writeMessage(Util.getLocalizedMessage(rb, "uploadResult", uploadData.getFtpCount(), uploadData.getLocalCount()), true);
      }
      else
      {
         // The remaining events are tested one after another rather than with else, so an event
         // for which several isEvent checks return true updates all of those displays.
         if (event.isEvent(16))
         {
            // The runtime is treated as milliseconds and shown as m:ss: 125000 becomes 125 s,
            // giving 2 minutes and 5 seconds, "2:05". A negative value shows "--:--".
            long s = uploadData.getRuntime();

            if (s >= 0)
            {
               s /= 1000;
               long m = s / 60;
               s -= m * 60;
               jTimeVarLabel.setText(m + ":" + (s < 10 ? "0" : "") + s);
            }
            else
            {
               jTimeVarLabel.setText("--:--");
            }
         }
         if (event.isEvent(32))
         {
            long nTotalSize = uploadData.getTotalSize();

            // The bar maximum takes the total bytes cast to int, and the label shows the total in
            // megabytes.
            jFTPProgressBar.setMaximum((int) nTotalSize);
            jTotalVarLabel.setText(decimalFormat.format(nTotalSize / (1024.0 * 1024.0)));
         }
         if (event.isEvent(64))
         {
            jTransferedVarLabel.setText(decimalFormat.format(uploadData.getTotalTransfered() / (1024.0 * 1024.0)));
            // The bar value is the transferred byte count cast to int, on the same scale as the
            // maximum set for event 32.
            jFTPProgressBar.setValue((int) uploadData.getTotalTransfered());
         }
         if (event.isEvent(128))
         {
            // Shows the FTP count against the number of table rows.
            jFTPFileVarLabel.setText(uploadData.getFtpCount() + " / " + model.getRowCount());
         }
         if (event.isEvent(256))
         {
            jFileVarLabel.setText(uploadData.getFileCount() + " / " + model.getRowCount());
            // Shows the file count against the row count and advances the file bar, whose maximum
            // resetVars set to that row count.
            jFileProgressBar.setValue(uploadData.getFileCount());
         }
         if (event.isEvent(512))
         {
            jRateVarLabel.setText(decimalFormat.format(uploadData.getDataRate()));
         }
         if (event.isEvent(1024))
         {
            // The remaining time is already in seconds. Long.MAX_VALUE or -1 shows "--:--", any
            // other negative value is shown as 0:00, and 75 becomes "1:15".
            long s = uploadData.getRemainingTime();

            if (s == Long.MAX_VALUE || s == -1)
            {
               jRemainingTimeVarLabel.setText("--:--");
            }
            else
            {
               if (s < 0)
               {
                  s = 0;
               }
               long m = s / 60;
               s -= m * 60;
               jRemainingTimeVarLabel.setText(m + ":" + (s < 10 ? "0" : "") + s);
            }
         }
      }
   }

   private void writeMessage(String s, boolean bNewLine)
   {
      // A line break is added only when the message asks for one and the area is not empty, so the
      // log never starts with a blank line.
      if (bNewLine && jMessageTextArea.getDocument().getLength() > 0)
      {
         jMessageTextArea.append("\n");
      }
      jMessageTextArea.append(s);
      // Keeps the newest message in view.
      UiUtil2.scrollDown(jMessageTextArea);
   }

   @Override
   public void accountChanged(Account account, int nValues)
   {
      // Reacts only when bit 1 of nValues is set. The account's index in the account list picks
      // the matching checkbox, which depends on the index alignment set up in init.
      if (account != null && (nValues & 1) > 0)
      {
         int n = Accounts.getAccountIndex(account.getNr());

         checkboxes[n].setEnabled(account.isUploadEnabled());
      }
   }
   //</editor-fold>

   //<editor-fold defaultstate="collapsed" desc=" GUI-Initialisierung ">
   private void initComponents()
   {
      // Creates every widget and lays it out. The accounts scroll pane sits in column 0 and spans
      // both rows, the control panel sits at row 0 and the split pane at row 1 of column 1.
      // Components added without gridx or gridy use GridBagConstraints.RELATIVE, so their cell
      // depends on the component added just before them, and reordering these add calls moves
      // them.
      jAccountsScrollPane = new JScrollPane();
      jAccountsPanel = new JPanel();
      jAllAccountsCheckBox = new JCheckBox();
      jControlPanel = new JPanel();
      jStartStopButton = new JButton();
      jFileProgressBar = new JProgressBar();
      jFileLabel = new JLabel();
      jFileVarLabel = new JLabel();
      jFTPProgressBar = new JProgressBar();
      jFTPFileLabel = new JLabel();
      jFTPFileVarLabel = new JLabel();
      jTransferedLabel = new JLabel();
      jTransferedVarLabel = new JLabel();
      jTransferedUnitLabel = new JLabel();
      jTotalLabel = new JLabel();
      jTotalVarLabel = new JLabel();
      jTotalUnitLabel = new JLabel();
      jRateLabel = new JLabel();
      jRateVarLabel = new JLabel();
      jRateUnit = new JLabel();
      jTimeLabel = new JLabel();
      jTimeVarLabel = new JLabel();
      jRemainungTimeLabel = new JLabel();
      jRemainingTimeVarLabel = new JLabel();
      jWebserverCheckBox = new JCheckBox();
      jUploadRateLabel = new JLabel();
      jUploadRateTextField = new JTextField();
      jUploadRateUnitLabel = new JLabel();
      jPlaceHolderLabel = new JLabel();
      jEditButton = new JButton();
      jSplitPane = new JSplitPane();
      jTableScrollPane = new JScrollPane();
      jMessageScrollPane = new JScrollPane();
      jMessageTextArea = new JTextArea();

      setLayout(new GridBagLayout());

      // The minimum width keeps the account list visible when the panel is narrowed.
      jAccountsScrollPane.setMinimumSize(new Dimension(110, 100));

      jAccountsPanel.setLayout(new GridBagLayout());

      jAllAccountsCheckBox.setText(rb.getString("all.text"));
      jAllAccountsCheckBox.setToolTipText(rb.getString("all.toolTipText"));
      // The handler calls updateTable, which reads checkboxes filled in by init, so it must not
      // fire before init has run.
      jAllAccountsCheckBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            jAllAccountsCheckBoxActionPerformed(evt);
         }
      });

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      jAccountsPanel.add(jAllAccountsCheckBox, gridBagConstraints);

      jAccountsScrollPane.setViewportView(jAccountsPanel);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 10.0;
      add(jAccountsScrollPane, gridBagConstraints);

      jControlPanel.setLayout(new GridBagLayout());

      jStartStopButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            jStartStopButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(1, 4, 0, 0);
      jControlPanel.add(jStartStopButton, gridBagConstraints);

      jFileProgressBar.setMinimumSize(new Dimension(200, 20));
      jFileProgressBar.setPreferredSize(new Dimension(200, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFileProgressBar, gridBagConstraints);

      jFileLabel.setText(rb.getString("files.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFileLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFileVarLabel, gridBagConstraints);

      jFTPProgressBar.setMinimumSize(new Dimension(200, 20));
      jFTPProgressBar.setPreferredSize(new Dimension(200, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFTPProgressBar, gridBagConstraints);

      jFTPFileLabel.setText(rb.getString("files.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFTPFileLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jFTPFileVarLabel, gridBagConstraints);

      jTransferedLabel.setText(rb.getString("transfered.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTransferedLabel, gridBagConstraints);

      jTransferedVarLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTransferedVarLabel, gridBagConstraints);

      jTransferedUnitLabel.setText(rb.getString("transferedUnit.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 6;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTransferedUnitLabel, gridBagConstraints);

      jTotalLabel.setText(rb.getString("total.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 7;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTotalLabel, gridBagConstraints);

      jTotalVarLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 8;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTotalVarLabel, gridBagConstraints);

      jTotalUnitLabel.setText(rb.getString("totalUnit.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 9;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTotalUnitLabel, gridBagConstraints);

      jRateLabel.setText(rb.getString("rate.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 10;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jRateLabel, gridBagConstraints);

      jRateVarLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 11;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jRateVarLabel, gridBagConstraints);

      jRateUnit.setText(rb.getString("rateUnit.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 12;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jRateUnit, gridBagConstraints);

      jTimeLabel.setText(rb.getString("time.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 13;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTimeLabel, gridBagConstraints);

      jTimeVarLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 14;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jTimeVarLabel, gridBagConstraints);

      jRemainungTimeLabel.setText(rb.getString("remainingTime.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 15;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jRemainungTimeLabel, gridBagConstraints);

      jRemainingTimeVarLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 16;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jRemainingTimeVarLabel, gridBagConstraints);

      jWebserverCheckBox.setText(rb.getString("webserverUpload.text"));
      jWebserverCheckBox.setToolTipText(rb.getString("webserverUpload.toolTipText"));
      jWebserverCheckBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            jWebserverCheckBoxActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(4, 5, 0, 0);
      jControlPanel.add(jWebserverCheckBox, gridBagConstraints);

      jUploadRateLabel.setText(rb.getString("uploadRate.text"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jUploadRateLabel, gridBagConstraints);

      jUploadRateTextField.setHorizontalAlignment(SwingConstants.RIGHT);
      jUploadRateTextField.setToolTipText(rb.getString("uploadRate.toolTipText"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jUploadRateTextField, gridBagConstraints);

      jUploadRateUnitLabel.setText(rb.getString("uploadRate.unit"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      jControlPanel.add(jUploadRateUnitLabel, gridBagConstraints);

      // A placeholder with horizontal weight takes the spare width of the control panel, so the
      // controls stay packed.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = 10;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 10.0;
      jControlPanel.add(jPlaceHolderLabel, gridBagConstraints);

      jEditButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            jEditButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 17;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(0, 0, 0, 4);
      jControlPanel.add(jEditButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 10.0;
      gridBagConstraints.insets = new Insets(0, 0, 5, 0);
      add(jControlPanel, gridBagConstraints);

      // A vertical split with the table on top and the message log below; the divider position is
      // restored in init.
      jSplitPane.setDividerSize(3);
      jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPane.setLeftComponent(jTableScrollPane);

      jMessageTextArea.setEditable(false);
      jMessageTextArea.setColumns(20);
      jMessageTextArea.setRows(5);
      // Enforces a minimum height of 140 for the log, limiting how far the divider can squeeze it.
      jMessageTextArea.setMinimumSize(new Dimension(4, 140));
      jMessageScrollPane.setViewportView(jMessageTextArea);

      jSplitPane.setRightComponent(jMessageScrollPane);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 10.0;
      gridBagConstraints.weighty = 10.0;
      add(jSplitPane, gridBagConstraints);
   }

   private void jAllAccountsCheckBoxActionPerformed(ActionEvent evt)
   {
      // The "all" state is copied only to enabled checkboxes, so accounts without upload stay
      // unticked; the table is rebuilt once afterwards.
      for (JCheckBox jCheckBox : checkboxes)
      {
         if (jCheckBox.isEnabled())
         {
            jCheckBox.setSelected(jAllAccountsCheckBox.isSelected());
         }
      }

      updateTable();
   }

   private void jStartStopButtonActionPerformed(ActionEvent evt)
   {
      try
      {
         if (uploadWorker == null)
         {
            // The table is rebuilt first so the rows and totals match the current selection before
            // the worker receives model.getData().
            updateTable();
            // Locks the account, "all" and webserver controls for the whole upload; event 8
            // unlocks them again.
            setAccountCheckboxesEnabled(false);
            jAllAccountsCheckBox.setEnabled(false);
            jWebserverCheckBox.setEnabled(false);
            jMessageTextArea.setText("");
            jStartStopButton.setText(rb.getString("stop"));
            // The worker shares this panel, uploadData and the current row list with the panel
            // while it runs.
            uploadWorker = new UploadWorker(this, uploadData, model.getData());
            uploadWorker.execute();
         }
         else
         {
            // A second press asks the worker to cancel without interrupting it, and disables the
            // button until event 8 re-enables it and relabels it Start.
            uploadWorker.cancel(false);
            jStartStopButton.setEnabled(false);
         }
      }
      catch (Exception ex)
      {
         Client.getInstance().showException(ex);
      }
   }

   private void jWebserverCheckBoxActionPerformed(ActionEvent evt)
   {
      try
      {
         updateTable();
      }
      catch (Exception ex)
      {
         Client.getInstance().showException(ex);
      }
   }

   private void jEditButtonActionPerformed(ActionEvent evt)
   {
      try
      {
         // The selection is read before the dialog is shown.
         int[] rows = jTable.getSelectedRows();

         if (editDialog == null)
         {
            editDialog = new UploadEditDialog((JFrame) getTopLevelAncestor());
         }

         editDialog.setVisible(true);

         if (editDialog.isOkClicked())
         {
            List<UploadImageData> imageList = new ArrayList<UploadImageData>();
            ImageAccountState state = editDialog.getState();
            boolean bAllImagesChanged = true;

            for (int nRow : rows)
            {
               UploadImageData image = model.getRow(nRow);
               // The DEFAULT state is applied to every selected row. Any other state applies only
               // to rows that are uploadable and whose FTP upload has started; the rest are
               // skipped and counted as not changed.
               if (state == ImageAccountState.DEFAULT || (image.isUploadPossible() && image.isFTPUploadStarted()))
               {
                  imageList.add(image);
               }
               else
               {
                  bAllImagesChanged = false;
               }
            }

            // Writes the chosen state for the collected rows, which may be an empty list.
            dbModule.setState(imageList, editDialog.getState());
            // The table is rebuilt only when no upload runs, so the worker's row list stays
            // intact.
            if (!isUploadActive())
            {
               updateTable();
            }

            Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();

            // Tells the user when some selected rows were skipped by the filter above.
            if (!bAllImagesChanged)
            {
               UiUtil.showInfoMessageBox(this, rb.getString("notAllImagesChanged.text"));
            }
         }
      }
      catch (Exception ex)
      {
         Client.getInstance().showException(ex);
      }
   }

   /**
    * Widgets created in initComponents; the ones shown with values are filled by init and
    * valueChanged.
    */
   private JCheckBox jAllAccountsCheckBox;
   private JPanel jAccountsPanel;
   private JScrollPane jAccountsScrollPane;
   private JPanel jControlPanel;
   private JButton jEditButton;
   private JLabel jFTPFileLabel;
   private JLabel jFTPFileVarLabel;
   private JProgressBar jFTPProgressBar;
   private JLabel jFileLabel;
   private JProgressBar jFileProgressBar;
   private JLabel jFileVarLabel;
   private JScrollPane jMessageScrollPane;
   private JTextArea jMessageTextArea;
   private JLabel jPlaceHolderLabel;
   private JLabel jRateLabel;
   private JLabel jRateUnit;
   private JLabel jRateVarLabel;
   private JLabel jRemainingTimeVarLabel;
   private JLabel jRemainungTimeLabel;
   private JSplitPane jSplitPane;
   private JButton jStartStopButton;
   private JScrollPane jTableScrollPane;
   private JLabel jTimeLabel;
   private JLabel jTimeVarLabel;
   private JLabel jTotalLabel;
   private JLabel jTotalUnitLabel;
   private JLabel jTotalVarLabel;
   private JLabel jTransferedLabel;
   private JLabel jTransferedUnitLabel;
   private JLabel jTransferedVarLabel;
   private JLabel jUploadRateLabel;
   private JTextField jUploadRateTextField;
   private JLabel jUploadRateUnitLabel;
   private JCheckBox jWebserverCheckBox;
   // End of variables declaration
   //</editor-fold>
}
