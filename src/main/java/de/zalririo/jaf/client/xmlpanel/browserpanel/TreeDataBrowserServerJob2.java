package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.jaf.client.xmlpanel.XMLPanelServerJob;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.tree.TreeDataRow;
import de.zalririo.tools.ui.tree.XMLTreeParameter;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

/**
 * Datenbankjob zum Erzeugen eines TreeDataRows
 */
public class TreeDataBrowserServerJob2 extends AbstractServerJob {
	public final static byte MODE_CREATE = 1; 
	public final static byte MODE_COPY = 2;
	public final static byte MODE_UPDATE = 3;
	public final static byte MODE_DELETE = 4;
	public final static byte MODE_MOVE = 5;
	
	public static final String ID = TreeDataBrowserServerJob2.class.getSimpleName();
	public static final int PRIORITY = 10000;
	
	protected XMLTreeParameter parameter; 
	protected byte nMode;
	protected TreeDataRow dataRow;
	
	protected PrimaryKeyData[] pkDataArray;
	
	public TreeDataBrowserServerJob2(XMLTreeParameter parameter) {
		super(ID, PRIORITY);
		this.parameter = parameter;
	}

	public void prepare() {
		// Clears keys from a previous run so a reused job does not act on stale nodes.
		pkDataArray = null;
	}
	
