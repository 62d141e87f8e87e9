package de.obnoro.photography.server;

import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.tools.DBCookieStore;

import java.net.HttpCookie;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Database module for general information
 */
public final class GeneralDBModule extends DBModule {

    /**
     * Message bundle for the log warnings written when an account refers to an unknown agency,
     * language or currency.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(GeneralDBModule.class.getName());

    public static final String ID = "GENERAL";

    /**
     * Maximum characters per settings row; longer values are split by saveLongSetting.
     */
    private static final int MAX_VALUE_LENGTH = 1024;

    /**
     * Evaluated once when the class loads, so the client instance must already exist and its debug
     * mode be settled by then. Cookies written in one mode can only be read back in the same mode:
     * values saved in debug mode are plain text, and values saved otherwise are encrypted with the
     * master key.
     */
    private static final boolean ENCRYPT_COOKIES = !Client.getInstance().isDebugMode();


    /**
     * Constructor
     *
     * @param db        reference to the database
     * @param dbManager reference to the DB manager
     */
    public GeneralDBModule(Database db, DBManager dbManager) {
        super(db, dbManager);
    }

    /**
     * Gets the ID of the module
     *
     * @return ID
     */
    public String getID() {
        return ID;
    }

    /**
     * Executes a SQL statement
     *
     * @param sqlStatements the SQL statements to execute
     * @return the number of updated lines (in sum)
     * @throws java.sql.SQLException in case of any error
     */
    public int executeSQLStatement(List<String> sqlStatements) throws SQLException {
        Connection con = db.getConnection();
        int nCount = 0;
        Statement st = null;
        try {
            st = con.createStatement();
            // Statements run in list order, and each is logged before it runs. An exception stops
            // the rest, while earlier ones have already been sent. The return value is the sum of
            // all update counts.
            for (String sSQL : sqlStatements) {
                db.getLog().logInfo("SQL: " + sSQL);
                nCount += st.executeUpdate(sSQL);
            }
        } finally {
            if (st != null)
                st.close();
            db.releaseConnection(con);
        }
        return nCount;
    }

    /**
     * Saves a setting
     *
     * @param sGroup name of the group
     * @param sKey   key
     * @param sValue value
     * @throws java.sql.SQLException in case of any error
     */
    public void saveSetting(String sGroup, String sKey, String sValue) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            // delete value
            String s = "DELETE FROM settings WHERE sGroup=? AND sKey=?";
            ps = con.prepareStatement(s);
            ps.setString(1, sGroup);
            ps.setString(2, sKey);
            ps.executeUpdate();
            ps.close();

            // insert value
            s = "INSERT INTO settings (sGroup,sKey,sValue) VALUES (?,?,?)";
            ps = con.prepareStatement(s);
            ps.setString(1, sGroup);
            ps.setString(2, sKey);
            // A null value is stored as "", so getSetting later returns "" rather than null for
            // it.
            ps.setString(3, (sValue != null) ? sValue : "");
            ps.executeUpdate();
            ps.close();
            ps = null;
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Deletes a setting
     *
     * @param sGroup name of the group
     * @param sKey   key
     * @throws java.sql.SQLException in case of any error
     */
    public void deleteSetting(String sGroup, String sKey) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            String s = "DELETE FROM settings WHERE sGroup=? AND sKey=?";
            ps = con.prepareStatement(s);
            ps.setString(1, sGroup);
            ps.setString(2, sKey);
            ps.executeUpdate();
            ps.close();
            ps = null;
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Gets the value of a setting
     *
     * @param sGroup name of the group
     * @param sKey   key
     * @return the value
     * @throws java.sql.SQLException in case of any error
     */
    public String getSetting(String sGroup, String sKey) throws SQLException {
        String sValue = null;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT sValue FROM settings WHERE sGroup=? AND sKey=?";
            ps = con.prepareStatement(s);
            ps.setString(1, sGroup);
            ps.setString(2, sKey);
            rs = ps.executeQuery();
            // Returns null when no row exists. If several rows match, the first one returned wins.
            if (rs.next())
                sValue = rs.getString(1);
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return sValue;
    }

