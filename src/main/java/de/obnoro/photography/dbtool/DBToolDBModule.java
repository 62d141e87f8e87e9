/*
 * Runs SQL text and a table listing against the database taken from the Client singleton, and
 * copies each result into a ResultData. Each public method borrows a connection and, in finally,
 * closes what it opened and releases the connection, even when the statement throws.
 * fillResultData reads column labels and then rows, stopping after MAX_ROWS.
 */
package de.obnoro.photography.dbtool;

import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBToolDBModule
{
   /**
    * Rows past this limit are not read; fillResultData marks the cut with a single null entry.
    */
   public static final int MAX_ROWS = 5000;

   private final Database db;

   public DBToolDBModule()
   {
      // The database is looked up once here, so Client must already be set up when this module is
      // built.
      db = Client.getInstance().getDatabaseManager().getDatabase();
   }

   /**
    * Führt eine Select-Abfrage aus.
    *
    * @param sSQLStatement Select-Statement.
    * @return Ergebnis.
    * @throws java.sql.SQLException
    */
   public ResultData executeSelect(String sSQLStatement) throws SQLException
   {
      Connection con = db.getConnection();
      Statement st = null;
      ResultSet rs = null;
      ResultData rd = new ResultData();

      try
      {
         st = con.createStatement();
         rs = st.executeQuery(sSQLStatement);
         // Copying must finish here, because the result set is closed in finally.
         fillResultData(rd, rs);
      }
      finally
      {
         if (rs != null)
            rs.close();
         if (st != null)
            st.close();
         db.releaseConnection(con);
      }

      return rd;
   }

   /**
    * Returns the JDBC update count, for example the number of rows deleted, or 0 for statements
    * that return nothing.
    */
   public int executeUpdate(String sSQLStatement) throws SQLException
   {
      Connection con = db.getConnection();
      Statement st = null;
      int nCount = 0;

      try
      {
         st = con.createStatement();
         nCount = st.executeUpdate(sSQLStatement);
      }
      finally
      {
         if (st != null)
            st.close();
         db.releaseConnection(con);
      }

      return nCount;
   }

   /**
    * Ermittelt alle vorhandenen Tabellen.
    *
    * @return Ergebnis.
    * @throws java.sql.SQLException
    */
   public ResultData getTables() throws SQLException
   {
      Connection con = db.getConnection();
      ResultSet rs = null;
      ResultData rd = new ResultData();

      try
      {
         DatabaseMetaData dbMetaData = con.getMetaData();
         // Null for catalog, schema, name pattern and types means no filter, so every table the
         // driver reports is listed.
         rs = dbMetaData.getTables(null, null, null, null);
         fillResultData(rd, rs);
      }
      finally
      {
         if (rs != null)
            rs.close();
         db.releaseConnection(con);
      }

      return rd;
   }

   private void fillResultData(ResultData rd, ResultSet rs) throws SQLException
   {
      rd.data = new ArrayList<Object[]>();
      ResultSetMetaData metaData = rs.getMetaData();
      rd.nColumnCount = metaData.getColumnCount();
      rd.sColumnNames = new String[rd.nColumnCount];
      for (int i = 0; i < rd.nColumnCount; i++)
         rd.sColumnNames[i] = metaData.getColumnLabel(i + 1);

      int nCount = 0;
      while (rs.next())
      {
         nCount++;
         // With 5000 as the limit, reading row 5001 appends null and stops, so data has 5001
         // entries and the last one is null.
         if (nCount > MAX_ROWS)
         {
            rd.data.add(null);
            break;
         }

         Object[] row = new Object[rd.nColumnCount];
         for (int i = 0; i < rd.nColumnCount; i++)
            row[i] = rs.getObject(i + 1);
         rd.data.add(row);
      }
   }
}