	/**
	 * Erzeugt ein TreeDataRow.
	 * @see de.zalririo.tools.job.AbstractServerJob#execute(de.zalririo.tools.job.ServerJobList, de.zalririo.tools.file.Log, de.zalririo.tools.db.Database)
	 */
	@Override
	public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
		switch(nMode) {
		case MODE_CREATE:
		case MODE_COPY:
		case MODE_UPDATE:
			TreeDataBrowserDB2 treeDB = new TreeDataBrowserDB2();
			// Create, copy and update only reload the row for the client; other mode values do
			// nothing.
			dataRow = treeDB.getTreeDataRow(db, log, parameter, null, serverJobList.getPrimaryKeyData());
			break;
		case MODE_DELETE:
			executeDelete(serverJobList, log, db);	
			break;
		case MODE_MOVE:
			executeMove(serverJobList, log, db);
			break;
		}
	}
	
	/**
	 * Führt einen Löschvorgang in der DB aus.
	 * 
	 * @param serverJobList ServerJobList
	 * @param log Logdatei
	 * @param db Datenbank
	 * @throws Exception
	 */
	protected void executeDelete(ServerJobList serverJobList, Log log, Database db) throws Exception {
		Connection con = db.getConnection();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		try {
			PrimaryKeyInfo pkInfo = serverJobList.getPrimaryKeyInfo();
			// Statement zur Ermittlung der PKs für den Tree
			
			String[] pkFields = pkInfo.getColumnNames();
			String[] parentFields = parameter.getParentFields();
			
			StringBuilder sb = new StringBuilder("SELECT ")
				.append(pkInfo.getSelectFields(null)).append(" FROM ")
				.append(parameter.getTable());
			boolean bWhere = false;
			// Parent field i is matched against key value i, and the PK column at the same index
			// is used where no parent field exists. So parentFields.length must equal the number
			// of PK columns, because deleteNode binds one value per PK column.
			for(int i=0; i < parentFields.length; i++) {
				if(parentFields[i] != null) 
					DBUtil.appendWhere(sb, parentFields[i]+"=?", bWhere);
				else
					DBUtil.appendWhere(sb, pkFields[i]+"=?", bWhere);
				bWhere = true;
			}
			ps1 = con.prepareStatement(sb.toString());

			// Initialisieren des Lösch-/Update-Statement
			XMLPanelServerJob sj = (XMLPanelServerJob)serverJobList.getJob("XMLPanelServerJob");
			// If a delete field and value are set, rows are marked by an UPDATE instead of being
			// removed. Both statements use the same PK WHERE clause, so ps2 is bound the same way
			// either way.
			if(sj.getDeleteField() != null && sj.getDeleteValue() != null 
					&& sj.getDeleteField().length() > 0) {
				sb = new StringBuilder("UPDATE ").append(parameter.getTable())
					.append(" SET ")
					.append(sj.getDeleteField()).append("='").append(sj.getDeleteValue())
					.append("'")
					.append(" WHERE ").append(pkInfo.getWhereClause(null));
			} else {
				sb = new StringBuilder("DELETE FROM ").append(parameter.getTable())
					.append(" WHERE ").append(pkInfo.getWhereClause(null));
			}
			ps2 = con.prepareStatement(sb.toString());
			
			for(PrimaryKeyData pkData: pkDataArray) {
				// Passing false means only the descendants of each listed node are removed here;
				// the listed nodes themselves are kept.
				deleteNode(ps1, ps2, pkInfo, pkData, false);
			}
		} finally {
			// Statements are closed in reverse order of creation, and the connection is released
			// even when deleting fails.
			DBUtil.close(ps2);
			DBUtil.close(ps1);
			db.releaseConnection(con);
		}
	}
	
	/**
	 * Löscht rekursiv alle Kinder des angegebenen Knotens und je nach Modus den Knoten selbst in der DB.
	 * @param ps1 PS zum Finden der Kinder
	 * @param ps2 PS zum Löschen
	 * @param pkInfo PK-Informationen
	 * @param pkData PK-Daten des Knotens
	 * @param bDeleteMainNode Löschmodus,
	 * 		<code>true</code> Löscht auch den Hauptknoten, 
	 * 		<code>false</code> Löscht nur die Kinder
	 * @throws Exception
	 */
	protected void deleteNode(PreparedStatement ps1, PreparedStatement ps2, PrimaryKeyInfo pkInfo, 
			PrimaryKeyData pkData, boolean bDeleteMainNode) throws Exception {
		ResultSet rs = null;
		try {
			byte[] columnTypes = pkInfo.getColumnTypes();
			Object keyData = pkData.getData();
			
			// PKs für den Parent setzen und ChildDaten beziehen
			for(int i=0; i < columnTypes.length; i++) {
				// A composite key arrives as an Object[] with one entry per column. A single key
				// is passed as the same value for every column.
				XMLPanelUtil.writeValue(columnTypes[i], (keyData instanceof Object[])? ((Object[])keyData)[i]: keyData, 
						ps1, i+1);
			}
			rs = ps1.executeQuery();
			// PKs lesen
			List<PrimaryKeyData> pkDataList = new Vector<PrimaryKeyData>();
			while(rs.next()) {
				pkDataList.add(pkInfo.read(rs, 1));
			}
			// The result set is closed before recursing because the recursive call re-executes the
			// same ps1. Setting rs to null stops the finally block from closing it a second time.
			rs.close();
			rs = null;
			
			// Rekursiv Kinder löschen
			for(PrimaryKeyData childPKData: pkDataList) {
				// Children are removed before their parent, so the tree is emptied bottom-up. The
				// recursion depth equals the depth of the subtree.
				deleteNode(ps1, ps2, pkInfo, childPKData, true);
			}
			// Jetzt den Hauptknoten löschen
			if(bDeleteMainNode) {
				pkInfo.write(ps2, pkData, 1);
				ps2.executeUpdate();
			}
		} finally {
			if(rs != null) rs.close();
		}
	} 
	
	/**
	 * Verschiebt einen Knoten innerhalb der DB.
	 * 
	 * @param serverJobList ServerJobList
	 * @param log Logdatei
	 * @param db Datenbank
	 * @throws Exception
	 */
	protected void executeMove(ServerJobList serverJobList, Log log, Database db) throws Exception {
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			PrimaryKeyInfo pkInfo = parameter.getPrimaryKeyInfo();
			// Initialisieren
			StringBuilder sb = new StringBuilder("UPDATE ").append(parameter.getTable())
				.append(" SET ");
			String[] parentFields = parameter.getParentFields();
			for(int i=0; i < parentFields.length; i++) {
				if(parentFields[i] != null) {
					sb.append(parentFields[i]).append("=?,");
				}
			}
			// This drops the trailing comma after the last "?,", so at least one parent field must
			// be non-null.
			sb.deleteCharAt(sb.length()-1);
			sb.append(" WHERE ").append(pkInfo.getWhereClause(null));
			ps = con.prepareStatement(sb.toString());
			byte[] columnTypes = pkInfo.getColumnTypes();
			// Parent-Daten setzen
			int nPos = 1; Object parentData = null;
			// Entry 0 holds the new parent's key. If it is null, null is passed as the value for
			// every parent column.
			if(pkDataArray[0] != null) parentData = pkDataArray[0].getData();
			for(int i=0; i < parentFields.length; i++) {
				if(parentFields[i] != null) {
					// Parent fields map to PK column types by index, as in executeDelete.
					XMLPanelUtil.writeValue(columnTypes[i], (parentData instanceof Object[])? ((Object[])parentData)[i]: parentData, 
							ps, nPos++);
				}
			}
			// PKs für die Where-Condition setzen und Statement ausführen
			pkInfo.write(ps, pkDataArray[1], nPos);
			ps.executeUpdate();
		} finally {
			DBUtil.close(ps);
			db.releaseConnection(con);
		}
	}

	/**
	 * Hebt Verbindung zum TreeParameter auf.
	 * 
	 * @see de.zalririo.tools.job.ServerJob#cleanup()
	 */
	@Override
	public void cleanup() {
		parameter = null;
		pkDataArray = null;
	}

	/**
	 * Liefert den Arbeitsmodus
	 * 
	 * @return Modus
	 */
	public byte getMode() {
		return nMode;
	}

	/**
	 * Setzt den Arbeitsmodus des Servers.
	 * @param nMode Arbeitsmodus
	 */
	public void setMode(byte nMode) {
		this.nMode = nMode;
	}

	/**
	 * Liefert die verwendeten Primary Keys
	 * 
	 * @return Array mit PK-Daten
	 */
	public PrimaryKeyData[] getPrimaryKeyDataArray() {
		return pkDataArray;
	}

	/**
	 * Setzt die zu verwendenen PKs
	 * @param pkDataArray Array mit PK-Daten
	 */
	public void setPrimaryKeyDataArray(PrimaryKeyData[] pkDataArray) {
		this.pkDataArray = pkDataArray;
	}
	
	/**
	 * Liefert das erzeugte Row an das Client zurück
	 * 
	 * @return Tree-Row
	 */
	public TreeDataRow getDataRow() {
		return dataRow;
	}

	/**
	 * Setzt das TreeDataRow, welches an das Client geschickt wird.
	 * 
	 * @param dataRow Tree-Row
	 */
	public void setDataRow(TreeDataRow dataRow) {
		this.dataRow = dataRow;
	}
}
