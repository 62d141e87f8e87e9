/*
 * Drives TableSorter through a real JTable. Synthetic header clicks must cycle a column from
 * ascending to descending and back to model order. Direct toggling checks how view rows map to
 * model rows, including after the model changes.
 */
package de.zalririo.tools.ui.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    /**
     * Reads the column through the sorter, so the values come in view order, not model order.
     */
    private static Object[] column(TableSorter sorter, int nColumn) {
        Object[] values = new Object[sorter.getRowCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = sorter.getValueAt(i, nColumn);
        }
        return values;
    }

    private static void clickHeader(JTable table, int nColumn) {
        JTableHeader header = table.getTableHeader();
        // This assumes all columns are as wide as column 0: nColumn column widths plus 5 pixels
        // lands just inside the wanted column.
        int x = table.getColumnModel().getColumn(0).getWidth() * nColumn + 5;
        // A single left click (click count 1) at height 5, inside the header.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void headerClicksSortAscendingThenDescendingThenOriginalOrder() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "beta", 2 }, { null, 9 }, { "Gamma", 3 }, { "alpha", 1 } },
                new Object[] { "name", "nr" });
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToTableHeader(table);

        clickHeader(table, 0);
        // Ascending order ignores case, so "Gamma" comes after "beta", and the null value goes
        // last.
        assertArrayEquals(new Object[] { "alpha", "beta", "Gamma", null }, column(sorter, 0));

        clickHeader(table, 0);
        // Descending order reverses the non-null values, but null still stays last.
        assertArrayEquals(new Object[] { "Gamma", "beta", "alpha", null }, column(sorter, 0));

        clickHeader(table, 0);
        // The third click drops the sort and shows the model's own row order again.
        assertArrayEquals(new Object[] { "beta", null, "Gamma", "alpha" }, column(sorter, 0));
    }

    @Test
    void rowIndexesAreTranslatedBetweenTableAndModel() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { 30 }, { 10 }, { 20 } }, new Object[] { "nr" });
        TableSorter sorter = new TableSorter(model);
        sorter.toggleSortOrder(0);

        assertArrayEquals(new Object[] { 10, 20, 30 }, column(sorter, 0));
        // View row 0 shows 10, which is in model row 1.
        assertEquals(1, sorter.getDataRowIndex(0));
        // Model row 0 holds 30, the largest value, so it appears in view row 2.
        assertEquals(2, sorter.getTableRowIndex(0));
        // Model row 3 does not exist in a three-row model, so the mapping gives -1.
        assertEquals(-1, sorter.getTableRowIndex(3));

        // a changed model value is sorted in at once
        model.setValueAt(5, 0, 0);
        assertArrayEquals(new Object[] { 5, 10, 20 }, column(sorter, 0));
        // Model row 0 now holds 5, the smallest value, so its view row moves from 2 to 0.
        assertEquals(0, sorter.getTableRowIndex(0));
    }
}
