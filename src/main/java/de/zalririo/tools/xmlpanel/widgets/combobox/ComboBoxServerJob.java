/*
 * Loads all rows of a combo box's list from the database and hands them to the widget. The
 * constructor resolves the data source's where clause and SQL template, and SlaveWhereClauseInfo
 * rewrites the first of the two that needs it. isExecutionRequired decides whether the query can
 * run yet. execute builds and runs the query and stores key and item pairs in data, and finish
 * adds those pairs to the client job's widget. cleanup drops the query state.
 */
package de.zalririo.tools.xmlpanel.widgets.combobox;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.widgets.utility.SlaveWhereClauseInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class ComboBoxServerJob extends AbstractServerJob {
    public final static String ID = ComboBoxServerJob.class.getSimpleName();
    public final static int PRIORITY = 1000;

    /**
     * This field is transient, so a serialized copy of the job carries no widget. finish therefore
     * takes the widget from the client job passed to it.
     */
    protected transient ComboBoxWidget widget;
    protected ComboBoxDataSource dataSource;
    protected String sWhere;
    protected String sSQL;
    protected SlaveWhereClauseInfo slaveWhereClauseInfo;
    protected List<Object[]> data;

    public ComboBoxServerJob(
            ComboBoxWidget widget) throws SAXException {
        super(null, PRIORITY);
        setID(ID + widget.getID() + hashCode());
        this.widget = widget;
        this.dataSource = widget.getDataSource();
        this.sWhere = DBUtil.parseStatement(dataSource.getWhere());
        this.sSQL = DBUtil.parseStatement(dataSource.getSQLStatement());
        // Only one of the two strings is rewritten: if the where clause needs slave values, the
        // SQL template is left unchanged.
        if (SlaveWhereClauseInfo.isProcessRequired(sWhere)) {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            sWhere = slaveWhereClauseInfo.processWhereClause(widget.getWidgetGroup().getWidgetFactory(), sWhere);
        } else if (SlaveWhereClauseInfo.isProcessRequired(sSQL)) {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            sSQL = slaveWhereClauseInfo.processWhereClause(widget.getWidgetGroup().getWidgetFactory(), sSQL);
        }
    }

    /**
     * With slave values the query waits until every value it depends on has been collected.
     * Without them it can always run.
     */
    public boolean isExecutionRequired() {
        if (slaveWhereClauseInfo != null) {
            slaveWhereClauseInfo.collectData();
            return slaveWhereClauseInfo.isDataComplete();
        } else {
            return true;
        }
    }

    public void execute(
            ServerJobList serverJobList,
            Log log,
            Database db) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sStatement;
            if ((sSQL != null) && (sSQL.length() > 0)) {
                sStatement = createStatementFromSQL();
            } else {
                sStatement = createStatementFromParts();
            }
            PrimaryKeyInfo pkInfo = dataSource.getPrimaryKeyInfo();
            // The select list puts the key columns first and the item column right after them.
            // With a two-column key, the item text is read from column 3.
            int nItemIndex = pkInfo.getColumnCount() + 1;
            data = new ArrayList<Object[]>();
            ps = con.prepareStatement(sStatement);
            if (slaveWhereClauseInfo != null)
                slaveWhereClauseInfo.writeData(ps, 1);
            rs = ps.executeQuery();
            while (rs.next()) {
                Object[] item = new Object[2];
                item[0] = pkInfo.read(rs, 1);
                item[1] = rs.getString(nItemIndex);
                data.add(item);
            }
            // Closing and nulling here stops the finally block from closing them a second time.
            // The connection is released in every case, and errors are logged before they are
            // rethrown.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } catch (Exception ex) {
            log.logException(ex);
            throw ex;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Example: key field id, item field name, table t and order name give SELECT id,name FROM t,
     * then the where text as added by DBUtil.appendWhere, then ORDER BY name. Passing false tells
     * appendWhere that no WHERE has been written yet.
     */
    protected String createStatementFromParts() {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(dataSource.getPrimaryKeyInfo().getSelectFields(null)).append(",");
        sb.append(dataSource.getItemField());
        sb.append(" FROM ").append(dataSource.getTable());

        boolean bWhere = false;
        if ((sWhere != null) && (sWhere.length() > 0))
            bWhere = DBUtil.appendWhere(sb, sWhere, bWhere);

        String s = dataSource.getOrderBy();
        if ((s != null) && (s.length() > 0))
            sb.append(" ORDER BY ").append(s);
        return sb.toString();
    }

    protected String createStatementFromSQL() {
        StringBuilder sb = new StringBuilder();
        int nPosPK = sSQL.indexOf("@PK@");
        int nPosWhere = sSQL.indexOf("@WHERE@");
        if (nPosPK >= 0) {
            sb.append(sSQL.substring(0, nPosPK));
            sb.append(dataSource.getPrimaryKeyInfo().getSelectFields(null));
            if (nPosWhere >= 0)
                sb.append(sSQL.substring(nPosPK + 4, nPosWhere));
            else
                sb.append(sSQL.substring(nPosPK + 4));
        } else if (nPosWhere >= 0)
            sb.append(sSQL.substring(0, nPosWhere));
        else
            sb.append(sSQL);
        if (nPosWhere >= 0) {
            // Any " where" in the template counts as an existing WHERE for appendWhere. The check
            // ignores case and also looks at the text after the marker.
            boolean bWhere = sSQL.toLowerCase().indexOf(" where") >= 0;
            if ((sWhere != null) && (sWhere.length() > 0))
                bWhere = DBUtil.appendWhere(sb, sWhere, bWhere);
            sb.append(sSQL.substring(nPosWhere + 7));
        }
        return sb.toString();
    }

    public void cleanup() {
        dataSource = null;
        slaveWhereClauseInfo = null;
        sWhere = sSQL = null;
    }

    public void finish(
            ServerJobList clientJobList,
            ServerJobList serverJobList,
            ServerJob clientJob) throws Exception {
        // Rows come from this job's data and go to the client job's widget. showValue(false) runs
        // only after every item has been added.
        ComboBoxServerJob job = (ComboBoxServerJob) clientJob;
        for (Object[] item : data)
            job.widget.addItem((PrimaryKeyData) item[0], (String) item[1]);
        job.widget.showValue(false);
    }
}
