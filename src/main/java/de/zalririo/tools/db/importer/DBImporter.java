package de.zalririo.tools.db.importer;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.file.Log;

import java.sql.Connection;

public interface DBImporter {

	public void setLog(Log log);

	public void setDatabase(Database db);

	public void setConnection(Connection con);

	/**
	 * read a data file and import it into the database
	 * @param sDataDir the directory of the data files
	 * @param dbTable the table information object
	 */
	public void doImport(String sDataDir, DBTable dbTable) throws Exception;

}
