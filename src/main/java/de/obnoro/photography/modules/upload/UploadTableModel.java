/*
 * Presents a list of upload entries as a read-only Swing table with one row per entry and five
 * columns: account, file name, directory, percent progress and status. setData and clear swap the
 * list reference and notify the table, while getValueAt reads the current list directly.
 */
package de.obnoro.photography.modules.upload;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Tabelle der Upload-Liste: Account, Datei, Verzeichnis, Fortschritt (Prozent), Status
 */
public class UploadTableModel extends AbstractTableModel
	{
	private static final ResourceBundle	rb	= ResourceBundle.getBundle(UploadTableModel.class.getName());

	protected List<UploadImageData>		data;

	public UploadTableModel()
		{
		data = new ArrayList<>();
		}
	public void setData(List<UploadImageData> data)
		{
		// The caller's list is kept as given, not copied, and later changes to it are not
		// announced to the table.
		this.data = data;
		fireTableDataChanged();
		}
	public List<UploadImageData> getData()
		{
		return data;
		}
	public UploadImageData getRow(int nRow)
		{
		// Out-of-range indices yield null instead of throwing.
		return nRow >= 0 && nRow < data.size() ? data.get(nRow) : null;
		}
	public void clear()
		{
		// neue Liste, damit eine Liste, die noch von einem Upload verwendet wird, erhalten bleibt
		data = new ArrayList<>();
		fireTableDataChanged();
		}
	@Override
	public int getColumnCount()
		{
		// Must match the cases 0 to 4 in getValueAt.
		return 5;
		}
	@Override
	public int getRowCount()
		{
		return data.size();
		}
	@Override
	public boolean isCellEditable(int nRow, int nColumn)
		{
		return false;
		}
	@Override
	public Object getValueAt(int nRow, int nColumn)
		{
		UploadImageData image = data.get(nRow);
		switch (nColumn)
			{
			case 0:
				{
				if (image.getAccountNr() == 0)
					return rb.getString("webserver"); //$NON-NLS-1$
				// Account number 0 is shown with the bundle's "webserver" text and never looked
				// up.
				Account account = Accounts.getAccount(image.getAccountNr());
				// Unknown accounts fall back to the bare number, e.g. "7".
				return account != null ? account.getName() : String.valueOf(image.getAccountNr());
				}
			case 1:
				return image.getFilename();
			case 2:
				return image.getDirectory();
			case 3:
				// Fortschritt in Prozent, null solange keine Dateigroesse bekannt ist
				if (image.getFileSize() <= 0)
					return null;
				// Example: 300 of 1200 bytes gives 25; 1500 of 1200 gives 125, capped to 100.
				return Integer.valueOf((int)Math.min(100, image.getTransferedBytes()*100/image.getFileSize()));
			case 4:
				return image.getStatus();
			}
		// Any column outside 0 to 4 yields null.
		return null;
		}
	}
