package de.zalririo.tools.xmlpanel.widgets.checklist;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.destination.DataDestination;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Executes the single operations required by a checklist for reading, writing and deleting.<br>
 * The part writing and deleting should be used by the server only and only read is used by the client.
 * @see ChecklistDataServerJob
 * @see ChecklistWidget
 * @see de.zalririo.tools.db.pk.PrimaryKeyData
 * @see de.zalririo.tools.db.pk.PrimaryKeyInfo
 */
public class ChecklistOperationServerJob extends AbstractServerJob
{
    /**
     * Job type ID.
     */
    public static final String ID = ChecklistOperationServerJob.class.getSimpleName();

    /**
     * Job priority.
     */
    public static final int PRIORITY = 2000;




    /**
     * Write data to database.
     */
    public static final byte WRITE = 1;

    /**
     * Read data from database.
     */
    public static final byte READ = 2;

    /**
     * Delete data from database.
     */
    public static final byte DELETE = 3;




    /**
     * Operation this object requests: {@link #WRITE}, {@link #READ}, {@link #DELETE}.
     */
    protected byte nOperation;

    /**
     * Destination of the checklist data.
     */
    protected DataDestination destination;

    /**
     * Key of the slave table we're talking about from the viewpoint of the master table.
     */
    protected PrimaryKeyInfo slavePKInfo;

    /**
     * Keys of the selected slave elements for the current master element.
     */
    protected PrimaryKeyData[] selectedPKArray;

    /**
     * Reference to the checklist the values being processed are read from and stored in.
     */
    protected transient ChecklistWidget widget;




