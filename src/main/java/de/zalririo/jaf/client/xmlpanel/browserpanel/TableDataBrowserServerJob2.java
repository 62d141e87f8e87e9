/*
 * Server job that fetches one row, keyed by the primary key data of the job list it runs in, after
 * a row is created, copied or updated. The browser sets the add flag before queuing the job.
 * execute does not read the flag; the finish listener reads it to choose between adding the row
 * and changing it. finish itself does nothing, so the result is only available through getDataRow.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.DataRow;

// ************************************************************************************************************************************

public class TableDataBrowserServerJob2 extends AbstractServerJob{
    public static final String ID = TableDataBrowserServerJob2.class.getSimpleName();
    public static final int PRIORITY = 10000;
    
    protected XMLTableParameter parameter;
    /**
     * true for create and copy, false for update; it travels with the job for the listener to
     * read.
     */
    protected boolean bAddDataRow;
    protected DataRow dataRow;
    
    public TableDataBrowserServerJob2(XMLTableParameter parameter){
        super(ID, PRIORITY);
        
        this.parameter = parameter;        
    }
    
    public boolean isAddDataRow()
    {
      return bAddDataRow;
    }
    
    public void setAddDataRow(boolean bAddDataRow)
    {
      this.bAddDataRow = bAddDataRow;
    }
    
    // Overrides    
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception{
        TableDataBrowserDB2 tableDB = new TableDataBrowserDB2();

        // The key comes from the job list rather than from a field, so the row fetched depends on
        // the primary key data of the list this job was added to; no where-parts are passed.
        dataRow = tableDB.getSingleSearchResultData(db, log, parameter, null, serverJobList.getPrimaryKeyData());
    }
    
    // Overrides     
    public void cleanup(){
        // dataRow is not cleared, so the fetched row can still be read after cleanup.
        parameter = null;        
    }    
    
// Overrides     
    public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob) throws Exception
    {
    }

    public DataRow getDataRow()
    {
      return dataRow;
    }
    
    public void setDataRow(DataRow dataRow)
    {
    	this.dataRow = dataRow;
    }
}
