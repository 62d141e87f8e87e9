package de.zalririo.jaf.client.panel;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJobList;

/**
 * Slave panels are panels whose data are constrained by the primary key
 * of one or more master panels (<i>master-detail</i>).
 * <br><br>
 * All informations about the master panels are given by a
 * {@link MasterPanelInfo} array. A slave panel can be used by more than one
 * master panel and store different primary key data from different master
 * panels.
 */
public interface SlavePanel {
	/**
	 * Passes the MasterPanelInfo array to a slave panel.
	 * 
	 * @param masterPanelInfo An array with informations to the master panels
	 */
	public void setMasterPanelInfo(MasterPanelInfo[] masterPanelInfo);

	/**
	 * Deletes data from the database that are constrained by the master
	 * detail relationships.
	 * 
	 * @param masterPanel The master panel that wants to delete its data
	 * @param serverJobList The server job list the delete jobs should
	 * be register.
	 * @param pkDataArray The primary key data of the master, which must be
	 * accessed at execution time
	 * @throws Exception if the delete jobs cannot be registered
	 */
	public void deleteData(MasterPanel masterPanel, ServerJobList serverJobList,
			PrimaryKeyData[] pkDataArray)
		throws Exception;
}
