package de.zalririo.tools.xmlpanel.jobs;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.zalririo.tools.xmlpanel.field.WidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This {@link de.zalririo.tools.job.ServerJob} reads in information about the table columns
 * used by all data fields. Thereby, it is possible to display additional information
 * about the database columns in the data fields. The information is collected from the
 * database meta data.
 *
 */
public class DBColumnInfoServerJob extends AbstractServerJob {

	/** The identifier of the job. */
	public static final String ID = "DBColumnInfoServerJob";

	/** The priority of this job */
	public static final int PRIORITY = 1000;

	/** The list with the widget group objects of the <code>XMLPanel</code>. */
	protected transient List<WidgetGroup> widgetGroupList;

	/** The table name of the fields displayed in the widget groups. */
	protected String sTable;

	/** An internal map with the column informations per column name. */
	protected Map<String,DBTableColumn> columnMap = new HashMap<String,DBTableColumn>();

	/**
	 * The default constructor of this class. It remembers the list with widget groups and the
	 * table name to read the necessary informations from the database in the
	 * {@link #execute(de.zalririo.tools.job.ServerJobList,de.zalririo.tools.file.Log,de.zalririo.tools.db.Database) execute}
	 * method.
	 *
	 * @param widgetGroupList The list with the widget groups of the XML panel.
	 * @param sTable The name of the table in the database from which the information should be retrieved.
	 */
	public DBColumnInfoServerJob(final List<WidgetGroup> widgetGroupList, final String sTable) {
		super(DBColumnInfoServerJob.ID, DBColumnInfoServerJob.PRIORITY);
		this.widgetGroupList = widgetGroupList;
		this.sTable = sTable;
	}

	/**
	 * This method collects the information on the database columns with the help of the underlying database.
	 *
	 * @see de.zalririo.tools.job.AbstractServerJob#execute(de.zalririo.tools.job.ServerJobList,de.zalririo.tools.file.Log,de.zalririo.tools.db.Database)
	 */
	public void execute(final ServerJobList serverJobList, final Log log, final Database db) throws Exception {
		Connection con = db.getConnection();
		ResultSet rs = null;
		try {
			if ((sTable != null) && (sTable.length() > 0)) {
				DatabaseMetaData databaseMetaData = con.getMetaData();
				rs = databaseMetaData.getColumns(null, null, sTable, null);
				while (rs.next()) {
					DBTableColumn col = new DBTableColumn(rs);
					columnMap.put(col.getName(), col);
				}
			}
		} catch (Exception ex) {
			log.logException(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			db.releaseConnection(con);
		}
	}

	/**
	 * @see de.zalririo.tools.job.AbstractServerJob#cleanup()
	 */
	public void cleanup() {
		sTable = null;
	}

	/**
	 * This methods adds the information about the database columns to the corresponding fields
	 * in the {@link de.zalririo.tools.xmlpanel.XMLPanel} object.
	 *
	 * @see de.zalririo.tools.job.AbstractServerJob#finish(de.zalririo.tools.job.ServerJobList,de.zalririo.tools.job.ServerJobList,de.zalririo.tools.job.ServerJob)
	 */
	public void finish(final ServerJobList clientJobList, final ServerJobList serverJobList, final ServerJob clientJob) throws Exception {
		DBColumnInfoServerJob job = (DBColumnInfoServerJob) clientJob;

		for (WidgetGroup wg : job.widgetGroupList) {
			for (DataWidget dw : wg.getDataWidgets()) {
				if (dw.getFieldInfo() instanceof WidgetFieldInfo) {
					WidgetFieldInfo fi = (WidgetFieldInfo) dw.getFieldInfo();
					DBTableColumn col = columnMap.get(fi.getFieldInfo().getField());
					if (col != null) {
						dw.setDBColumnInfo(col);
					}
				}
			}
		}
	}
}
