package de.zalririo.tools.db.builder;

import de.zalririo.tools.db.DBParameter;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBSetupInfo;
import de.zalririo.tools.db.importer.DBImporter;
import de.zalririo.tools.file.Log;

import java.sql.Connection;
import java.util.List;

public interface DBBuilder
{

  /**
   * @param log the log to set
   */
  public void setLog(Log log);

  /**
   * @param db the db to set
   */
  public void setDatabase(Database db);

  /**
   * @param conn the conn to set
   */
  public void setConnection(Connection conn);

  /**
   * @param sSettingsTable Name der Einstellungstabelle
   */
  public void setSettingsTable(String sSettingsTable);

  /**
   * @param dbImporter der zu verwendende Importer
   */
  public void setDBImporter(DBImporter dbImporter);

  public void build(List<DBSetupInfo> setupInfoList, String sCharset, DBParameter dbParams)
      throws Exception;

}
