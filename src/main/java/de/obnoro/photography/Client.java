/*
 * Starts and stops the desktop photo-management client, and acts as the process-wide singleton
 * that other code reaches through getInstance. main calls init, which opens the log, checks the
 * Java version and reads the configuration. It then runs first-time setup or a password check,
 * guards against a second instance and connects the database. Next it loads settings, license
 * limits and the two encryption keys, and finally shows the main frame and starts the background
 * threads. exit calls closeServices, which stops threads, saves cookies and UI settings and calls
 * shutdown listeners; if the user cancels, services resume, otherwise exitApplication closes the
 * database and log.
 */
package de.obnoro.photography;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import de.zalririo.jaf.application.ApplicationModule;
import de.zalririo.jaf.application.UserInfo;
import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.DateTime;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.Version;
import de.zalririo.tools.file.DefaultLog;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.file.LogParameter;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.IconFactory;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.dialogs.PasswordDialog;
import de.obnoro.photography.frames.EventFrame;
import de.obnoro.photography.frames.ImageFrame;
import de.obnoro.photography.frames.MetadataFrame;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;
import de.obnoro.photography.server.GeneralDBModule;
import de.obnoro.photography.setup.SetupDialog;
import de.obnoro.photography.tools.ClientX509TrustManager;
import de.obnoro.photography.tools.DBCookieManager;
import de.obnoro.photography.tools.DBCookieStore;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.web.BrowserManager;

import it.sauronsoftware.ftp4j.FTPClient;

import java.awt.Component;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

public final class Client
{
	/**
	 * Supplies every user message and log text in this class; the bundle is named after the class.
	 */
	private final static ResourceBundle rb = ResourceBundle.getBundle(Client.class.getName());
	
	public final static String LOG_DIR = "./log";
	/**
	 * Relative to the working directory; checkSQLScript runs this file once and then renames it so
	 * it is not run again.
	 */
	private final static String SQL_FILENAME = "db/sql.txt";
	private final static String KEYSTROKES_FILENAME = "keystrokes.properties";
	
	public final static String SETTINGS_GROUP_UI = "UI";
	public final static String SETTINGS_GROUP_DATA = "DATA";
	
	public final static String DATA_KEY_MASTER_KEY = "MASTER_KEY";
	public final static String DATA_KEY_WEB_ACCOUNT_DATA_KEY = "WEB_ACCOUNT_DATA_KEY";
	public final static String DATA_KEY_CHECK_VERSION_IGNORE = "CHECK_VERSION_IGNORE";
	public final static String DATA_KEY_CHECK_MESSAGES_IGNORE = "CHECK_MESSAGES_IGNORE";
	
	private final static String ICONS_DEFAULT_FILENAME = "icon_default.properties";
	private final static String ICONS_APPLICATION_FILENAME = "icon.properties";
	
	/**
	 * Assigned by the constructor, so getInstance returns the Client constructed last; main
	 * constructs the only one here.
	 */
	private static Client client = null;
	
	private Log	log;
	
	private DBManager dbManager;
	private GeneralDBModule generalDBModule;
	
	private MainFrame mainFrame;
	private ImageFrame imageFrame;
	private ImageFrame releaseFrame;
	private EventFrame eventFrame;
	private MetadataFrame metadataFrame;
	
	private IconFactory iconFactory;
	private Image frameIcon;
	
	private UserInfo userInfo;
	private ApplicationModule applicationModule;
	/**
	 * Both settings maps stay null until init loads them from the database, so the setting
	 * accessors below depend on init having reached that point.
	 */
	private Map<String,String> uiSettingsMap;
	private Map<String,String> dataSettingsMap;
	private Keywords keywords;
	
	private InitThread initThread;
	private EmailThread emailThread;
	private BrowserManager browserManager;
	
	/**
	 * closeServices calls these in registration order; duplicates are allowed and are only
	 * reported in debug mode.
	 */
	private final List<ShutdownListener> shutdownListener = new ArrayList<ShutdownListener>();
	
	private boolean bDebugMode = false;
	
	private Map<String,String> licInfoMap = null;
	/**
	 * Limits used when no valid license is stored; a successful checkLic overwrites both.
	 */
	private int nLicAccounts = 3;
	private int nLicImages = 200;
	
