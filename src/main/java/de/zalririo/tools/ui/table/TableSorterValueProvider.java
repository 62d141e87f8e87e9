package de.zalririo.tools.ui.table;

/**
 * Delivers the value a {@link TableSorter} compares for a cell, when the table model does not return
 * comparable cell values itself (e.g. a model whose cells all hold the whole row object).
 */
public interface TableSorterValueProvider {
    /**
     * @param dataElement the value of the cell, as returned by the model's getValueAt
     * @param column the model column
     * @return the value to compare (Comparable or null)
     */
    Object getSorterValue(Object dataElement, int column);
}
