/*
 * Keeps a pool of JDBC connections for one URL and account, handing each to one thread at a time.
 * open stores the credentials, loads the driver and takes and returns one connection, so it must
 * run before getConnection. getConnection reuses the first free connection, revalidating it after
 * idle time, or opens a new one; releaseConnection frees it and, in the same locked pass, reports
 * connections held too long and closes idle extras.
 */
package de.zalririo.tools.db;

import de.zalririo.tools.db.builder.DBBuilder;
import de.zalririo.tools.db.builder.DefaultDBBuilder;
import de.zalririo.tools.db.builder.beans.DBSetupInfo;
import de.zalririo.tools.db.importer.DBImporter;
import de.zalririo.tools.db.importer.TextDBImporter;
import de.zalririo.tools.file.Log;
import de.obnoro.photography.Client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Database access with a simple management of multiple connections. <br>
 * A released connection is reused by the next request for a connection.
 * A connection that has not been used for some time is checked against
 * the DBMS and renewed if it is no longer valid.
 */
public class Database
{
  /**
   * All three limits are one minute (60,000 ms): idle time before a free connection is
   * revalidated, hold time before a connection is reported as not released, and idle time before a
   * surplus connection is closed.
   */
  private static final long TEST_CONNECTION_VALID_TIME = 1 * 60 * 1000;
  private static final long MAX_USE_TIME               = 1 * 60 * 1000;
  private static final long CONNECTION_REMOVE_TIME     = 1 * 60 * 1000;
  
  private static final ResourceBundle rb = ResourceBundle.getBundle(Database.class.getName());
  
  private final Log log;
  private final List<ConnectionInfo> connectionInfoList = new ArrayList<ConnectionInfo>();
  
  private String sUrl;
  private String sUser;
  private String sPassword;
  
  
  public Database(Log log)
  {
    this.log = log;
  }
  
  public void open(String sClasspath, String sUrl, String sUser, String sPassword) throws Exception
  {
    this.sUrl = sUrl;
    this.sUser = sUser;
    this.sPassword = sPassword;
    
    Class.forName(sClasspath);
    
    // at least check connection
    Connection con = getConnection();
    // Returning the connection right away leaves one free entry in the pool.
    releaseConnection(con);
  }
  
  public void close()
  {
    for(ConnectionInfo info : connectionInfoList)
    {
      try
      {
        System.out.println("Schlie\u00dfe DB-Connection");
        info.connection.close();
      }
      catch(SQLException e)
      {
        // connection cannot be closed - nothing special to do
      }
    }
  }

  public void checkStructure(Connection con) throws Exception
  {
    // The importer and builder share this database, its connection and the client log; the builder
    // then works from db/application.xml for the application area, using the settings table.
    DBBuilder dbBuilder = new DefaultDBBuilder();

    DBImporter dbImporter = new TextDBImporter();
    dbImporter.setLog(Client.getInstance().getLog());
    dbImporter.setDatabase(this);
    dbImporter.setConnection(con);
    
    dbBuilder.setLog(Client.getInstance().getLog());
    dbBuilder.setDatabase(this);
    dbBuilder.setConnection(con);
    dbBuilder.setDBImporter(dbImporter);
    dbBuilder.setSettingsTable("settings");
    
    DBSetupInfo dbSetupInfo = new DBSetupInfo();
    dbSetupInfo.setFilename("db/application.xml");
    Set<String> areas = new HashSet<String>();
    areas.add("application");
    dbSetupInfo.setAreaSet(areas);
    
    List<DBSetupInfo> dbSetupInfoList = new ArrayList<DBSetupInfo>(1);
    dbSetupInfoList.add(dbSetupInfo);
    
    dbBuilder.build(dbSetupInfoList, "application", null);
  }
  
  public void createDatabase(Connection con, String sName) throws SQLException
  {
    DBUtil.executeUpdate(con, "CREATE DATABASE " + sName + " CHARACTER SET=utf8 COLLATE=utf8_general_ci");
    DBUtil.executeUpdate(con, "USE " + sName);
  }
  
