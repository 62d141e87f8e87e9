/*
 * Passes one master delete on to each registered slave panel, giving each the same master panel,
 * job list and primary keys.
 */
package de.zalririo.jaf.client.panel;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJobList;

public class MasterPanelSupport {
	
	private SlavePanel[] slavePanel;

	public SlavePanel[] getSlavePanel() {
		return slavePanel;
	}
	public void setSlavePanel(SlavePanel[] slavePanel) {
		this.slavePanel = slavePanel;
	}
	
	public void deleteSlaveData(MasterPanel masterPanel, ServerJobList serverJobList,
			PrimaryKeyData[] pkDataArray) throws Exception {
		// setSlavePanel must have been called first; slaves run in array order, and an exception
		// from one stops the loop before the later ones.
		for (SlavePanel sp : slavePanel) {
			sp.deleteData(masterPanel, serverJobList, pkDataArray);
		}
	}

}
