package de.zalririo.tools.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A table model that shows the rows of another model in a sorted order, without changing that model.
 * A click on a column header sorts ascending by the column, the next click descending, the next one
 * restores the original order of the model. Rows are translated between view and model with
 * {@link #getDataRowIndex(int)} and {@link #getTableRowIndex(int)}.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private static final int DESCENDING = -1;
    private static final int NOT_SORTED = 0;
    private static final int ASCENDING = 1;

    private final Collator collator = Collator.getInstance();
    private TableModel model;
    private TableSorterValueProvider valueProvider;
    private int nSortColumn = -1;
    private int nSortDirection = NOT_SORTED;
    /** view row -> model row; null when it must be rebuilt */
    private int[] viewToModel;
    /** model row -> view row; null when it must be rebuilt */
    private int[] modelToView;

    public TableSorter(TableModel model) {
        this.model = model;
        collator.setStrength(Collator.SECONDARY);
        model.addTableModelListener(this);
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Sets a provider for the values to compare instead of the cell values of the model.
     */
    public void setValueProvider(TableSorterValueProvider valueProvider) {
        this.valueProvider = valueProvider;
        if ( nSortDirection != NOT_SORTED ) {
            invalidate();
            fireTableDataChanged();
        }
    }

    /**
     * Sorts the table when the user clicks (left button) on a column header and shows the sort order in the header.
     */
    public void addMouseListenerToTableHeader(final JTable table) {
        final JTableHeader header = table.getTableHeader();
        header.setDefaultRenderer(new SortHeaderRenderer(header.getDefaultRenderer()));
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if ( e.getButton() == MouseEvent.BUTTON1 && header.getResizingColumn() == null ) {
                    TableColumnModel columnModel = table.getColumnModel();
                    int nViewColumn = columnModel.getColumnIndexAtX(e.getX());
                    if ( nViewColumn >= 0 ) {
                        if ( table.isEditing() ) {
                            table.getCellEditor().stopCellEditing();
                        }

                        // keep the selected rows selected
                        int[] rows = table.getSelectedRows();
                        for (int i = 0; i < rows.length; i++) {
                            rows[i] = getDataRowIndex(rows[i]);
                        }

                        toggleSortOrder(columnModel.getColumn(nViewColumn).getModelIndex());

                        for (int nRow : rows) {
                            int n = getTableRowIndex(nRow);
                            if ( n >= 0 ) {
                                table.getSelectionModel().addSelectionInterval(n, n);
                            }
                        }
                        header.repaint();
                    }
                }
            }
        });
    }

    /**
     * Next sort order of a column: a new column is sorted ascending, then descending, then unsorted.
     */
    void toggleSortOrder(int nColumn) {
        if ( nColumn != nSortColumn ) {
            nSortColumn = nColumn;
            nSortDirection = ASCENDING;
        }
        else if ( nSortDirection == ASCENDING ) {
            nSortDirection = DESCENDING;
        }
        else {
            nSortColumn = -1;
            nSortDirection = NOT_SORTED;
        }

        invalidate();
        fireTableDataChanged();
    }

    /**
     * @param nTableRow row of the table (view)
     * @return the row of the model, -1 if the row does not exist
     */
    public int getDataRowIndex(int nTableRow) {
        int[] map = getViewToModel();
        return (nTableRow >= 0 && nTableRow < map.length) ? map[nTableRow] : -1;
    }

    /**
     * @param nDataRow row of the model
     * @return the row of the table (view), -1 if the row does not exist
     */
    public int getTableRowIndex(int nDataRow) {
        if ( modelToView == null ) {
            int[] map = getViewToModel();
            modelToView = new int[map.length];
            for (int i = 0; i < map.length; i++) {
                modelToView[map[i]] = i;
            }
        }

        return (nDataRow >= 0 && nDataRow < modelToView.length) ? modelToView[nDataRow] : -1;
    }

    private void invalidate() {
        viewToModel = null;
        modelToView = null;
    }

    private int[] getViewToModel() {
        if ( viewToModel == null ) {
            int nRowCount = model.getRowCount();
            Integer[] rows = new Integer[nRowCount];
            for (int i = 0; i < nRowCount; i++) {
                rows[i] = i;
            }

            if ( nSortDirection != NOT_SORTED ) {
                final Object[] values = new Object[nRowCount];
                for (int i = 0; i < nRowCount; i++) {
                    values[i] = getSortValue(i, nSortColumn);
                }

                // stable: equal values keep the order of the model
                Arrays.sort(rows, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer row1, Integer row2) {
                        Object o1 = values[row1];
                        Object o2 = values[row2];

                        // empty values always at the end
                        if ( o1 == null ) {
                            return o2 == null ? 0 : 1;
                        }
                        if ( o2 == null ) {
                            return -1;
                        }

                        return nSortDirection * compareValues(o1, o2);
                    }
                });
            }

            viewToModel = new int[nRowCount];
            for (int i = 0; i < nRowCount; i++) {
                viewToModel[i] = rows[i];
            }
        }

        return viewToModel;
    }

    private Object getSortValue(int nRow, int nColumn) {
        Object value = model.getValueAt(nRow, nColumn);
        return valueProvider != null ? valueProvider.getSorterValue(value, nColumn) : value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compareValues(Object o1, Object o2) {
        if ( o1 instanceof String && o2 instanceof String ) {
            return collator.compare((String)o1, (String)o2);
        }
        if ( o1 instanceof Number && o2 instanceof Number && o1.getClass() != o2.getClass() ) {
            return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
        }
        if ( o1 instanceof Comparable && o1.getClass().isInstance(o2) ) {
            return ((Comparable)o1).compareTo(o2);
        }

        return collator.compare(o1.toString(), o2.toString());
    }

    // TableModelListener

    @Override
    public void tableChanged(TableModelEvent e) {
        invalidate();

        if ( e.getFirstRow() == TableModelEvent.HEADER_ROW ) {
            // new structure: the sort column may not exist any more
            nSortColumn = -1;
            nSortDirection = NOT_SORTED;
            fireTableStructureChanged();
        }
        else if ( nSortDirection == NOT_SORTED ) {
            // view and model rows are equal
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }
        else {
            fireTableDataChanged();
        }
    }

    // TableModel

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int nColumn) {
        return model.getColumnName(nColumn);
    }

    @Override
    public Class<?> getColumnClass(int nColumn) {
        return model.getColumnClass(nColumn);
    }

    @Override
    public boolean isCellEditable(int nRow, int nColumn) {
        return model.isCellEditable(getDataRowIndex(nRow), nColumn);
    }

    @Override
    public Object getValueAt(int nRow, int nColumn) {
        return model.getValueAt(getDataRowIndex(nRow), nColumn);
    }

    @Override
    public void setValueAt(Object value, int nRow, int nColumn) {
        model.setValueAt(value, getDataRowIndex(nRow), nColumn);
    }

    /**
     * Header renderer that adds an arrow for the sort direction to the sorted column.
     */
    private final class SortHeaderRenderer implements TableCellRenderer {
        private final TableCellRenderer renderer;

        public SortHeaderRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if ( c instanceof JLabel ) {
                JLabel label = (JLabel)c;
                label.setHorizontalTextPosition(JLabel.LEADING);
                boolean bSorted = nSortDirection != NOT_SORTED && table != null
                        && table.convertColumnIndexToModel(column) == nSortColumn;
                label.setIcon(bSorted ? new ArrowIcon(nSortDirection == DESCENDING, label.getFont().getSize()) : null);
            }
            return c;
        }
    }

    /**
     * Small triangle pointing up (ascending) or down (descending).
     */
    private static final class ArrowIcon implements Icon {
        private final boolean bDown;
        private final int nSize;

        public ArrowIcon(boolean bDown, int nFontSize) {
            this.bDown = bDown;
            this.nSize = Math.max(6, nFontSize / 2);
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color color = c != null ? c.getForeground() : Color.GRAY;
            g.setColor(color);
            int nHalf = nSize / 2;
            int[] xs = { x, x + nSize, x + nHalf };
            int[] ys = bDown ? new int[] { y + 1, y + 1, y + 1 + nHalf }
                             : new int[] { y + 1 + nHalf, y + 1 + nHalf, y + 1 };
            g.fillPolygon(xs, ys, 3);
        }

        @Override
        public int getIconWidth() {
            return nSize;
        }

        @Override
        public int getIconHeight() {
            return nSize / 2 + 2;
        }
    }
}
