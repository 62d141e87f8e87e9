/*
 * Brings a live database schema in line with structure descriptions read from XML resources on the
 * class path. build picks a DBAdapter by matching the JDBC product name against an ordered pattern
 * list, takes one snapshot of the existing tables and views, then SAX-parses each setup file with
 * a shared handler that calls back into checkTable, checkForeignKeys, checkView and checkSql.
 * Those callbacks compare the XML definitions with the adapter's reading of the database, run the
 * adapter's generated SQL and update shared counters. A failure inside a callback is logged, sets
 * the per-file error flag and keeps the first exception, so the remaining files still run and
 * build throws only at the end. The log, database, connection and settings table must be set
 * before build is called.
 */
package de.zalririo.tools.db.builder;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.DBParameter;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.adapter.DBAdapter;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBSetupInfo;
import de.zalririo.tools.db.builder.beans.DBSql;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.db.builder.beans.DBView;
import de.zalririo.tools.db.importer.DBImporter;
import de.zalririo.tools.file.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;

public class DefaultDBBuilder implements DBBuilder {

	/**
	 * Scratch table used while rebuilding a changed table; any existing table of this name is
	 * dropped before each rebuild.
	 */
	private static final String TMP_TABLE = "tmpTable";

	/**
	 * sGroup value of the version rows in the settings table; the resource filename is their sKey.
	 */
	private static final String SETTINGS_GROUP_VERSION = "DB_VERSION";

	private static final ResourceBundle rb = ResourceBundle.getBundle(DefaultDBBuilder.class.getName());

	/**
	 * Searched in order by getDBAdapter and the first match wins; the HSQL pattern must match from
	 * the start of the product name, while the others match anywhere in it.
	 */
	private static final List<DBAdapterInfo> dbAdapterInfoList = new ArrayList<DBAdapterInfo>();
	static {
		dbAdapterInfoList.add(new DBAdapterInfo("de.zalririo.tools.db.builder.adapter.MSSQLServerAdapter", ".*Microsoft.*"));
		dbAdapterInfoList.add(new DBAdapterInfo("de.zalririo.tools.db.builder.adapter.MySQLAdapter", ".*MySQL.*"));
		dbAdapterInfoList.add(new DBAdapterInfo("de.zalririo.tools.db.builder.adapter.OracleAdapter", ".*Oracle.*"));
        dbAdapterInfoList.add(new DBAdapterInfo("de.zalririo.tools.db.builder.adapter.PostgreSQLAdapter", ".*PostgreSQL.*"));
        dbAdapterInfoList.add(new DBAdapterInfo("de.zalririo.tools.db.builder.adapter.HSQLDBAdapter", "HSQL.*"));
	}

	/**
	 * Inserting at index 0 makes the newest registration win over earlier ones and over the
	 * built-in adapters; the list is static, so this affects every builder instance.
	 */
	public static void registerDBAdapter(String sDBAdapterClass, String sDBProductRegExp) {
		dbAdapterInfoList.add(0, new DBAdapterInfo(sDBAdapterClass, sDBProductRegExp));
	}

	protected Log log;

	protected Database db;
	protected Connection con;
	protected DBImporter dbImporter;
	protected DBAdapter dbAdapter;

	/**
	 * The handler keeps a reference back to this builder and is reused for every file in a build,
	 * so its stored version is set again before each parse.
	 */
	protected DBStructureXMLHandler xmlHandler = new DBStructureXMLHandler(this);

	protected String sSettingsTable;

	/**
	 * Lookups into both sets use lowercased names; they are filled once per build and this class
	 * never adds to them.
	 */
	protected Set<String> tables;
	protected Set<String> views;
	/**
	 * Each table passed to checkTable during this build; checkForeignKeys only inspects existing
	 * keys of these tables.
	 */
	protected List<String> xmlTableList;

	protected String sImportDataDir;

	/**
	 * Reset before each file; when set after parsing, that file's version is not saved and build
	 * will fail at the end.
	 */
	protected boolean bError;
	/**
	 * Set only once by setFirstException and used as the cause of the exception thrown at the end
	 * of build.
	 */
	protected Exception firstException;

