/*
 * Renders the keyword table's text cells. Unselected cells get a light background. In a selected
 * row, the cell whose fixed model column matches the frame's last search hit is painted pale
 * yellow. Focused cells get a red border. Each instance serves exactly one column, fixed when it
 * is constructed.
 */
package de.obnoro.photography.modules.images.keyword;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer für die Text-Spalten (Name, Beschreibung, Priorität, Übersetzungen) des KeywordFrame.
 * Die Zelle der ausgewählten Zeile, in der die Suche zuletzt gefunden hat, wird hervorgehoben.
 */
public class KeywordFrameCellRenderer extends DefaultTableCellRenderer
{
	private final KeywordFrame frame;

	/** Spaltenindex im Model */
	private final int nColumnIndex;

	private final Color color = new Color(245, 245, 255);

	private final Color searchFoundColor = new Color(255, 255, 160);

	private final Border focusBorder = BorderFactory.createLineBorder(Color.RED);

	public KeywordFrameCellRenderer(KeywordFrame frame, int nColumnIndex)
	{
		this(frame, nColumnIndex, LEADING);
	}

	public KeywordFrameCellRenderer(KeywordFrame frame, int nColumnIndex, int nHorizontalAlignment)
	{
		super();
		this.frame = frame;
		this.nColumnIndex = nColumnIndex;
		setHorizontalAlignment(nHorizontalAlignment);
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (isSelected)
		{
			// This compares the renderer's own model column index; the view column argument plays
			// no part in choosing the highlight.
			if (nColumnIndex == frame.getLastSearchFoundColumn())
			{
				// This replaces the selection foreground set by super, so the text stays readable
				// on the pale yellow background.
				setForeground(table.getForeground());
				setBackground(searchFoundColor);
			}
		}
		else
		{
			setBackground(color);
		}

		// Super resets the border on every call, so the red border must be set afterwards to
		// replace the default focus border.
		if (hasFocus)
			setBorder(focusBorder);

		return this;
	}
}
