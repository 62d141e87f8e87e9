package de.zalririo.jaf.application;

import de.zalririo.jaf.common.Customer;
import de.zalririo.jaf.common.InvalidCustomerException;
import de.zalririo.jaf.common.InvalidSessionException;
import de.zalririo.jaf.common.ServerModuleInterface;
import de.zalririo.jaf.common.User;
import de.zalririo.tools.application.SessionID;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * JAF Applikationslogik
 */
@SuppressWarnings("rawtypes")
public interface ApplicationModule extends ServerModuleInterface
{
    /** Registrierungs ID */
    public final static String ID = "application";


    /**
     * Liefert eine Map der Schnittstellenklassen für die Clients
     * @return Schnittstellenklassen map<Name, Interface>
     */
    public Map<String, Class> getModuleInterfaceClassMap();

    /**
     * Liefert die Clienteneinstellungen
     * @return Client.properties
     */
    public Properties getClientProperties();


    /**
     * Liste aller Mandanten.
     * @return Liste der Mandanten
     */
    public List<Customer> getCustomerList();


    /**
     * Liefert die Systemzeit des Servers
     * @return Milisekunden seit 1970
     */
    public long getCurrentTimeMillis();

    /**
     * Einloggen
     * @param sUserName Benutzername
     * @param sPassword Passwort
     * @return Benutzerinformationen
     * @throws Exception
     */
    public UserInfo login(String sUserName, String sPassword) throws Exception;

    /**
     * Ausloggen
     * @param sessionID
     * @throws InvalidSessionException
     */
    public void logout(SessionID sessionID) throws InvalidSessionException;


    /**
     * Passwort ändern
     * @param sessionID
     * @param sOldPassword altes Passwort
     * @param sNewPassword neues Passwort
     * @throws Exception
     */
    public void changePassword(SessionID sessionID, String sOldPassword, String sNewPassword) throws Exception;


    /**
     * Aktuellen Mandanten ändern
     * @param sessionID
     * @param nCustomerNr Nummer des neuen Mandanten
     * @throws InvalidSessionException
     * @throws InvalidCustomerException
     */
    public void setCustomer(SessionID sessionID, int nCustomerNr) throws InvalidSessionException, InvalidCustomerException;


    /**
     * Benutzereinstellung eintragen
     * @param sessionID
     * @param sModuleID Modul ID
     * @param sName Name des Objektes
     * @param sValue Wert der uebergeben wird
     * @throws Exception
     */
    public void setSetting(SessionID sessionID, String sModuleID, String sName, String sValue) throws Exception;


    /**
     * Benutzereinstellungen eintragen
     * @param sessionID
     * @param sModuleID Modul ID
     * @param propsSettings Properties mit den Einstellungen
     * @throws Exception
     */
    public void setSettings(SessionID sessionID, String sModuleID, Properties propsSettings) throws Exception;


    /**
     * Benutzereinstellung auslesen
     * @param sessionID
     * @param sModuleID Modul ID
     * @param sName Name des Objektes
     * @return String-Objekt oder null
     * @throws Exception
     */
    public String getSetting(SessionID sessionID, String sModuleID, String sName) throws Exception;


    /**
     * Benutzereinstellungen auslesen
     * @param sessionID
     * @param sModuleID Modul ID
     * @return Properties mit den Einstellungen
     * @throws Exception
     */
    public Properties getSettings(SessionID sessionID, String sModuleID) throws Exception;


    /**
     * Datensatz sperren
     * @param sessionID
     * @param sKey Identifikation des Datenobjektes
     * @return User User, der den Datensatz bereits zum Bearbeiten gesperrt hat, oder null wenn er nicht gesperrt ist
     * @throws InvalidSessionException
     */
    public User lock(SessionID sessionID, String sKey) throws InvalidSessionException;


    /**
     * Datensatz wieder freigeben
     * @param sessionID
     * @param sKey Identifikation des Datenobjektes
     * @throws InvalidSessionException
     */
    public void unlock(SessionID sessionID, String sKey) throws InvalidSessionException;


