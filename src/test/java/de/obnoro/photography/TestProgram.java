package de.obnoro.photography;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.Util;
import de.zalririo.tools.file.DefaultLog;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.file.LogParameter;
import de.zalririo.tools.ui.IconFactory;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.dialogs.PasswordDialog;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.GeneralDBModule;
import de.obnoro.photography.setup.SetupAccountsPanel;
import de.obnoro.photography.setup.SetupDatarow;
import de.obnoro.photography.setup.SetupDialog;
import de.obnoro.photography.setup.SetupFilesPanel;
import de.obnoro.photography.setup.SetupPanel;
import de.obnoro.photography.tools.DBCookieManager;
import de.obnoro.photography.tools.DBCookieStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Shared test fixture: a working folder as the setup wizard leaves it, and a Client started in it as Client.init
 * does it on a later start (without the main window, its threads and modal dialogs).
 * <pre>
 * &#64;TempDir static Path dir;
 * &#64;BeforeAll static void setUp() throws Exception { TestProgram.setUpAndStart(dir); }
 * &#64;AfterAll static void tearDown() throws Exception { TestProgram.shutdown(); }
 * </pre>
 * Afterwards Client.getInstance().getDatabaseModule("IMAGES") etc., Configuration (languages, currencies, agencies,
 * master key) and Accounts are ready.
 */
public final class TestProgram
{
	public static final String PASSWORD = "secret42";
	/** What the wizard selects: languages, currencies and agencies of the accounts (the names its tables show). */
	public static final List<String> LANGUAGES = List.of("English", "German");
	public static final List<String> CURRENCIES = List.of("US Dollar", "Euro");
	public static final List<String> AGENCIES = List.of("Fotolia", "Shutterstock");

	private static Path workDir;
	private static MainFrame mainFrame;

	private TestProgram () {}

	/** Wizard, then a later start with the right password. */
	public static Client setUpAndStart (Path dir) throws Exception
	{
		setUp(dir);
		return start(dir, PASSWORD);
	}

	/**
	 * Runs the setup wizard in dir as a user does: every page through the dialog's own Continue path (page check(),
	 * next page init()/enter()) and its finish path (database built by the schema builder, languages, currencies,
	 * accounts inserted, properties file written). HSQLDB at dir/db/stockphoto, temporary directory dir/tmp.
	 */
	public static void setUp (Path dir) throws Exception
	{
		setUp(dir, LANGUAGES, CURRENCIES, AGENCIES, PASSWORD);
	}

	public static void setUp (Path dir, List<String> languages, List<String> currencies, List<String> agencies, String sPassword) throws Exception
	{
		setUp(dir, languages, currencies, agencies, sPassword, null);
	}

	/** As above; databasePage fills in the database page (e.g. a MySQL server), null: HSQLDB in dir. */
	public static void setUp (Path dir, List<String> languages, List<String> currencies, List<String> agencies, String sPassword,
		PanelAction databasePage) throws Exception
	{
		openProgram(dir);
		AtomicReference<SetupDialog> dialogRef = new AtomicReference<>();
		// Swing components are created on the event thread.
		onEventThread(() -> dialogRef.set(new SetupDialog(null)));
		SetupDialog dialog = dialogRef.get();
		SetupPanel[] panels = (SetupPanel[]) field(SetupDialog.class, "setupPanel").get(dialog);
		// Panel 0 is shown when the dialog opens. Each Continue therefore first moves to
		// panels[i], which is then filled in.
		for (int i = 1; i < panels.length; i++)
		{
			continueWizard(dialog);
			SetupPanel panel = panels[i];
			// what the user fills in on the page just shown
			if (panel == dialog.getDatabasePanel())
			{
				if (databasePage != null) databasePage.fill(panel);
				else text(panel, "jDBUrlTextField").setText("jdbc:hsqldb:file:" + dir.resolve("db").resolve("stockphoto"));
			}
			else if (panel == dialog.getLanguagePanel()) select(panel, languages);
			else if (panel == dialog.getCurrenciesPanel()) select(panel, currencies);
			else if (panel == dialog.getPasswordPanel())
			{
				text(panel, "jPasswordField1").setText(sPassword);
				text(panel, "jPasswordField2").setText(sPassword);
			}
			else if (panel instanceof SetupAccountsPanel) select(panel, agencies);
			else if (panel instanceof SetupFilesPanel)
			{
				text(panel, "jTempDirTextField").setText(dir.resolve("tmp").toString());
				text(panel, "jExiftoolTextField").setText("/usr/bin/exiftool");
			}
		}
		// On the last page this press is Finish; its message boxes explain a failed setup.
		List<String> messages = continueWizard(dialog);
		onEventThread(dialog::dispose);
		if (!dialog.isSetupSuccessful()) throw new IllegalStateException("setup failed: " + messages);
		// The log opened by openProgram for the wizard is closed; start() opens a new one.
		closeLog();
	}

