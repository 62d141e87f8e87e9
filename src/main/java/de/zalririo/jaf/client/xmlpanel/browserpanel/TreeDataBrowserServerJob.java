package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.tree.TreeDataRow;
import de.zalririo.tools.ui.tree.XMLTreeDB;
import de.zalririo.tools.ui.tree.XMLTreeParameter;

import java.util.List;

/**
 * Datenbankjob fr TreeDataBrowser
 */
public class TreeDataBrowserServerJob extends AbstractServerJob {
	public static final String ID = TreeDataBrowserServerJob.class.getSimpleName();
	public static final int PRIORITY = 1000;
	
	protected XMLTreeParameter parameter; 
	protected List<TreeDataRow> dataRowList;
	protected SQLPart[] whereParts;
	
	public TreeDataBrowserServerJob(XMLTreeParameter parameter) {
		super(ID, PRIORITY);
		this.parameter = parameter;
	}

	/**
	 * Erzeugt eine Liste von TreeDataRows
	 * @see de.zalririo.tools.job.AbstractServerJob#execute(de.zalririo.tools.job.ServerJobList, de.zalririo.tools.file.Log, de.zalririo.tools.db.Database)
	 */
	@Override
	public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
		XMLTreeDB treeDB = new XMLTreeDB();
		dataRowList = treeDB.getTreeDataRowList(db, log, parameter, whereParts, null);
	}

	/**
	 * Hebt Verbindung zum XMLTreeParameter und zu den Filter-Bedingungen auf.
	 * 
	 * @see de.zalririo.tools.job.ServerJob#cleanup()
	 */
	@Override
	public void cleanup() {
		parameter = null;
		whereParts = null;
	}

	/**
	 * Liefert die erzeugte Liste von TreeDataRows
	 * @return Liste der Rows
	 */
	public List<TreeDataRow> getDataRowList() {
		return dataRowList;
	}

	/**
	 * Liefert die Filter-Bedingungen
	 * @return Array mit den Parts
	 */
	public SQLPart[] getWhereParts() {
		return whereParts;
	}

	/**
	 * Setzt Filter-Bedingungen
	 * @param whereParts Array mit den Parts
	 */
	public void setWhereParts(SQLPart[] whereParts) {
		this.whereParts = whereParts;
	}
}