	private SSLSocketFactory sslSocketFactory;
	private DBCookieStore cookieStore;
	/**
	 * Reset at the start of every closeServices and set only when the user chooses to keep the
	 * program running after a listener failed.
	 */
	private boolean bCloseCancelled = false;
	
	
	public static void main (String[] args)
	{
		client = new Client();
		// Only "-debug" is recognised; every other argument is ignored.
		for (String s : args)
		{
			if (s.equals("-debug")) client.bDebugMode = true;
		}
		try
		{
			client.init();
		}
		catch (Exception ex)
		{
			// The log is null when init failed before opening it, for example on the icon load, so
			// it is closed only if it exists.
			if (client.log != null)
			{
				client.log.logException(ex);
				try
				{
					client.log.close();
				}
				catch (Exception exc) {}
			}
			client.showException(ex);
			System.exit(1);
		}
	}
	
	public static Client getInstance () { return client; }
	
	/**
	 * Registers itself as the singleton instance as soon as it is constructed.
	 */
	public Client ()
	{
		client = this;
	}
	
	private void init () throws Exception
	{
		// If the icon resource is missing, getResource yields null and the ImageIcon constructor
		// throws; init then fails before the log exists.
		this.frameIcon = new ImageIcon(MainFrame.class.getClassLoader().getResource("icon.gif")).getImage();
		
		// Log benutzen
		LogParameter logParameter = new LogParameter();
			logParameter.setDirectory(LOG_DIR);
			logParameter.setName("StockPhotoManager");
			// File and console output both use level 100, and the log keeps at most 10 files.
			logParameter.setLevel(100);
			logParameter.setLevelConsole(100);
			logParameter.setMaxLogFiles(10);
		
		log = new DefaultLog();
		log.setParameter(logParameter);
		log.open();
		log.logInfo(rb.getString("clientStart.log") + " " + Version.getFullInfo());
		// Needs the log to be open, because it logs the version and may close the log before
		// exiting.
		checkJavaVersion();
		
		// Properties must be read before the look and feel and font size are applied; FONT_SIZE
		// defaults to 100.
		Configuration.readProperties();
		Configuration.setLookAndFeel();
		FontUtil.determineDefaultFontSizes();
		FontUtil.setFontSize(Configuration.getIntProperty("FONT_SIZE", 100));
		
		Configuration.readConfiguration();
		
		boolean bSetupPerformed = false;
		
		// Empty properties mean a first start, so the setup dialog runs, and cancelling it ends
		// the process with status 0.
		if (Configuration.isPropertiesEmpty())
		{
			SetupDialog setupDialog = new SetupDialog(null);
			setupDialog.setVisible(true);
			if (setupDialog.isSetupSuccessful())
			{
				bSetupPerformed = true;
				// checkInstance runs only after setup or configuration loading, because it needs
				// the TMP_DIR property.
				checkInstance();
			}
			else
			{
				log.close();
				System.exit(0);
			}
		}
		else
		{
			checkInstance();
			// The password dialog appears only when the stored password check fails; a wrong or
			// cancelled entry exits.
			if (!Configuration.checkUserPassword())
			{
				PasswordDialog dialog = new PasswordDialog(null);
				dialog.setVisible(true);
				if (!dialog.isPasswordCorrect())
				{
					log.close();
					System.exit(0);
				}
			}
		}
		
		dbManager = new DBManager();
		try
		{
			// Passes true unless setup ran in this start.
			dbManager.init(!bSetupPerformed);
		}
		catch (Exception ex)
		{
			// A failed connection shows a warning, shuts the manager down, logs the error and
			// exits with 0, so init never continues without a database.
			UiUtil.showWarningMessageBox(null, Util.getLocalizedMessage(rb, "dbConnectionError.text", ex.getMessage()));
			dbManager.shutdown();
			log.logException(ex);
			log.close();
			System.exit(0);
		}
		
		generalDBModule = (GeneralDBModule) dbManager.getDatabaseModule("GENERAL");
		// Runs before any settings are read, so changes made by the script are already visible
		// below.
		checkSQLScript();
		
		dataSettingsMap = generalDBModule.getSettingGroup(SETTINGS_GROUP_DATA);
		
		// Lizenzdaten bestimmen	
		String sCe = "ce";	
		// Reads the stored license text; checkLic returns null for a missing or invalid license,
		// leaving the default limits of 3 accounts and 200 images.
		licInfoMap = checkLic(dataSettingsMap.get("LI" + sCe.toUpperCase() + "NSE"));
		Configuration.readLanguages(generalDBModule);
		Configuration.readCurrencies(generalDBModule);
		
		// Must follow checkLic, because the number of accounts loaded is capped by the
		// nLicAccounts value it sets.
		Accounts.setAccounts( generalDBModule.getAccounts(nLicAccounts));
		// Runs at minimum priority and waits five seconds before loading dictionaries, so startup
		// is not slowed.
		initThread = new InitThread();
		initThread.setPriority(Thread.MIN_PRIORITY);
		initThread.start();
		
		Util.setApplicationAdapter(new ApplicationAdapterImpl());
		
		uiSettingsMap = generalDBModule.getSettingGroup(SETTINGS_GROUP_UI);
		
		// When no master key is stored, a 128-bit key is generated and stored as hex, encrypted
		// with the user password, and the local array is then zero-filled. An existing key is
		// removed from the map and decrypted with the password.
		String s = dataSettingsMap.get(Client.getInstance().DATA_KEY_MASTER_KEY);
		if (s == null || s.length() == 0)
		{
			// versuch den Master-Key zu erstellen
			byte [] key = CryptUtil.generateKey(128);
			String sKey = CryptUtil.bytesToHexString(CryptUtil.encryptByteArray(key, Configuration.getUserPassword()));
			generalDBModule.saveSetting(Client.getInstance().SETTINGS_GROUP_DATA, Client.getInstance().DATA_KEY_MASTER_KEY, sKey);
			Configuration.setMasterKey(key);
			Arrays.fill(key, (byte)0);
		}
		else
		{
			dataSettingsMap.remove(Client.getInstance().DATA_KEY_MASTER_KEY);
			Configuration.setMasterKey(CryptUtil.decryptByteArray(CryptUtil.hexStringToBytes(s), Configuration.getUserPassword()));
		}
		
		// Same scheme as the master key, but encrypted with the master key, so the master key must
		// be set first.
		s = dataSettingsMap.get(Client.getInstance().DATA_KEY_WEB_ACCOUNT_DATA_KEY);
		if (s == null || s.length() == 0)
		{
			// versuch den Data-Key zu erstellen
			byte [] key = CryptUtil.generateKey(128);
			String sKey = CryptUtil.bytesToHexString(CryptUtil.encryptByteArray(key, Configuration.getMasterKey()));
			generalDBModule.saveSetting(Client.getInstance().SETTINGS_GROUP_DATA, Client.getInstance().DATA_KEY_WEB_ACCOUNT_DATA_KEY, sKey);
			Configuration.setWebAccountDataKey(key);
			Arrays.fill(key, (byte)0);
		}
		else
		{
			dataSettingsMap.remove(Client.getInstance().DATA_KEY_WEB_ACCOUNT_DATA_KEY);
			Configuration.setWebAccountDataKey(CryptUtil.decryptByteArray(CryptUtil.hexStringToBytes(s), Configuration.getMasterKey()));
		}
		s = null;
		
		this.iconFactory = new IconFactory(ICONS_DEFAULT_FILENAME, ICONS_APPLICATION_FILENAME);
		try
		{
			// The keystroke file is optional: if it is absent, only a warning is logged, and any
			// load error is logged without stopping startup.
			InputStream in = Client.class.getClassLoader().getResourceAsStream(KEYSTROKES_FILENAME);
			if (in != null)
			{
				KeyStrokes.loadKeyStrokes(in);
				in.close();
			}
			else
			{
				log.logWarning(this.rb.getString("keystrokesFileNotFound.log"));
			}
		}
		catch (Exception ex)
		{
			log.logException(ex);
		}
		
		keywords = new Keywords();
		keywords.readKeywords((KeywordsDBModule)dbManager.getDatabaseModule("KEYWORDS"));
		
		// A non-numeric value makes parseInt throw, which aborts init through main's handler.
		s = Configuration.getProperty("FTP_MAX_UPLOAD_RATE");
		if (s != null)
		{
			FTPClient.setMaxUploadRate(Integer.parseInt(s));
		}
		
		// MainFrame anzeigen
		mainFrame = new MainFrame();
		mainFrame.init();
		mainFrame.setVisible(true);
		
		emailThread = new EmailThread();
		emailThread.start();
		
		// The store is filled from the database before it becomes the JVM-wide cookie handler, so
		// saved cookies apply to the first request.
		cookieStore = new DBCookieStore();
		generalDBModule.getCookies(cookieStore);
		CookieHandler.setDefault(new DBCookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
		
		browserManager = new BrowserManager();
		browserManager.start();
		
    	// CHECK_VERSION defaults to true, so the version check runs unless it is switched off.
    	if (Configuration.getBooleanProperty("CHECK_VERSION", true))
    	{
    		new CheckVersionThread().start();
    	}
	}
		
	private void checkSQLScript ()
	{
		try
		{
			File sqlFile = new File(SQL_FILENAME);
			// Runs only when the file exists and the user confirms; otherwise startup goes on
			// unchanged.
			if (sqlFile.isFile())
			{
    			if (UiUtil.showYesNoDialog(null, rb.getString("sqlDialog.title"), Util.getLocalizedMessage(rb, "sqlDialog.text", SQL_FILENAME)) == JOptionPane.YES_OPTION)
    			{
    				BufferedReader in = null;
    				try
    				{
	    				in = new BufferedReader(new FileReader(SQL_FILENAME));
	    				String s;
	    				List<String> list = new ArrayList<String>();
	    				StringBuilder sb = new StringBuilder();
	    				// jeweils zusammenhängende Statements in einen String
	    				while ((s = in.readLine()) != null)
	    				{
	    					s = s.trim();
	    					if (s.length() > 0)
	    					{
								if (sb.length() > 0) sb.append(" ");
								sb.append(s);
								if (s.endsWith(";"))
								{
									sb.deleteCharAt(sb.length() - 1);
									list.add(sb.toString());
									sb.delete(0, sb.length());
								}
	    					}
						}
	    				// Text after the last semicolon still becomes a final statement.
	    				if (sb.length() > 0)
	    				{
	    					list.add(sb.toString());
	    				}
	    				
	    				in.close();
	    				in = null;
	    				
	    				// The count returned by the module is shown to the user.
	    				int nCount = generalDBModule.executeSQLStatement(list);
	    				
						UiUtil.showInfoMessageBox(null, Util.getLocalizedMessage(rb, "sqlResult.text", nCount));
						// umbenennen
						sqlFile.renameTo(new File(SQL_FILENAME.substring(0, SQL_FILENAME.length() - 4) + "_" + DateTime.formDateTimeYYYYMMDD_HHMMSS(new Date()) + ".txt"));
    				}
    				finally
    				{
    					if (in != null) in.close();
    				}
    			}
			}
		}
		catch (IOException ex)
		{
			log.logException(ex);
		}
		catch (SQLException ex)
		{
			log.logException(ex);
		}
	}
	
	private void checkJavaVersion () throws Exception
	{
		String sJavaVersion = System.getProperty("java.version");
		log.logInfo(Util.getLocalizedMessage(rb, "javaVersion.log", sJavaVersion));
		// Versions below 6 make the program close the log and exit with status 0.
		if (Version.getJavaVersion() < 6)
		{
			log.logError(rb.getString("javaVersionTooOld.error"));
			UiUtil.showWarningMessageBox(null, rb.getString("javaVersionTooOld.error"));
			log.close();
			System.exit(0);
		}
	}
			
	/**
	 * Either resumes the stopped services when the user cancelled the close, or completes the
	 * shutdown.
	 */
	public void exit (final boolean bSystemExit)
	{
		closeServices();
		if (bCloseCancelled)
		{
			resumeServices();
			return;
		}
		exitApplication(bSystemExit);
	}
	
	public boolean isCloseCancelled ()
	{
		return bCloseCancelled;
	}
	
	/**
	 * Starts again what closeServices stopped, when the user did not close the program.
	 */
	public void resumeServices ()
	{
		try
		{
			emailThread = new EmailThread();
			emailThread.start();
			browserManager = new BrowserManager();
			browserManager.start();
		}
		catch (Exception ex)
		{
			showException(ex);
		}
	}
	
	public void closeServices ()
	{
		// Cleared first so a cancellation from an earlier close attempt does not carry over.
		bCloseCancelled = false;
		try
		{
			try
			{
				// A failed connection test marks the connection invalid, so the database writes
				// further down are skipped.
				if (this.dbManager != null && !dbManager.testConnection())
				{
					this.dbManager.setConnectionValid(false);
					UiUtil.showWarningMessageBox(this.mainFrame, rb.getString("dbConnectionClosed2.text"));
				}
			}
			catch (SQLException ex)
			{
				showException(ex);
			}
			
			// The interrupt ends InitThread's sleep early, and join waits until it has finished.
			if (this.initThread != null)
			{
				this.initThread.interrupt();
				this.initThread.join();
			}
			if (this.emailThread != null)
			{
				this.emailThread.stopThread();
				this.emailThread.join();
			}
			
			this.browserManager.shutdown();
			
			// Cookies are written back only while the connection is valid.
			if (isDBConnectionValid())
			{
				generalDBModule.setCookies(this.cookieStore.getCookieMap());
			}
			
			// In debug mode, more than one listener of the same class is reported, but each one is
			// still called.
			if (this.bDebugMode)
			{
				Set<String> classSet = new HashSet<String>();
				for (ShutdownListener listener : this.shutdownListener)
				{
					String sClass = listener.getClass().getName();
					if (classSet.contains(sClass))
					{
						log.logWarning("ShutdownListener ist mehrfach vorhanden: " + sClass);
					}
					else
					{
						classSet.add(sClass);
					}
				}
			}
			
			// A MethodFailedException asks the user whether to close anyway. Answering No sets the
			// cancel flag and returns, which skips the remaining listeners and the UI settings
			// save. Other exceptions are shown and the loop continues.
			for (ShutdownListener listener : shutdownListener)
			{
				try
				{
					listener.shutdown();
				}
				catch (MethodFailedException ex)
				{
					if (UiUtil.showYesNoDialog(this.mainFrame, rb.getString("closeProgramDialog.title"), rb.getString("closeProgramDialog.text")) == JOptionPane.NO_OPTION)
					{
						bCloseCancelled = true;
						return;
					}
				}
				catch (Exception ex)
				{
					showException(ex);
				}
			}
			
			// Saved after the listeners ran, so values they put in through setUISetting are
			// included.
			if (isDBConnectionValid())
			{
				// UI
				generalDBModule.saveSettingGroup(SETTINGS_GROUP_UI, uiSettingsMap);
			}
		}
		catch (Exception ex)
		{
			showException(ex);
		}
	}
	
	public void exitApplication (final boolean bSystemExit)
	{
		try
		{
			if (dbManager != null)
			{
				// The HSQLDB backup runs after the shutdown; a backup failure is shown but the log
				// is still closed.
				dbManager.shutdown();
				if (dbManager.isHSQLDB())
				{
					try
					{
						dbManager.backupHSQLDB();
					}
					catch (Exception ex)
					{
						showException(ex);
					}
				}
			}
			log.logInfo(rb.getString("clientClose.log"));
			log.close();
		}
		catch (Exception ex)
		{
			showException(ex);
		}
		// Without bSystemExit, the method returns with the database and log already closed.
		if (bSystemExit)
		{
			System.exit(0);
		}
	}
			
	private void checkInstance () throws Exception
	{
		// mkdir creates only the last directory level of TMP_DIR.
		File tmpFile = new File(Configuration.getProperty("TMP_DIR"));
		if (!tmpFile.exists())
		{
			tmpFile.mkdir();
		}
		File lockFile = new File(tmpFile, "spm.lock");
		// createNewFile returns false when the lock file already exists, as after a running or
		// crashed instance, and the user may still continue.
		boolean bResult = lockFile.createNewFile();
		if (!bResult)
		{
    		if (UiUtil.showYesNoDialog(null, rb.getString("programRunning.title"), rb.getString("programRunning.text")) != JOptionPane.YES_OPTION)
    		{
    			log.close();
    			System.exit(0);
    		}
		}
		// The lock is removed only on a normal JVM exit, so after a crash the prompt appears on
		// the next start.
		lockFile.deleteOnExit();
	}
	
	/**
	 * Prüft die eingegebene Lizenznummer
	 * @param sLicNumber Lizenznummer
	 * @return Lizenz-Informationen
	 */
	public Map<String,String> checkLic (String sLicNumber)
	{
		Map<String,String> map = null;
		// A null or empty license string yields null and leaves the limits unchanged.
		if (sLicNumber != null && sLicNumber.length() > 0)
		{
			try
			{
				map = new HashMap<String,String>();
				// Tokens separated by ";" must have the form key=value. Tokens without "=" or
				// starting with "=" are ignored, and only the value is trimmed. For example,
				// "LN=12;AC=5;IM=500" gives LN→12, AC→5 and IM→500.
				StringTokenizer st = new StringTokenizer(sLicNumber, ";");
				while (st.hasMoreTokens())
				{
					String sToken = st.nextToken();
					int n = sToken.indexOf('=');
					if (n > 0)
					{
						map.put(sToken.substring(0, n), sToken.substring(n + 1).trim());
					}
				}
				
				// MD5 is taken over a fixed four-byte prefix, then the UTF-8 values of NA, VE, LN,
				// LD, AC and IM in that order, skipping absent keys. Its hex form must equal KE
				// exactly.
				MessageDigest md = MessageDigest.getInstance("MD5");
				Charset charset = Charset.forName("UTF-8");
				md.update(new byte[] {-31, 66, 1, -16});
				for (String sKey : new String[] {"NA", "VE", "LN", "LD", "AC", "IM"})
				{
					String sValue = map.get(sKey);
					if (sValue != null) md.update(sValue.getBytes(charset));
				}
				
				// A missing or non-numeric LN, AC or IM throws, and the catch turns the result
				// into null.
				int nLicNr = Integer.parseInt(map.get("LN"));
				byte[] md5 = md.digest();
				// License number 25 is rejected even when the digest matches.
				if (nLicNr == 25 || !CryptUtil.bytesToHexString(md5).equals(map.get("KE")))
				{
					map = null;
				}
				else
				{
					nLicAccounts = Integer.parseInt(map.get("AC"));
					nLicImages = Integer.parseInt(map.get("IM"));
					// license number 7 always gets 2000 images
					if (nLicNr == 7)
					{
						nLicImages = 2000;
						// Writing the value back keeps the returned map in line with nLicImages,
						// for callers that read getLicInfo.
						map.put("IM", String.valueOf(nLicImages));
					}
				}
			}
			catch (Exception ex)
			{
				map = null;
			}
		}
		return map;
	}
	
	/**
	 * Only stores the map; the account and image limits are changed by checkLic itself.
	 */
	public void setLic (Map<String,String> map)
	{
		this.licInfoMap = map;
	}
	
	/**
	 * Loads dictionaries in the background after a five-second delay; other errors are logged and
	 * end the thread.
	 */
	private class InitThread extends Thread
	{
		public void run ()
		{
			try
			{
				Thread.sleep(5000);
				
				Configuration.initDictionaries();
			}
			catch (InterruptedException ex) { /*tritt auf, wenn das Programm beendet wird*/ }
			catch (Exception ex)
			{
				log.logException(ex);
			}
		}
	}
	
	public final Log getLog () { return this.log; }
	
	public DBManager getDatabaseManager () { return this.dbManager; }
	public DBModule getDatabaseModule (String sID) { return this.dbManager.getDatabaseModule(sID); }
	/**
	 * Needs dbManager, so this must not be called before init has created it.
	 */
	public boolean isDBConnectionValid () { return this.dbManager.isConnectionValid(); }
	public GeneralDBModule getGeneralDBModule () { return this.generalDBModule; }
	
	public IconFactory getIconFactory () { return this.iconFactory; }
	public BrowserManager getBrowserManager () { return this.browserManager; }
	public Image getWindowImage () { return this.frameIcon; }
	public UserInfo getUserInfo () { return this.userInfo; }
    /**
     * Does nothing when no email thread is running.
     */
    public void parseAllEmailsAgain () 
    {
    	if (this.emailThread != null)
    	{
    		this.emailThread.parseAllEmailsAgain();
    	}
    }

	public ApplicationModule getApplicationModule () {
		return this.applicationModule;
	}
	public String getUISetting (String sKey) { return this.uiSettingsMap.get(sKey); }
	public void setUISetting (String sKey, String sValue) { this.uiSettingsMap.put(sKey, sValue); }
	public String getDataSetting (String sKey) { return this.dataSettingsMap.get(sKey); }
	/**
	 * Returns the default only for an absent key; a stored empty string is returned as it is.
	 */
	public String getDataSetting (String sKey, String sDefault)
	{
		String sValue = this.dataSettingsMap.get(sKey);
		return sValue != null ? sValue : sDefault; 
	}
	/**
	 * With bWriteDB false, only memory changes. With true, the map is updated before the database
	 * write, so a SQLException leaves the map changed.
	 */
	public void setDataSetting (String sKey, String sValue, boolean bWriteDB) throws SQLException
	{
		this.dataSettingsMap.put(sKey, sValue);
		if (bWriteDB)
		{
			generalDBModule.saveSetting(SETTINGS_GROUP_DATA, sKey, sValue); 
		}
	}
	public void removeDataSetting (String sKey, boolean bWriteDB) throws SQLException
	{
		this.dataSettingsMap.remove(sKey);
		if (bWriteDB)
		{
			generalDBModule.deleteSetting(SETTINGS_GROUP_DATA, sKey);
		}
	}
	public Map<String,String> getLicInfo () { return this.licInfoMap; };
	public int getLicAccounts () { return this.nLicAccounts; }
	public int getLicImages () { return this.nLicImages; }

	public void addShutdownListener (ShutdownListener listener) { this.shutdownListener.add(listener); }
	public void removeShutdownListener (ShutdownListener listener) { this.shutdownListener.remove(listener); }
	
	public Keywords getKeywords () { return this.keywords; }
	
	public MainFrame getMainFrame () { return this.mainFrame; }
	/**
	 * Created on the first call and reused after that.
	 */
	public EventFrame getEventFrame () {
		if (this.eventFrame == null)
		{
			this.eventFrame = new EventFrame();
		}
		return this.eventFrame;
	}
	/**
	 * A null or empty list is ignored, and the work runs on the event thread. The event state and
	 * auto-open apply only when addEvents reports new entries; any EVENT_FRAME_AUTO_OPEN value
	 * other than "Y" keeps the frame closed, and the default is "Y".
	 */
	public void showEvents (final List<ImageEvent> eventList)
	{
		if (eventList != null && eventList.size() > 0)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					EventFrame eventFrame = Client.this.getEventFrame();
					if (eventFrame.addEvents(eventList, true) > 0)
					{
						mainFrame.setEventState(true);
						if (getDataSetting("EVENT_FRAME_AUTO_OPEN", "Y").equals("Y"))
						{
							UiUtil2.showFrame(eventFrame);
						}
					}
				}
			});
		}
	}
	
	public boolean isDebugMode () { return this.bDebugMode; }
	
	public void showImage (File file, boolean bForce)
	{
		this.imageFrame = showFile(this.imageFrame, file, bForce, "IMAGE_FRAME");
	}
	public void showRelease (File file, boolean bForce)
	{
		this.releaseFrame = showFile(this.releaseFrame, file, bForce, "RELEASE_FRAME");
	}
	/**
	 * Without bForce, only an already open frame is refreshed; with bForce, the frame is created
	 * if needed and brought up. The frame is returned so the caller can keep the newly created
	 * one. Errors are shown, not thrown.
	 */
	private ImageFrame showFile (ImageFrame frame, File file, boolean bForce, String sSettingsKey)
	{
		try
		{
    		if (frame == null && bForce)
    		{
    			frame = new ImageFrame(sSettingsKey);
    		}
    		
    		if (frame != null)
    		{
    			if (bForce) UiUtil2.showFrame(frame);  
    			frame.showImage(file);
    		}
		}
		catch (Exception ex)
		{
			Client.getInstance().showException(ex);
		}
		return frame;
	}
	/**
	 * Follows the same rules as showFile, for the single metadata frame.
	 */
	public void showMetadata (File file, boolean bForce)
	{
		try
		{
    		if (this.metadataFrame == null && bForce)
    		{
    			this.metadataFrame = new MetadataFrame();
    		}
    		
    		if (this.metadataFrame != null)
    		{
    			if (bForce) UiUtil2.showFrame(this.metadataFrame);  
    			this.metadataFrame.showData(file);
    		}
		}
		catch (Exception ex)
		{
			Client.getInstance().showException(ex);
		}
	}
	
	public void showException (Throwable ex)
	{
		showException(ex, null);
	}
	
	/**
	 * The parent is widened to its top-level window, and a null parent becomes the main frame. A
	 * MethodFailedException logs only its cause and shows its message, so a null message shows
	 * nothing. Connection-loss exceptions mark the database invalid without logging; anything else
	 * is logged, or printed when there is no log.
	 */
	public void showException (Throwable ex, Component parent)
	{
		String sMessage = null;
		if (parent != null)
		{
			if (parent instanceof JComponent)
			{
				parent = ((JComponent)parent).getTopLevelAncestor();
			}
		}
		else
		{
			parent = mainFrame;
		}
		ex = Util.unwrapException(ex);
		if (ex instanceof MethodFailedException)
		{
			if (ex.getMessage() != null)
			{
				sMessage = ex.getMessage();
			}
			if (ex.getCause() != null)
			{
				log.logException(ex.getCause());
			}
		}
		else if (ex instanceof SAXException)
		{
			sMessage = ex.getMessage();
			
			log.logException(ex);
			if (((SAXException)ex).getException() != null) log.logException(((SAXException)ex).getException(), "Cause:");
		}
		else if (this.dbManager != null && this.dbManager.isMySQL() && ex instanceof CommunicationsException)
		{
			sMessage = rb.getString("dbConnectionClosed.text");
			dbManager.setConnectionValid(false);
		}
		else if (ex instanceof SQLNonTransientConnectionException)
		{
			sMessage = rb.getString("dbConnectionClosed.text");
			dbManager.setConnectionValid(false);
		}
		else
		{
			sMessage = Util.getLocalizedMessage(rb, "error.text", ex.getMessage());
			if (log != null)
			{
				log.logException(ex);
			}
			else
			{
				ex.printStackTrace();
			}
		}
		// A dialog appears only for a non-empty message, and calls from other threads post it to
		// the event thread.
		if (sMessage != null && sMessage.length() > 0)
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				UiUtil.showWarningMessageBox(parent, sMessage);
			}
			else
			{
				final Component p = parent;
				final String s = sMessage;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						UiUtil.showWarningMessageBox(p, s);
					}
				});
			}
		}			
	}
	
	/**
	 * Built once on the first call with ClientX509TrustManager and no key managers. That first
	 * call also replaces the JVM-wide default hostname verifier with one that delegates to the
	 * verifier installed before it.
	 */
	public SSLSocketFactory getSSLSocketFactory () throws Exception
	{
		if (sslSocketFactory == null)
		{
			// Create the application's trust manager
	       	TrustManager[] trustManager = new TrustManager[] { new ClientX509TrustManager() };
	  		// Install the trust manager
	   		final SSLContext sslContext = SSLContext.getInstance("SSL");
	   		sslContext.init(null, trustManager, new SecureRandom());
	   		// Create an ssl socket factory with this trust manager
	   		sslSocketFactory = sslContext.getSocketFactory();
	   		// Hostnames checked by the previous default verifier
	   		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	   		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
	   		{
	   			public boolean verify (String hostname, SSLSession session)
	   			{
	   				return defaultVerifier.verify(hostname, session);
	   			}
	   		});
		}
		return sslSocketFactory;
	}
}