    /**
     * Saves values of a setting group (overwrites existing group)
     *
     * @param sGroup name of the group
     * @param map    map with values (key and value)
     * @throws java.sql.SQLException in case of any error
     */
    public void saveSettingGroup(String sGroup, Map<String, String> map) throws SQLException {
        // A null or empty group name, or a null map, does nothing. An empty map clears the group.
        if ((sGroup != null) && (sGroup.length() > 0) && (map != null)) {
            Connection con = db.getConnection();
            PreparedStatement ps = null;
            try {
                // delete old values
                String s = "DELETE FROM settings WHERE sGroup=?";
                ps = con.prepareStatement(s);
                ps.setString(1, sGroup);
                ps.executeUpdate();
                ps.close();

                // insert values
                s = "INSERT INTO settings (sGroup, sKey, sValue) VALUES (?,?,?)";
                ps = con.prepareStatement(s);
                // The group parameter is set once and reused for every key.
                ps.setString(1, sGroup);
                for (String sKey : map.keySet()) {
                    ps.setString(2, sKey);
                    ps.setString(3, map.get(sKey));
                    ps.executeUpdate();
                }
                ps.close();
                ps = null;
            } finally {
                if (ps != null)
                    ps.close();
                db.releaseConnection(con);
            }
        }
    }

    /**
     * Deletes values of a setting group
     *
     * @param sGroup name of the group
     * @throws java.sql.SQLException in case of any error
     */
    public void deleteSettingGroup(String sGroup) throws SQLException {
        // A null or empty group name does nothing.
        if ((sGroup != null) && (sGroup.length() > 0)) {
            Connection con = db.getConnection();
            PreparedStatement ps = null;
            try {
                String s = "DELETE FROM settings WHERE sGroup=?";
                ps = con.prepareStatement(s);
                ps.setString(1, sGroup);
                ps.executeUpdate();
                ps.close();
                ps = null;
            } finally {
                if (ps != null)
                    ps.close();
                db.releaseConnection(con);
            }
        }
    }