  // ----------------------------------------------------------------------
  // internal parameters
  // ----------------------------------------------------------------------
  public Log getLog()
  {
    return log;
  }
  // ----------------------------------------------------------------------
  
  
  public Connection getConnection() throws SQLException
  {
    synchronized(connectionInfoList)
    {
      System.out.println("getConnection, Anzahl der vorhandenen Connections: " + connectionInfoList.size());
      
      // search an unused connection      
      long nNow = System.currentTimeMillis();
      ConnectionInfo info = null;
      
      for(ConnectionInfo ci : connectionInfoList)
      {
        // A non-null thread marks a connection as handed out; the first free entry is taken and
        // the loop stops there.
        if(ci.thread != null)
          continue;
  
        info = ci;
  
        // Only a connection idle longer than a minute is checked; isValid(0) sets no timeout, and
        // an invalid one is replaced in the same entry.
        if(nNow - info.nLastUse > TEST_CONNECTION_VALID_TIME)
        {
          if(!info.connection.isValid(0))
          {
            try
            {
              info.connection.close();
            }
            catch(SQLException e)
            {
              // cannot close cannection - no need to handle error
            }
           
            System.out.println("  Verbindung ist ung\u00fcltig. Es wird eine neue erzeugt");
            info.connection = DriverManager.getConnection(sUrl, sUser, sPassword);
          }
        }
        
        break;
      }
      
      if(info == null)
      {
        info = new ConnectionInfo();
        info.connection = DriverManager.getConnection(sUrl, sUser, sPassword);
        
        connectionInfoList.add(info);
      }
      
      // The caller's thread and stack are recorded so that a connection held too long can be
      // traced; nLastUse marks the start of this use.
      info.thread = Thread.currentThread(); 
      info.stacktrace = info.thread.getStackTrace();
      info.nLastUse = nNow;
      
      return info.connection;
    }
  }
  
  public void releaseConnection(Connection con)
  {
    synchronized(connectionInfoList)
    {
      System.out.println("releaseConnection");
      
      long nNow = System.currentTimeMillis();
      
      boolean bFound = false;
      // Walking backwards lets remove(i) drop an entry without shifting the ones still to be
      // visited.
      for(int i = connectionInfoList.size() - 1; i >= 0; i--)
      {
        ConnectionInfo info = connectionInfoList.get(i);
        if(info.connection == con)
        {
          info.thread = null;
          info.stacktrace = null;
          bFound = true;
        }
        
        // A connection still held more than a minute after it was handed out is reported on every
        // release call, with the stack recorded when it was taken.
        if(info.thread != null && nNow - info.nLastUse > MAX_USE_TIME)
        {
          Client.getInstance().getLog().logSevere(rb.getString("connectionNotReleased.error"));
          logStacktrace(Client.getInstance().getLog(), info.stacktrace);
        }
        
        // Free entries idle over a minute are closed and dropped while more than two remain; the
        // size is rechecked each step, so this never shrinks the pool below two. A connection
        // released here keeps its old nLastUse, so one held over a minute can be closed at once.
        if(connectionInfoList.size() > 2 && info.thread == null && 
           nNow - info.nLastUse > CONNECTION_REMOVE_TIME)
        {
          try
          {
            System.out.println("  schlie\u00dfe nicht mehr ben\u00f6tigte Connection");
            info.connection.close();
            connectionInfoList.remove(i);
          }
          catch(Exception e)
          {
            // cannot close connection - no need to handle error
          }
        }
      }
      
      // Releasing a connection unknown to this pool is logged with the caller's stack and
      // otherwise ignored.
      if(!bFound)
      {
        Client.getInstance().getLog().logSevere(rb.getString("connectionNotFound.error"));
        logStacktrace(Client.getInstance().getLog(), Thread.currentThread().getStackTrace());
      }
    }
  }
  
  private void logStacktrace(Log log, StackTraceElement[] stacktrace)
  {
    if(stacktrace != null)
    {
      for(int i = 0; i < stacktrace.length; i++)
      {
        // Only frames whose text contains "de." at a position after the start are logged; all
        // others are skipped.
        if(stacktrace[i].toString().indexOf("de.") > 0)
          log.logSevere("\tat " + stacktrace[i]);
      }
    }
  }
    
  public void beginTransaction() throws SQLException
  {
    
  }
  
  public void commit() throws SQLException
  {
    
  }
  
  public void rollback()
  {
    
  }
  
  public Object getTableLockObject(String sTable)
  {
  	return this; // by default no table specific lock object
  }
  
  public void useDB(int nDBNr) throws SQLException
  {
  	// in default implementation nothing to do
  }
  
  /**
   * Bookkeeping for one pooled connection: thread and stacktrace are null while it is free, and
   * nLastUse is the time it was last handed out.
   */
  private class ConnectionInfo
  {
    public Connection connection;
    public Thread thread; // currently used by thread
    public StackTraceElement[] stacktrace;
    public long nLastUse;
  }
}
