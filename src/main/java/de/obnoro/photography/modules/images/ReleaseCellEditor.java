/*
 * Advances a release state cell to the next state computed by ReleasesTableModel when the cell is
 * edited, and shows the matching check-box icon until the edit ends.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.ui.table.TableSorter;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ReleaseCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JLabel jLabel;

    private byte nValue;

    public ReleaseCellEditor() {
        jLabel = new JLabel();
        jLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }

    /**
     * The table model is a TableSorter wrapping ReleasesTableModel, so the view row is mapped to
     * the data row before the next state is requested. value must be a Byte.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        TableSorter sorter = (TableSorter) table.getModel();
        int nRow = sorter.getDataRowIndex(row);
        ReleasesTableModel model = (ReleasesTableModel) sorter.getModel();
        nValue = ((Byte) value).byteValue();

        nValue = model.getNextReleaseState(nRow);
        ReleaseCellRenderer.setStateIcon(jLabel, nValue);

        return jLabel;
    }

    public Object getCellEditorValue() {
        return new Byte(nValue);
    }
}
