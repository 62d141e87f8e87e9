/*
 * Builds and runs the application's main window: a toolbar, a menu bar and a central
 * ModuleContainer in which every tool opens as a dockable panel. The constructor only creates the
 * empty menus and layout, and init must then be called to fill menus and toolbar with the inner
 * CommandAction classes, open the image MainPanel, restore the saved window bounds and strip
 * function-key bindings from the components present at that time. Closing the window and the
 * database tool both go through isExitAllowed, which checks an active upload and unsaved module
 * changes. Window bounds are stored under the "MAIN_FRAME" UI setting on shutdown and read back in
 * init.
 */
package de.obnoro.photography;

import de.zalririo.jaf.client.module.ClientModuleDefinition;
import de.zalririo.jaf.client.module.ModuleController;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.dbtool.DBToolFrame;
import de.obnoro.photography.dialogs.AboutDialog;
import de.obnoro.photography.dialogs.PropertiesDialog;
import de.obnoro.photography.dialogs.SystemInfoDialog;
import de.obnoro.photography.importexport.deepmeta.DeepMetaImportDialog;
import de.obnoro.photography.importexport.keywords.GroupedKeywordsImportDialog;
import de.obnoro.photography.modules.accounts.AccountsPanel;
import de.obnoro.photography.modules.accountsettings.AccountSettingsPanel;
import de.obnoro.photography.modules.currencies.CurrenciesPanel;
import de.obnoro.photography.modules.idbrowser.IDBrowserPanel;
import de.obnoro.photography.modules.idparser.IDParserPanel;
import de.obnoro.photography.modules.idset.IDSetPanel;
import de.obnoro.photography.modules.images.MainPanel;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.modules.imagesearch.SearchPanel;
import de.obnoro.photography.modules.languages.LanguagesPanel;
import de.obnoro.photography.modules.releases.ModelReleasePanel;
import de.obnoro.photography.modules.releases.PropertyReleasePanel;
import de.obnoro.photography.modules.saleparser.SaleParserPanel;
import de.obnoro.photography.modules.salesearch.SaleSearchPanel;
import de.obnoro.photography.modules.stateparser.StateParserPanel;
import de.obnoro.photography.modules.statistic.AgencyStatisticPanel;
import de.obnoro.photography.modules.statistic.StatisticPanel;
import de.obnoro.photography.modules.statistic.TimeStatisticPanel;
import de.obnoro.photography.modules.upload.UploadPanel;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * Top-level frame that also registers itself with the Client as a shutdown listener in init, so
 * shutdown can persist the window bounds. Each inner action class is a CommandAction whose
 * actionPerformed shows any exception through Client.showException instead of throwing it.
 */
