/*
 * Holds the rows as a list of DataRow objects and answers Swing's table queries from that list.
 * Column count and titles come from the parameter's columns, and each cell is passed through its
 * column's replacement text. Rows are found by primary key for changes and deletes, and every
 * change fires the matching table event so views refresh.
 */
package de.zalririo.tools.ui.table;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.xmlpanel.DataRow;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of an XMLTable: one DataRow per row, one value of DataRow.getData() per column of the parameter.
 */
public class XMLTableModel extends AbstractTableModel
{
	protected XMLTableParameter parameter;
	protected List<DataRow> data = new Vector<DataRow>();


	public XMLTableModel(XMLTableParameter parameter)
	{
		this.parameter = parameter;
	}


	public void setData(List<DataRow> data)
	{
		// A null list becomes an empty one, so later calls never hit null; a non-null list is kept
		// as given.
		this.data = (data != null) ? data : new Vector<DataRow>();
		fireTableDataChanged();
	}

	public List<DataRow> getData()
	{
		return data;
	}

	public DataRow getDataRow(int nRow)
	{
		return data.get(nRow);
	}


	/**
	 * @return the row with this primary key, -1 if there is none
	 */
	public int getDataRowIndex(PrimaryKeyData pkData)
	{
		// Linear scan using equals; the first match wins.
		for (int i = 0; i < data.size(); i++)
		{
			if (data.get(i).getPrimaryKeyData().equals(pkData))
				return i;
		}
		return -1;
	}


	public void addDataRow(DataRow dataRow)
	{
		data.add(dataRow);
		// The new row is last, so after adding to 3 rows the event covers index 3 only.
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}


	/**
	 * Replaces the row with the same primary key.
	 */
	public void changeDataRow(DataRow dataRow)
	{
		int nRow = getDataRowIndex(dataRow.getPrimaryKeyData());
		if (nRow >= 0)
		{
			data.set(nRow, dataRow);
			fireTableRowsUpdated(nRow, nRow);
		}
	}


	public void deleteDataRows(PrimaryKeyData[] pkDataArray)
	{
		for (PrimaryKeyData pkData : pkDataArray)
		{
			int nRow = getDataRowIndex(pkData);
			if (nRow >= 0)
			{
				// Each key is looked up afresh after earlier removals, so shifted indexes stay
				// correct; unknown keys are skipped.
				data.remove(nRow);
				fireTableRowsDeleted(nRow, nRow);
			}
		}
	}


	// TableModel
	@Override
	public int getRowCount()
	{
		return data.size();
	}

	@Override
	public int getColumnCount()
	{
		return parameter.getColumns().size();
	}

	@Override
	public String getColumnName(int nColumn)
	{
		return parameter.getColumns().get(nColumn).getTitle();
	}

	@Override
	public Object getValueAt(int nRow, int nColumn)
	{
		// Relies on getData() holding one value per column, in the parameter's column order.
		Object value = data.get(nRow).getData()[nColumn];
		return parameter.getColumns().get(nColumn).getDisplayValue(value);
	}
}