	/**
	 * A later start of the program in dir (after setUp): Client.init's steps up to the main window; the password is
	 * typed into the PasswordDialog. A password the dialog refuses gives an IllegalArgumentException with the dialog's
	 * messages (the program would end there, before the database is opened).
	 */
	public static Client start (Path dir, String sPassword) throws Exception
	{
		Client client = openProgram(dir);
		// Empty properties mean setUp has not run in dir.
		if (Configuration.isPropertiesEmpty()) throw new IllegalStateException("no properties file in " + dir);
		// The instance check comes before the password, as in Client.init. Its lock file is
		// removed below when the password is refused, so another start in dir can run.
		invoke(client, "checkInstance");
		// the user types the password into the PasswordDialog and presses OK
		AtomicReference<PasswordDialog> dialogRef = new AtomicReference<>();
		onEventThread(() -> dialogRef.set(new PasswordDialog(null)));
		PasswordDialog dialog = dialogRef.get();
		((JTextComponent) field(PasswordDialog.class, "jPasswordField").get(dialog)).setText(sPassword);
		JButton okButton = (JButton) field(PasswordDialog.class, "jOkButton").get(dialog);
		// The message boxes closed during the click, such as those for a refused password, are
		// kept for the exception below.
		List<String> messages = onEventThread(okButton::doClick);
		onEventThread(dialog::dispose);
		if (!dialog.isPasswordCorrect())
		{
			closeLog();
			removeLock();
			throw new IllegalArgumentException("password refused: " + messages);
		}

		DBManager dbManager = new DBManager();
		set(client, "dbManager", dbManager);
		dbManager.init(true);
		GeneralDBModule generalDBModule = (GeneralDBModule) dbManager.getDatabaseModule("GENERAL");
		set(client, "generalDBModule", generalDBModule);
		Map<String,String> dataSettingsMap = generalDBModule.getSettingGroup(Client.SETTINGS_GROUP_DATA);
		set(client, "dataSettingsMap", dataSettingsMap);
		// The license must be set before the accounts are read, because getLicAccounts is passed
		// to getAccounts below.
		client.setLic(client.checkLic(dataSettingsMap.get("LICENSE")));
		Configuration.readLanguages(generalDBModule);
		Configuration.readCurrencies(generalDBModule);
		Accounts.setAccounts(generalDBModule.getAccounts(client.getLicAccounts()));
		Util.setApplicationAdapter(new ApplicationAdapterImpl());
		set(client, "uiSettingsMap", generalDBModule.getSettingGroup(Client.SETTINGS_GROUP_UI));
		// master key and web account data key: created on the first start, read on later ones (as Client.init)
		byte[] masterKey = readOrCreateKey(client, Client.DATA_KEY_MASTER_KEY, Configuration.getUserPassword());
		Configuration.setMasterKey(masterKey);
		// The master key is encrypted with the user password and the web account data key with the
		// master key, so the master key must be read first.
		Configuration.setWebAccountDataKey(readOrCreateKey(client, Client.DATA_KEY_WEB_ACCOUNT_DATA_KEY, masterKey));
		set(client, "iconFactory", new IconFactory("icon_default.properties", "icon.properties"));
		Keywords keywords = new Keywords();
		keywords.readKeywords((KeywordsDBModule) dbManager.getDatabaseModule("KEYWORDS"));
		set(client, "keywords", keywords);
		return client;
	}

