/*
 * Opens the configured database, records whether the driver is MySQL or HSQLDB, and registers one
 * DBModule per string key so callers can fetch them with getDatabaseModule. init must run first,
 * because every other method uses the Database it creates and every module is built with that same
 * Database and this manager. For HSQLDB only, backupHSQLDB first prunes old zip archives in
 * db/backup and then zips the db files beginning with "stockphoto". shutdown compacts an HSQLDB
 * store before closing the database.
 */
package de.obnoro.photography.server;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.modules.idbrowser.IDBrowserDBModule;
import de.obnoro.photography.modules.idparser.IDParserDBModule;
import de.obnoro.photography.modules.idset.IDSetDBModule;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.modules.imagesearch.ImageSearchDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;
import de.obnoro.photography.modules.salesearch.SaleSearchDBModule;
import de.obnoro.photography.modules.stateparser.StateParserDBModule;
import de.obnoro.photography.modules.statistic.StatisticDBModule;
import de.obnoro.photography.modules.tools.ToolDBModule;
import de.obnoro.photography.modules.upload.UploadDBModule;
import de.obnoro.photography.web.ImagesBrowserDBModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//**********************************************************************
/**
 * DBManager
 */
public class DBManager
{
//**********************************************************************
// Constants, enums
//**********************************************************************

	private static final int BACKUP_RETAIN_DAYS = 30;
	/**
	 * Old backups are pruned only when more than this many exist, and pruning stops once this many
	 * remain.
	 */
	private static final int BACKUP_COUNT_MIN = 10;
	
	
//**********************************************************************
// Members
//**********************************************************************

//----------------------------------
// general
	private Database db;
	/**
	 * Filled by init; keys are the string IDs that getDatabaseModule looks up.
	 */
	private final Map<String,DBModule> moduleMap = new HashMap<>();
	/**
	 * Starts true and changes only through setConnectionValid; no method in this class reads it.
	 */
	private boolean bConnectionValid = true;
	
