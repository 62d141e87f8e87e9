/*
 * Holds the history items for the frame's table and maps each row to a title and a timestamp, plus
 * module and panel names in the global view. Edits replace or append items in place and fire a
 * full data change so the sorter and table reload.
 */
package de.zalririo.jaf.client.history;

import de.zalririo.jaf.application.HistoryItem;
import de.zalririo.jaf.client.module.ClientModuleDefinition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class HistoryModel extends AbstractTableModel {
	//	Attribute ----------------------------------------------------------------------------------
	protected List<HistoryItem> historyList;

	/**
	 * True means four columns; false means two columns mapped to the last two cases of getValueAt.
	 */
	protected boolean bGlobal;
	/**
	 * Looked up by module number to turn items into module and panel names.
	 */
	protected Map<Integer, ClientModuleDefinition> moduleMap;

	//	Konstruktoren ------------------------------------------------------------------------------
	public HistoryModel(boolean bGlobal) {
		this.bGlobal = bGlobal;
	}

	//	Public Methods -----------------------------------------------------------------------------
	public void setHistoryList(List<HistoryItem> historyList) {
		this.historyList = historyList;
		fireTableDataChanged();
	}

	public HistoryItem getHistoryItem(int nRow) {
		return historyList.get(nRow);
	}

	public int addHistoryItem(HistoryItem item) {
		historyList.add(item);
		fireTableDataChanged();
		// The index returned is the new last model row.
		return historyList.size() - 1;
	}

	public int changeHistoryItem(HistoryItem item) {
		if (item != null) {
			for (int i = 0; i < historyList.size(); i++) {
				if (item.isKeyEqual(historyList.get(i))) {
					historyList.set(i, item);
					fireTableDataChanged();
					return i;
				}
			}
		}
		// Returns -1 for a null item or when no key matches, which tells the caller to add the
		// item.
		return -1;
	}

	public void deleteHistoryItems(int[] rows) {
		// Sorting the rows and removing from the highest index down keeps the remaining indexes
		// valid: for rows 3 and 1, row 3 goes first, and row 1 is still row 1. The caller's array
		// is sorted in place.
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			historyList.remove(rows[i]);
		}
		fireTableDataChanged();
	}

	//	TableModel ---------------------------------------------------------------------------------
	public int getColumnCount() {
		return bGlobal ? 4 : 2;
	}

	public int getRowCount() {
		return historyList != null ? historyList.size() : 0;
	}

	public Object getValueAt(int nRow, int nColumn) {
		HistoryItem item = historyList.get(nRow);

		// The offset maps both layouts onto one set of cases: in the two-column view, column 0
		// becomes case 2 (title) and column 1 becomes case 3 (timestamp).
		switch (nColumn + (bGlobal ? 0 : 2)) {
			// Global+Felder
			case 0: // Modulname
				ClientModuleDefinition cmd = moduleMap.get(item.getModuleNr());
				return cmd != null ? cmd.getName() : "???"; //$NON-NLS-1$
			case 1: // Panelname
				cmd = moduleMap.get(item.getModuleNr());
				return cmd != null ? cmd.getPanelName(item.getPanelID()) : item.getPanelID();
			case 2: // Titel
				return item.getTitle();
			case 3: // Zeitpunkt
				return item.getTimestamp();
		}
		return null;
	}
}
