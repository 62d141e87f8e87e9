package de.zalririo.tools.ui.checklist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model which wraps another table model and adds a check column behind its columns.
 * The ticked rows form the selection of the checklist. The column indices of the wrapped
 * model stay valid; the check column is the last model column ({@link #getCheckColumn()}).
 * When the data of the wrapped model change, the ticks follow inserted and deleted rows
 * and are cleared if all data were replaced.
 */

public class ChecklistTableModel extends AbstractTableModel implements TableModelListener
{
    protected TableModel model;
    /** tick state per row of the wrapped model */
    protected List<Boolean> checkList = new ArrayList<Boolean>();
    protected boolean bMultipleSelection = true;
    protected boolean bEditable = true;

    /**
     * Creates a checklist model for the given model.
     *
     * @param model the wrapped model (e.g. an XMLTableModel).
     */

    public ChecklistTableModel(TableModel model)
    {
        this.model = model;
        model.addTableModelListener(this);
        adjustRowCount();
    }

    /**
     * @return the wrapped model.
     */

    public TableModel getModel()
    {
        return model;
    }

    /**
     * @return the model index of the check column.
     */

    public int getCheckColumn()
    {
        return model.getColumnCount();
    }

    public int getRowCount()
    {
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount() + 1;
    }

    public String getColumnName(int nColumn)
    {
        return nColumn == getCheckColumn() ? "" : model.getColumnName(nColumn);
    }

    public Class<?> getColumnClass(int nColumn)
    {
        return nColumn == getCheckColumn() ? Boolean.class : model.getColumnClass(nColumn);
    }

    public boolean isCellEditable(int nRow, int nColumn)
    {
        return nColumn == getCheckColumn() ? bEditable : model.isCellEditable(nRow, nColumn);
    }

    public Object getValueAt(int nRow, int nColumn)
    {
        if (nColumn == getCheckColumn())
        {
            adjustRowCount();
            return checkList.get(nRow);
        }
        return model.getValueAt(nRow, nColumn);
    }

    /**
     * Setting a value in the check column is a tick by the user: with single selection
     * all other rows are unticked, and the checklist state change listeners are informed.
     */

    public void setValueAt(Object value, int nRow, int nColumn)
    {
        if (nColumn == getCheckColumn())
        {
            adjustRowCount();
            boolean bChecked = Boolean.TRUE.equals(value);
            if (bChecked && !bMultipleSelection)
            {
                clearChecks();
            }
            checkList.set(nRow, bChecked);
            fireCheckColumnChanged();
            fireChecklistStateChanged();
        }
        else
        {
            model.setValueAt(value, nRow, nColumn);
        }
    }

    /**
     * Follows the changes of the wrapped model and passes them on.
     */

    public void tableChanged(TableModelEvent e)
    {
        int nFirstRow = e.getFirstRow();
        int nLastRow = e.getLastRow();

        if (e.getType() == TableModelEvent.INSERT && nFirstRow >= 0 && nFirstRow <= checkList.size())
        {
            for (int i = nFirstRow; i <= nLastRow; i++)
            {
                checkList.add(i, Boolean.FALSE);
            }
        }
        else if (e.getType() == TableModelEvent.DELETE && nFirstRow >= 0)
        {
            for (int i = Math.min(nLastRow, checkList.size() - 1); i >= nFirstRow; i--)
            {
                checkList.remove(i);
            }
        }
        else if (e.getType() == TableModelEvent.UPDATE
                 && (nFirstRow == TableModelEvent.HEADER_ROW || nLastRow == Integer.MAX_VALUE))
        {
            // all data (or the structure) replaced
            checkList.clear();
        }
        adjustRowCount();

        fireTableChanged(new TableModelEvent(this, nFirstRow, nLastRow, e.getColumn(), e.getType()));
    }

    public void setMultipleSelection(boolean bMultipleSelection)
    {
        this.bMultipleSelection = bMultipleSelection;
    }

    public boolean isEditable()
    {
        return bEditable;
    }

    /**
     * @param bEditable true, if the user may tick rows.
     */

    public void setEditable(boolean bEditable)
    {
        this.bEditable = bEditable;
    }

    /**
     * @return the first ticked row, or -1 if no row is ticked.
     */

    public int getSelectedRow()
    {
        adjustRowCount();
        return checkList.indexOf(Boolean.TRUE);
    }

    /**
     * Ticks only the given row.
     *
     * @param nRow the row, -1 for none.
     */

    public void setSelectedRow(int nRow)
    {
        setSelectedRows(nRow >= 0 ? new int[] {nRow} : new int[0]);
    }

    /**
     * @return the ticked rows in ascending order.
     */

    public int[] getSelectedRows()
    {
        adjustRowCount();
        int nCount = 0;
        for (Boolean b : checkList)
        {
            if (b)
                nCount++;
        }

        int[] rows = new int[nCount];
        int nPos = 0;
        for (int i = 0; i < checkList.size(); i++)
        {
            if (checkList.get(i))
                rows[nPos++] = i;
        }
        return rows;
    }

    /**
     * Ticks exactly the given rows.
     *
     * @param rows the rows to tick.
     */

    public void setSelectedRows(int[] rows)
    {
        adjustRowCount();
        clearChecks();
        for (int nRow : rows)
        {
            checkList.set(nRow, Boolean.TRUE);
        }
        fireCheckColumnChanged();
    }

    /**
     * Unticks all rows.
     */

    public void clearSelection()
    {
        adjustRowCount();
        clearChecks();
        fireCheckColumnChanged();
    }

    public void addChecklistStateChangeListener(ChecklistStateChangeListener listener)
    {
        listenerList.add(ChecklistStateChangeListener.class, listener);
    }

    public void removeChecklistStateChangeListener(ChecklistStateChangeListener listener)
    {
        listenerList.remove(ChecklistStateChangeListener.class, listener);
    }

    protected void fireChecklistStateChanged()
    {
        ChecklistStateChangeEvent e = new ChecklistStateChangeEvent(this);
        for (ChecklistStateChangeListener listener : listenerList.getListeners(ChecklistStateChangeListener.class))
        {
            listener.checklistStateChanged(e);
        }
    }

    protected void fireCheckColumnChanged()
    {
        if (checkList.size() > 0)
            fireTableChanged(new TableModelEvent(this, 0, checkList.size() - 1, getCheckColumn()));
    }

    protected void clearChecks()
    {
        for (int i = 0; i < checkList.size(); i++)
        {
            checkList.set(i, Boolean.FALSE);
        }
    }

    /**
     * Keeps one tick state per row of the wrapped model.
     */

    protected void adjustRowCount()
    {
        int nRowCount = model.getRowCount();
        while (checkList.size() < nRowCount)
        {
            checkList.add(Boolean.FALSE);
        }
        while (checkList.size() > nRowCount)
        {
            checkList.remove(checkList.size() - 1);
        }
    }
}