	/**
	 * As Client.init after start(): the main window (built by init(), not shown; sales jobs refresh its images
	 * panel, events go to its event state) and the cookie store of the web pages, read from the database.
	 * @return the main window (shutdown() disposes it)
	 */
	public static MainFrame openMainFrame () throws Exception
	{
		Client client = Client.getInstance();
		AtomicReference<MainFrame> frameRef = new AtomicReference<>();
		onEventThread(() -> {
			frameRef.set(new MainFrame());
			set(client, "mainFrame", frameRef.get());
			frameRef.get().init();
		});
		DBCookieStore cookieStore = new DBCookieStore();
		client.getGeneralDBModule().getCookies(cookieStore);
		set(client, "cookieStore", cookieStore);
		// This sets the JVM-wide default, so from now on HTTP through URLConnection in this
		// process uses this cookie store.
		CookieHandler.setDefault(new DBCookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
		// Kept so that shutdown() disposes it.
		mainFrame = frameRef.get();
		return mainFrame;
	}

	/** An image (no keywords) in the directory, stored as the images tab stores it when it reads a directory. */
	public static ImageData createImage (Directory directory, String sFilename) throws Exception
	{
		ImageData image = new ImageData();
		image.setFilename(sFilename);
		image.setKeywords(null);
		((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).createImage(directory.getNr(), image);
		return image;
	}

	/**
	 * Ends the started program: main window of openMainFrame() disposed, database shut down (HSQLDB writes its files),
	 * lock file and log closed.
	 */
	public static void shutdown () throws Exception
	{
		if (mainFrame != null)
		{
			onEventThread(mainFrame::dispose);
			mainFrame = null;
		}
		Client client = Client.getInstance();
		// dbManager is set to null after the shutdown so that a second call skips the database.
		if (client != null && client.getDatabaseManager() != null)
		{
			client.getDatabaseManager().shutdown();
			set(client, "dbManager", null);
		}
		closeLog();
		// removeLock checks workDir, so it must run before workDir is cleared.
		removeLock();
		// Back to the default file name, relative to the current directory.
		Configuration.propertiesFile = new File("StockPhotoManager.properties");
		workDir = null;
	}

	/**
	 * Runs the action on the event thread as a click does; message boxes it opens meanwhile are closed with OK.
	 * @return the texts of these message boxes
	 */
	public static List<String> onEventThread (ThrowingRunnable action) throws Exception
	{
		return onEventThread(action, -1);
	}

	/**
	 * As onEventThread(action), but dialogs with their own buttons (UiUtil.showYesNoDialog: Yes, No) are answered with
	 * the button of index nOption (0 = Yes).
	 */
	public static List<String> onEventThread (ThrowingRunnable action, int nOption) throws Exception
	{
		// Synchronized because the event thread adds to the list while the test thread reads it.
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		Click click = new Click(action);
		long end = System.currentTimeMillis() + 60000;
		// While the action runs, a sweep that closes every message box is queued every 100 ms. The
		// sweep still runs during a modal dialog, because a modal dialog keeps pumping the event
		// queue.
		while (!click.done.await(100, TimeUnit.MILLISECONDS))
		{
			// Gives up after 60 s; the messages seen so far go into the exception.
			if (System.currentTimeMillis() > end) throw new IllegalStateException("event thread blocked: " + messages);
			SwingUtilities.invokeLater(() -> {
				for (Window window : Window.getWindows())
				{
					JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
					if (pane != null)
					{
						messages.add(String.valueOf(pane.getMessage()));
						// Plain message boxes have no options, so OK_OPTION is set. Where there
						// are options, the index picks one, 0 being Yes.
						pane.setValue(nOption >= 0 && pane.getOptions() != null ? pane.getOptions()[nOption] : JOptionPane.OK_OPTION);
						window.dispose();
					}
				}
			});
		}
		click.await();
		return messages;
	}

	/** A click on the event thread which may open a modal dialog; the test answers the dialog meanwhile. */
	public static final class Click
	{
		private final CountDownLatch done = new CountDownLatch(1);
		private final AtomicReference<Throwable> error = new AtomicReference<>();

		public Click (ThrowingRunnable action)
		{
			SwingUtilities.invokeLater(() -> {
				try
				{
					action.run();
				}
				catch (Throwable t)
				{
					error.set(t);
				}
				finally
				{
					done.countDown();
				}
			});
		}

		/** Waits for the end of the click (60 s at most) and throws what the action threw. */
		public void await () throws Exception
		{
			assertTrue(done.await(60, TimeUnit.SECONDS), "click not finished");
			// Checked and runtime exceptions are rethrown unchanged; Errors and other Throwables
			// are wrapped.
			if (error.get() instanceof Exception) throw (Exception) error.get();
			if (error.get() != null) throw new IllegalStateException(error.get());
		}
	}

	public interface ThrowingRunnable
	{
		void run () throws Exception;
	}

	public interface PanelAction
	{
		void fill (SetupPanel panel) throws Exception;
	}

	/** The first component of the given class in the container (depth first), or null. */
	public static <T> T find (Container container, Class<T> componentClass)
	{
		// Searches depth first over the children only; the container itself is not tested.
		for (Component c : container.getComponents())
		{
			if (componentClass.isInstance(c)) return componentClass.cast(c);
			if (c instanceof Container)
			{
				T t = find((Container) c, componentClass);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A private field of the object's class or its superclasses, made accessible. */
	public static Field field (Class<?> c, String sName) throws NoSuchFieldException
	{
		// Walks up from c; a field declared in a subclass hides a field of the same name further
		// up.
		for (Class<?> k = c; k != null; k = k.getSuperclass())
		{
			try
			{
				Field field = k.getDeclaredField(sName);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException ex) { /* superclass */ }
		}
		throw new NoSuchFieldException(sName);
	}

	// ------------------------------------------------------------------------------------------

	/** As Client.init before the setup/password question: working folder, log, properties, agency catalogue. */
	private static Client openProgram (Path dir) throws Exception
	{
		workDir = dir;
		Locale.setDefault(Locale.US);	// run.sh and .ci/run: LANG=en_US.UTF-8
		Client client = new Client();
		LogParameter logParameter = new LogParameter();
		logParameter.setDirectory(dir.resolve("log").toString());
		logParameter.setName("StockPhotoManager");
		logParameter.setLevel(100);
		logParameter.setLevelConsole(0);
		Log log = new DefaultLog();
		log.setParameter(logParameter);
		log.open();
		set(client, "log", log);
		// The properties file lives in dir, so a later start reads the file the wizard wrote.
		Configuration.propertiesFile = dir.resolve("StockPhotoManager.properties").toFile();
		Configuration.readProperties();
		Configuration.readConfiguration();
		return client;
	}

	private static void closeLog () throws Exception
	{
		Client client = Client.getInstance();
		if (client != null && client.getLog() != null)
		{
			client.getLog().close();
			set(client, "log", null);
		}
	}

	/** The wizard's Continue (on the last page: Finish) button. */
	private static List<String> continueWizard (SetupDialog dialog) throws Exception
	{
		Method method = SetupDialog.class.getDeclaredMethod("showNextPanel");
		method.setAccessible(true);
		// showNextPanel is private. It is invoked on the event thread as the button would, and its
		// message boxes are closed and returned.
		return onEventThread(() -> method.invoke(dialog));
	}

	/** Ticks the rows with the given names in a page's table (first column), unticks the others. */
	private static void select (SetupPanel panel, List<String> names) throws Exception
	{
		Object model = field(panel.getClass(), "model").get(panel);
		@SuppressWarnings("unchecked")
		List<SetupDatarow> rows = (List<SetupDatarow>) model.getClass().getMethod("getDatarows").invoke(model);
		// Rows that are not named are unticked, so the selection is exactly the list, whatever the
		// page preselected.
		for (SetupDatarow row : rows) row.setSelected(names.contains(row.getName()));
	}

	private static JTextComponent text (SetupPanel panel, String sField) throws Exception
	{
		return (JTextComponent) field(panel.getClass(), sField).get(panel);
	}

	/** The lock file of checkInstance, removed at the program's exit. */
	private static void removeLock ()
	{
		// There is nothing to remove before openProgram or without TMP_DIR; File.delete just
		// returns false when the file is missing.
		if (workDir != null && Configuration.getProperty("TMP_DIR") != null)
		{
			new File(Configuration.getProperty("TMP_DIR"), "spm.lock").delete();
		}
	}

	private static byte[] readOrCreateKey (Client client, String sKey, byte[] encryptionKey) throws Exception
	{
		String s = client.getDataSetting(sKey);
		// A missing or empty setting means a first start. A new key is made, stored as hex text of
		// its encrypted bytes, and returned unencrypted.
		if (s == null || s.length() == 0)
		{
			byte[] key = CryptUtil.generateKey(128);
			client.getGeneralDBModule().saveSetting(Client.SETTINGS_GROUP_DATA, sKey,
				CryptUtil.bytesToHexString(CryptUtil.encryptByteArray(key, encryptionKey)));
			return key;
		}
		client.removeDataSetting(sKey, false);
		return CryptUtil.decryptByteArray(CryptUtil.hexStringToBytes(s), encryptionKey);
	}

	private static void invoke (Object o, String sMethod) throws Exception
	{
		// Unlike field(), this looks only in the object's own class, not in its superclasses.
		Method method = o.getClass().getDeclaredMethod(sMethod);
		method.setAccessible(true);
		method.invoke(o);
	}

	private static void set (Object o, String sField, Object value) throws Exception
	{
		field(o.getClass(), sField).set(o, value);
	}
}
