package de.zalririo.jaf.client.panel;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;

/**
 * Interface for a master panel. A master panel can store primary key
 * data, which are read from slave panels.
 */
public interface MasterPanel extends ModulePanel {
	public void setSlavePanel(SlavePanel[] slavePanel);
	
	/**
	 * Get the primary key information
	 * 
	 * @return the primary key information
	 */
	public PrimaryKeyInfo getPrimaryKeyInfo();
	
	/**
	 * Get the value(s) of the primary key.
	 * 
	 * @return A {@link PrimaryKeyData} object that contains the value(s) of the primary key
	 * or null if no value are available
	 */
	public PrimaryKeyData getPrimaryKeyData();
}
