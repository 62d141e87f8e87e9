/*
 * Callback the history frame uses to open an item, from a double-click or its open action.
 */
package de.zalririo.jaf.client.history;

import de.zalririo.jaf.application.HistoryItem;

public interface HistoryFrameListener {
	//	Methoden -----------------------------------------------------------------------------------
	/**
	 * Öffnet das übergebene HistoryItem
	 */
	void openHistoryItem(HistoryItem item);

}
