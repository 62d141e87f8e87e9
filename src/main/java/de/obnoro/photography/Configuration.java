package de.obnoro.photography;

import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.Util;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.server.GeneralDBModule;
import de.obnoro.photography.tools.SpellingChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.UIManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Configuration of the program: the properties file in the working directory, the agency catalogue
 * (class-path resource), the languages and currencies of the database and the keys held in memory.
 */
public final class Configuration
{
	/** Properties file in the working directory; absent or empty = first start (setup wizard). */
	private final static String PROPERTIES_FILENAME = "StockPhotoManager.properties";
	/** The properties file, in the working directory (tests point it into a folder of their own). */
	static File propertiesFile = new File(PROPERTIES_FILENAME);
	/** Agency catalogue on the class path. */
	private final static String CONFIGURATION_RESOURCE = "configuration.xml";
	
	private final static String TAG_CONFIGURATION = "configuration";
	private final static String TAG_AGENCY = "agency";
	
	/** Salt and hash of the user password ("salt:hash", hex), written by storeProperties(). */
	private final static String KEY_USER_PASSWORD_HASH = "USER_PASSWORD_HASH";
	
	private final static Properties properties = new Properties();
	
	private static byte[] userPassword = null;
	private static byte[] masterKey = null;
	private static byte[] webAccountDataKey = null;
	
	private static Agency[] agencies = new Agency[0];
	private static final Map<Integer,Agency> agencyMap = new HashMap<Integer,Agency>();
	
	private static Language defaultLanguage = null;
	private static Language[] additionalLanguages = new Language[0];
	private static Language[] allLanguages = new Language[0];
	private static final Map<Integer,Integer> languageIndexMap = new HashMap<Integer,Integer>();
	
	private static Currency[] currencies = new Currency[0];
	
	private Configuration () {}
	
	// ------------------------------------------------------------------------------------------
	// properties file
	
	/**
	 * Reads the properties file of the working directory; an absent file gives empty properties.
	 */
	public static void readProperties () throws Exception
	{
		properties.clear();
		if (propertiesFile.exists())
		{
			InputStream in = new FileInputStream(propertiesFile);
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
	}
	
	/**
	 * Writes the properties file, together with the check value of the current user password.
	 */
	public static void storeProperties () throws Exception
	{
		if (userPassword != null)
		{
			byte[] salt = CryptUtil.generateKey(128);
			properties.setProperty(KEY_USER_PASSWORD_HASH, CryptUtil.bytesToHexString(salt) + ":"
				+ CryptUtil.bytesToHexString(hashPassword(salt, userPassword)));
		}
		OutputStream out = new FileOutputStream(propertiesFile);
		try
		{
			properties.store(out, "Stock Photo Manager");
		}
		finally
		{
			out.close();
		}
	}
	
	/** True on the first start: no or an empty properties file. */
	public static boolean isPropertiesEmpty ()
	{
		return properties.isEmpty();
	}
	
	public static String getProperty (String sKey)
	{
		return properties.getProperty(sKey);
	}
	
	/** Sets a property in memory (null removes it); storeProperties() writes it. */
	public static void setProperty (String sKey, String sValue)
	{
		if (sValue == null) properties.remove(sKey);
		else properties.setProperty(sKey, sValue);
	}
	
	public static boolean getBooleanProperty (String sKey, boolean bDefault)
	{
		String s = properties.getProperty(sKey);
		return (s == null || s.trim().length() == 0) ? bDefault : Boolean.parseBoolean(s.trim());
	}
	
	public static void setBooleanProperty (String sKey, boolean bValue)
	{
		properties.setProperty(sKey, String.valueOf(bValue));
	}
	
	public static int getIntProperty (String sKey, int nDefault)
	{
		String s = properties.getProperty(sKey);
		if (s != null)
		{
			try
			{
				return Integer.parseInt(s.trim());
			}
			catch (NumberFormatException ex) {}
		}
		return nDefault;
	}
	
	/** Returns the decrypted value of a property encrypted with the given key, null if absent. */
	public static String getCryptedProperty (String sKey, byte[] key) throws Exception
	{
		String s = properties.getProperty(sKey);
		return s == null ? null : CryptUtil.decryptString(s, key);
	}
	
	/** Sets a property encrypted with the given key (null removes it). */
	public static void setCryptedProperty (String sKey, String sValue, byte[] key) throws Exception
	{
		setProperty(sKey, sValue == null ? null : CryptUtil.encryptString(sValue, key));
	}
	
	public static void setLookAndFeel () throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}
	
	// ------------------------------------------------------------------------------------------
	// user password and keys
	
	/**
	 * Sets the user password (the key of the encrypted properties and of the master key).
	 * Whether it is the right one tells checkUserPassword().
	 */
	public static void setUserPassword (String sPassword)
	{
		userPassword = sPassword.getBytes();
	}
	
	public static byte[] getUserPassword ()
	{
		return userPassword;
	}
	