    /**
     * Gets values of a setting group
     *
     * @param sGroup name of the group
     * @return map with values (key and value)
     * @throws java.sql.SQLException in case of any error
     */
    public Map<String, String> getSettingGroup(String sGroup) throws SQLException {
        Map<String, String> map = new HashMap<String, String>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT sKey, sValue FROM settings WHERE sGroup=?";
            ps = con.prepareStatement(s);
            ps.setString(1, sGroup);
            rs = ps.executeQuery();
            while (rs.next()) {
                map.put(rs.getString(1), rs.getString(2));
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return map;
    }

    /**
     * Saves a long value
     *
     * @param sGroup name of the group
     * @param sValue value
     * @throws java.sql.SQLException in case of any error
     */
    public void saveLongSetting(String sGroup, String sValue) throws SQLException {
        Map<String, String> map;

        // delete value
        deleteSettingGroup(sGroup);
        // A value of exactly 1024 characters is still stored as the single key "0". sValue must
        // not be null; length() is called after the old group has already been deleted.
        if (sValue.length() <= MAX_VALUE_LENGTH)
            saveSetting(sGroup, "0", sValue);
        else {

            // split strings
            int nLen = sValue.length();
            int nPos = 0;
            int nKey = 0;
            map = new HashMap<String, String>();
            // Splits the value into chunks of at most MAX_VALUE_LENGTH characters, keyed "0", "1",
            // "2" and so on. For example, a 2500-character value gives chunk "0" = chars 0-1023,
            // chunk "1" = 1024-2047 and chunk "2" = 2048-2499 (452 chars).
            while (nPos < nLen) {
                int n;
                int r = nLen - nPos;
                if (r > MAX_VALUE_LENGTH)
                    n = MAX_VALUE_LENGTH;
                else
                    n = r;
                map.put(String.valueOf(nKey++), sValue.substring(nPos, nPos + n));

                nPos += n;
            }

            // insert values
            saveSettingGroup(sGroup, map);
        }
    }

    /**
     * Gets a long value
     *
     * @param sGroup name of the group
     * @return the value
     * @throws java.sql.SQLException in case of any error
     */
    public String getLongSetting(String sGroup) throws SQLException {
        Map<String, String> map;
        String s;

        map = getSettingGroup(sGroup);
        StringBuilder sb = new StringBuilder();
        int nKey = 0;
        // Joins chunks from key "0" upward and stops at the first missing key, so any chunk after
        // a gap is ignored. A missing group yields "" rather than null.
        do {
            s = map.get(String.valueOf(nKey++));
            if (s != null)
                sb.append(s);
            else
                break;
        } while (true);
        return sb.toString();
    }

    /**
     * Gets all languages
     *
     * @return array of languages
     * @throws java.sql.SQLException in case of any error
     */
    public Language[] getLanguages() throws SQLException {
        List<Language> list = new ArrayList<Language>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // select languages
            String s = "SELECT nNr, sName, cSpellChecking, sDictionaryFile, sUserDictionaryFile, sCharset, sLanguageCode FROM languages WHERE cState='A' ORDER BY nPosition";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            while (rs.next()) {
                Language lang = new Language();
                int nPos = 1;
                lang.setNr(rs.getInt(nPos++));
                lang.setName(rs.getString(nPos++));
                // Only 'Y' enables spell checking.
                lang.setSpellchecking(DBUtil.getChar(rs, nPos++, 'N') == 'Y');
                lang.setDictionaryFile(rs.getString(nPos++));
                lang.setUserDictionaryFile(rs.getString(nPos++));
                lang.setCharset(rs.getString(nPos++));
                lang.setLanguageCode(rs.getString(nPos++));
                list.add(lang);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return list.toArray(new Language[list.size()]);
    }

    /**
     * Gets all currencies
     *
     * @return array of currencies
     * @throws java.sql.SQLException in case of any error
     */
    public Currency[] getCurrencies() throws SQLException {
        List<Currency> list = new ArrayList<Currency>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // select currencies
            String s = "SELECT nNr, sName, sShortcut, cShortcutPos, fExchangeRatio FROM currencies WHERE cState='A' ORDER BY nPosition";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            while (rs.next()) {
                Currency currency = new Currency();
                int nPos = 1;
                currency.setNr(rs.getInt(nPos++));
                currency.setName(rs.getString(nPos++));
                // The shortcut column must be non-null because trim() is called on it. Only "R" in
                // cShortcutPos places it on the right.
                currency.setShortcut(rs.getString(nPos++).trim());
                currency.setShortcutRight(rs.getString(nPos++).equals("R"));
                currency.setExchangeRation(rs.getFloat(nPos++));
                list.add(currency);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return list.toArray(new Currency[list.size()]);
    }

    /**
     * Gets all account data
     *
     * @param nMaxAccounts the maximum number of accounts to return
     * @return array of accounts
     * @throws java.sql.SQLException in case of any error
     */
    public Account[] getAccounts(int nMaxAccounts) throws SQLException {
        List<Account> list = new ArrayList<Account>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int nCount = 0;

            // select accounts
            String s = "SELECT nNr, sDescription, nAgencyNr, nLanguageNr, nLanguage2Nr, nCurrencyNr, cUpload, cFTPUpload, cFTPEncryption, nColor, fSaleFactor, cImagesSource, nImagesDelay, cSalesSource, nSalesDelay, nPageDelay, nRatingDuration FROM accounts WHERE cState='A' ORDER BY nPosition";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            while (rs.next()) {
                Account account = new Account();
                int nPos = 1;
                account.setNr(rs.getInt(nPos++));
                account.setName(rs.getString(nPos++));

                // agency
                int nAgencyNr = rs.getInt(nPos++);
                account.setAgency(Configuration.getAgency(nAgencyNr));
                // The account is added here, before its remaining fields are set; the same object
                // is filled in below. An account whose agency is unknown is dropped, but its row
                // still counts toward the limit.
                if (account.getAgency() != null) {
                    list.add(account);
                } else
                    Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "agencyNotFound.log", nAgencyNr));

                // language
                int nLanguageNr = rs.getInt(nPos++);
                account.setLanguage(Configuration.getLanguage(nLanguageNr));
                if (account.getLanguage() == null) {
                    Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "languageNotFound.log", nLanguageNr));
                }

                // language 2
                int nLanguage2Nr = rs.getInt(nPos++);
                // getInt returns 0 for SQL NULL, so 0 means no second language.
                if (nLanguage2Nr > 0) // null is 0
                {
                    account.setLanguage2(Configuration.getLanguage(nLanguage2Nr));
                    if (account.getLanguage2() == null) {
                        Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "languageNotFound.log", nLanguage2Nr));
                    }
                }

                // currency
                int nCurrencyNr = rs.getInt(nPos++);
                account.setCurrency(Configuration.getCurrency(nCurrencyNr));
                if (account.getCurrency() == null) {
                    Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "currencyNotFound.log", nCurrencyNr));
                }

                // Column indexes follow the SELECT column order. Adding or moving a column
                // requires changing both in step.
                account.setUploadEnabled(DBUtil.getChar(rs, nPos++, 'Y') == 'Y');
                account.setFTPUpload(DBUtil.getChar(rs, nPos++, 'Y') == 'Y');
                account.setFTPEncryption(DBUtil.getChar(rs, nPos++, 'E'));
                account.setColor(rs.getInt(nPos++));
                account.setSaleCommissionFactor(rs.getFloat(nPos++));
                account.setImagesSource(DBUtil.getChar(rs, nPos++, 'D'));
                account.setImagesDelay(rs.getInt(nPos++));
                account.setSalesDatasource(DBUtil.getChar(rs, nPos++, 'D'));
                account.setSalesDelay(rs.getInt(nPos++));
                account.setPageDelay(rs.getInt(nPos++));
                account.setRatingDuration(rs.getInt(nPos++));

                // end?
                if (++nCount >= nMaxAccounts)
                    break;
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return list.toArray(new Account[list.size()]);
    }

    /**
     * Gets all FTP access data
     *
     * @return map of accounts (account nr) and their encrypted FTP access
     * @throws java.sql.SQLException in case of any error
     */
    public Map<Integer, AccessData> getFTPAccessData() throws SQLException {
        Map<Integer, AccessData> map = new HashMap<Integer, AccessData>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // select account data
            String s = "SELECT nNr, sFTPUser, sFTPPassword FROM accounts WHERE cState='A'";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            while (rs.next()) {
                int nNr = rs.getInt(1);
                AccessData ftpAccessData = new AccessData();
                ftpAccessData.setEncryptedName(rs.getString(2));
                ftpAccessData.setEncryptedPassword(rs.getString(3));
                map.put(nNr, ftpAccessData);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return map;
    }

    /**
     * Gets FTP access data
     *
     * @param nAccountNr number of an account
     * @return FTP access data
     * @throws java.sql.SQLException in case of any error
     */
    public AccessData getFTPAccessData(int nAccountNr) throws SQLException {
        AccessData accessData = null;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // select account data
            String s = "SELECT sFTPUser, sFTPPassword FROM accounts WHERE nNr=?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            if (rs.next()) {
                accessData = new AccessData();
                accessData.setEncryptedName(rs.getString(1));
                accessData.setEncryptedPassword(rs.getString(2));
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return accessData;
    }

    /**
     * Gets Login access data
     *
     * @param nAccountNr number of an account
     * @return login access data
     * @throws java.sql.SQLException in case of any error
     */
    public AccessData getLoginAccessData(int nAccountNr) throws SQLException {
        AccessData accessData = null;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Returns null when no row matches. Name and password stay encrypted.
            String s = "SELECT sLoginUser, sLoginPassword FROM accounts WHERE nNr=?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            if (rs.next()) {
                accessData = new AccessData();
                accessData.setEncryptedName(rs.getString(1));
                accessData.setEncryptedPassword(rs.getString(2));
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return accessData;
    }

    /**
     * Sets the account data
     *
     * @param accounts account data to update
     * @throws java.sql.SQLException in case of any error
     */
    public void setAccountData(Account[] accounts) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {

            // update accounts
            String s = "UPDATE accounts SET cImagesSource=?, nImagesDelay=?, cSalesSource=?, nSalesDelay=?, nPageDelay=?, nRatingDuration=? WHERE nNr=?";
            ps = con.prepareStatement(s);
            for (Account account : accounts) {
                int nPos = 1;
                ps.setString(nPos++, String.valueOf(account.getImagesSource()));
                ps.setInt(nPos++, account.getImagesDelay());
                ps.setString(nPos++, String.valueOf(account.getSalesSource()));
                ps.setInt(nPos++, account.getSalesDelay());
                ps.setInt(nPos++, account.getPageDelay());
                ps.setInt(nPos++, account.getRatingDuration());
                ps.setInt(nPos++, account.getNr());
                ps.executeUpdate();
            }
            ps.close();
            ps = null;
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Gets the browser data
     *
     * @return map of values, key: the account nr -> value: map of key/values
     * @throws java.sql.SQLException in case of any error
     */
    public Map<Integer, Map<String, String>> getBrowserData() throws SQLException {
        Map<Integer, Map<String, String>> data = new HashMap<Integer, Map<String, String>>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT nAccountNr, sKey, sValue FROM browserdata";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            // Rows are grouped by account, and each account's map is created on its first row.
            // Accounts without rows get no entry.
            while (rs.next()) {
                int nAccountNr = rs.getInt(1);
                Map<String, String> map = data.get(nAccountNr);
                if (map == null) {
                    map = new HashMap<String, String>();
                    data.put(nAccountNr, map);
                }
                map.put(rs.getString(2), rs.getString(3));
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return data;
    }

    /**
     * Sets the browser data. Overwrites existing data.
     *
     * @param data map of values, key: the account nr -> value: map of key/values
     * @throws java.sql.SQLException in case of any error
     */
    public void setBrowserData(Map<Integer, Map<String, String>> data) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {

            // delete old data
            String s = "DELETE FROM browserdata";
            ps = con.prepareStatement(s);
            ps.executeUpdate();
            ps.close();

            // insert new data
            s = "INSERT INTO browserdata (nAccountNr, sKey, sValue) VALUES (?,?,?)";
            ps = con.prepareStatement(s);
            for (Integer accountNr : data.keySet()) {
                ps.setInt(1, accountNr);
                Map<String, String> map = data.get(accountNr);
                for (String sKey : map.keySet()) {
                    ps.setString(2, sKey);
                    ps.setString(3, map.get(sKey));
                    ps.executeUpdate();
                }
            }
            ps.close();
            ps = null;
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Sets that the ID of an imageaccount is not available
     *
     * @param nAccountNr ID of the account to set for all images
     * @throws java.sql.SQLException in case of any error
     */
    public void setIDNotAvailable(int nAccountNr) throws SQLException {
        Connection con = db.getConnection();
        Statement stmt = null;
        try {
            // update rejected ones without ID only
            stmt = con.createStatement();
            // Only rejected rows with a null or empty sID are marked 'N/A'. Existing IDs are kept,
            // so repeated calls change nothing further.
            stmt.executeUpdate("UPDATE imagesaccounts SET sID='N/A' WHERE nAccountNr=" + nAccountNr + " AND cState='" + ImageAccountState.REJECTED.getDBState() + "' AND (sID IS NULL OR sID='')");
        } finally {
            if (stmt != null)
                stmt.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Gets the number of images in the database
     *
     * @return the number of images
     * @throws java.sql.SQLException in case of any error
     */
    public int getImageCount() throws SQLException {
        int nCount = 0;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT COUNT(*) FROM images";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            if (rs.next())
                nCount = rs.getInt(1);
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return nCount;
    }

    /**
     * Writes cookies to the database
     *
     * @param cookieMap list of cookies
     * @throws java.lang.Exception in case of any error
     */
    public void setCookies(Map<URI, List<HttpCookie>> cookieMap) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {

            // delete old cookies
            String s = "DELETE FROM cookies";
            ps = con.prepareStatement(s);
            ps.executeUpdate();
            ps.close();
            ps = null;

            // add cookies
            GregorianCalendar cal = new GregorianCalendar();
            byte[] masterKey = null;
            // The master key is fetched only when encrypting, so in debug mode it stays null and
            // is never used.
            if (ENCRYPT_COOKIES) // always encrypt cookie in normal mode
                masterKey = Configuration.getMasterKey();
            // One timestamp serves as the base for every cookie, so all expiries in one call share
            // the same "now".
            Date dtNow = new Date();
            // Row numbers restart at 1 on each call and run across all URIs. This works only
            // because the table was emptied just before.
            int nNr = 1;
            s = "INSERT INTO cookies (nNr, sURIHost, sDomain, sPath, sName, sValue, dtMaxAge, cSecure, cVersion) VALUES (?, ?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(s);
            for (URI uri : cookieMap.keySet()) {
                // The host parameter is set once per URI and reused for each of its cookies. The
                // per-cookie parameters are overwritten on each row.
                ps.setString(2, uri.getHost());
                List<HttpCookie> list = cookieMap.get(uri);
                for (HttpCookie cookie : list) {
                    // Cookies with a max age of 0 or less are not stored. This includes session
                    // cookies, whose max age is -1.
                    if (cookie.getMaxAge() > 0) // only not expired cookies
                    {
                        ps.setInt(1, nNr++);
                        int nPos = 3;
                        ps.setString(nPos++, cookie.getDomain());
                        ps.setString(nPos++, cookie.getPath());
                        ps.setString(nPos++, cookie.getName());
                        if (ENCRYPT_COOKIES) // always encrypt cookie in normal mode
                            ps.setString(nPos++, CryptUtil.encryptString(cookie.getValue(), masterKey));
                        else
                            ps.setString(nPos++, cookie.getValue());
                        cal.setTime(dtNow);
                        // Stores an absolute expiry, now plus max age. For example, a max age of
                        // 3600 at 12:00:00 is stored as 13:00:00. getCookies turns it back into a
                        // remaining lifetime.
                        cal.add(Calendar.SECOND, (int) cookie.getMaxAge());
                        ps.setTimestamp(nPos++, new Timestamp(cal.getTimeInMillis()));
                        ps.setString(nPos++, cookie.getSecure() ? "Y" : "N");
                        ps.setString(nPos++, String.valueOf(cookie.getVersion()));
                        ps.executeUpdate();
                    } // if
                } // for
            }
            ps.close();
            ps = null;
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Gets cookies from the database and writes them into DBCookieStore
     *
     * @param cookieStore DBCookieStore to write the cookies into
     * @throws java.lang.Exception in case of any error
     */
    public void getCookies(DBCookieStore cookieStore) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            byte[] masterKey = null;
            if (ENCRYPT_COOKIES) // always encrypt cookie in normal mode
                masterKey = Configuration.getMasterKey();
            Date dtNow = new Date();
            String s = "SELECT sURIHost, sDomain, sPath, sName, sValue, dtMaxAge, cSecure, cVersion FROM cookies";
            ps = con.prepareStatement(s);
            rs = ps.executeQuery();
            while (rs.next()) {
                int nPos = 1;
                // Only the host is stored, so the URI is rebuilt with the http scheme and no port
                // or path.
                URI uri = new URI("http", rs.getString(nPos++), null, null, null);
                String sDomain = rs.getString(nPos++);
                String sPath = rs.getString(nPos++);
                String sName = rs.getString(nPos++);
                String sValue = rs.getString(nPos++);
                if (ENCRYPT_COOKIES) // always encrypt cookie in normal mode
                    sValue = CryptUtil.decryptString(sValue, masterKey);
                HttpCookie cookie = new HttpCookie(sName, sValue);
                cookie.setDomain(sDomain);
                cookie.setPath(sPath);
                Timestamp ts = rs.getTimestamp(nPos++);
                // Remaining lifetime in whole seconds; integer division truncates. An expiry 90.7
                // s away gives 90; one 0.8 s away gives 0 and the cookie is skipped. Expired rows
                // are skipped but stay in the table until the next setCookies call.
                long nMaxAge = (ts.getTime() - dtNow.getTime()) / 1000;
                if (nMaxAge <= 0) // skip expired cookies
                    continue;
                cookie.setMaxAge(nMaxAge);
                String sSecure = rs.getString(nPos++);
                cookie.setSecure("Y".equals(sSecure));
                // The version was stored as the decimal string of an int, so it must parse back to
                // an int.
                cookie.setVersion(Integer.parseInt(rs.getString(nPos++)));
                cookieStore.addCookie(uri, cookie);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }
}
