/*
 * Callback that UploadData invokes with each change event when no worker is set.
 */
package de.obnoro.photography.modules.upload;

public interface UploadDataListener
	{
	void valueChanged(UploadDataEvent event);
	}
