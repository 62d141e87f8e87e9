/*
 * Looks up one database row for a master widget and collects the values shown by its slave
 * widgets. A job is built from a master widget description and either a master key value (key
 * lookup) or a search text set through setSearchValue (search on the show field). execute builds a
 * SELECT either from a configured SQL text with an @WHERE@ marker or from table, show field and
 * slave fields. It then binds the search text or the key columns from parameter 1 and reads the
 * first row into masterValue, showValue and data. Results are kept only when exactly one row
 * matched, and cleanup drops the inputs but keeps a master value that a search found.
 */
package de.zalririo.tools.xmlpanel.widgets.jobs;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.utility.MasterWidgetInfo;
import de.zalririo.tools.xmlpanel.widgets.utility.SlaveWidgetInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

//#########################################################################
//# LOAD THE DATA
//#########################################################################
public class SlaveWidgetDataServerJob extends AbstractServerJob
{
    //#########################################################################
    //# CONSTANTS
    //#########################################################################
    public static final String ID = "SlaveWidgetDataServerJob";
    public static final int PRIORITY = 1000;

    //#########################################################################
    //# MEMBER VARIABLES
    //#########################################################################

    //--------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------
    protected MasterWidgetInfo info;
    /**
     * Input key for a key lookup; in search mode it is overwritten with the key read from the
     * matching row, and it is nulled when the match is not unique.
     */
    protected Object masterValue;

    /**
     * When non-null, switches execute, createStatementFromParts and appendWhere from key lookup to
     * search on the show field; stored with * and ? already turned into SQL wildcards.
     */
    protected String sSearchValue;

    //--------------------------------------------------------------------
    // Result
    //--------------------------------------------------------------------
    protected Object[] data;
    protected Object showValue;
    /**
     * 0 means no row, 1 exactly one row, 2 more than one; 2 can only arise in search mode because
     * only there is a second row probed.
     */
    protected byte nRowsFound;

    //#########################################################################
    //# CONSTRUCTORS
    //#########################################################################
    //-------------------------------------------------------------------------
    public SlaveWidgetDataServerJob(MasterWidgetInfo info)
    //-------------------------------------------------------------------------
    {
        // Leaves masterValue null, so execute binds a null key unless setSearchValue or
        // setMasterValue is called first.
        super(ID, PRIORITY);
        this.info = info;
    }

    //-------------------------------------------------------------------------
    public SlaveWidgetDataServerJob(MasterWidgetInfo info, Object masterValue)
    //-------------------------------------------------------------------------
    {
        super(ID, PRIORITY);
        this.info = info;
        this.masterValue = masterValue;
    }

