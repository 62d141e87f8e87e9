/*
 * Wraps one JDBC connection taken from the Database helper and carries out the setup's database
 * work. open must be called before any other method, since each one uses con or database; close
 * releases the connection and shuts the helper down. isTablesEmpty counts the rows in languages,
 * currencies and accounts. The three insert methods write one record per list entry, with
 * positions 10, 20, 30 and so on, state "A" and a creation timestamp, then store each generated
 * key back into the row through setNr. Account records use the language and currency numbers, so
 * those two inserts must run before insertAccounts.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

/**
 * Modul für Zugriff auf die Datenbank.
 */
public class SetupDBModule {
   private final Log log;
   private Database database;
   /**
    * Set in open and given back in close; every query here uses this one connection.
    */
   private Connection con;
   /*__________________________________________________________________________*/
   public SetupDBModule(Log log) {
      this.log = log;
   }
   /*__________________________________________________________________________*/
   /**
    * Verbindung zur Datenbank herstellen.
    */
   public void open(String sClasspath, String sUrl, String sUser, String sPassword) throws Exception {
      database = new Database(log);
      database.open(sClasspath, sUrl, sUser, sPassword);
      con = database.getConnection();
   }
   /*__________________________________________________________________________*/
   /**
    * Verbindung zur Datenbank trennen.
    */
   public void close() {
      // Does nothing when open never ran or after an earlier close, because database is then null.
      if (database != null) {
         if (con != null) {
            database.releaseConnection(con);
         }
         database.close();
         database = null;
      }
   }
   /*__________________________________________________________________________*/
   /**
    * 
    * @return Name des Kataloges.
    * @throws SQLException
    */
   public String getCatalog() throws SQLException {
      return con.getCatalog();
   }
   /*__________________________________________________________________________*/
   /**
    * Datenbank anlegen.
    * @throws Exception
    */
   public void createDatabase(String sDatabaseName) throws Exception {
      database.createDatabase(con, sDatabaseName);
   }
   /*__________________________________________________________________________*/
   /**
    * Struktur der Datenbank prüfen.
    * @throws Exception
    */
   public void checkStructure() throws Exception {
      database.checkStructure(con);
   }
   /*__________________________________________________________________________*/
   /**
    * 
    * @return true, wenn alle relevanten Tabellen leer sind.
    * @throws SQLException
    */
   public boolean isTablesEmpty() throws SQLException {
      // Starts as true and stays true only if every table reports zero rows; the first non-empty
      // table ends the loop.
      boolean bEmpty = true;
      Statement st = null;
      try {
         st = con.createStatement();
         // One statement is reused for all three count queries and closed in the finally block.
         for (String sTable : new String[] {"languages", "currencies", "accounts"}) {
            if (!isTableEmpty(st, sTable)) {
               bEmpty = false;
               break;
            }
         }
      }
      finally {
         if (st != null) {
            st.close();
         }
      }
      return bEmpty;
   }
   /*__________________________________________________________________________*/
   private boolean isTableEmpty(Statement st, String sTable) throws SQLException {
      boolean bEmpty = false;
      ResultSet rs = null;
      try {
         // Only the fixed table names from isTablesEmpty reach this point. They are joined into
         // the SQL text because table names cannot be bound as parameters.
         rs = st.executeQuery("SELECT COUNT(*) FROM " + sTable);
         // COUNT(*) returns exactly one row, so the result of next() is not checked.
         rs.next();
         bEmpty = (rs.getInt(1) == 0);
      }
      finally {
         if (rs != null) {
            rs.close();
         }
      }
      return bEmpty;
   }
   /*__________________________________________________________________________*/
   public void insertLanguages(List<SetupDatarow> dataList) throws SQLException {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
         String sSql = "INSERT INTO languages (sName, nPosition, cState, dtCreated) VALUES (?,?,?,?)";
         ps = con.prepareStatement(sSql, Statement.RETURN_GENERATED_KEYS);

         // Positions follow list order, for example 10, 20 and 30 for three rows. getSelectedRows
         // keeps the table order, so this is the order the user arranged with the up and down
         // buttons.
         int nPosition = 10;
         for (SetupDatarow data : dataList) {
            int nPos = 1;
            ps.setString(nPos++, data.getName());
            ps.setInt(nPos++, nPosition);
            nPosition += 10;
            ps.setString(nPos++, "A");
            ps.setTimestamp(nPos++, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();

            // Reading the generated key right after each executeUpdate ties the key to this row.
            // setNr stores it so that insertAccounts can refer to it later.
            rs = ps.getGeneratedKeys();
            rs.next();
            data.setNr(rs.getInt(1));
            rs.close();
            // Setting rs to null after closing it means the finally block only closes a result set
            // that was left open by an exception.
            rs = null;
         }
      }
      finally {
         if (rs != null) {
            rs.close();
         }
         if (ps != null) {
            ps.close();
         }
      }
   }
   /*__________________________________________________________________________*/
   public void insertCurrencies(List<SetupDatarow> dataList) throws SQLException {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
         String sSql = "INSERT INTO currencies (sName, sShortcut, cShortcutPos, fExchangeRatio, nPosition, cState, dtCreated) VALUES (?,?,?,?,?,?,?)";
         ps = con.prepareStatement(sSql, Statement.RETURN_GENERATED_KEYS);

         int nPosition = 10;
         for (SetupDatarow data : dataList) {
            int nPos = 1;
            ps.setString(nPos++, data.getName());
            // The cast requires every currency row to be a SetupCurrency.
            ps.setString(nPos++, ((SetupCurrency)data).getSymbol());
            // Every currency is written with the same fixed shortcut-position code and an exchange
            // ratio of 1.0.
            ps.setString(nPos++, "R");
            ps.setFloat(nPos++, 1.0f);
            ps.setInt(nPos++, nPosition);
            nPosition += 10;
            ps.setString(nPos++, "A");
            ps.setTimestamp(nPos++, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();

            rs = ps.getGeneratedKeys();
            rs.next();
            data.setNr(rs.getInt(1));
            rs.close();
            rs = null;
         }
      }
      finally {
         if (rs != null) {
            rs.close();
         }
         if (ps != null) {
            ps.close();
         }
      }
   }
   /*__________________________________________________________________________*/
   public void insertAccounts(List<SetupDatarow> dataList) throws SQLException {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
         String sSql =
            "INSERT INTO accounts (sDescription, nAgencyNr, nLanguageNr, nLanguage2Nr, nCurrencyNr, nPosition, nColor, fSaleFactor, cState, dtCreated) VALUES (?,?,?,?,?,?,?,?,?,?)";
         ps = con.prepareStatement(sSql, Statement.RETURN_GENERATED_KEYS);

         int nPosition = 10;
         for (SetupDatarow data : dataList) {
            // Every row must be a SetupAccount; the agency supplies its number and its color.
            SetupAccount account = (SetupAccount)data;
            int nPos = 1;
            ps.setString(nPos++, account.getName());
            ps.setInt(nPos++, account.getAgency().getNr());
            // An unassigned language or currency is written as 0. check on the accounts page
            // blocks this for the first language and the currency of selected rows.
            ps.setInt(nPos++, account.getLanguage1() != null ? account.getLanguage1().getNr() : 0);
            ps.setInt(nPos++, account.getLanguage2() != null ? account.getLanguage2().getNr() : 0);
            ps.setInt(nPos++, account.getCurrency() != null ? account.getCurrency().getNr() : 0);
            ps.setInt(nPos++, nPosition);
            nPosition += 10;
            ps.setInt(nPos++, account.getAgency().getColor());
            ps.setFloat(nPos++, 1.0f);
            ps.setString(nPos++, "A");
            ps.setTimestamp(nPos++, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();

            rs = ps.getGeneratedKeys();
            rs.next();
            data.setNr(rs.getInt(1));
            rs.close();
            rs = null;
         }
      }
      finally {
         if (rs != null) {
            rs.close();
         }
         if (ps != null) {
            ps.close();
         }
      }
   }
   /*__________________________________________________________________________*/
}
