package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;

/**
 * The <em>DeleteSQLWherePart</em> class holds the where clause used by a
 * {@link SlavePanelDeleteServerJob} to delete the rows of a slave panel which
 * belong to the deleted rows of a master panel.<br>
 * For each variable of the where clause it stores the index of the master's
 * primary key column which supplies the value, or -1 if the value is fixed
 * (it refers to another master panel).
 */
public class DeleteSQLWherePart extends SQLPart {

	//====================================================
	// DATA
	//====================================================
	/** Index into the master's primary key for each variable, -1 for fixed values */
	private byte[] indices;

	//====================================================
	// PUBLIC METHODS
	//====================================================
	public void setSQLStatement(String sSQL) {
		super.setSQLStatement(sSQL);
		indices = (data != null) ? new byte[data.length] : null;
	}

	/**
	 * Inserts the primary key values of one deleted master row into the data
	 * of the variables which refer to the master's primary key.
	 *
	 * @param pkData The primary key data of the deleted master row.
	 */
	public void completeData(PrimaryKeyData pkData) {
		if (indices != null) {
			Object masterData = pkData.getData();
			for (int i = 0; i < indices.length; i++) {
				if (indices[i] >= 0) {
					SQLDataValue v = data[i];
					if (masterData instanceof Object[]) {
						v.setValue(((Object[]) masterData)[indices[i]]);
					} else if (indices[i] == 0) {
						v.setValue(masterData);
					} else {
						throw new ArrayIndexOutOfBoundsException(indices[i]);
					}
				}
			}
		}
	}

	public byte[] getIndices() {
		return indices;
	}
}
