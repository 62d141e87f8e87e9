/*
 * Read-only table model that shows a list of Sale objects in the eight columns the sale parser
 * panel defines. setData replaces the list as a whole and clear empties it, and each fires a full
 * table refresh. Profit is formatted in the currency of each sale's own account, and the
 * subscription and updated flags are shown as localized yes or no.
 */
package de.obnoro.photography.modules.saleparser;

import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.Sale;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class SaleParserTableModel extends AbstractTableModel 
{
    private static final ResourceBundle rb = ResourceBundle.getBundle(SaleParserTableModel.class.getName());
	protected List<Sale> data;

	public SaleParserTableModel()
	{
		data = new ArrayList<Sale>();
	}

	public void setData(List<Sale> data)
	{
		// Keeps the caller's list itself, so a later clear() empties that same list.
		this.data = data;
		fireTableDataChanged();
	}
	
	public List<Sale> getData()
	{
		return data;
	}

	/**
	 * Returns true at the first updated sale. An empty list gives false.
	 */
	public boolean isDataUpdated()
	{
		for (Sale sale : data)
		{
			if (sale.isUpdated())
			{
				return true;
			}
		}
		return false;
	}

	public void clear()
	{
		data.clear();
		fireTableDataChanged();
	}

	public int getColumnCount()
	{
		return 8;
	}

	public int getRowCount()
	{
		return data.size();
	}

	public boolean isCellEditable(int nRow, int nColumn)
	{
		return false;
	}

	public Object getValueAt(int nRow, int nColumn)
	{
        Sale sale = data.get(nRow);
        switch (nColumn)
        {
            case 0:
                // Row numbers are 1-based: row 0 shows 1.
                return nRow + 1;
            case 1:
                return sale.getID();
            case 2:
                return sale.getDate();
            case 3:
                return sale.getLicense();
            case 4:
                return Configuration.getAgency(sale.getPartnerNr());
            case 5:
                return sale.isSubscription() ? rb.getString("yes") : rb.getString("no");
            case 6:
            {
                // The currency comes from the sale's own account, so rows of different accounts
                // can show different currencies.
                Currency currency = Accounts.getAccount(sale.getAccountNr()).getCurrency();
                return currency.format(sale.getProfit());
            }
            case 7:
                return sale.isUpdated() ? rb.getString("yes") : rb.getString("no");
        }
        return null;
	}
}
