/*
 * Shows a list of Statistic rows as a read-only Swing table with 15 columns, formatting the rate
 * and money values for display. setData replaces the list and clear empties it, and both fire a
 * full table refresh. getValueAt maps each column index to one Statistic value, using the
 * account's own currency for columns 9 and 11 and the configured default currency for the money
 * columns after them.
 */
package de.obnoro.photography.modules.statistic;

import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class StatisticTableModel extends AbstractTableModel {

    /**
     * setData keeps the caller's list itself, so clear() also empties that list.
     */
    protected List<Statistic> data = new ArrayList<Statistic>();

    public void setData(List<Statistic> data) {
        this.data = data;
        fireTableDataChanged();
    }

    public List<Statistic> getData() {
        return data;
    }

    /**
     * clear the data
     */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return 15;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * The percent pattern multiplies by 100, so a rate of 0.875 shows as "87.5 %".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0 %");

    @Override
    public Object getValueAt(int row, int column) {
        Statistic stat = data.get(row);
        switch (column)
        {
            case 0: return stat.getAccountName();
            case 1: return stat.getUploadedCount();
            case 2: return stat.getAcceptedCount();
            case 3: return stat.getRejectedCount();
            case 4: return decimalFormat.format(stat.getAcceptanceRate());
            case 5: return stat.getOpenCount();
            case 6: return stat.getUploadCount();
            case 7: return stat.getMissingIDCount();
            case 8: return stat.getDownloadCount();
            case 9:
                // Rows whose account number is 0 or below have no account to take a currency from,
                // so the cell stays empty.
                if (stat.getAccountNr() > 0)
                {
                    Currency currency = Accounts.getAccount(stat.getAccountNr()).getCurrency();
                    return currency.format(stat.getProfit());
                }
                else
                    return null;
            case 10: return Configuration.getDefaultCurrency().format(stat.getProfitDefault());
            case 11:
                if (stat.getAccountNr() > 0)
                {
                    Currency currency = Accounts.getAccount(stat.getAccountNr()).getCurrency();
                    return currency.format(stat.getSalesTax());
                }
                else
                    return null;
            case 12: return Configuration.getDefaultCurrency().format(stat.getSalesTaxDefault());
            // Average default-currency profit per download, e.g. 12.0 over 4 downloads gives 3.0;
            // zero downloads shows 0 instead of dividing by zero.
            case 13: return Configuration.getDefaultCurrency().format(stat.getDownloadCount() != 0 ? stat.getProfitDefault() / (double)stat.getDownloadCount() : 0);
            // Same average, taken per accepted item.
            case 14: return Configuration.getDefaultCurrency().format(stat.getAcceptedCount() != 0 ? stat.getProfitDefault() / (double)stat.getAcceptedCount() : 0);
            default: return null;
        }
    }
}
