/*
 * Table model that keeps every significant image of an import in sorted order and shows a range of
 * them as the current page. importData fills the full list, and showData picks the page. The
 * checkbox in column 0 marks rows as selected. The model keeps a count of selected rows and passes
 * it to the owning DeepMetaImportDialog after each change. Rows leaving the page have their image
 * released with setImage(null).
 */
package de.obnoro.photography.importexport.deepmeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DeepMetaTableModel extends AbstractTableModel {
	/**
	 * All significant rows in sorted order. currentData holds the same row objects for the shown
	 * range, so a selection change is visible through both lists.
	 */
	private final List<DeepMetaImageTableData> allData = new ArrayList<DeepMetaImageTableData>();
	private final List<DeepMetaImageTableData> currentData = new ArrayList<DeepMetaImageTableData>();
	private DeepMetaImportDialog dialog;
	private int nSelectedCount;

	public DeepMetaTableModel(DeepMetaImportDialog dialog) {
		this.dialog = dialog;
	}

	public void importData(DeepMetaImport importer) throws Exception {
		// Images of the previous page are freed before the lists are cleared, because after
		// clearing they can no longer be reached from this model.
		freeImages();
		allData.clear();
		currentData.clear();
		List<DeepMetaImage> imageList = importer.getImageList();
		for (DeepMetaImage image : imageList) {
			if (image.isSignificant())
				allData.add(new DeepMetaImageTableData(image));
		}
		// Sorting uses the natural ordering of DeepMetaImageTableData, so page boundaries follow
		// that order.
		Collections.sort(allData);
		nSelectedCount = 0;
		// Sets the count to 0 and reports it without scanning the rows. currentData stays empty,
		// and no table event fires until showData is called.
		updateSelectedCount(false);
	}

	private void freeImages() {
		for (DeepMetaImageTableData data : currentData)
			data.setImage(null);
	}

	/**
	 * Half-open range, clipped to the data. For example, nStart 20 and nEnd 40 with 30 rows in
	 * total shows rows 20 to 29. A negative start gives an empty page.
	 */
	public void showData(int nStart, int nEnd) {
		freeImages();
		currentData.clear();
		if (nStart >= 0)
			for (int i = nStart; i < nEnd && i < allData.size(); i++)
				currentData.add(allData.get(i));
		fireTableDataChanged();
	}

	public DeepMetaImageTableData getImageData(int nRow) {
		return currentData.get(nRow);
	}

	public List<DeepMetaImageTableData> getAllData() {
		return allData;
	}

	public List<DeepMetaImageTableData> getCurrentData() {
		return currentData;
	}

	public int getTotalRowCount() {
		return allData.size();
	}

	public void selectCurrent(boolean bSelected) {
		for (DeepMetaImageTableData data : currentData)
			data.setSelected(bSelected);
		fireTableDataChanged();
		// Recounts over allData, since the page alone cannot tell how many rows on other pages are
		// selected.
		updateSelectedCount(true);
	}

	public void selectAll(boolean bSelected) {
		for (DeepMetaImageTableData data : allData)
			data.setSelected(bSelected);
		fireTableDataChanged();
		updateSelectedCount(true);
	}

	/**
	 * Resets the finished flag and message of every row, whether selected or not.
	 */
	public void prepareTransfer() {
		for (DeepMetaImageTableData data : allData) {
			data.setFinished(false);
			data.setMessage(null);
		}
	}

	public int getSelectedCount() {
		return nSelectedCount;
	}

	private void updateSelectedCount(boolean bCount) {
		if (bCount) {
			int nCount = 0;
			for (DeepMetaImageTableData data : allData)
				if (data.isSelected())
					nCount++;
			nSelectedCount = nCount;
		}
		dialog.setSelectedCount(nSelectedCount);
	}

	@Override
	public int getColumnCount() {
		// Column 0 is the selection checkbox; columns 1 to 8 all return the whole row object,
		// leaving the renderers to pick the shown field.
		return 9;
	}

	@Override
	public int getRowCount() {
		return currentData.size();
	}

	@Override
	public boolean isCellEditable(int nRow, int nColumn) {
		return nColumn == 0;
	}

	@Override
	public Class<?> getColumnClass(int nColumn) {
		// Declaring column 0 as Boolean makes JTable render and edit it as a checkbox.
		return nColumn == 0 ? Boolean.class : Object.class;
	}

	@Override
	public void setValueAt(Object value, int nRow, int nColumn) {
		// Adjusts the count by one per toggle instead of recounting all rows. For example, ticking
		// a row while 5 are selected gives 6, which is then passed to the dialog.
		if (nColumn == 0) {
			DeepMetaImageTableData row = currentData.get(nRow);
			boolean bValue = (Boolean)value;
			row.setSelected(bValue);
			nSelectedCount += bValue ? 1 : -1;
			updateSelectedCount(false);
		}
	}

	@Override
	public Object getValueAt(int nRow, int nColumn) {
		DeepMetaImageTableData row = currentData.get(nRow);
		switch (nColumn) {
		case 0:
			return row.isSelected();
		case 1:
			return row;
		case 2:
			return row;
		case 3:
			return row;
		case 4:
			return row;
		case 5:
			return row;
		case 6:
			return row;
		case 7:
			return row;
		case 8:
			return row;
		}
		return null;
	}
}
