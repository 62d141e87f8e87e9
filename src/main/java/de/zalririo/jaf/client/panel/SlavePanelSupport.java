package de.zalririo.jaf.client.panel;

import de.zalririo.jaf.client.xmlpanel.DeleteSQLWherePart;
import de.zalririo.jaf.client.xmlpanel.SlavePanelDeleteServerJob;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJobList;

import java.util.List;
import java.util.ResourceBundle;

/**
 * A helper class for slave panels.
 */
public class SlavePanelSupport {

	/** Resource bundle of this class */
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(SlavePanelSupport.class.getName());
	
	/** Array with informations to the master panels */
	private MasterPanelInfo[] masterPanelInfo;
	
	/** Reference array to read the primary key of the master panels */
	private SourceInfo[] sourceInfo;
	
	/** Server job for all delete operations */
	private SlavePanelDeleteServerJob deleteServerJob;
	
	/** Data of the primary key of the different master panels */
	private PrimaryKeyData[] masterPKData;
	
	
	public MasterPanelInfo[] getMasterPanelInfo() {
		return masterPanelInfo;
	}
	
	public void setMasterPanelInfo(MasterPanelInfo[] masterPanelInfo) {
		this.masterPanelInfo = masterPanelInfo;
		if (masterPanelInfo != null) {
			masterPKData = new PrimaryKeyData[masterPanelInfo.length];
		}
	}