    /**
     * Constructor.
     * @param widget Checklist widget the operation is to access
     */
    public ChecklistOperationServerJob(ChecklistWidget widget)
    {
        super(null, PRIORITY);

        // construct an individual ID for this widget
        setID(ID + widget.getID() + this.hashCode());

        this.widget = widget;
        this.destination = widget.getDestination();
        this.slavePKInfo = widget.getParameter().getPrimaryKeyInfo();
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception
    {
        switch (nOperation)
        {
            case WRITE:
            executeWrite(serverJobList, log, db);
            break;

            case READ:
            executeRead(serverJobList, log, db);
            break;

            case DELETE:
            executeDelete(serverJobList, log, db, false);
        }
    }




    /**
     * Writes data to database.
     * @param serverJobList List to store server execution and result objects in
     * @param log Log file to write trackings in
     * @param db Database server connection to access
     * @throws Exception Thrown if some error occurred
     */
    protected void executeWrite(ServerJobList serverJobList, Log log, Database db) throws Exception
    {
        Connection con = db.getConnection();

        PreparedStatement ps = null;

        try
        {
            // clear everything for this parent ID before writing everything new
            executeDelete(serverJobList, log, db, true);


            // writing to server
            PrimaryKeyInfo primaryKeyInfo = serverJobList.getPrimaryKeyInfo();
            PrimaryKeyData primaryKeyData = serverJobList.getPrimaryKeyData();

            // create SQL statement
            StringBuilder sb = new StringBuilder();

            sb.append("INSERT INTO ").append(destination.getTable()).append(" (");

                String[] masterFields = destination.getMasterFields();
                for (String s : masterFields)
                    sb.append(s).append(",");

                String[] slaveFields = destination.getSlaveFields();
                for (String s : slaveFields)
                    sb.append(s).append(",");

            sb.deleteCharAt(sb.length() - 1);
            sb.append(") VALUES (");

            int nFieldCount = masterFields.length + slaveFields.length;
            for (int i = 0; i < nFieldCount; i++)
                sb.append("?,");

            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");

            ps = con.prepareStatement(sb.toString());


            // set data
            int nIndex = primaryKeyInfo.write(ps, primaryKeyData, 1);

            PrimaryKeyData pk;
            for (PrimaryKeyData p : selectedPKArray)
            {
                pk = p;

                // carry out the INSERT statement
                slavePKInfo.write(ps, pk, nIndex);
                ps.executeUpdate();
            }

            ps.close();
            ps = null;
        }
        finally
        {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }




    /**
     * Reads selected entries of a checklist from the server.
     * @param serverJobList List to store server execution and result objects in
     * @param log Log file to write trackings in
     * @param db Database server connection to access
     * @throws Exception Thrown if some error occurred
     */
    protected void executeRead(ServerJobList serverJobList, Log log, Database db) throws Exception
    {
        Connection con = db.getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            PrimaryKeyInfo primaryKeyInfo = serverJobList.getPrimaryKeyInfo();
            PrimaryKeyData primaryKeyData = serverJobList.getPrimaryKeyData();

            // create SQL statement
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT ");

                String[] slaveFields = destination.getSlaveFields();
                for (String s : slaveFields)
                    sb.append(s).append(",");

            sb.deleteCharAt(sb.length() - 1);
            sb.append(" FROM ").append(destination.getTable());
            sb.append(" WHERE ");
            appendWhere(sb);

            ps = con.prepareStatement(sb.toString());


            // set data
            primaryKeyInfo.write(ps, primaryKeyData, 1);

            // carry out the SELECT statement
            rs = ps.executeQuery();

            List<PrimaryKeyData> data = new ArrayList<PrimaryKeyData>();

            while (rs.next())
            {
                PrimaryKeyData pk = slavePKInfo.read(rs, 1);
                data.add(pk);
            }

            selectedPKArray = data.toArray(new PrimaryKeyData[data.size()]);

            rs.close();
            rs = null;

            ps.close();
            ps = null;
        }
        finally
        {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }




    /**
     * Deletes entries of a checklist from the server.
     * @param serverJobList List to store server execution and result objects in
     * @param log Log file to write trackings in
     * @param db Database server connection to access
     * @param bForceDelete Delete even when "delete" field is filled
     * @throws Exception Thrown if some error occurred
     */
    protected void executeDelete(ServerJobList serverJobList, Log log, Database db, boolean bForceDelete) throws Exception
    {
        Connection con = db.getConnection();

        PreparedStatement ps = null;

        try
        {
            PrimaryKeyInfo primaryKeyInfo = serverJobList.getPrimaryKeyInfo();

            // create SQL statement
            StringBuilder sb = new StringBuilder();

            // delete stuff
            // mark as deleted instead of physically deleting if deletion flag is set
            boolean bDeleteFlagUsed = (!bForceDelete) && (destination.getDeleteField() != null) && (destination.getDeleteField().length() > 0) && (destination.getDeleteValue() != null) && (destination.getDeleteValue().length() > 0);

            if (bDeleteFlagUsed)
            {
                sb.append("UPDATE ").append(destination.getTable());
                sb.append(" SET ").append(destination.getDeleteField()).append("=?");
            }
            else
                sb.append("DELETE FROM ").append(destination.getTable());

            sb.append(" WHERE ");
            appendWhere(sb);

            ps = con.prepareStatement(sb.toString());

            // use the single key if given, otherwise the key array
            PrimaryKeyData pkData = serverJobList.getPrimaryKeyData();

            if (pkData != null)
            {
                // use the ID if given
                int nIndex = 1;

                if (bDeleteFlagUsed)
                    ps.setObject(nIndex++, destination.getDeleteValue());

                primaryKeyInfo.write(ps, pkData, nIndex);

                // carry out the DELETE or UPDATE statement
                ps.executeUpdate();
            }
            else
            {
                // no single key given, use the key array
                PrimaryKeyData[] pkDataArray = serverJobList.getPrimaryKeyDataArray();

                if (pkDataArray != null)
                    for (PrimaryKeyData pkItem : pkDataArray)
                    {
                        int nIndex = 1;

                        if (bDeleteFlagUsed)
                            ps.setObject(nIndex++, destination.getDeleteValue());

                        // set data
                        primaryKeyInfo.write(ps, pkItem, nIndex);

                        // carry out the DELETE or UPDATE statement
                        ps.executeUpdate();
                    }
            }

            ps.close();
            ps = null;
        }
        finally
        {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }




    /**
     * Appends the WHERE part to the interim result to restrict the statement to the master fields.
     * @param sb Interim result of the statement built so far
     */
    protected void appendWhere(StringBuilder sb)
    {
        String[] masterFields = destination.getMasterFields();
        int i = 0;
        for (String s : masterFields)
        {
            if (i > 0)
                sb.append(" AND ");
            sb.append(s).append("=?");
            i++;
        }
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void cleanup()
    {
        this.destination = null;
        this.slavePKInfo = null;
        if (nOperation != READ)
            selectedPKArray = null;
    }




    /*
     * Implementation of the <code>AbstractServerJob</code> abstract method.
     */
    public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob) throws Exception
    {
        // deliver result data to the checklist check fields as the surrounding widget is not able to access our server job result
        if (nOperation == READ)
            ((ChecklistOperationServerJob) clientJob).widget.setSelectedRows(selectedPKArray);
    }




    /**
     * Getter method for operation being requested.
     * @return Operation requested
     * @see #setOperation
     */
    public byte getOperation()
    {
        return nOperation;
    }


    /**
     * Setter method for operation given: {@link #WRITE}, {@link #READ}, {@link #DELETE}.
     * @param nOperation Operation requested
     * @see #getOperation
     */
    public void setOperation(byte nOperation)
    {
        this.nOperation = nOperation;
    }




    /**
     * Getter method for key of the slave table we're talking about from the viewpoint of the master table.
     * @return Key of the slave table
     * @see #setSlavePKInfo
     */
    public PrimaryKeyInfo getSlavePKInfo()
    {
        return slavePKInfo;
    }


    /**
     * Setter method for key of the slave table we're talking about from the viewpoint of the master table.
     * @param slavePKInfo Key of the slave table
     * @see #getSlavePKInfo
     */
    public void setSlavePKInfo(PrimaryKeyInfo slavePKInfo)
    {
        this.slavePKInfo = slavePKInfo;
    }




    /**
     * Getter method for all keys marked selected for the current master element.
     * @return Keys of all selected slave elements for the current master element
     * @see #setSelectedPKArray
     */
    public PrimaryKeyData[] getSelectedPKArray()
    {
        return selectedPKArray;
    }


    /**
     * Setter method for all keys marked selected for the current master element.
     * @param selectedPKArray Keys of all selected slave elements for the current master element
     * @see #getSelectedPKArray()
     */
    public void setSelectedPKArray(PrimaryKeyData[] selectedPKArray)
    {
        this.selectedPKArray = selectedPKArray;
    }
}
