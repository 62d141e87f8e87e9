/*
 * Shows a table cell's upload percentage as a bar from 0 to 100. An Integer value sets the bar and
 * prints it as text with a percent sign. Any other value, null included, gives an empty bar
 * without text.
 */
package de.obnoro.photography.modules.upload;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Zeigt den Upload-Fortschritt einer Tabellenzeile (Wert in Prozent aus UploadTableModel) als Fortschrittsbalken
 */
public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer
	{
	public ProgressCellRenderer()
		{
		super(0, 100);
		setBorderPainted(false);
		}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nColumn)
		{
		if (value instanceof Integer)
			{
			setValue((Integer)value);
			setStringPainted(true);
			setString(value + " %"); //$NON-NLS-1$
			}
		else
			{
			// The renderer returns itself, so every field it sets for a numeric cell has to be
			// reset here as well.
			setValue(0);
			setStringPainted(false);
			}
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
		}
	}