	public int getMasterPanelIndex(String sID) {
		if (masterPanelInfo != null) {
			for(int i = 0; i < masterPanelInfo.length; i++) {
				if (sID.equals(masterPanelInfo[i].getMasterPanel().getInfo().getID())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public void determinePrimaryKeySources(PrimaryKeyInfo pkInfo) throws MethodFailedException {
		// Column sources starting with a $ refer to the primary key of a master
		// panel ($<panelID>.primaryKey[<index>]) and are converted into a
		// SourceInfo object. All other columns are skipped.
		String[] sources = pkInfo.getColumnSources();
		if (sources != null) {
			int nColumnCount = pkInfo.getColumnCount();
			sourceInfo = new SourceInfo[nColumnCount];
			for (int i = 0; i < nColumnCount; i++) {
				String s = sources[i];
				if ((s != null) && (s.length() > 0)) {
					if (s.charAt(0) == '$') {
						sourceInfo[i] = getSourceInfo(s.substring(1));
					}
				}
			}
		}
	}
	
	/**
	 * Convert a source string in a SourceInfo object. The string must
	 * have the following format:<br>
	 * <b>[panelID].primaryKey[<i>index</i>]</b>
	 * 
	 * @param s The source string
	 */
	public SourceInfo getSourceInfo(String s) throws MethodFailedException {
		SourceInfo si = null;
		if ((s != null) && (s.length() > 0)) {
			int n1 = s.indexOf("primaryKey[");
			int n2 = s.indexOf(']');
			if ((n1 <= 0) || (n2 <= 0) || (n1 >= n2)) {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.primaryKeySource", s));
			}
			String sPanelID = s.substring(0, n1 - 1);
			int nPanelIndex = getMasterPanelIndex(sPanelID);
			if (nPanelIndex < 0) {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.panelID", sPanelID));
			}
			String sIndex = s.substring(n1 + "primaryKey[".length(), n2);
			int nIndex;
			try {
				nIndex = Integer.parseInt(sIndex);
			} catch(NumberFormatException ex) {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.index", s));
			}
			si = new SourceInfo();
			si.nPanelIndex = nPanelIndex;
			si.nPrimaryKeyIndex = nIndex;
		}
		return si;
	}

	/**
	 * Check, if for all master panels primary key data are available.
	 * 
	 * @return A master panel with null primary key data (so the whole primary
	 * key is null), or <b><i>null</i></b>, if primary key data are available
	 * for all master panels.
	 */
	public MasterPanel checkMasterPanel() {
		for (MasterPanelInfo mpi : masterPanelInfo) {
			if (mpi.getMasterPanel().getPrimaryKeyData() == null) {
				return mpi.getMasterPanel();
			}
		}
		return null;
	}
	
	/**
	 * Insert in a {@link PrimaryKeyData} object the values of a master
	 * panel. That way the primary key data must not stored in the slave panel
	 * and they are always current.<br>
	 * Notice: The master panel and the corresponding primary key index must
	 * be set with a previous call to {@link #determinePrimaryKeySources}.
	 * 
	 * @param pkData The primary key data into which the master values are
	 * inserted.
	 */
	public void insertPrimaryKeyData(PrimaryKeyData pkData) {
		if ((pkData != null) && (sourceInfo != null)) {
			Object data = pkData.getData();
			if (data instanceof Object[]) {
				for (int i = 0; i < sourceInfo.length; i++) {
					SourceInfo si = sourceInfo[i];
					if (si != null) {
						Object masterData = masterPanelInfo[si.nPanelIndex].getMasterPanel().getPrimaryKeyData().getData();
						if (masterData instanceof Object[]) {
							if ((si.nPrimaryKeyIndex >= 0)
									&& (si.nPrimaryKeyIndex < ((Object[])masterData).length)) {
								((Object[]) data)[i] = ((Object[]) masterData)[si.nPrimaryKeyIndex];
							} else {
								throw new ArrayIndexOutOfBoundsException(si.nPrimaryKeyIndex);
							}
						} else if (si.nPrimaryKeyIndex == 0) {
							((Object[]) data)[i] = masterData;
						} else {
							throw new ArrayIndexOutOfBoundsException(si.nPrimaryKeyIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the primary key value of a master panel that is referenced
	 * by a source string.
	 * 
	 * @param sSource The String representation of the source information.
	 * @return The value if found, otherwise <b><i>null</i></b>
	 * @throws MethodFailedException if the source string is invalid
	 */
	public SQLDataValue getValue(String sSource) throws MethodFailedException {
		return getValue(getSourceInfo(sSource));
	}
	
	/**
	 * Returns the primary key value of a master panel that is referenced
	 * by a parsed source information.
	 * 
	 * @param si The parsed source information.
	 * @return The value if found, otherwise <b><i>null</i></b>
	 */
	public SQLDataValue getValue(SourceInfo si) throws MethodFailedException {
		if (si != null) {
			SQLDataValue value = new SQLDataValue();
			MasterPanel masterPanel = masterPanelInfo[si.nPanelIndex].getMasterPanel();
			value.setType(masterPanel.getPrimaryKeyInfo().getColumnTypes()[si.nPrimaryKeyIndex]);
			PrimaryKeyData pkData = masterPanel.getPrimaryKeyData();
			if (pkData != null) {
				Object masterData = pkData.getData();
				if (masterData instanceof Object[]) {
					if ((si.nPrimaryKeyIndex >= 0)
							&& (si.nPrimaryKeyIndex < ((Object[])masterData).length)) {
						value.setValue(((Object[]) masterData)[si.nPrimaryKeyIndex]);
					} else {
						throw new ArrayIndexOutOfBoundsException(si.nPrimaryKeyIndex);
					}
				} else if (si.nPrimaryKeyIndex == 0) {
					value.setValue(masterData);
				} else {
					throw new ArrayIndexOutOfBoundsException(si.nPrimaryKeyIndex);
				}
			}
			return value;
		}
		return null;
	}
	
	public void storeMasterPKData() {
		if (masterPanelInfo != null) {
			for(int i = 0; i < masterPanelInfo.length; i++) {
				masterPKData[i] = masterPanelInfo[i].getMasterPanel().getPrimaryKeyData();
			}
		}
	}
	
	public boolean isMasterPKDataChanged() {
		if (masterPanelInfo != null) {
			for(int i = 0; i < masterPanelInfo.length; i++) {
				if (!Util.isEqual(masterPKData[i], masterPanelInfo[i].getMasterPanel().getPrimaryKeyData())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Helper method for {@link SlavePanel#deleteData}.
	 * 
	 * @param masterPanel The master whose data must be deleted.
	 * @param serverJobList The list with the server jobs. This is the server
	 * job list which is used for the whole module by the module controller.
	 * @param pkDataArray The primary key data of the master.
	 * @param sTable The table in which the data must be deleted.
	 * @param sDeleteField The field that controls the delete rows.
	 * @param sDeleteValue The value that controls the delete rows.
	 */
	public void deleteData(MasterPanel masterPanel, ServerJobList serverJobList, PrimaryKeyData[] pkDataArray, String sTable, String sDeleteField, String sDeleteValue) throws MethodFailedException {
		if (deleteServerJob == null) {
			deleteServerJob = new SlavePanelDeleteServerJob();
			deleteServerJob.setWherePart(new DeleteSQLWherePart());
		}
		
		MasterPanelInfo[] masterPanelInfo = this.masterPanelInfo;
		for (MasterPanelInfo mpi : masterPanelInfo) {
			if (mpi.getMasterPanel() == masterPanel) {
				if ((mpi.getDeleteWhereClause() == null) || (mpi.getDeleteWhereClause().length() <= 0)) {
					return;
				}
				deleteServerJob.getWherePart().setSQLStatement(mpi.getDeleteWhereClause());
				prepareData(deleteServerJob.getWherePart(), masterPanel);
				break;
			}
		}
		
		deleteServerJob.setMasterPKDataArray(pkDataArray);
		deleteServerJob.setTable(sTable);
		deleteServerJob.setDeleteField(sDeleteField);
		deleteServerJob.setDeleteValue(sDeleteValue);
		
		// Register server job at server job list
		serverJobList.addJob(deleteServerJob);
	}
	
	public void prepareData(DeleteSQLWherePart wherePart, MasterPanel masterPanel) throws MethodFailedException {
		List<String> varList = wherePart.getVarList();
		if (varList != null) {
			SQLDataValue[] data = wherePart.getData();
			byte[] indices = wherePart.getIndices();
			for (int i = 0; i < varList.size(); i++) {
				String s = varList.get(i);
				if (s != null) {
					SourceInfo si = getSourceInfo(s);
					if (si == null) {
						throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.varNotFound", s));
					}
					SQLDataValue v = getValue(si);
					data[i] = v;
					if (masterPanel == masterPanelInfo[si.nPanelIndex].getMasterPanel()) {
						indices[i] = (byte) si.nPrimaryKeyIndex;
					} else {
						indices[i] = -1;
						// only data from this panel can be null
						if (v.getValue() == null) {
							throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.valueIsNull", s));
						}
					}
				}
			}
		}
	}

	/**
	 * The structure that is used to convert a source string and later refer
	 * directly in one of the open panels for the data.
	 */
	public class SourceInfo {
		/** Index of the MasterPanelInfo in the masterPanelInfo array */
		public int nPanelIndex;
		/** Index in the primary key */
		public int nPrimaryKeyIndex;
		
	}
}
