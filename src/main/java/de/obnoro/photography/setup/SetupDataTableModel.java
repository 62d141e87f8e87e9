/*
 * Backs a two-column JTable with a list of SetupDatarow objects. Column 0 is an editable selection
 * checkbox and column 1 shows the row's name. Moving a row reorders the list, renumbers every
 * position and notifies the table's listeners.
 */
package de.obnoro.photography.setup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SetupDataTableModel extends AbstractTableModel {

    /**
     * List order is table row order. getDatarows returns this same list, and addDatarow fires no
     * event, so the view sees these changes only on a later fire call.
     */
    protected final List<SetupDatarow> data = new ArrayList<SetupDatarow>();


    public void addDatarow(SetupDatarow dr) {
        data.add(dr);
    }


    public List<SetupDatarow> getDatarows() {
        return data;
    }


    /**
     * An out-of-range index, including 0, leaves the order as it is but still renumbers and
     * refreshes. Example: with A,B,C and nRow 2 the list becomes A,C,B.
     */
    public void moveRowUp(int nRow) {
        if (nRow > 0 && nRow < data.size()) {
            SetupDatarow r = data.get(nRow);
            data.remove(nRow);
            data.add(nRow-1, r);
        }
        updatePositions();
        fireTableDataChanged();
    }


    public void moveRowDown(int nRow) {
        if (nRow >= 0 && nRow < data.size()-1) {
            SetupDatarow r = data.get(nRow);
            data.remove(nRow);
            data.add(nRow+1, r);
        }
        updatePositions();
        fireTableDataChanged();
    }


    /**
     * Positions become 10, 20, 30 and so on in list order; the third row gets (2+1)*10 = 30.
     */
    private void updatePositions() {
        // Die Positionsnummern in den Datenzeilen anpassen
        for (int i=0;i < data.size();i++) {
            data.get(i).setPosition((i+1)*10);
        }
    }


    public boolean isDatarowSelected() {
        for (SetupDatarow r: data) {
            if (r.isSelected()) {
                return true;
            }
        }
        return false;
    }


    public int getColumnCount() {
        return 2;
    }


    public int getRowCount() {
        return data.size();
    }


    @Override
    public boolean isCellEditable(int nRow, int nColumn) {
        return (nColumn == 0);
    }


    @Override
    public Class<?> getColumnClass(int nColumn) {
        // Returning Boolean.class makes JTable render and edit column 0 as a checkbox.
        return (nColumn == 0) ? Boolean.class : Object.class;
    }


    @Override
    public void setValueAt(Object value, int nRow, int nColumn) {
        if (nColumn == 0) {
            SetupDatarow r = data.get(nRow);
            // The cast unboxes the value, so a null value throws NullPointerException.
            r.setSelected((Boolean)value);
        }
    }


    public Object getValueAt(int nRow, int nColumn) {
        SetupDatarow r = data.get(nRow);
        switch (nColumn) {
            case 0: return r.isSelected();
            case 1: return r.getName();
            default: return null;
        }
    }
}