	/**
	 * All counters are zeroed at the start of build and logged at its end.
	 */
	protected int nTablesCreated;
	protected int nTablesChanged;
	protected int nPrimaryKeysCreated;
	protected int nPrimaryKeysChanged;
	protected int nPrimaryKeysDeleted;
	protected int nIndicesCreated;
	protected int nIndicesChanged;
	protected int nIndicesDeleted;
	protected int nForeignKeysCreated;
	protected int nForeignKeysChanged;
	protected int nForeignKeysDeleted;
	protected int nViewsCreated;
	protected int nStatementsExecuted;

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Database getDatabase() {
		return db;
	}

	public void setDatabase(Database database) {
		this.db = database;
	}

	public void setConnection(Connection con) {
		this.con = con;
	}

	public void setDBImporter(DBImporter dbImporter) {
		this.dbImporter = dbImporter;
	}

	public void setImportDataDir(String sImportDataDir) {
		this.sImportDataDir = sImportDataDir;
	}

	public void setSettingsTable(String sSettingsTable) {
		this.sSettingsTable = sSettingsTable;
	}

	/**
	 * A file with a non-empty area set is skipped unless the set holds "all" or sArea; a null or
	 * empty sArea, or a file without areas, is always processed. Example: sArea "test" with areas
	 * {"prod"} skips the file, while {"all"} or {"test","prod"} processes it.
	 */
	public void build(List<DBSetupInfo> setupInfoList, String sArea, DBParameter dbParameter) throws Exception {
		nTablesCreated = 0;
		nTablesChanged = 0;
		nPrimaryKeysCreated = 0;
		nPrimaryKeysChanged = 0;
		nPrimaryKeysDeleted = 0;
		nIndicesCreated = 0;
		nIndicesChanged = 0;
		nIndicesDeleted = 0;
		nForeignKeysCreated = 0;
		nForeignKeysChanged = 0;
		nForeignKeysDeleted = 0;
		nViewsCreated = 0;
		nStatementsExecuted = 0;

		// Without a matching adapter nothing can be generated, so build fails at once, naming the
		// product.
		dbAdapter = getDBAdapter();
		if (dbAdapter == null) {
			throw new MethodFailedException(MessageFormat.format(rb.getString("exception.dbAdapter"), con.getMetaData().getDatabaseProductName()));
		}
		dbAdapter.init(db, con, dbParameter);

		// Snapshot taken once; a settings table created by an earlier file in this run is still
		// missing from it, so getVersion returns 0 for the later files.
		tables = dbAdapter.getTables();
		views = dbAdapter.getViews();
		xmlTableList = new ArrayList<String>();

		boolean bGlobalError = false;
		boolean bDBUpToDate = true;
		// One parser serves all files, in list order.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		for (DBSetupInfo dbSetupInfo : setupInfoList) {
			if (sArea != null && sArea.length() > 0 && dbSetupInfo.getAreaSet() != null && dbSetupInfo.getAreaSet().size() > 0) {
				if (!dbSetupInfo.getAreaSet().contains("all") && !dbSetupInfo.getAreaSet().contains(sArea)) {
					continue;
				}
			}
			bError = false;
			log.logInfo("-----------------------------------------------------------------------");
			log.logInfo(MessageFormat.format(rb.getString("info.processFile"), dbSetupInfo.getFilename()));

			// The stored version, 0 when none, must reach the handler before parsing starts.
			xmlHandler.setVersionDB(getVersion(dbSetupInfo.getFilename()));

			InputStream in = null;
			try {
				in = DefaultDBBuilder.class.getClassLoader().getResourceAsStream(dbSetupInfo.getFilename());
				parser.parse(in, xmlHandler);
				// Nulling the stream after closing keeps the finally block from closing it a
				// second time.
				in.close();
				in = null;
				// The version is written only when no callback failed, so a file with errors keeps
				// its old stored version.
				if (!bError) {
					saveVersion(dbSetupInfo.getFilename());
				}
				else {
					bGlobalError = true;
				}
				if (!xmlHandler.isBDBUpToDate()) {
					bDBUpToDate = false;
				}
			}
			catch (SAXParseException ex) {
				// When the handler reports the database up to date, a parse exception counts as a
				// normal end and is logged as information only.
				if (xmlHandler.isBDBUpToDate()) {
					log.logInfo(rb.getString("info.updateNotNeccesary"));
				}
				else {
					setFirstException(ex);
					bGlobalError = true;
					log.logError(MessageFormat.format(rb.getString("error.parsing"), dbSetupInfo.getFilename(),
						ex.getMessage(), ex.getLineNumber(), ex.getColumnNumber()));
					log.logException(ex);
				}
			}
			catch (Exception ex) {
				setFirstException(ex);
				bGlobalError = true;
				log.logException(ex);
			}
			finally {
				if (in != null) {
					in.close();
				}
			}
		}

