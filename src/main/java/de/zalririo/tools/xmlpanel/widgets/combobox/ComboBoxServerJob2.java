/*
 * Looks up the item text for a single primary key value. The caller sets primaryKeyData before the
 * job runs. execute binds the key as the first parameters and runs either the filled sql2 template
 * or a statement built from the table and item field. It keeps the first column of the first row
 * in sItem for getItem. When the where clause needs slave values, extractWhere reduces it to its
 * column = ? conditions, whose values are bound after the key.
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

import org.xml.sax.SAXException;

public class ComboBoxServerJob2 extends AbstractServerJob {
    public final static String ID = ComboBoxServerJob2.class.getSimpleName();
    public final static int PRIORITY = 1000;

    protected ComboBoxDataSource dataSource;
    protected PrimaryKeyData primaryKeyData;
    protected String sItem;
    protected String sWhere;
    protected String sSQL;
    protected SlaveWhereClauseInfo slaveWhereClauseInfo;

    /**
     * sWhere and sSQL are set only here, and only when their source needs slave processing.
     * Otherwise both stay null, and execute builds the statement from parts with no extra where.
     */
    public ComboBoxServerJob2(
            ComboBoxWidget widget) throws SAXException {
        super(null, PRIORITY);
        setID(ID + widget.getID() + hashCode());
        this.dataSource = widget.getDataSource();
        if (SlaveWhereClauseInfo.isProcessRequired(dataSource.getWhere())) {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            sWhere = slaveWhereClauseInfo.processWhereClause(
                    widget.getWidgetGroup().getWidgetFactory(),
                    dataSource.getWhere());
            extractWhere();
        } else if (SlaveWhereClauseInfo.isProcessRequired(dataSource.getSQLStatement2())) {
            slaveWhereClauseInfo = new SlaveWhereClauseInfo();
            sSQL = slaveWhereClauseInfo.processWhereClause(widget.getWidgetGroup().getWidgetFactory(),
                    dataSource.getSQLStatement2());
        }
    }

    /**
     * Keeps only the conditions that compare a column with a parameter and joins them with AND.
     * Other conditions are dropped, and an empty result leaves sWhere null. For each '?', scanning
     * starts one character before the last '=' ahead of it, skips spaces, then takes non-space
     * characters back to the next space. Example: a = 1 AND b = ? AND c=? becomes b = ? AND c=?.
     */
    private void extractWhere() {
        if ((sWhere != null) && (sWhere.length() > 0)) {
            StringBuilder sb = new StringBuilder();
            int nPos = 0;
            while (true) {
                int n2 = sWhere.indexOf('?', nPos);
                // The test is > 0, so a '?' at index 0 ends the loop just like a missing one.
                if (n2 > 0) {
                    int n1 = sWhere.lastIndexOf('=', n2) - 1;
                    boolean bSpaces = true;
                    while (n1 >= 0) {
                        char c = sWhere.charAt(n1);
                        if (bSpaces) {
                            if (c != ' ')
                                bSpaces = false;
                        } else if (c == ' ')
                            break;
                        n1--;
                    }
                    // If bSpaces is still true, only spaces lay before the '='. It is also still
                    // true when there was no '=' at all, which gives n1 = -2. In both cases no
                    // column was found and nothing is kept.
                    if (!bSpaces) {
                        if (sb.length() > 0)
                            sb.append(" AND ");
                        sb.append(sWhere.substring(n1 + 1, n2 + 1));
                    }
                    nPos = n2 + 1;
                } else {
                    sWhere = sb.length() > 0 ? sb.toString() : null;
                    return;
                }
            }
        }
        sWhere = null;
    }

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
            ps = con.prepareStatement(sStatement);
            // Key values take the first parameters. The return value of write is used as the first
            // index for the slave values.
            int nPos = pkInfo.write(ps, primaryKeyData, 1);
            // Slave values are bound only while a rewritten where clause or template is still in
            // use. extractWhere may have reduced sWhere to null.
            if ((slaveWhereClauseInfo != null) && ((sWhere != null) || (sSQL != null)))
                slaveWhereClauseInfo.writeData(ps, nPos);
            rs = ps.executeQuery();
            // Only the first row is read. With no row, sItem keeps its earlier value.
            if (rs.next())
                sItem = rs.getString(1);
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

    protected String createStatementFromParts() {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(dataSource.getItemField());
        sb.append(" FROM ").append(dataSource.getTable());
        // The key's where clause is written right after WHERE, so the extra conditions are
        // appended with true, as a WHERE already exists. Their parameters follow the key's.
        sb.append(" WHERE ").append(dataSource.getPrimaryKeyInfo().getWhereClause(null));
        if ((sWhere != null) && (sWhere.length() > 0))
            DBUtil.appendWhere(sb, sWhere, true);
        return sb.toString();
    }

    protected String createStatementFromSQL() {
        StringBuilder sb = new StringBuilder();
        int nPosWhere = sSQL.indexOf("@WHERE@");
        sb.append(sSQL.substring(0, nPosWhere));
        boolean bWhere = sSQL.toLowerCase().indexOf(" where") >= 0;
        bWhere = DBUtil.appendWhere(sb, dataSource.getPrimaryKeyInfo().getWhereClause(null), bWhere);
        sb.append(sSQL.substring(nPosWhere + 7));
        return sb.toString();
    }

    public void cleanup() {
        dataSource = null;
        primaryKeyData = null;
        sWhere = sSQL = null;
    }

    /**
     * Nothing is handed on here. The looked-up text stays in sItem for getItem.
     */
    @Override
    public void finish(
            ServerJobList clientJobList,
            ServerJobList serverJobList,
            ServerJob clientJob) throws Exception {
    }

    public String getItem() {
        return sItem;
    }

    public void setItem(
            String sItem) {
        this.sItem = sItem;
    }

    public PrimaryKeyData getPrimaryKeyData() {
        return primaryKeyData;
    }

    public void setPrimaryKeyData(
            PrimaryKeyData primaryKeyData) {
        this.primaryKeyData = primaryKeyData;
    }

}
