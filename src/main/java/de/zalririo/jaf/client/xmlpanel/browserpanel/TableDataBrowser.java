/*
 * Shows database rows in an XMLTable and keeps the table's selection in step with the browser's
 * selection-change flag. init must run before anything else: it builds the model, the table, a
 * bulk-load job and a single-row job, all from the one XMLTableParameter, and hooks up the
 * selection listener. loadData runs the bulk job at once and hands the rows to the model. Create,
 * copy and update only queue the single-row job, whose listener later adds or replaces the
 * returned row in the model. Delete edits the model directly.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.job.ServerJobListener;
import de.zalririo.tools.ui.table.XMLTable;
import de.zalririo.tools.ui.table.XMLTableModel;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.DataRow;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableDataBrowser extends AbstractDataBrowser
{
  protected XMLTableParameter parameter;
  protected XMLTable xmlTable;
  
  protected TableDataBrowserServerJob serverJob;
  protected TableDataBrowserServerJob2 serverJob2;
  
  /**
   * Model (data-order) index of the last row that was selected on its own, or -1 for none; it is
   * kept in data order so it still points at the same row after the table is re-sorted.
   */
  protected int nLastSelectedDataRow;

  public TableDataBrowser()
  {
    parameter = new XMLTableParameter();
    nLastSelectedDataRow = -1;
  }
  
// Overrides
  public void init(PrimaryKeyInfo pkInfo, int nDBNr) throws Exception
  {
    super.init(pkInfo, nDBNr);

    parameter.setPrimaryKeyInfo(pkInfo);
    XMLTableModel model = new XMLTableModel(parameter);
    xmlTable = new XMLTable(parameter, model);
    
    serverJob = new TableDataBrowserServerJob(parameter);
    serverJob2 = new TableDataBrowserServerJob2(parameter);
    serverJob2.setServerJobListener(new TableDataBrowserServerJob2Listener());

    xmlTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Intermediate events, fired while the user is still dragging a selection, are skipped so
        // only the final selection is handled.
        if (e.getValueIsAdjusting()) {
          return;
        }

        // When changes are allowed, the new row is remembered and listeners are told; otherwise
        // the selection is forced back to the remembered row.
        if (bSelectionChangeAllowed) {
          // Only a single-row selection updates the remembered row; a multi-row selection leaves
          // the old value, so a later refused change falls back to it.
          if (xmlTable.getTable().getSelectedRowCount() == 1) 
            nLastSelectedDataRow = parameter.isUseTableSorter() ? xmlTable.getTableSorter().getDataRowIndex(xmlTable.getTable().getSelectedRow()) : xmlTable.getTable().getSelectedRow();
          
          fireSelectionChanged(xmlTable.getSelectedPrimaryKeys());
        }
        else {
          if (nLastSelectedDataRow >= 0) {
            // The remembered data index is mapped back to the current view position, e.g. data row
            // 3 shown as view row 7 after sorting selects view row 7.
            int nRow = parameter.isUseTableSorter() ? xmlTable.getTableSorter().getTableRowIndex(nLastSelectedDataRow) : nLastSelectedDataRow;
            xmlTable.getTable().getSelectionModel().setSelectionInterval(nRow, nRow);
          }
          else {
            xmlTable.getTable().clearSelection();
          }
        }
      }        
    });
  }
  
// Overrides
  public JComponent getComponent()
  {
    return xmlTable;
  }
  
// Overrides
  public void setEditable(boolean bEditable)
  {
  }
  
// Overrides
  public void loadData(SQLPart[] whereParts) throws Exception
  {
    serverJob.setWhereParts(whereParts);
    // The loaded rows are read from the job instance returned by execute, not from the serverJob
    // field.
    TableDataBrowserServerJob procedure = (TableDataBrowserServerJob)ServerJobList.execute(serverJob, nCustomerNr);
    xmlTable.getXMLTableModel().setData(procedure.getDataRowList());
  }
  
// Overrides
  public void clearSelection()
  {
    xmlTable.getTable().clearSelection();
  }
  
// Overrides
  public void setSelectedDataRow(PrimaryKeyData pkData)
  {
    int nRow = xmlTable.getXMLTableModel().getDataRowIndex(pkData);
    // The model index is in data order, so it is converted to the sorted view index before
    // scrolling and selecting.
    nRow = parameter.isUseTableSorter() ? xmlTable.getTableSorter().getTableRowIndex(nRow) : nRow;
    // The first cell of the row is scrolled into view before the row is selected.
    xmlTable.getTable().scrollRectToVisible(xmlTable.getTable().getCellRect(nRow, 0, true));
    xmlTable.getTable().getSelectionModel().setSelectionInterval(nRow, nRow);
  }
  
// Overrides
  public PrimaryKeyData[] getSelectedPrimaryKeys()
  {
    return xmlTable.getSelectedPrimaryKeys();
  }
  
// Overrides
  public void prepareDataRowCreate(ServerJobList serverJobList) throws Exception
  {
    // Create and copy both mark the job to add the returned row; update marks it to replace an
    // existing row. The listener reads this flag from the client job.
    serverJob2.setAddDataRow(true);
    serverJobList.addJob(serverJob2);    
  }
  
// Overrides
  public void prepareDataRowCopy(ServerJobList serverJobList) throws Exception
  {
    serverJob2.setAddDataRow(true);
    serverJobList.addJob(serverJob2);    
  }

// Overrides
  public void prepareDataRowUpdate(ServerJobList serverJobList) throws Exception
  {
    serverJob2.setAddDataRow(false);
    serverJobList.addJob(serverJob2);    
  }
 
// Overrides
  public void prepareDataRowDelete(ServerJobList serverJobList, PrimaryKeyData[] pkDataArray) throws Exception
  {
    // Delete removes the rows from the local model only and adds no job to the list.
    xmlTable.getXMLTableModel().deleteDataRows(pkDataArray);
  }
  
  public XMLTableParameter getParameter()
  {
    return parameter;
  }
  
  public XMLTable getXMLTable()
  {
    return xmlTable;
  }

  /**
   * Applies the single-row job's result once it finishes: the client job carries the add flag and
   * the server job carries the returned row; a null row leaves the model unchanged.
   */
  private class TableDataBrowserServerJob2Listener implements ServerJobListener
  {
    public void jobFinished(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob, ServerJob serverJob) throws Exception
    {
      TableDataBrowserServerJob2 job = (TableDataBrowserServerJob2)clientJob;
      TableDataBrowserServerJob2 result = (TableDataBrowserServerJob2)serverJob;

      DataRow dataRow = result.getDataRow();
      if (dataRow != null) {
        if (job.isAddDataRow()) {
          getXMLTable().getXMLTableModel().addDataRow(dataRow);
        }
        else {
          getXMLTable().getXMLTableModel().changeDataRow(dataRow);
        }
      }
    }
  }
}