    /**
     * Datensätze sperren
     * @param sessionID
     * @param sKeys Identifikationen der Datensätze
     * @return User, dem ein Datensatz beim Sperren bereits gehört hat, oder null, wenn nicht gesperrt wurde
     * @throws InvalidSessionException
     */
    public User lock(SessionID sessionID, String[] sKeys) throws InvalidSessionException;


    /**
     * Datensätze wieder freigeben
     * @param sessionID
     * @param sKeys Identifikationen der Datensätze
     * @throws InvalidSessionException
     */
    public void unlock(SessionID sessionID, String[] sKeys) throws InvalidSessionException;


    /**
     * Datenbankverbindung testen.
     * Wirft enstprechende Exception.
     * @param sessionID
     * @param sDriver Treiberklasse
     * @param sUrl Verbindungs-URL
     * @param sUser Benutzername
     * @param sPassword Passwort
     * @throws Exception
     */
    public void testDBConnection(SessionID sessionID, String sDriver, String sUrl, 
        String sUser, String sPassword) throws Exception;


    /**
     * Mandanten anlegen
     * @param sessionID
     * @param nCustomerNr Mandantennummer
     * @throws Exception
     */
    public void addCustomer(SessionID sessionID, int nCustomerNr) throws Exception;

    
    /**
     * Mandanten aendern
     * @param sessionID
     * @param nCustomerNr Mandantennummer
     * @throws Exception
     */
    public void changeCustomer(SessionID sessionID, int nCustomerNr) throws Exception;

    
    /**
     * Mandanten entfernen
     * @param sessionID
     * @param nCustomerNr Mandantennummer
     * @throws InvalidSessionException
     */
    public void removeCustomer(SessionID sessionID, int nCustomerNr) throws InvalidSessionException;

    
    /**
     * Lesezeichen eintragen
     * @param sessionID
     * @param bookmark Lesezeichen
     * @param bGlobal global (alle User) oder persönlich (nur der eigene)
     * @throws Exception
     */
    public void setBookmark(SessionID sessionID, Bookmark bookmark, boolean bGlobal) throws Exception;
    

    /**
     * Lesezeichen laden
     * @param sessionID
     * @param nModuleNr
     * @param nCustomerNr
     * @param sPanelID
     * @param sPrimaryKey
     * @return Lesezeichen
     * @throws Exception
     */
    public Bookmark getBookmark(SessionID sessionID, int nModuleNr, int nCustomerNr, String sPanelID, String sPrimaryKey)
            throws Exception;


    /**
     * Lesezeichen suchen
     * @param sessionID
     * @param searchparam Such-Parameter
     * @return Lesezeichen
     * @throws Exception
     */
    public List<Bookmark> getBookmarks(SessionID sessionID, BookmarkSearchParameter searchparam)
            throws Exception;


    /**
     * Lesezeichen löschen
     * @param sessionID
     * @param bookmarks Lesezeichen
     * @throws Exception
     */
    public void deleteBookmarks(SessionID sessionID, Bookmark[] bookmarks)
            throws Exception;
    

    /**
     * Historie-Eintrag schreiben
     * @param sessionID
     * @param historyItem
     * @throws Exception
     */
    public void setHistoryItem(SessionID sessionID, HistoryItem historyItem)
            throws Exception;


    /**
     * Historie auslesen
     * @param sessionID
     * @param searchParameter Such-Parameter
     * @return Historie-Einträge
     * @throws Exception
     */
    public List<HistoryItem> getHistory(SessionID sessionID, HistorySearchParameter searchParameter)
            throws Exception;


    /**
     * Historie-Eintrag löschen
     * @param sessionID
     * @param historyItems Historie-Einträge
     * @throws Exception
     */
    public void deleteHistoryItems(SessionID sessionID, HistoryItem[] historyItems)
            throws Exception;
}