	/**
	 * Checks the user password set with setUserPassword() against the check value of the properties file.
	 * @return false if no password is set or it is wrong; true if it is right (or the file holds no check value yet)
	 */
	public static boolean checkUserPassword () throws Exception
	{
		if (userPassword == null) return false;
		String s = properties.getProperty(KEY_USER_PASSWORD_HASH);
		if (s == null) return true;
		int n = s.indexOf(':');
		if (n < 0) return false;
		byte[] salt = CryptUtil.hexStringToBytes(s.substring(0, n));
		byte[] hash = CryptUtil.hexStringToBytes(s.substring(n + 1));
		return MessageDigest.isEqual(hash, hashPassword(salt, userPassword));
	}
	
	private static byte[] hashPassword (byte[] salt, byte[] password) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(salt);
		md.update(password);
		return md.digest();
	}
	
	public static void setMasterKey (byte[] key)
	{
		masterKey = key.clone();
	}
	
	public static byte[] getMasterKey ()
	{
		return masterKey;
	}
	
	public static void setWebAccountDataKey (byte[] key)
	{
		webAccountDataKey = key.clone();
	}
	
	public static byte[] getWebAccountDataKey ()
	{
		return webAccountDataKey;
	}
	
	// ------------------------------------------------------------------------------------------
	// agencies
	
	/**
	 * Reads the agency catalogue (class-path resource configuration.xml: &lt;configuration&gt; with one
	 * &lt;agency .../&gt; per agency).
	 */
	public static void readConfiguration () throws Exception
	{
		final List<Agency> list = new ArrayList<Agency>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		InputStream in = Configuration.class.getClassLoader().getResourceAsStream(CONFIGURATION_RESOURCE);
		if (in == null)
		{
			throw new FileNotFoundException(CONFIGURATION_RESOURCE);
		}
		try
		{
			parser.parse(in, new DefaultHandler()
			{
				@Override
				public void startElement (String sURI, String sName, String sTag, Attributes attributes) throws SAXException
				{
					if (sTag.equals(TAG_AGENCY))
					{
						list.add(new Agency(attributes));
					}
					else if (!sTag.equals(TAG_CONFIGURATION))
					{
						throw new SAXException(Util.getLocalizedMessage("xml.exception.tag", sTag));
					}
				}
			});
		}
		finally
		{
			in.close();
		}
		Agency[] array = list.toArray(new Agency[list.size()]);
		Arrays.sort(array);
		agencyMap.clear();
		for (Agency agency : array)
		{
			agencyMap.put(agency.getNr(), agency);
		}
		agencies = array;
	}
	
	/** All agencies of the catalogue (partners included), sorted by name. */
	public static Agency[] getAgencies ()
	{
		return agencies;
	}
	
	/** The agency with the number, null if unknown. */
	public static Agency getAgency (int nNr)
	{
		return agencyMap.get(nNr);
	}
	
	// ------------------------------------------------------------------------------------------
	// languages
	
	/**
	 * Reads the active languages of the database; the first one is the default language (keyword names).
	 */
	public static void readLanguages (GeneralDBModule dbModule) throws SQLException
	{
		Language[] languages = dbModule.getLanguages();
		languageIndexMap.clear();
		for (int i = 0; i < languages.length; i++)
		{
			languageIndexMap.put(languages[i].getNr(), i);
		}
		allLanguages = languages;
		defaultLanguage = languages.length > 0 ? languages[0] : null;
		additionalLanguages = languages.length > 0 ? Arrays.copyOfRange(languages, 1, languages.length) : new Language[0];
	}
	
	/** The language with the number, null if unknown. */
	public static Language getLanguage (int nNr)
	{
		Integer index = languageIndexMap.get(nNr);
		return index == null ? null : allLanguages[index];
	}
	
	/** The first language, null if there is none. */
	public static Language getDefaultLanguage ()
	{
		return defaultLanguage;
	}
	
	/** All languages except the default one. */
	public static Language[] getAdditionalLanguages ()
	{
		return additionalLanguages;
	}
	
	/** The default language followed by the additional ones. */
	public static Language[] getAllLanguages ()
	{
		return allLanguages;
	}
	
	/** Language number -> index in getAllLanguages(). */
	public static Map<Integer,Integer> getLanguageIndexMap ()
	{
		return languageIndexMap;
	}
	
	/**
	 * Loads the spell-checking dictionaries of all languages (a failing one is logged and skipped).
	 */
	public static void initDictionaries () throws Exception
	{
		for (Language language : allLanguages)
		{
			try
			{
				language.initDictionary();
			}
			catch (Exception ex)
			{
				Client.getInstance().getLog().logException(ex);
			}
		}
		SpellingChecker.setDictionariesInitialized();
	}
	
	// ------------------------------------------------------------------------------------------
	// currencies
	
	/** Reads the active currencies of the database; the first one is the default currency. */
	public static void readCurrencies (GeneralDBModule dbModule) throws SQLException
	{
		currencies = dbModule.getCurrencies();
	}
	
	public static Currency[] getCurrencies ()
	{
		return currencies;
	}
	
	/** The currency with the number, null if unknown. */
	public static Currency getCurrency (int nNr)
	{
		for (Currency currency : currencies)
		{
			if (currency.getNr() == nNr) return currency;
		}
		return null;
	}
	
	/** The first currency, null if there is none. */
	public static Currency getDefaultCurrency ()
	{
		return currencies.length > 0 ? currencies[0] : null;
	}
}
