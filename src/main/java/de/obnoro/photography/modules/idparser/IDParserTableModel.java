/*
 * Shows a list of ParserImageInfo as a four-column read-only table: a 1-based row number, the
 * filename, the ID and a localized yes or no for the updated flag. setData keeps the given list
 * itself, so clear() also empties the caller's list.
 */
package de.obnoro.photography.modules.idparser;

import de.obnoro.photography.data.ParserImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Data model for the ID parser table.
 */
public class IDParserTableModel extends AbstractTableModel {
	private static final ResourceBundle rb = ResourceBundle.getBundle(IDParserTableModel.class.getName());
	protected List<ParserImageInfo> data = new ArrayList<ParserImageInfo>();
	
	public void setData(List<ParserImageInfo> data) { this.data = data; fireTableDataChanged(); }
	public List<ParserImageInfo> getData() { return data; }
	
	public void clear() { data.clear(); fireTableDataChanged(); }
	
	public int getColumnCount() { return 4; }
	public int getRowCount() { return data.size(); }
	public boolean isCellEditable(int nRow, int nColumn) { return false; }
	public Object getValueAt(int nRow, int nColumn) {
		ParserImageInfo pii = data.get(nRow);
		switch (nColumn) {
			case 0:
				// The index column is one-based, so the first row shows 1.
				return nRow + 1;
			case 1:
				return pii.getFilename();
			case 2:
				return pii.getID();
			case 3:
				// The saved column shows the yes or no text from the resource bundle for the
				// entry's updated flag.
				return pii.isUpdated() ? rb.getString("yes") : rb.getString("no");
		}
		return null;
	}
}