	private boolean bMySQL = false;
	private boolean bHSQLDB = false;
	
//**********************************************************************
// Init
//**********************************************************************
	public void init(boolean bCheckStructure) throws Exception
	{
		db = new Database(Client.getInstance().getLog());
		// User name and password are stored encrypted in the configuration and are decrypted with
		// the user password before the connection opens.
		db.open(
				Configuration.getProperty("DB_CLASS"),
				Configuration.getProperty("DB_URL"),
				Configuration.getCryptedProperty("DB_USER", Configuration.getUserPassword()),
				Configuration.getCryptedProperty("DB_PASSWORD", Configuration.getUserPassword()));
		// The match must start after index 0 of the driver class name, so a name beginning with
		// "mysql" or "hsqldb" would leave its flag false.
		bMySQL = Configuration.getProperty("DB_CLASS").indexOf("mysql") > 0;
		bHSQLDB = Configuration.getProperty("DB_CLASS").indexOf("hsqldb") > 0;
		if (bCheckStructure)
		{
			// The connection is borrowed only for the structure check and is handed back right
			// away.
			Connection con = db.getConnection();
			db.checkStructure(con);
			db.releaseConnection(con);
		}
		// Modules are created after the database is open because each one keeps the db reference
		// it is given here.
		moduleMap.put("TOOLS", new ToolDBModule(db, this));
		moduleMap.put("GENERAL", new GeneralDBModule(db, this));
		moduleMap.put("IMAGES", new ImagesDBModule(db, this));
		moduleMap.put("KEYWORDS", new KeywordsDBModule(db, this));
		moduleMap.put("UPLOAD", new UploadDBModule(db, this));
		moduleMap.put("ID_BROWSER", new IDBrowserDBModule(db, this));
		moduleMap.put("ID_SET", new IDSetDBModule(db, this));
		moduleMap.put("ID_PARSER", new IDParserDBModule(db, this));
		moduleMap.put("STATE_PARSER", new StateParserDBModule(db, this));
		moduleMap.put("SALE_PARSER", new SaleParserDBModule(db, this));
		moduleMap.put("STATISTIC", new StatisticDBModule(db, this));
		moduleMap.put("IMAGE_SEARCH", new ImageSearchDBModule(db, this));
		moduleMap.put("SALE_SEARCH", new SaleSearchDBModule(db, this));
		
		moduleMap.put("IMAGES_BROWSER", new ImagesBrowserDBModule(db, this));
	}

//**********************************************************************
// Shutdown
//**********************************************************************
	public void shutdown() throws SQLException
	{
		if (bHSQLDB)
		{
			Connection con = db.getConnection();
			// HSQLDB's SHUTDOWN COMPACT shuts the database down and rewrites its files compactly;
			// it runs before db.close(), while a connection can still be taken.
			DBUtil.executeUpdate(con, "SHUTDOWN COMPACT");
			db.releaseConnection(con);
		}
		db.close();
	}

//**********************************************************************
// getDatabase
//**********************************************************************
	public Database getDatabase()
	{
		return db;
	}

//**********************************************************************
// getDatabaseModule
//**********************************************************************
	public DBModule getDatabaseModule(String sID)
	{
		// Returns null for a key init did not register, or if init has not run.
		return moduleMap.get(sID);
	}

//**********************************************************************
// createDatabaseModule
//**********************************************************************
	public DBModule createDatabaseModule(Class<? extends DBModule> dbClass) throws Exception
	{
		// The class must declare a public (Database, DBManager) constructor, or getConstructor
		// throws. The new instance is not added to moduleMap.
		Constructor<? extends DBModule> constructor = dbClass.getConstructor(new Class<?>[]{Database.class, DBManager.class});
		return constructor.newInstance(new Object[]{db, this});
	}

//**********************************************************************
// IsConnectionValid
//**********************************************************************
	public boolean isConnectionValid()
	{
		return bConnectionValid;
	}

//**********************************************************************
// SetConnectionValid
//**********************************************************************
	public void setConnectionValid(boolean bConnectionValid)
	{
		this.bConnectionValid = bConnectionValid;
	}

//**********************************************************************
// IsMySQL
//**********************************************************************
	public boolean isMySQL()
	{
		return bMySQL;
	}

//**********************************************************************
// IsHSQLDB
//**********************************************************************
	public boolean isHSQLDB()
	{
		return bHSQLDB;
	}

//**********************************************************************
// TestConnection
//**********************************************************************
	public boolean testConnection() throws SQLException
	{
		Connection con = db.getConnection();
		// The argument is a timeout in seconds, so the check waits at most one second.
		boolean bResult = con.isValid(1);
		db.releaseConnection(con);
		return bResult;
	}

//**********************************************************************
// BackupHSQLDB
//**********************************************************************
	public void backupHSQLDB() throws FileNotFoundException, IOException
	{
		if (!bHSQLDB)
		{
			return;
		}
		File backupDir = new File("db/backup");
		if (!backupDir.exists())
		{
			backupDir.mkdirs();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		// Pruning runs before the new archive is written, so the fresh backup is never counted or
		// deleted.
		removeOldBackupFiles(backupDir, dateFormat);
		createBackup(backupDir, dateFormat);
	}

//**********************************************************************
// RemoveOldBackupFiles
//**********************************************************************
	private void removeOldBackupFiles(File backupDir, SimpleDateFormat dateFormat)
	{
		File files[] = backupDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String sName)
			{
				return sName.startsWith("backup") && sName.endsWith(".zip");
			}
		});
		
		// With BACKUP_COUNT_MIN at 10, nothing is removed until there are at least 11 archives.
		if (files.length > BACKUP_COUNT_MIN)
		{
			// remove old zip files
			int nCount = files.length;
			GregorianCalendar cal = new GregorianCalendar();
			// Cut-off is the current time minus BACKUP_RETAIN_DAYS days; archives dated before it
			// are deleted.
			cal.add(Calendar.DATE, -BACKUP_RETAIN_DAYS);
			for (File file : files)
			{
				String sName = file.getName();
				// Strips the six-character "backup" prefix and the ".zip" suffix, leaving the
				// timestamp that createBackup wrote with the same format.
				String sDate = sName.substring(6, sName.length()-4);
				try
				{
					Date dtDate = dateFormat.parse(sDate);
					if (dtDate.before(cal.getTime()))
					{
						file.delete();
					}
				}
				catch(ParseException e)
				{
					// files without a parseable date are kept
				}
				// Counts down for every file visited, deleted or not. With 15 archives, nCount
				// falls from 15 to 10 after five files, so at most five are examined. listFiles
				// returns no guaranteed order, so the five need not be the oldest.
				if (--nCount <= BACKUP_COUNT_MIN)
				{
					break;
				}
			}
		}
	}

//**********************************************************************
// CreateBackup
//**********************************************************************
	private void createBackup(File backupDir, SimpleDateFormat dateFormat) throws FileNotFoundException, IOException
	{
		// The timestamp in the name uses the same pattern that removeOldBackupFiles later parses
		// back.
		File zipFile = new File(backupDir, "backup" + dateFormat.format(new Date()) + ".zip");
		// find database files
		ZipOutputStream out = null;
		InputStream in = null;
		try
		{
			File sourceDir = new File("db");
			File files[] = sourceDir.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String sName)
				{
					return sName.startsWith("stockphoto");
				}
			});
			
			// If no matching database files exist, no zip file is created.
			if (files.length > 0)
			{
				out = new ZipOutputStream(new FileOutputStream(zipFile));
				for(File file : files)
				{
					ZipEntry entry = new ZipEntry(file.getName());
					// Each entry keeps the source file's modification time.
					entry.setTime(file.lastModified());
					out.putNextEntry(entry);
					in = new FileInputStream(file);
					Util.transfer(in, out);
					// The stream is closed and cleared on each pass, so the finally block closes
					// only a stream left open by an exception.
					in.close();
					in = null;
				}
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
		}
	}
}
