package de.zalririo.tools.xmlpanel.widgets.checklist;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTable;
import de.zalririo.tools.ui.table.XMLTableDBResult;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.DataRow;
import de.zalririo.tools.xmlpanel.widgets.utility.SlaveWhereClauseInfo;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * Server job which collects data to be set in a checklist by the server.
 * @see ChecklistOperationServerJob
 * @see ChecklistWidget
 * @see de.zalririo.tools.ui.table.XMLTableDBResult
 * @see de.zalririo.tools.ui.table.XMLTableParameter
 * @see de.zalririo.tools.xmlpanel.widgets.utility.SlaveWhereClauseInfo
 */
public class ChecklistDataServerJob extends AbstractServerJob
{
    /**
     * Job type ID.
     */
    public static final String ID = ChecklistDataServerJob.class.getSimpleName();

    /**
     * Job priority.
     */
    public static final int PRIORITY = 1000;




    /**
     * Table widget the operation is to apply to.
     */
    protected transient ChecklistWidget widget;

    /**
     * Table parameters with all details for reading from the table.
     */
    protected XMLTableParameter parameter;

    /**
     * Required information if search is restricted by existence of other rows holding specific values.
     */
    protected SlaveWhereClauseInfo slaveWhereClauseInfo;

    /**
     * List of table data equivalent to all existing data retrieved.
     */
    protected List<DataRow> dataRowList;




    /**
     * Constructor.
     * @param widget Table widget the operation gets its data from and stores them in
     * @throws SAXException Thrown if a server error occurred
     */
    public ChecklistDataServerJob(ChecklistWidget widget) throws SAXException
    {
        super(null, PRIORITY);

        this.widget = widget;

        // construct an individual ID for this widget
        setID(ID + widget.getID() + this.hashCode());

        // save parameter settings for frequent access later
        this.parameter = ((XMLTable) widget.getComponent()).getParameter();

        // now figure out if slave operation is required and modify all data IDs to dynamic widget ones if so
        // prepare for a slave operation, if required
        if (SlaveWhereClauseInfo.isProcessRequired(parameter.getWhere()))
        {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            String s = slaveWhereClauseInfo.processWhereClause(widget.getWidgetGroup().getWidgetFactory(), parameter.getWhere());
            parameter.setWhere(s);
        }
        else if (SlaveWhereClauseInfo.isProcessRequired(parameter.getSQLStatement()))
        {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            String s = slaveWhereClauseInfo.processWhereClause(widget.getWidgetGroup().getWidgetFactory(), parameter.getSQLStatement());
            parameter.setSQLStatement(s);
        }
    }




    /*
     * Implementation of the <code>ServerJob</code> method.
     */
    public boolean isExecutionRequired()
    {
        if (slaveWhereClauseInfo != null)
        {
            slaveWhereClauseInfo.collectData();
            return slaveWhereClauseInfo.isDataComplete();
        }
        else
            // we have no data to restrict our search so let's do it
            return true;
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception
    {
        ChecklistDB checklistDB = new ChecklistDB();

        XMLTableDBResult result = checklistDB.getSearchResultData(db, log, parameter, null, slaveWhereClauseInfo);

        // keep the table data available to be able to return them to the application at finalize time
        dataRowList = result.getDataRowList();
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void cleanup()
    {
        parameter = null;
        slaveWhereClauseInfo = null;
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob) throws Exception
    {
        // deliver result data to the table's model as the result data is not written to the actual table by the server job but a copy of this object
        ChecklistDataServerJob job = (ChecklistDataServerJob) clientJob;
        ((XMLTable) job.widget.getComponent()).getXMLTableModel().setData(dataRowList);
        job.widget.setSelectedRows();
    }
}
