package de.obnoro.photography.modules.statistic;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer für die Zahlenspalten der Statistik-Tabelle: rechtsbündig,
 * die letzte Zeile (Summe über alle Agenturen) fett.
 */
public class StatisticCellRenderer extends DefaultTableCellRenderer {

    private Font tableFont;
    private Font boldFont;

    public StatisticCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Font font = table.getFont();
        if (font != tableFont) {
            tableFont = font;
            boldFont = font.deriveFont(Font.BOLD);
        }
        // die Summenzeile ist immer die letzte Zeile
        setFont(row == table.getRowCount() - 1 ? boldFont : tableFont);

        return this;
    }
}
