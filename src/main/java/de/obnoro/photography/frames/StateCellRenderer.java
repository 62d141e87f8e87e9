package de.obnoro.photography.frames;

import de.obnoro.photography.data.ImageAccountState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Stellt den Status eines Bildes in einem Konto ({@link ImageAccountState}) in einer Tabelle dar:
 * Name des Status, Hintergrund in der Farbe des Status (ausser bei selektierten Zeilen).
 */
public class StateCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Hintergrund zuruecksetzen, damit die Farbe der vorherigen Zelle nicht stehen bleibt
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value instanceof ImageAccountState) {
			ImageAccountState state = (ImageAccountState) value;
			setText(state.toString());
			if (!isSelected && state.getColor() != null) {
				setBackground(state.getColor());
			}
		}
		
		return this;
	}
}