		// The summary covers all files together and is logged only when at least one file was not
		// up to date.
		if (!bDBUpToDate) {
			log.logInfo(Util.getLocalizedMessage(rb, "info.numTablesCreated", nTablesCreated));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numTablesChanged", nTablesChanged));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numPrimaryKeysCreated", nPrimaryKeysCreated));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numPrimaryKeysChanged", nPrimaryKeysChanged));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numPrimaryKeysDeleted", nPrimaryKeysDeleted));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numIndicesCreated", nIndicesCreated));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numIndicesChanged", nIndicesChanged));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numIndicesDeleted", nIndicesDeleted));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numForeignKeysCreated", nForeignKeysCreated));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numForeignKeysChanged", nForeignKeysChanged));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numForeignKeysDeleted", nForeignKeysDeleted));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numViewsCreated", nViewsCreated));
			log.logInfo(Util.getLocalizedMessage(rb, "info.numStatementsExecuted", nStatementsExecuted));
		}

		// Thrown only after every file has been tried, carrying the first exception recorded.
		if (bGlobalError) {
			throw new MethodFailedException(rb.getString("exception.update"), firstException);
		}
	}

	/**
	 * Returns 0 when the settings table is not in the snapshot, when no row exists, or when the
	 * query fails; a failure is only logged.
	 */
	protected int getVersion(String sXMLFilename) {
		int nVersion = 0;

		if (tables.contains(sSettingsTable.toLowerCase())) {
			Statement st = null;
			ResultSet rs = null;
			try {
				StringBuilder sb = new StringBuilder();
				// Reads the single version row keyed by group and resource filename; only the
				// first row is used if several match.
				sb.append("SELECT sValue FROM ").append(sSettingsTable).append(" WHERE sGroup='").append(SETTINGS_GROUP_VERSION).append("' AND sKey='").append(sXMLFilename).append("'");
				st = con.createStatement();
				rs = st.executeQuery(sb.toString());
				if (rs.next()) {
					nVersion = Integer.parseInt(rs.getString(1));
				}
			}
			catch (SQLException ex) {
				log.logException(ex);
			}
			finally {
				DBUtil.close(rs);
				DBUtil.close(st);
			}
		}

		return nVersion;
	}

	/**
	 * Delete followed by insert leaves one row per file holding the handler's XML version; an SQL
	 * failure is only logged and does not set bError.
	 */
	protected void saveVersion(String sXMLFilename) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" WHERE sGroup='").append(SETTINGS_GROUP_VERSION).append("' AND sKey='").append(sXMLFilename).append("'");
			String sWhere = sb.toString();

			DBUtil.executeUpdate(con, "DELETE FROM " + sSettingsTable + sWhere);
			sb = new StringBuilder();
			sb.append("INSERT INTO ").append(sSettingsTable).append("(sGroup,sKey,sValue) VALUES (").append("'")
				.append(SETTINGS_GROUP_VERSION).append("','").append(sXMLFilename).append("','").append(String.valueOf(xmlHandler.getVersionXML())).append("')");
			DBUtil.executeUpdate(con, sb.toString());
		}
		catch (SQLException ex) {
			log.logException(ex);
		}
	}

	/**
	 * Instantiates the first adapter whose pattern matches, through its no-argument constructor;
	 * returns null when none matches.
	 */
	protected DBAdapter getDBAdapter() throws Exception {
		String sProduct = con.getMetaData().getDatabaseProductName();
		for (DBAdapterInfo info : dbAdapterInfoList) {
			if (sProduct.matches(info.sDBProductRegExp)) {
				Class dbAdapterClass = Class.forName(info.sDBAdapterClass);
				return (DBAdapter)dbAdapterClass.newInstance();
			}
		}
		return null;
	}

	/**
	 * For an existing table whose columns differ, the table is rebuilt by copying into the scratch
	 * table; a new table is simply created. Primary key, auto-increment, indices, dropped foreign
	 * keys and data import are then handled in that order, each step recording its own failure and
	 * going on.
	 */
	public void checkTable(DBTable dbTableXML) {
		// Recorded before any work, so the table takes part in the foreign key check even if a
		// later step fails.
		xmlTableList.add(dbTableXML.getName());
		DBTable dbTable = null;
		List<DBForeignKey> foreignKeyList = null;
		boolean bTableChanged = false;

		// The adapter may adjust the XML values here, before any comparison with the database.
		dbAdapter.correctXMLTableValues(dbTableXML);

		if (tables.contains(dbTableXML.getName().toLowerCase())) {
			try {
				dbTable = getTableStructure(dbTableXML.getName());
				if (isColumnStructureChanged(dbTableXML, dbTable)) {
		            try {
		            	log.logInfo(MessageFormat.format(rb.getString("info.tableChanged"), dbTableXML.getName()));

						try {
						    // Clears a leftover scratch table; the error when it does not exist is
						    // expected and ignored.
						    DBUtil.executeUpdate(con, "DROP TABLE " + TMP_TABLE);
						}
						catch (SQLException ex) {
							// nothing to do

						}

			            // Create, copy, key drops, drop and rename run inside one transaction that
			            // is rolled back on any failure.
			            db.beginTransaction();

						String s = dbAdapter.getCreateTableStatement(TMP_TABLE, dbTableXML.getColumns());
						DBUtil.executeUpdate(con, s);

						copyTableData(dbTableXML, dbTable);

						// These keys are dropped so the old table can be dropped, and they are
						// recreated near the end of this method.
						foreignKeyList = dbAdapter.getForeignKeys(dbTable.getName(), false);
						for (DBForeignKey fk : foreignKeyList) {
							s = dbAdapter.getDropForeignKeyStatement(fk);
							DBUtil.executeUpdate(con, s);
						}

						// The original is dropped only after its data has been copied into the
						// scratch table.
						DBUtil.executeUpdate(con, "DROP TABLE " + dbTableXML.getName());

						s = dbAdapter.getRenameTableStatement(TMP_TABLE, dbTableXML.getName());
						DBUtil.executeUpdate(con, s);

			            db.commit();

			            bTableChanged = true;
			            nTablesChanged++;
		            }
		            catch (Exception ex) {
		            	setFirstException(ex);
		                bError = true;
						db.rollback();
		                log.logException(ex);
		            }
				}
			}
			catch (Exception ex) {
				setFirstException(ex);
				bError = true;
				log.logException(ex);
			}
		}
		else {
			try {
				log.logInfo(MessageFormat.format(rb.getString("info.tableCreate"), dbTableXML.getName()));

				String s = dbAdapter.getCreateTableStatement(dbTableXML.getName(), dbTableXML.getColumns());
				DBUtil.executeUpdate(con, s);
				nTablesCreated++;
			}
			catch (SQLException ex) {
				setFirstException(ex);
				bError = true;
				log.logException(ex);
			}
		}

		// An existing key that differs from the XML is dropped; after a rebuild the old table and
		// its key are already gone. It counts as deleted only when the XML has no key, otherwise
		// the create step below counts it as changed.
		if (dbTable != null && dbTable.getPrimaryKey() != null && !bTableChanged && !dbAdapter.isPrimaryKeyEqual(dbTable.getPrimaryKey(), dbTableXML.getPrimaryKey())) {
			try {
				String s = dbAdapter.getDropPrimaryKeyStatement(dbTable.getName(), dbTable.getPrimaryKey());
				DBUtil.executeUpdate(con, s);

				if (dbTableXML.getPrimaryKey() == null) {
					nPrimaryKeysDeleted++;
				}
			}
			catch (SQLException ex) {
				setFirstException(ex);
				bError = true;
				log.logException(ex);
			}
		}

		// Created for a new or rebuilt table, or when the existing key differs. Counting: existing
		// differing key gives changed; a new table, or a rebuilt one whose old table had no key,
		// gives created; a rebuilt table with an equal key counts nothing.
		if (dbTableXML.getPrimaryKey() != null) {
			boolean bPKEqual = false;
			if (dbTable != null) bPKEqual = dbAdapter.isPrimaryKeyEqual(dbTable.getPrimaryKey(), dbTableXML.getPrimaryKey());
			if (dbTable == null || bTableChanged || !bPKEqual) {
		    	try {
		    		String s = dbAdapter.getCreatePrimaryKeyStatement(dbTableXML.getName(), dbTableXML.getPrimaryKey());
		    		DBUtil.executeUpdate(con, s);
		    		if (dbTable != null && dbTable.getPrimaryKey() != null) {
		    			if (!bPKEqual) {
		    				nPrimaryKeysChanged++;
		    			}
		    		}
		    		else {
		    			nPrimaryKeysCreated++;
		    		}
		    	}
		    	catch (SQLException ex) {
		    		setFirstException(ex);
		    		bError = true;
		    		log.logException(ex);
		    	}
            }
		}

		// Applies only to new or rebuilt tables, and the break limits it to the first
		// auto-increment column; a null statement means the adapter cannot do it, which is only
		// warned about.
		if (dbTable == null || bTableChanged) {
			for (DBTableColumn col : dbTableXML.getColumns()) {
				if (col.isAutoIncrement()) {
			    	try {
			    		String s = dbAdapter.getSetColumnAutoIncrementStatement(dbTableXML, col);
			    		if (s != null) {
			    			DBUtil.executeUpdate(con, s);
			    		}
			    		else {
			    			log.logWarning("Auto-Increment wird nicht unterstützt");
			    		}
			    	}
			    	catch (SQLException ex) {
			    		setFirstException(ex);
			    		bError = true;
			    		log.logException(ex);
			    	}
					break;
				}
			}
		}

		// On an existing table that was not rebuilt, indices absent from the XML or differing from
		// it are dropped; differing ones are recreated in the next loop and counted there as
		// changed.
		if (dbTable != null && !bTableChanged) {
			for (DBIndex dbIndex : dbTable.getIndexCollection()) {
				DBIndex dbIndexXML = dbTableXML.getIndex(dbIndex.getName());
				if (dbIndexXML == null || !dbAdapter.isIndexEqual(dbIndex, dbIndexXML)) {
			    	try {
			    		String s = dbAdapter.getDropIndexStatement(dbTable.getName(), dbIndex);
			    		DBUtil.executeUpdate(con, s);

			    		if (dbIndexXML == null) {
			    			nIndicesDeleted++;
			    		}
			    	}
			    	catch (SQLException ex) {
			    		setFirstException(ex);
			    		bError = true;
			    		log.logException(ex);
			    	}
				}
			}
		}

		for (DBIndex dbIndexXML : dbTableXML.getIndexCollection()) {
			boolean bIndexEqual = false;
			// The adapter compares even when the database has no index of that name. It is created
			// when the table is new or rebuilt, the index is absent, or it differs; counted as
			// changed if it existed and differed, as created if it did not exist.
			if (dbTable != null) bIndexEqual = dbAdapter.isIndexEqual(dbTable.getIndex(dbIndexXML.getName()), dbIndexXML);
			if (dbTable == null || bTableChanged || dbTable.getIndex(dbIndexXML.getName()) == null || !bIndexEqual) {
		    	try {
		    		String s = dbAdapter.getCreateIndexStatement(dbTableXML.getName(), dbIndexXML);
		    		DBUtil.executeUpdate(con, s);
		    		if (dbTable != null && dbTable.getIndex(dbIndexXML.getName()) != null) {
		    			if (!bIndexEqual) {
		    				nIndicesChanged++;
		    			}
		    		}
		    		else {
		    			nIndicesCreated++;
		    		}
		    	}
		    	catch (SQLException ex) {
		    		setFirstException(ex);
		    		bError = true;
		    		log.logException(ex);
		    	}
            }
		}

		// Non-null only when the rebuild path fetched the table's foreign keys; they are created
		// again against the renamed table.
		if (foreignKeyList != null) {
			for (DBForeignKey fk : foreignKeyList) {
				try {
					String s = dbAdapter.getCreateForeignKeyStatement(fk);
					DBUtil.executeUpdate(con, s);
				}
				catch (SQLException ex) {
					setFirstException(ex);
					bError = true;
					log.logException(ex);
				}
			}
		}

		// Import runs for every table whether or not its structure changed: first from the
		// handler's data directory, then from the configured one, each failure recorded
		// separately.
		if (dbImporter != null) {
			String sDataDir = xmlHandler.getDataDir();
			if (sDataDir != null) {
				try {
					dbImporter.doImport(sDataDir, dbTableXML);
				}
				catch (Exception ex) {
					setFirstException(ex);
					bError = true;
					log.logException(ex);
				}
			}

			if (sImportDataDir != null && sImportDataDir.length() > 0) {
				try {
					dbImporter.doImport(sImportDataDir, dbTableXML);
				}
				catch (Exception ex) {
					setFirstException(ex);
					bError = true;
					log.logException(ex);
				}
			}
		}
	}

	/**
	 * The primary key's backing index is removed from the map, so checkTable does not treat it as
	 * an ordinary index; index columns are sorted by position to compare in defined order.
	 */
	protected DBTable getTableStructure(String sTable) throws SQLException {
		// --> Struktur der bestehenden Tabelle einlesen
		DBTable dbTable = new DBTable();
		dbTable.setName(sTable);
		dbTable.setColumns(dbAdapter.getColumns(dbTable.getName()));
		dbTable.setPrimaryKey(dbAdapter.getPrimaryKey(sTable));
		Map<String, DBIndex> indexMap = dbAdapter.getIndexInfo(dbTable.getName());
		if (dbTable.getPrimaryKey() != null && indexMap.containsKey(dbTable.getPrimaryKey().getName().toLowerCase())) {
			indexMap.remove(dbTable.getPrimaryKey().getName().toLowerCase());
		}
		for (DBIndex dbIndex : indexMap.values()) {
			Collections.sort(dbIndex.getColumns(), new Comparator<DBIndexColumn>(){
				public int compare(DBIndexColumn o1, DBIndexColumn o2) {
					return o1.getPosition() - o2.getPosition();
				}});
		}
		dbTable.setIndexMap(indexMap);
		// <-- Ende
		return dbTable;
	}

	/**
	 * Columns are compared by position using DBTableColumn.equals, so a reorder also counts as a
	 * change. Example: database (id, name) against XML (name, id) gives true and triggers a
	 * rebuild.
	 */
	protected boolean isColumnStructureChanged(DBTable dbTableXML, DBTable dbTable) throws SQLException {
	    boolean bChanged = false;
        List<DBTableColumn> xmlColumns = dbTableXML.getColumns();
        List<DBTableColumn> dbColumns  = dbTable.getColumns();
        if (xmlColumns.size() != dbColumns.size()) {
        	bChanged = true;
        }
        else {
	        for (int i=0; i<dbColumns.size(); i++) {
	        	if (!dbColumns.get(i).equals(xmlColumns.get(i))) {
	        		bChanged = true;
	        		break;
	        	}
	        }
        }
        return bChanged;
	}

	/**
	 * Copies only columns present in both tables by case-insensitive name, each through the
	 * adapter's conversion expression from the old to the new column. Example: old (id, a) and new
	 * (id, b) give INSERT INTO tmpTable (id) SELECT <conversion of id> FROM the old table; with no
	 * shared column nothing is copied.
	 */
	private void copyTableData(DBTable xmlTable, DBTable dbTable) throws SQLException {
        Map<String, DBTableColumn> dbColumnMap = new HashMap<String, DBTableColumn>();
        for (DBTableColumn dbColumn : dbTable.getColumns()) {
        	dbColumnMap.put(dbColumn.getName().toLowerCase(), dbColumn);
        }
		List<DBTableColumn> columnList = new ArrayList<DBTableColumn>();
        for (DBTableColumn dbColumn : xmlTable.getColumns()) {
        	if (dbColumnMap.containsKey(dbColumn.getName().toLowerCase())) {
        		columnList.add(dbColumn);
        	}
        }
        if (columnList.size() > 0) {
        	StringBuilder sb = new StringBuilder();
        	sb.append("INSERT INTO ").append(TMP_TABLE).append(" (");
        	for (DBTableColumn dbColumn : columnList) {
        		sb.append(dbColumn.getName()).append(",");
        	}
        	// Removes the trailing comma left by the loop.
        	sb.deleteCharAt(sb.length()-1);
        	sb.append(") SELECT ");
        	for (DBTableColumn dbColumn : columnList) {
        		sb.append(dbAdapter.getColumnConvertStatement(dbColumnMap.get(dbColumn.getName().toLowerCase()), dbColumn)).append(",");
        	}
        	sb.deleteCharAt(sb.length()-1);
        	sb.append(" FROM ").append(dbTable.getName());
        	DBUtil.executeUpdate(con, sb.toString());
        }
	}

	/**
	 * The map is searched by lowercased key name and is emptied of matched keys, so the caller's
	 * map is changed. Existing keys of the processed tables are dropped when absent from the map,
	 * dropped and recreated when different, and kept when equal; any key left in the map is then
	 * created. One SQL error ends the remaining steps.
	 */
	public void checkForeignKeys(Map<String, DBForeignKey> foreignKeyMap) {
		try {
            for (DBForeignKey dbForeignKey : foreignKeyMap.values()) {
            	// Adapted first, so the equals comparison below sees the XML keys in the adapter's
            	// form.
            	dbAdapter.adaptForeignKey(dbForeignKey);
            }
			for (String sTable : xmlTableList) {
				List<DBForeignKey> foreignKeyList = dbAdapter.getForeignKeys(sTable, true);
				for (DBForeignKey fk : foreignKeyList) {
					DBForeignKey dbForeignKey = foreignKeyMap.get(fk.getName().toLowerCase());
					if (dbForeignKey != null) {
		            	if (!fk.equals(dbForeignKey)) {
		    	            String s = dbAdapter.getDropForeignKeyStatement(fk);
		    	            DBUtil.executeUpdate(con, s);

		    	            s = dbAdapter.getCreateForeignKeyStatement(dbForeignKey);
		    	            DBUtil.executeUpdate(con, s);

		    	            nForeignKeysChanged++;
		            	}
						foreignKeyMap.remove(fk.getName().toLowerCase());
					}
					else {
    	                String s = dbAdapter.getDropForeignKeyStatement(fk);
    	                DBUtil.executeUpdate(con, s);

    	                nForeignKeysDeleted++;
					}
				}
			}
            for (DBForeignKey dbForeignKey : foreignKeyMap.values()) {
                String s = dbAdapter.getCreateForeignKeyStatement(dbForeignKey);
                DBUtil.executeUpdate(con, s);
                nForeignKeysCreated++;
            }
		}
		catch (SQLException ex) {
			setFirstException(ex);
			bError = true;
			log.logException(ex);
		}
	}

	/**
	 * An existing view is always dropped and recreated; the decrement offsets the increment, so a
	 * replaced view adds 0 and a new one adds 1.
	 */
	public void checkView(DBView dbViewXML) {
        try {
        	if (views.contains(dbViewXML.getName().toLowerCase())) {
        		String s = dbAdapter.getDropViewStatement(dbViewXML.getName());
        		DBUtil.executeUpdate(con, s);
        		nViewsCreated--;
        	}
            String s = dbAdapter.getCreateViewStatement(dbViewXML);
            DBUtil.executeUpdate(con, s);
            nViewsCreated++;
        }
        catch (SQLException ex) {
        	setFirstException(ex);
            bError = true;
            log.logException(ex);
        }
	}

	/**
	 * Runs the statement text as given, counting it only on success.
	 */
	public void checkSql(DBSql dbSqlXML) {
		try {
			DBUtil.executeUpdate(con, dbSqlXML.getStatement());
			nStatementsExecuted++;
		}
		catch (SQLException ex) {
			setFirstException(ex);
			bError = true;
			log.logException(ex);
		}
	}

	/**
	 * Keeps the earliest exception so the final error points to the first failure.
	 */
	protected void setFirstException(Exception ex) {
		if (firstException == null) {
			firstException = ex;
		}
	}

	public int getTablesCreated() {
		return nTablesCreated;
	}

	public int getTablesChanged() {
		return nTablesChanged;
	}

	public int getPrimaryKeysCreated() {
		return nPrimaryKeysCreated;
	}

	public int getPrimaryKeysChanged() {
		return nPrimaryKeysChanged;
	}

	public int getPrimaryKeysDeleted() {
		return nPrimaryKeysDeleted;
	}

	public int getIndicesCreated() {
		return nIndicesCreated;
	}

	public int getIndicesChanged() {
		return nIndicesChanged;
	}

	public int getIndicesDeleted() {
		return nIndicesDeleted;
	}

	public int getForeignKeysCreated() {
		return nForeignKeysCreated;
	}

	public int getForeignKeysChanged() {
		return nForeignKeysChanged;
	}

	public int getForeignDeleted() {
		return nForeignKeysDeleted;
	}

	public int getViewsCreated() {
		return nViewsCreated;
	}

	public int getStatementsExecuted() {
		return nStatementsExecuted;
	}

	/**
	 * Pairs an adapter class name with the regular expression that the database product name must
	 * match in full.
	 */
	private static class DBAdapterInfo {
		public String sDBAdapterClass;
		public String sDBProductRegExp;
		public DBAdapterInfo(String sDBAdapterClass, String sDBProductRegExp) {
			this.sDBAdapterClass = sDBAdapterClass;
			this.sDBProductRegExp = sDBProductRegExp;
		}
	}
}
