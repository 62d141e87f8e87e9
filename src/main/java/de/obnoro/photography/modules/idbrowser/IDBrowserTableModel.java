/*
 * Adapts a list of IDBrowserData rows to a Swing table with nine columns, where only column 0 is
 * an editable boolean check flag. Two view switches shape the rows: showing only valid rows swaps
 * the source list for validData, and showing alternatives maps each data row to two view rows,
 * even for the first candidate and odd for the second. validData caches the rows with either flag
 * set, so it is rebuilt after every change to the data or the flags.
 */
package de.obnoro.photography.modules.idbrowser;

import de.obnoro.photography.data.AccountImageData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

final class IDBrowserTableModel extends AbstractTableModel {
    /**
     * Holds the caller's list itself, so later edits to that list show up here without an event
     * until determineValidData or setData runs.
     */
    private List<IDBrowserData> data = new ArrayList<IDBrowserData>();
    private final List<IDBrowserData> validData = new ArrayList<IDBrowserData>();
    private boolean bShowOnlyValid;
    private boolean bShowAlternatives;

    public void setData(final List<IDBrowserData> data) {
        this.data = data;
        determineValidData(true);
    }

    public List<IDBrowserData> getData() {
        return data;
    }

    public IDBrowserData getRow(final int nRow) {
        // With alternatives on, view rows 4 and 5 both map to data row 2.
        int nDataRow = bShowAlternatives ? nRow/2 : nRow;
        if (bShowOnlyValid) {
            // Unlike getValueAt, an out-of-range row yields null here rather than an exception.
            return nDataRow >= 0 && nDataRow<validData.size() ? validData.get(nDataRow) : null;
        }
        return nDataRow >= 0 && nDataRow<data.size() ? data.get(nDataRow) : null;
    }

    /**
     * Each entry follows getRow, so an out-of-range row index leaves null in that slot.
     */
    public AccountImageData[] getSelectedAccountImageData(final int[] rows) {
        AccountImageData[] agencyData = new AccountImageData[rows.length];
        for (int i = 0; i<rows.length; i++) {
            agencyData[i] = getRow(rows[i]);
        }
        return agencyData;
    }

    public int getRowCountAll() {
        return data.size();
    }

    public int getRowCountValid() {
        return validData.size();
    }

    /**
     * Callers inside setValueAt pass false because they fire a narrower event themselves.
     */
    public void determineValidData(boolean bFireEvent) {
        validData.clear();
        for (IDBrowserData row: data) {
            if (row.isIDCorrect1() || row.isIDCorrect2()) {
                validData.add(row);
            }
        }
        if (bFireEvent) {
            fireTableDataChanged();
        }
    }

    public List<IDBrowserData> getValidData() {
        return validData;
    }

    public void setShowOnlyValid(boolean bShowOnlyValid) {
        this.bShowOnlyValid = bShowOnlyValid;
        determineValidData(true);
    }

    public void setShowAlternatives(boolean bShowAlternatives) {
        this.bShowAlternatives = bShowAlternatives;
        fireTableDataChanged();
    }

    public boolean isShowAlternatives() {
        return bShowAlternatives;
    }

    public void selectAll(boolean bSelectAll) {
        // Only the first flag is set, so after deselecting all, rows whose second flag is true
        // still count as valid.
        for (IDBrowserData row: data) {
            row.setIDCorrect1(bSelectAll);
        }
        determineValidData(true);
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public int getRowCount() {
        int nCount = !bShowOnlyValid ? data.size() : validData.size();
        return bShowAlternatives ? 2*nCount : nCount;
    }

    @Override
    public boolean isCellEditable(final int nRow, final int nColumn) {
        return nColumn == 0;
    }

    @Override
    public Class<?> getColumnClass(final int nColumn) {
        // Boolean lets the default JTable renderer and editor show column 0 as a checkbox.
        return nColumn == 0 ? Boolean.class : Object.class;
    }

    @Override
    public void setValueAt(final Object value, final int nRow, final int nColumn) {
        if (nColumn == 0) {
            int nDataRow = bShowAlternatives ? nRow/2 : nRow;
            IDBrowserData row = !bShowOnlyValid ? data.get(nDataRow) : validData.get(nDataRow);
            boolean bValue = ((Boolean)value).booleanValue();
            // An odd view row in alternatives mode is the second candidate, so it edits the second
            // flag.
            if (!bShowAlternatives || nRow % 2 != 1) {
                row.setIDCorrect1(bValue);
            }
            else {
                row.setIDCorrect2(bValue);
            }
            determineValidData(false);
            if (bShowOnlyValid) {
                // With the valid-only filter, toggling a flag can move rows in or out of
                // validData, so the event covers every row in this column instead of a single
                // cell.
                fireTableChanged(new TableModelEvent(this, 0, Integer.MAX_VALUE, nColumn));
                return;
            }

            fireTableCellUpdated(nRow, nColumn);
            // Both view rows of a pair come from the same data object, so the partner row is
            // refreshed as well.
            if (bShowAlternatives) {
                if (nRow % 2 == 0) {
                    fireTableCellUpdated(nRow+1, nColumn);
                }
                else {
                    fireTableCellUpdated(nRow-1, nColumn);
                }
            }
        }
    }

    @Override
    public Object getValueAt(final int nRow, final int nColumn) {
        int nDataRow = bShowAlternatives ? nRow/2 : nRow;
        IDBrowserData row = !bShowOnlyValid ? data.get(nDataRow) : validData.get(nDataRow);
        boolean bAltRow = bShowAlternatives && nRow % 2 == 1;
        LocalImageData lid = bAltRow ? row.getLocalImageData2() : row.getLocalImageData1();
        switch (nColumn) {
        case 0:
            return bAltRow ? row.isIDCorrect2() : row.isIDCorrect1();
        case 1:
            // Columns 1 and 2 return the whole row, leaving formatting to their renderers.
            return row;
        case 2:
            return row;
        case 3:
            if (bShowAlternatives) {
                return Integer.valueOf(bAltRow ? row.getDifference2() : row.getDifference1());
            }
            else {
                // Without alternatives both differences share one cell, so 3 and 7 display as "3 -
                // 7".
                return Integer.valueOf(row.getDifference1()) + " - " + Integer.valueOf(row.getDifference2());
            }
        case 4:
            return lid != null ? lid.getFilename() : null;
        case 5:
            return row.getID();
        case 6:
            return row.getAccountState();
        case 7:
            return row.getUploadDate();
        case 8:
            return row.getRatedDate();
        }
        return null;
    }
}
