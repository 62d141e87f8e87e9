/*
 * Backs EventFrame's table: holds image events in one list kept sorted by the events' natural
 * order and maps each of eight columns to an event property. The add and delete methods are
 * synchronized and fire a full data change afterwards.
 */
package de.obnoro.photography.frames;

import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.ImageEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {

	private final List<ImageEvent> data = new ArrayList<ImageEvent>();

	public synchronized int addEvents(List<ImageEvent> eventList, boolean bIgnoreAlreadySaved) {
		int nAdded = 0;
		
		// With bIgnoreAlreadySaved set, events reporting isAlreadySaved are skipped, so the result
		// can be below the list's size.
		if (!bIgnoreAlreadySaved) {
			data.addAll(eventList);
			nAdded = eventList.size();
		}
		else {
			for (ImageEvent event : eventList) {
				if (!event.isAlreadySaved()) {
					data.add(event);
					nAdded++;
				}
			}
		}
		
		// Sorting and notifying happen only when something was added.
		if (nAdded>0) {
			Collections.sort(data);
			fireTableDataChanged();
		}
		
		return nAdded;
	}

	public ImageEvent getEvent(int n) {
		return n>=0 && n<data.size() ? data.get(n) : null;
	}

	public synchronized void deleteAllEvents() {
		data.clear();
		fireTableDataChanged();
	}

	public synchronized void deleteEvents(int[] rows) {
		// Removing from the highest index down keeps the lower indices valid: rows {5, 2} are
		// sorted to {2, 5}, then index 5 and after it index 2 are removed.
		Arrays.sort(rows);

		for (int i=rows.length-1; i>=0; i--) {
			data.remove(rows[i]);
		}

		fireTableDataChanged();
	}

	public int getColumnCount() { return 8; }
	public int getRowCount() { return data.size(); }
	public boolean isCellEditable(int nRow, int nColumn) { return false; }

	public Object getValueAt(int nRow, int nColumn) {
		ImageEvent row = data.get(nRow);

		switch (nColumn) {
			case 0:
				return row.getDate();
			case 1:
				return Accounts.getAccount(row.getAccountNr());
			case 2:
				return row.getID();
			case 3:
				return row.getFilename();
			case 4:
				return row.getState();
			case 5:
				// A zero profit leaves the cell empty; column 5 formats in the account's currency,
				// while column 6 converts to the default currency first.
				if (row.getProfit()!=0d) {
					Currency currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
					return currency.format(row.getProfit());
				}
				else {
					return null;
				}
				
			case 6:
				if (row.getProfit()!=0d) {
					Currency currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
					return Configuration.getDefaultCurrency().format(currency.convert(row.getProfit()));
				}
				else {
					return null;
				}
			case 7:
				return row.getText();
		}

		return null;
	}
}