public class MainFrame
  extends JFrame
  implements ShutdownListener
{
  /**
   * Localized texts for menus, actions and dialogs; loaded in the static block from the bundle
   * named after this class, so every key used here must exist there.
   */
  private static final ResourceBundle rb;
  /**
   * Toolbar background for the event button while setEventState(true) is in effect.
   */
  private static final Color EVENT_COLOR;
  /**
   * Holds the same key as the "MAIN_FRAME" literal used by init to read the bounds and by shutdown
   * to write them.
   */
  private static final String SETTINGS_KEY_FRAME = "MAIN_FRAME";
  /**
   * These module numbers match the literals the release, account, language and currency actions
   * pass to ClientModuleDefinition.setNr (1, 2, 3, 4, 5).
   */
  private static final int MODULE_NR_MODEL_RELEASES = 1;
  private static final int MODULE_NR_PROPERTY_RELEASES = 2;
  private static final int MODULE_NR_ACCOUNTS = 3;
  private static final int MODULE_NR_LANGUAGES = 4;
  private static final int MODULE_NR_CURRENCIES = 5;
  private MainPanel mainPanel;
  /**
   * Created lazily by UploadAction on first use and reused afterwards; while it is null,
   * isExitAllowed skips the upload check.
   */
  private UploadPanel uploadPanel;
  private JButton jEventFrameButton;
  /**
   * Captured in init right after the event button is created, so setEventState(false) can restore
   * the look the button had before any highlight.
   */
  private Color defaultEventFrameButtonColor;
  /**
   * Guards showDBToolMenuItem so the database tool entry is added to the File menu only once.
   */
  private boolean bDBToolMenuItemVisible;
  private JMenu jFileMenu;
  private JMenu jHelpMenu;
  private JMenuBar jMenuBar;
  private JMenu jStatisticMenu;
  private JToolBar jToolBar;
  private JMenu jToolsMenu;
  private ModuleContainer moduleContainer;

  /**
   * Builds the empty frame; a failure is shown through the Client rather than thrown, and init
   * must still be called afterwards to populate it.
   */
  public MainFrame()
  {
    try {
      initComponents();
    }
    catch (Exception ex) {
      Client.getInstance().showException(ex);
    }
  }

  /**
   * Must run after the constructor, because it fills the menus and toolbar that initComponents
   * created. The order of add calls here is the order users see, with separators splitting the
   * Tools menu and toolbar into matching groups.
   */
  public final void init()
    throws Exception
  {
    Client.getInstance().addShutdownListener(this);
    setIconImage(Client.getInstance().getWindowImage());

    // One Action instance is shared by the toolbar button and the Tools menu entry, so both show
    // the same name, icon and enabled state.
    Action action = new EventFrameAction();
    this.jEventFrameButton = UiUtil.addToolBarAction(this.jToolBar, action);
    // Read before anything can highlight the button, so it is the look to restore in
    // setEventState(false).
    this.defaultEventFrameButtonColor = this.jEventFrameButton.getBackground();
    this.jToolsMenu.add(action);

    action = new CheckMailAction();
    this.jFileMenu.add(action);
    // The three import actions are grouped in a submenu placed in the File menu after the
    // mail-check entry and before Preferences.
    JMenu jImportMenu = new JMenu(rb.getString("importMenu.text"));
    jImportMenu.add(new LightroomImportKeywordsAction());
    jImportMenu.add(new GroupedKeywordsImportAction());
    jImportMenu.add(new DeepMetaImportAction());
    this.jFileMenu.add(jImportMenu);

    // Preferences ends up as the last File menu entry unless showDBToolMenuItem later appends the
    // database tool after it.
    action = new PreferencesAction();
    this.jFileMenu.add(action);

    this.jToolsMenu.addSeparator();
    this.jToolBar.addSeparator();

    action = new LanguagesAction();
    this.jToolsMenu.add(action);
    action = new CurrenciesAction();
    this.jToolsMenu.add(action);
    action = new AccountsAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);
    action = new AccountSettingsAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);
    action = new ModelReleaseAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);
    action = new PropertyReleaseAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);

    this.jToolsMenu.addSeparator();
    this.jToolBar.addSeparator();

    // Kept in its own variable only for readability; like the others it is added to both the Tools
    // menu and the toolbar.
    Action uploadAction = new UploadAction();
    this.jToolsMenu.add(uploadAction);
    UiUtil.addToolBarAction(this.jToolBar, uploadAction);
    action = new IDAction();
    this.jToolsMenu.add(action);
    this.jToolsMenu.add(new IDParserAction());
    action = new IDBrowserAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);
    action = new StateParserAction();
    this.jToolsMenu.add(action);
    action = new SaleParserAction();
    this.jToolsMenu.add(action);

    this.jToolsMenu.addSeparator();
    this.jToolBar.addSeparator();

    // The statistics overview gets a toolbar button here, but its menu entry goes to the
    // Statistics menu below, not to the Tools menu.
    StatisticAction statisticOverviewAction = new StatisticAction();
    UiUtil.addToolBarAction(this.jToolBar, statisticOverviewAction);

    action = new SearchAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);
    action = new SaleSearchAction();
    this.jToolsMenu.add(action);
    UiUtil.addToolBarAction(this.jToolBar, action);

    this.jStatisticMenu.add(statisticOverviewAction);
    this.jStatisticMenu.add(new AgencyStatisticAction());
    this.jStatisticMenu.add(new TimeStatisticAction());

    this.jHelpMenu.add(new HelpAction());
    this.jHelpMenu.add(new InfoAction());
    this.jHelpMenu.add(new AboutAction());

    // The image panel is opened through the two-argument overload with 0, unlike the tool panels,
    // which use the one-argument form.
    this.mainPanel = new MainPanel();
    this.moduleContainer.openDockablePanel(this.mainPanel, 0);

    // Passing null yields the plain title "Stock Photo Manager"; see setWindowTitle.
    setWindowTitle(null);

    // Restores bounds saved by shutdown; if no setting exists yet, the frame gets 1250 by 950
    // pixels at 0,0 and is then centered on screen.
    String s = Client.getInstance().getUISetting("MAIN_FRAME");
    if (s != null)
      setBounds(Util.string2Rectangle(s));
    else {
      setBounds(0, 0, 1250, 950);
      UiUtil.centerComponent(this);
    }

    // In debug mode the toolbar turns light red, which makes that mode visible at a glance.
    if (Client.getInstance().isDebugMode()) {
      this.jToolBar.setBackground(new Color(255, 170, 170));
    }
    // Runs last so the toolbar, module container and opened MainPanel exist; panels opened later
    // through the actions are not passed through this scan.
    checkComponentInputMaps(getContentPane());
  }

  /**
   * Walks the component tree depth first and clears F1 to F12 from each JComponent's input maps.
   * The F-key strings given to several actions here (F1, F7, F8, F10, F11, shift F11) thus do not
   * compete with key bindings the components carry themselves.
   */
  private void checkComponentInputMaps(Container container) {
    Component[] components = container.getComponents();
    for (Component c : components) {
      if ((c instanceof JComponent)) {
        // The conditions are Swing's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT (1),
        // WHEN_IN_FOCUSED_WINDOW (2) and WHEN_FOCUSED (0), so all three maps of the component are
        // cleared.
        checkInputMap((JComponent)c, 1);
        checkInputMap((JComponent)c, 2);
        checkInputMap((JComponent)c, 0);
      }
      // The toolbar's own input maps were already handled above, but the recursion does not
      // descend into its buttons; any other container is scanned recursively.
      if ((!(c instanceof Container)) || ((c instanceof JToolBar))) continue;
      checkComponentInputMaps((Container)c);
    }
  }

  // Removes the function keys F1 to F12 from the input map and all its parents
  private void checkInputMap(JComponent jComponent, int nCondition) {
    // allKeys includes keys defined in parent maps, so a key found here may live only in a parent;
    // the inner loop therefore removes it at every level.
    InputMap inputMap = jComponent.getInputMap(nCondition);
    if (inputMap != null) {
      KeyStroke[] ks = inputMap.allKeys();
      if (ks != null)
        for (KeyStroke k : ks) {
          // 112 to 123 are the key codes of KeyEvent.VK_F1 to VK_F12; for example, an F2 binding
          // (code 113) is removed, while shift F11 is removed as well, since only the key code is
          // checked, not the modifiers.
          if ((k.getKeyCode() >= 112) && (k.getKeyCode() <= 123)) {
            // Parent maps may be shared defaults of the look and feel, so the removal can also
            // reach other components of the same kind.
            for (InputMap im = inputMap; im != null; im = im.getParent()) {
              im.remove(k);
            }
          }
        }
    }
  }

  public MainPanel getMainPanel()
  {
    return this.mainPanel;
  }

  public ModuleContainer getModuleContainer() {
    return this.moduleContainer;
  }

  /**
   * For example, "Images" gives "Stock Photo Manager - Images", and null gives just "Stock Photo
   * Manager".
   */
  public void setWindowTitle(String s) {
    setTitle("Stock Photo Manager" + (s != null ? " - " + s : ""));
  }

  /**
   * Uses the button created in init, so it must not be called before init.
   */
  public void setEventState(boolean bNewEvents)
  {
    this.jEventFrameButton.setBackground(bNewEvents ? EVENT_COLOR : this.defaultEventFrameButtonColor);
  }

  /**
   * Appends the entry at the end of the File menu; later calls do nothing because of the flag.
   */
  public void showDBToolMenuItem()
  {
    if (!this.bDBToolMenuItemVisible) {
      this.jFileMenu.add(new DBToolAction());
      this.bDBToolMenuItemVisible = true;
    }
  }

  public boolean isDBToolMenuItemVisible()
  {
    return this.bDBToolMenuItemVisible;
  }

  /**
   * Called by the Client during shutdown; stores the current bounds as a string under the key init
   * reads.
   */
  public void shutdown()
    throws Exception
  {
    Client.getInstance().setUISetting("MAIN_FRAME", Util.rectangle2String(getBounds()));
  }

  /**
   * Returns true when the application may close. A running upload needs confirmation first, where
   * a dialog result of 1 keeps the window open; without unsaved module changes the answer is then
   * true, otherwise the yes/no/cancel dialog decides.
   */
  private boolean isExitAllowed() {
    try {
      // The upload check only applies once UploadAction has created the panel and an upload is in
      // progress.
      if ((this.uploadPanel != null) && (this.uploadPanel.isUploadActive()) && 
        (UiUtil.showYesNoDialog(this, rb.getString("exitDialog.title"), rb.getString("exitDialog.text")) == 1)) {
        return false;
      }
      if (!this.moduleContainer.isDirty()) return true;

      // Result 0 saves all modules and allows exit, result 2 refuses exit, and any other result
      // allows exit without saving.
      byte nResult = UiUtil.showYesNoCancelDialog(this, rb.getString("saveChangesDialog.title"), rb.getString("saveChangesDialog.text"));
      if (nResult == 0) {
        this.moduleContainer.saveBeforeDispose();
        return true;
      }
      return nResult != 2;
    }
    catch (MethodFailedException ex)
    {
      // A failure, including one from saveBeforeDispose, is shown and leads to false, so the
      // window stays open.
      Client.getInstance().showException(ex);
    }return false;
  }

  /**
   * Creates the frame's fixed structure: toolbar on top, module container in the center and four
   * empty menus whose entries init adds.
   */
  private void initComponents()
  {
    this.jToolBar = new JToolBar();
    this.moduleContainer = new ModuleContainer();
    this.jMenuBar = new JMenuBar();
    this.jFileMenu = new JMenu();
    this.jToolsMenu = new JMenu();
    this.jStatisticMenu = new JMenu();
    this.jHelpMenu = new JMenu();

    // 0 is DO_NOTHING_ON_CLOSE: the window does not close on its own, and windowClosing decides
    // through isExitAllowed whether Client.exit is called.
    setDefaultCloseOperation(0);
    addWindowListener(new WindowAdapter()
    {
      public void windowActivated(WindowEvent evt) {
        MainFrame.this.formWindowActivated(evt);
      }

      public void windowClosing(WindowEvent evt) {
        MainFrame.this.formWindowClosing(evt);
      }

      public void windowDeactivated(WindowEvent evt) {
        MainFrame.this.formWindowDeactivated(evt);
      }
    });
    // A non-floatable toolbar cannot be dragged off the frame, so it stays in the "First" slot
    // (top of the BorderLayout).
    this.jToolBar.setFloatable(false);
    this.jToolBar.setRollover(true);
    getContentPane().add(this.jToolBar, "First");
    getContentPane().add(this.moduleContainer, "Center");

    this.jFileMenu.setText(rb.getString("fileMenu.text"));
    this.jMenuBar.add(this.jFileMenu);

    this.jToolsMenu.setText(rb.getString("toolsMenu.text"));
    this.jMenuBar.add(this.jToolsMenu);

    this.jStatisticMenu.setText(rb.getString("statisticMenu.text"));
    this.jMenuBar.add(this.jStatisticMenu);

    this.jHelpMenu.setText(rb.getString("helpMenu.text"));
    this.jMenuBar.add(this.jHelpMenu);

    setJMenuBar(this.jMenuBar);

    // Packs to the preferred size; init later replaces this with the saved or default bounds.
    pack();
  }

  /**
   * Exit only proceeds when isExitAllowed agrees; otherwise the window simply remains open.
   */
  private void formWindowClosing(WindowEvent evt)
  {
    try {
      if (isExitAllowed())
        Client.getInstance().exit(true);
    }
    catch (Exception ex)
    {
      Client.getInstance().showException(ex);
    }
  }

  /**
   * Activation and deactivation are passed on to the module container along with this frame and
   * the event.
   */
  private void formWindowActivated(WindowEvent evt)
  {
    try
    {
      this.moduleContainer.frameActivated(this, evt);
    }
    catch (Exception ex)
    {
      Client.getInstance().showException(ex);
    }
  }

  private void formWindowDeactivated(WindowEvent evt)
  {
    try
    {
      this.moduleContainer.frameDeactivated(this, evt);
    }
    catch (Exception ex)
    {
      Client.getInstance().showException(ex);
    }
  }

  /**
   * Runs once when the class is loaded, before any constructor, so rb is set when initComponents
   * reads menu texts.
   */
  static
  {
    rb = ResourceBundle.getBundle(MainFrame.class.getName());

    EVENT_COLOR = new Color(100, 220, 100);
  }

  /**
   * Imports keywords from a text file chosen by the user into the "KEYWORDS" database module, then
   * reloads the keyword data and the tree shown in the image panel.
   */
  private final class LightroomImportKeywordsAction extends CommandAction
  {
    public LightroomImportKeywordsAction()
    {
      super.init(MainFrame.rb.getString("lightroomImportAction.name"), MainFrame.rb.getString("lightroomImportAction.toolTipText"), "Lightroom16.gif", null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        JFileChooser jFileChooser = new JFileChooser(".");
        jFileChooser.setApproveButtonText(MainFrame.rb.getString("ok"));
        jFileChooser.setDialogTitle(MainFrame.rb.getString("lightroomDialog.title"));
        // 0 is FILES_ONLY, so a directory cannot be chosen as the import source.
        jFileChooser.setFileSelectionMode(0);
        // Directories pass the filter so the user can navigate; files pass when their name ends in
        // ".txt" in any case, e.g. "Keywords.TXT".
        jFileChooser.setFileFilter(new FileFilter() {
          public boolean accept(File f) {
            return (f.isDirectory()) || (f.getName().toLowerCase().endsWith(".txt"));
          }

          public String getDescription() {
            return MainFrame.rb.getString("textfiles");
          }
        });
        int n = jFileChooser.showOpenDialog(MainFrame.this);
        // 0 is APPROVE_OPTION; cancelling or closing the chooser imports nothing.
        if (n == 0) {
          KeywordsDBModule dbModule = (KeywordsDBModule)Client.getInstance().getDatabaseModule("KEYWORDS");
          dbModule.importLightroomKeywords(jFileChooser.getSelectedFile().getAbsolutePath());

          // After the import, the in-memory keywords are read again from the same module and the
          // tree model is rebuilt, so the new keywords appear without a restart.
          Client.getInstance().getKeywords().readKeywords(dbModule);
          Client.getInstance().getMainFrame().getMainPanel().getImageDataPanel().refreshKeywordTreeModel();
        }
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class GroupedKeywordsImportAction extends CommandAction
  {
    public GroupedKeywordsImportAction()
    {
      super.init(MainFrame.rb.getString("groupedKeywordsImportAction.name"), MainFrame.rb.getString("groupedKeywordsImportAction.toolTipText"), null, null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        GroupedKeywordsImportDialog dialog = new GroupedKeywordsImportDialog(MainFrame.this);
        dialog.init();
        dialog.setVisible(true);
        dialog.destroy();
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class DeepMetaImportAction extends CommandAction
  {
    public DeepMetaImportAction()
    {
      super.init(MainFrame.rb.getString("deepMetaImportAction.name"), MainFrame.rb.getString("deepMetaImportAction.toolTipText"), null, null, null);
    }

    /**
     * Runs the deep metadata import dialog and afterwards refreshes only the views the dialog
     * reports as changed.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        // The image selection is cleared before the import starts.
        MainFrame.this.mainPanel.getImagesPanel().clearSelection();

        DeepMetaImportDialog dialog = new DeepMetaImportDialog(MainFrame.this);
        dialog.init();
        dialog.setVisible(true);
        dialog.destroy();
        // Keyword refresh is independent of the directory refresh below and may happen together
        // with it.
        if (dialog.isKeywordsAdded()) {
          MainFrame.this.mainPanel.getImageDataPanel().refreshKeywordTreeModel();
        }
        // Added directories force a full redisplay of the directory list; otherwise, transferred
        // data only reloads the current directory; with neither, nothing is reloaded.
        if (dialog.isDirectoriesAdded())
          MainFrame.this.mainPanel.getDirectoryPanel().showDirectories();
        else if (dialog.isDataTransferred())
          MainFrame.this.mainPanel.getDirectoryPanel().reloadCurrentDirectory();
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class PreferencesAction extends CommandAction
  {
    public PreferencesAction()
    {
      super.init(MainFrame.rb.getString("preferencesAction.name"), MainFrame.rb.getString("preferencesAction.toolTipText"), "toolbarButtonGraphics/general/Preferences16.gif", "toolbarButtonGraphics/general/Preferences16.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        PropertiesDialog dialog = new PropertiesDialog(MainFrame.this);
        dialog.init();
        dialog.setVisible(true);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class DBToolAction extends CommandAction
  {
    public DBToolAction()
    {
      super.init(MainFrame.rb.getString("dbToolAction.name"), MainFrame.rb.getString("dbToolAction.toolTipText"), null, null, null);
    }

    /**
     * Switches from the main window to the database tool: the user confirms, unsaved work is
     * handled as on exit, services are closed, and only then the tool frame opens.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        // isExitAllowed is reached only when the continue dialog returned 0, so the save prompt
        // appears after that confirmation.
        if ((UiUtil.showContinueCancelDialog(MainFrame.this, MainFrame.rb.getString("dbToolDialog.title"), MainFrame.rb.getString("dbToolDialog.text")) == 0) && (MainFrame.this.isExitAllowed()))
        {
          // The main window is hidden before services close; if closing is cancelled, window and
          // services are restored and no tool frame opens.
          MainFrame.this.setVisible(false);
          Client.getInstance().closeServices();
          if (Client.getInstance().isCloseCancelled())
          {
            MainFrame.this.setVisible(true);
            Client.getInstance().resumeServices();
            return;
          }

          // The main frame stays hidden while the tool frame is shown.
          DBToolFrame frame = new DBToolFrame();
          frame.setVisible(true);
        }
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class CheckMailAction extends CommandAction
  {
    public CheckMailAction()
    {
      super.init(MainFrame.rb.getString("checkMailAction.name"), MainFrame.rb.getString("checkMailAction.toolTipText"), "CheckMail16.gif", null, null);
    }

    /**
     * Asks the Client to parse all emails again and then confirms with an info message; an
     * exception skips the message and is shown instead.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        Client.getInstance().parseAllEmailsAgain();
        UiUtil.showInfoMessageBox(MainFrame.this, MainFrame.rb.getString("emailResetDone.text"));
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class EventFrameAction extends CommandAction
  {
    public EventFrameAction()
    {
      super.init(MainFrame.rb.getString("eventFrameAction.name"), MainFrame.rb.getString("eventFrameAction.toolTipText"), "toolbarButtonGraphics/general/Information16.gif", "toolbarButtonGraphics/general/Information24.gif", null);
    }

    /**
     * Shows the Client's event frame; the toolbar button for this action is the one setEventState
     * colors.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        UiUtil2.showFrame(Client.getInstance().getEventFrame());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class LanguagesAction extends CommandAction
  {
    public LanguagesAction()
    {
      super.init(MainFrame.rb.getString("languageAction.name"), MainFrame.rb.getString("languageAction.toolTipText"), "Languages16.gif", "Languages24.gif", null);
    }

    /**
     * The module panel is built in a fixed order: a definition with module number 4, a controller
     * with null as first argument, init with that controller, init2, and only then it is opened in
     * the container. The currency, account and release actions repeat this with their own numbers.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        ClientModuleDefinition cmd = new ClientModuleDefinition();
        cmd.setNr(4);
        ModuleController mc = new ModuleController(null, cmd);

        LanguagesPanel panel = new LanguagesPanel();
        panel.init(mc);
        panel.init2();
        MainFrame.this.moduleContainer.openDockablePanel(panel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class CurrenciesAction extends CommandAction
  {
    public CurrenciesAction()
    {
      super.init(MainFrame.rb.getString("currenciesAction.name"), MainFrame.rb.getString("currenciesAction.toolTipText"), "Currencies16.gif", null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        ClientModuleDefinition cmd = new ClientModuleDefinition();
        cmd.setNr(5);
        ModuleController mc = new ModuleController(null, cmd);

        CurrenciesPanel panel = new CurrenciesPanel();
        panel.init(mc);
        panel.init2();
        MainFrame.this.moduleContainer.openDockablePanel(panel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class AccountsAction extends CommandAction
  {
    public AccountsAction()
    {
      super.init(MainFrame.rb.getString("accountsAction.name"), MainFrame.rb.getString("accountsAction.toolTipText"), "toolbarButtonGraphics/development/WebComponent16.gif", "toolbarButtonGraphics/development/WebComponent24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        ClientModuleDefinition cmd = new ClientModuleDefinition();
        cmd.setNr(3);
        ModuleController mc = new ModuleController(null, cmd);

        AccountsPanel panel = new AccountsPanel();
        panel.init(mc);
        panel.init2();
        MainFrame.this.moduleContainer.openDockablePanel(panel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class AccountSettingsAction extends CommandAction
  {
    public AccountSettingsAction()
    {
      super.init(MainFrame.rb.getString("accountSettingsAction.name"), MainFrame.rb.getString("accountSettingsAction.toolTipText"), "toolbarButtonGraphics/development/Host16.gif", "toolbarButtonGraphics/development/Host24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new AccountSettingsPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class ModelReleaseAction extends CommandAction
  {
    public ModelReleaseAction()
    {
      super.init(MainFrame.rb.getString("modelReleasesAction.name"), MainFrame.rb.getString("modelReleasesAction.toolTipText"), "MR16.gif", "MR24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        ClientModuleDefinition cmd = new ClientModuleDefinition();
        cmd.setNr(1);
        ModuleController mc = new ModuleController(null, cmd);

        ModelReleasePanel panel = new ModelReleasePanel();
        panel.init(mc);
        panel.init2();
        MainFrame.this.moduleContainer.openDockablePanel(panel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class PropertyReleaseAction extends CommandAction
  {
    public PropertyReleaseAction()
    {
      super.init(MainFrame.rb.getString("propertyReleasesAction.name"), MainFrame.rb.getString("propertyReleasesAction.toolTipText"), "PR16.gif", "PR24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        ClientModuleDefinition cmd = new ClientModuleDefinition();
        cmd.setNr(2);
        ModuleController mc = new ModuleController(null, cmd);

        PropertyReleasePanel panel = new PropertyReleasePanel();
        panel.init(mc);
        panel.init2();
        MainFrame.this.moduleContainer.openDockablePanel(panel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  /**
   * Opens the upload panel; the F7 string passed to init is one of the function keys kept free by
   * checkInputMap.
   */
  private final class UploadAction extends CommandAction
  {
    public UploadAction()
    {
      super.init(MainFrame.rb.getString("uploadAction.name"), MainFrame.rb.getString("uploadAction.toolTipText"), "toolbarButtonGraphics/general/Export16.gif", "toolbarButtonGraphics/general/Export24.gif", "F7");
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        // Only one upload panel exists per frame, so reopening it shows the same instance and its
        // running upload, which isExitAllowed later checks.
        if (MainFrame.this.uploadPanel == null) {
          MainFrame.this.uploadPanel = new UploadPanel();
        }
        MainFrame.this.moduleContainer.openDockablePanel(MainFrame.this.uploadPanel);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class IDAction extends CommandAction
  {
    public IDAction()
    {
      super.init(MainFrame.rb.getString("idAction.name"), MainFrame.rb.getString("idAction.toolTipText"), "ID16.gif", "ID24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new IDSetPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class IDParserAction extends CommandAction
  {
    public IDParserAction()
    {
      super.init(MainFrame.rb.getString("idParserAction.name"), MainFrame.rb.getString("idParserAction.toolTipText"), "IDA16.gif", "IDA24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new IDParserPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class IDBrowserAction extends CommandAction
  {
    public IDBrowserAction()
    {
      super.init(MainFrame.rb.getString("idBrowserAction.name"), MainFrame.rb.getString("idBrowserAction.toolTipText"), "IDB16.gif", "IDB24.gif", "F8");
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new IDBrowserPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class StateParserAction extends CommandAction
  {
    public StateParserAction()
    {
      super.init(MainFrame.rb.getString("stateParserAction.name"), MainFrame.rb.getString("stateParserAction.toolTipText"), "StateA16.gif", "StateA24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new StateParserPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class SaleParserAction extends CommandAction
  {
    public SaleParserAction()
    {
      super.init(MainFrame.rb.getString("saleParserAction.name"), MainFrame.rb.getString("saleParserAction.toolTipText"), "SaleParser16.gif", "SaleParser24.gif", null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new SaleParserPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  /**
   * Opens a new overview statistics panel on each use; the same action serves the toolbar button
   * and the Statistics menu entry.
   */
  private final class StatisticAction extends CommandAction
  {
    public StatisticAction()
    {
      super.init(MainFrame.rb.getString("statisticAction.name"), MainFrame.rb.getString("statisticAction.toolTipText"), "Statistic16.gif", "Statistic24.gif", "F10");
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new StatisticPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class SearchAction extends CommandAction
  {
    public SearchAction()
    {
      super.init(MainFrame.rb.getString("searchAction.name"), MainFrame.rb.getString("searchAction.toolTipText"), "toolbarButtonGraphics/general/Find16.gif", "toolbarButtonGraphics/general/Find24.gif", "F11");
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new SearchPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  /**
   * Opens a new sale search panel on each use, with "shift F11" given to init next to plain F11
   * for SearchAction.
   */
  private final class SaleSearchAction extends CommandAction
  {
    public SaleSearchAction()
    {
      super.init(MainFrame.rb.getString("saleSearchAction.name"), MainFrame.rb.getString("saleSearchAction.toolTipText"), "toolbarButtonGraphics/general/Search16.gif", "toolbarButtonGraphics/general/Search24.gif", "shift F11");
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new SaleSearchPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class AgencyStatisticAction extends CommandAction
  {
    public AgencyStatisticAction()
    {
      super.init(MainFrame.rb.getString("agencyStatisticAction.name"), MainFrame.rb.getString("agencyStatisticAction.toolTipText"), null, null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new AgencyStatisticPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class TimeStatisticAction extends CommandAction
  {
    public TimeStatisticAction()
    {
      super.init(MainFrame.rb.getString("timeStatisticAction.name"), MainFrame.rb.getString("timeStatisticAction.toolTipText"), null, null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        MainFrame.this.moduleContainer.openDockablePanel(new TimeStatisticPanel());
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class HelpAction extends CommandAction
  {
    public HelpAction()
    {
      super.init(MainFrame.rb.getString("helpAction.name"), MainFrame.rb.getString("helpAction.toolTipText"), "toolbarButtonGraphics/general/Help16.gif", "toolbarButtonGraphics/general/Help24.gif", "F1");
    }

    /**
     * Opens doc/index.html, resolved against the current working directory, in the system browser;
     * if Desktop is unsupported or the file cannot be browsed, the exception is shown.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        Desktop desktop = Desktop.getDesktop();
        desktop.browse(new File("doc/index.html").toURI());
      }
      catch (Exception ex) {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class InfoAction extends CommandAction
  {
    public InfoAction()
    {
      super.init(MainFrame.rb.getString("infoAction.name"), MainFrame.rb.getString("infoAction.toolTipText"), "toolbarButtonGraphics/general/Information16.gif", null, null);
    }

    /**
     * The dialog is created, initialized, shown and then destroyed, the same sequence the import
     * dialogs use.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        SystemInfoDialog dialog = new SystemInfoDialog(MainFrame.this);
        dialog.init();
        dialog.setVisible(true);
        dialog.destroy();
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }

  private final class AboutAction extends CommandAction
  {
    public AboutAction()
    {
      super.init(MainFrame.rb.getString("aboutAction.name"), MainFrame.rb.getString("aboutAction.toolTipText"), "toolbarButtonGraphics/general/About16.gif", "toolbarButtonGraphics/general/About24.gif", null);
    }

    /**
     * The about dialog is only constructed and shown, without the init and destroy calls the other
     * dialogs receive.
     */
    public void actionPerformed(ActionEvent e)
    {
      try {
        AboutDialog dialog = new AboutDialog(MainFrame.this);
        dialog.setVisible(true);
      }
      catch (Exception ex)
      {
        Client.getInstance().showException(ex);
      }
    }
  }
}
