/*
 * Removes or marks rows in one table, once for each of several master primary keys. execute builds
 * a single statement: a DELETE when the delete field or the delete value is null or empty,
 * otherwise an UPDATE that sets that field to the value. The WHERE text comes from the
 * DeleteSQLWherePart. The statement is prepared once and run for each PrimaryKeyData, whose values
 * the where part fills in and binds. The table, where part and key array must be set through the
 * setters before execute; cleanup clears them again.
 */
package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The <em>SlavePanelDeleteServerJob</em> class
 */
public class SlavePanelDeleteServerJob extends AbstractServerJob {
	
	//====================================================
	// CONSTANTS
	//====================================================
	public static final String ID = "SlavePanelDeleteServerJob";
	
	/**
	 * Passed to the superclass together with ID.
	 */
	public static final int PRIORITY = 10;

	//====================================================
	// DATA
	//====================================================
	private PrimaryKeyData[] masterPKDataArray;

	private DeleteSQLWherePart wherePart;
	
	private String sTable;

	private String sDeleteField;
	
	private String sDeleteValue;
	
	//====================================================
	// CONSTRUCTORS
	//====================================================
	public SlavePanelDeleteServerJob() {
		super(ID, PRIORITY);
	}
	
	//====================================================
	// PUBLIC METHODS
	//====================================================
	public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
		// get a connection
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		
		try {
			StringBuilder sb = new StringBuilder();

			// write sql delete/update statement
			boolean bUpdate;
			// Example: field "DELETED" with value "1" gives "UPDATE T SET DELETED=? WHERE ...";
			// the same field with value "" gives a plain DELETE.
			if (sDeleteField == null || sDeleteField.length() == 0 || sDeleteValue == null || sDeleteValue.length() == 0) {
				// delete
				bUpdate = false;
				sb.append("DELETE FROM ").append(sTable);
			}
			else {
				// update
				bUpdate = true;
				sb.append("UPDATE ").append(sTable);
				sb.append(" SET ").append(sDeleteField).append("=?");
			}
			// The where text is written only once, so every key's values must fit the same
			// placeholders.
			sb.append(" WHERE ").append(wherePart.getSQLStatement());
			
			// prepare statement
			ps = con.prepareStatement(sb.toString());
			// One executeUpdate per key, all on the same connection. An empty array runs nothing.
			// A failing key throws, and the keys after it are not processed.
			for (PrimaryKeyData pkData : masterPKDataArray) {
				// The parameter index restarts for each key. For an UPDATE, index 1 holds the
				// delete value and the where part binds from 2; for a DELETE it binds from 1.
				int nPos = 1;
				
				if (bUpdate) {
					// update
					ps.setObject(nPos++, sDeleteValue);
				}
				
				// complete data
				wherePart.completeData(pkData);
				
				// write
				wherePart.writeData(ps, nPos);
				
				// execute
				ps.executeUpdate();
			}
			
			// close
			ps.close();
			// Set to null after closing so the finally block does not close it a second time.
			ps = null;
		}
		finally {
			if (ps != null) {
				ps.close();
			}
			// The connection goes back to the Database on every path, including when preparing or
			// executing throws.
			db.releaseConnection(con);
		}
	}
	
	public void cleanup() {
		super.cleanup();
		
		// After cleanup, execute would throw at the where part until the setters are called again.
		this.masterPKDataArray = null;
		this.wherePart = null;
		sTable = null;
		sDeleteField = null;
		sDeleteValue = null;
	}
	
	public PrimaryKeyData[] getMasterPKDataArray() {
		return masterPKDataArray;
	}

	public void setMasterPKDataArray(PrimaryKeyData[] masterPKDataArray) {
        this.masterPKDataArray = masterPKDataArray;
    }

	public DeleteSQLWherePart getWherePart() {
		return wherePart;
	}

	public void setWherePart(DeleteSQLWherePart wherePart) {
		this.wherePart = wherePart;
	}

	public String getTable() {
		return sTable;
	}

	public void setTable(String sTable) {
		this.sTable = sTable;
	}

	public String getDeleteField() {
		return sDeleteField;
	}

	public void setDeleteField(String sDeleteField) {
		this.sDeleteField = sDeleteField;
	}

	public String getDeleteValue() {
		return sDeleteValue;
	}

	public void setDeleteValue(String sDeleteValue) {
		this.sDeleteValue = sDeleteValue;
	}
}
