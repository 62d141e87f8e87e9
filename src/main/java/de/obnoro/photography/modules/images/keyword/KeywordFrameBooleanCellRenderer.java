/*
 * Renders boolean table cells as a centred check box and reuses a single JCheckBox for every cell
 * it paints. When not selected, account columns alternate between two green shades by account
 * position, and the other flag columns use a pale blue. Selected cells use the table's selection
 * colours, and the focused cell gets the table background with a red line border.
 */
package de.obnoro.photography.modules.images.keyword;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class KeywordFrameBooleanCellRenderer extends JCheckBox implements TableCellRenderer
{


	private final boolean bAccountColumn;

	private final int nIndex;

	private final Color color1 = new Color(235, 255, 235);

	private final Color color2 = new Color(245, 255, 245);

	private final Color color3 = new Color(245, 245, 255);
	
	private final Border focusBorder;
	
	private static final Border noFocusBorder =
		new EmptyBorder(1, 1, 1, 1);

	public KeywordFrameBooleanCellRenderer(boolean bAccountColumn, int nIndex)
	{
		super();
		this.bAccountColumn = bAccountColumn;
		this.nIndex = nIndex;
		setHorizontalAlignment(CENTER);
		setBorderPainted(true);
		focusBorder = BorderFactory.createLineBorder(Color.RED);
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			if (bAccountColumn)
				setBackground(nIndex % 2 == 0 ? color1 : color2);
			else
				setBackground(color3);
		}

		// A null value shows as unchecked; any other value must be a Boolean.
		setSelected(value != null ? ((Boolean) value).booleanValue() : false);
		
		if (hasFocus)
		{
			setBackground(table.getBackground());
			setBorder(focusBorder);
		}
		else
		{
			setBorder(noFocusBorder);
		}
		
		return this;
	}

}