    //#########################################################################
    //# ServerJob IMPLEMENTATION
    //#########################################################################
    //-------------------------------------------------------------------------
    public void execute(ServerJobList serverJobList, Log log, Database db)
    throws Exception
    //-------------------------------------------------------------------------
    {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            //------------------------------------------------------------
            // Build statement
            //------------------------------------------------------------
            String sStatement = null;

            // A non-empty configured SQL text takes precedence over building the statement from
            // table and field names.
            String sSQL = info.getSQLStatement();
            if (sSQL != null && sSQL.length() > 0)
                sStatement = createStatementFromSQL();
            else
                sStatement = createStatementFromParts();

            ps = con.prepareStatement(sStatement);

            //--------------------------------------------------------
            // Add parameters
            //--------------------------------------------------------
            if (sSearchValue != null)
            {
                // Adds wildcards by truncation mode: a search for "ab" binds "ab" with NONE, "ab%"
                // with END and "%ab%" with BOTH.
                switch(info.getAutoTruncation())
                {
                case(MasterWidgetInfo.AUTO_TRUNCATION_NONE):
                    ps.setString(1, sSearchValue);
                    break;
                case(MasterWidgetInfo.AUTO_TRUNCATION_END):
                    ps.setString(1, sSearchValue+'%');
                    break;
                case(MasterWidgetInfo.AUTO_TRUNCATION_BOTH):
                    ps.setString(1, '%'+sSearchValue+'%');
                    break;
                }
            }
            else
            {
                // Key lookup: the master value is wrapped in the primary key type, whose write may
                // bind several key columns starting at parameter 1.
                PrimaryKeyData pkData = info.getPrimaryKeyInfo().create();
                pkData.setData(masterValue);
                info.getPrimaryKeyInfo().write(ps, pkData, 1);
            }

            //------------------------------------------------------------
            // Fetch data
            //------------------------------------------------------------
            nRowsFound = 0;

            rs = ps.executeQuery();
            if (rs.next())
            {
                // Columns are read in the order createStatementFromParts selects them: key columns
                // (search mode only), show field, then one column per slave widget; a configured
                // SQL text must select the same order.
                int nPos = 1;
                if (sSearchValue != null)
                {
                    PrimaryKeyData pkData =
                        info.getPrimaryKeyInfo().read(rs, nPos);
                    // In search mode the key of the found row becomes the master value the caller
                    // reads back.
                    masterValue = pkData.getData();
                    nPos += info.getPrimaryKeyInfo().getColumnCount();
                }

                if (info.getShowField() != null && info.getShowField().length() > 0)
                    showValue = rs.getObject(nPos++);

                if (info.getValueSlaveWidgetList() != null
                    && info.getValueSlaveWidgetList().size() > 0)
                {
                    data = new Object[info.getValueSlaveWidgetList().size()];
                    for (int i = 0; i < data.length; i++)
                    {
                        SlaveWidgetInfo swi
                            = info.getValueSlaveWidgetList().get(i);
                        data[i] = XMLPanelUtil.readValue(swi.getType(), rs, nPos++);
                    }
                }
                // Probing a second row in search mode tells a unique match from an ambiguous one;
                // e.g. "ab%" matching two rows gives 2, so the values read above are then
                // discarded.
                nRowsFound = (sSearchValue != null && rs.next()) ? (byte)2 : (byte)1;
            }

            rs.close(); rs = null;
            ps.close(); ps = null;

            // Clearing here prevents values from the first of several matches, or stale values,
            // from being returned as a result.
            if (nRowsFound!=1)
            {
                showValue = null;
                masterValue = null;
                data = null;
            }
        }
        catch(Exception ex)
        {
            log.logException(ex);
            // The exception is logged and rethrown; the finally block still closes open resources.
            throw ex;
        }
        finally
        {
            // rs and ps are null here if they were already closed in the try block, so each is
            // closed once; the connection is released in every case.
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    //-------------------------------------------------------------------------
    protected String createStatementFromParts()
    //-------------------------------------------------------------------------
    {
        //------------------------------------------------------------
        // SELECT clause
        //------------------------------------------------------------
        StringBuilder sb = new StringBuilder("SELECT ");

        // Every part is appended with a trailing comma, and the last comma is removed below.
        if (sSearchValue != null)
            sb.append(info.getPrimaryKeyInfo().getSelectFields(null)).append(',');
        if (info.getShowField() != null && info.getShowField().length() > 0)
            sb.append(info.getShowField()).append(',');
        if (info.getValueSlaveWidgetList() != null)
            for (SlaveWidgetInfo swi : info.getValueSlaveWidgetList())
                sb.append(swi.getField()).append(',');
        sb.deleteCharAt(sb.length()-1);

        sb.append(" FROM ").append(info.getTable());

        appendWhere(sb, false);
        return sb.toString();
    }

    //-------------------------------------------------------------------------
    protected String createStatementFromSQL()
    //-------------------------------------------------------------------------
    {
        //------------------------------------------------------------
        // Insert WHERE clause at the @WHERE@ marker
        //------------------------------------------------------------
        StringBuilder sb = new StringBuilder();

        String sSQL = info.getSQLStatement();
        // The configured SQL must contain "@WHERE@"; without it indexOf returns -1 and substring
        // throws. The marker is 7 characters long, which is why the text resumes at nPosWhere+7.
        int nPosWhere = sSQL.indexOf("@WHERE@");
        sb.append(sSQL.substring(0, nPosWhere));
        // Searches the whole SQL text case-insensitively for " where" and passes the result to
        // appendWhere as the flag that a WHERE clause is already present.
        boolean bWhereExists = sSQL.toLowerCase().indexOf(" where") >= 0;
        appendWhere(sb, bWhereExists);
        sb.append(sSQL.substring(nPosWhere+7));

        return sb.toString();
    }

    //-------------------------------------------------------------------------
    protected void appendWhere(StringBuilder sb, boolean bWhere)
    //-------------------------------------------------------------------------
    {
        // DBUtil.appendWhere returns the updated flag, which is passed through every later call so
        // each added condition knows whether a WHERE already exists; the widget's fixed condition
        // comes first.
        bWhere = DBUtil.appendWhere(sb, info.getWhere(), bWhere);
        if (sSearchValue != null && info.getShowField() != null
            && info.getShowField().length() > 0)
        {
            // LIKE is used when truncation adds wildcards or the text itself holds % or _; e.g.
            // "a*b" becomes "a%b" and uses LIKE even with AUTO_TRUNCATION_NONE, while plain "ab"
            // with NONE uses "=".
            if (info.getAutoTruncation() != MasterWidgetInfo.AUTO_TRUNCATION_NONE
                || sSearchValue.indexOf('%') >= 0
                || sSearchValue.indexOf('_') >= 0)
                bWhere = DBUtil.appendWhere(sb, info.getShowField()+" LIKE ?", bWhere);
            else
                bWhere = DBUtil.appendWhere(sb, info.getShowField()+"=?", bWhere);
        }
        else
            bWhere = DBUtil.appendWhere(sb, info.getPrimaryKeyInfo().getWhereClause(null), bWhere);
    }

    //-------------------------------------------------------------------------
    public void cleanup()
    //-------------------------------------------------------------------------
    {
        // A master value found by a search is a result and survives cleanup; one passed in as
        // input is dropped together with info and the search text.
        info = null;
        if (sSearchValue == null)
            masterValue = null;
        sSearchValue = null;
    }

    //-------------------------------------------------------------------------
    public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob)
    throws Exception
    //-------------------------------------------------------------------------
    {
    }

    //#########################################################################
    //# ACCESSORS
    //#########################################################################
    public Object[] getData()
    {
        return data;
    }

    public void setData(Object data[])
    {
        this.data = data;
    }

    public Object getShowValue()
    {
        return showValue;
    }

    public void setShowValue(Object showValue)
    {
        this.showValue = showValue;
    }

    public Object getMasterValue()
    {
        return masterValue;
    }

    public void setMasterValue(Object masterValue)
    {
        this.masterValue = masterValue;
    }

    public String getSearchValue()
    {
        return sSearchValue;
    }

    public void setSearchValue(String sSearchValue)
    {
        // Turns user wildcards into SQL ones: "ab*" becomes "ab%" and "a?c" becomes "a_c".
        this.sSearchValue = sSearchValue != null ? sSearchValue.replace('*','%').replace('?','_') : null;
    }

    /**
     * Read after execute to tell no match (0), a unique match (1) and several matches (2).
     */
    public byte getRowsFound()
    {
        return nRowsFound;
    }

}
