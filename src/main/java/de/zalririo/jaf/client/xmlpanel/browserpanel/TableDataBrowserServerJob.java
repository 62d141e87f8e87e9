/*
 * Server job that loads every row matching a set of SQL where-parts for the table described by an
 * XMLTableParameter. The caller sets the where-parts, runs the job, and then reads the row list
 * that execute stored. cleanup drops the inputs but keeps the result.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTableDB;
import de.zalririo.tools.ui.table.XMLTableDBResult;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.DataRow;

import java.util.List;

// ************************************************************************************************************************************

public class TableDataBrowserServerJob extends AbstractServerJob
{
  public static final String ID = TableDataBrowserServerJob.class.getSimpleName();
  public static final int PRIORITY = 1000;
  
  protected XMLTableParameter parameter;
  protected List<DataRow> dataRowList;
  protected SQLPart[] whereParts;
  
  public TableDataBrowserServerJob(XMLTableParameter parameter)
  {
    super(ID, PRIORITY);
    
    this.parameter = parameter;    
  }
  
// Overrides
  public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception
  {
    XMLTableDB tableDB = new XMLTableDB();
    // Runs the search through XMLTableDB with the shared table parameter and the where-parts set
    // before execution.
    XMLTableDBResult result = tableDB.getSearchResultData(db, log, parameter, whereParts, null);
    // Only the row list is kept from the search result.
    dataRowList = result.getDataRowList();
  }
  
// Overrides  
  public void cleanup()
  {
    // The row list is not cleared, so getDataRowList still returns the loaded rows after cleanup.
    parameter = null;
    whereParts = null;    
  }
  
  public List<DataRow> getDataRowList()
  {
    return dataRowList;
  }

  public SQLPart[] getWhereParts()
  {
    return whereParts;
  }

  public void setWhereParts(SQLPart[] whereParts)
  {
    this.whereParts = whereParts;
  }
}
