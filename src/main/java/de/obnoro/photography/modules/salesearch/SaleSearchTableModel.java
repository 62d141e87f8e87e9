package de.obnoro.photography.modules.salesearch;

import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Klasse zur Verkaufssuche zur Bereitstellung der Verkaufsdaten für
 * die Tabelle der Verkaufssuche.
 */
public class SaleSearchTableModel extends AbstractTableModel
{
    private final static ResourceBundle rb =
            ResourceBundle.getBundle(
            "de.obnoro.photography.modules.salesearch.SaleSearchTableModel");

    private List<SaleSearchResult> data =
            new ArrayList<SaleSearchResult>();

    public void setData(List<SaleSearchResult> data)
    {
        this.data = data;
        fireTableDataChanged();
    }

    public List<SaleSearchResult> getData()
    {
        return data;
    }

    public SaleSearchResult getRow(int nIndex)
    {
        return (nIndex >= 0 && nIndex < data.size() ? data.get(nIndex) : null);
    }

    /**
     * Berechnet die Summe aller Verkaufserlöse in einer Tabelle.
     * Es werden nur die Verkäufe berücksichtigt, welche in
     * der angegebenen Währung abgerechnet wurden.
     *
     * @param currency Die Währung des abgerechneten Verkaufs.
     *
     * @return Summe aller Verkaufserlöse.
     */
    public float getSum(Currency currency)
    {
        float fSum = 0f;
        Currency account;

        for (SaleSearchResult row : data)
        {
            account = Accounts.getAccount(row.getAccountNr()).getCurrency();
            if (currency == account)
                fSum += row.getProfit();
        }

        return fSum;
    }

    /**
     * Berechnet die Summe aller Verkaufserlöse in einer Tabelle
     * in der Standardwährung.
     *
     * @return Summe aller Verkaufserlöse in Standardwährung.
     */
    public float getSum()
    {
        float fSum = 0f;
        Currency account;

        for (SaleSearchResult row : data)
        {
            account = Accounts.getAccount(row.getAccountNr()).getCurrency();
            fSum += Math.round(account.convert(row.getProfit()) * 100.0) / 100.0;
        }

        return fSum;
    }

    /**
     * Ermittelt die Anzahl der Verkäufe.
     *
     * @return Anzahl der Verkäufe.
     */
    public int getSaleCount()
    {
        int nCount = 0;
        
        for (SaleSearchResult sale : data)
        {
            if (sale.getProfit() > 0f)
                nCount++;
        }

        return nCount;
    }

    /**
     * Ermittelt die Anzahl der Stornierungen.
     *
     * @return Anzahl der Stornierungen.
     */
    public int getCancelCount()
    {
        int nCount = 0;

        for (SaleSearchResult sale : data)
        {
            if (sale.getProfit() < 0f)
                nCount++;
        }

        return nCount;
    }
    
    /**
     * Löscht allen Daten des Tabellenmodells.
     */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }
    
    /**
     * Löscht die Verkäufe aus dem Modell, welche an den angegebenen
     * Zeilen liegen.
     *
     * @param nRows Die Indizes der zu löschenden Verkäufe jeweils als
     * Zeilennummer der Tabelle.
     */
    public void dataDeleted(int[] nRows)
    {
        Arrays.sort(nRows);

        for (int i = nRows.length - 1; i >= 0; i--)
        {
            data.remove(nRows[i]);
            fireTableRowsDeleted(nRows[i], nRows[i]);
        }
    }

    @Override
    public int getColumnCount()
    {
        return 12;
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
        SaleSearchResult row = data.get(nRow);
        Currency currency;

        switch (nColumn)
        {
            case 0:
                return row.getDirectory();
            case 1:
                return row.getFilename();
            case 2:
                return Accounts.getAccount(row.getAccountNr());
            case 3:
                return Configuration.getAgency(row.getPartnerNr());
            case 4:
                return row.getID();
            case 5:
                return row.getDate();
            case 6:
                return row.getLicense();
            case 7:
                return (row.isSubscription() ? rb.getString("yes") :
                        rb.getString("no"));
            case 8:
                currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
                return currency.format(row.getProfit());
            case 9:
                currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
                return Configuration.getDefaultCurrency().format(
                        currency.convert(row.getProfit()));
            case 10:
                currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
                return currency.format(row.getSalesTax());
            case 11:
                currency = Accounts.getAccount(row.getAccountNr()).getCurrency();
                return Configuration.getDefaultCurrency().format(
                        currency.convert(row.getSalesTax()));
            default:
                return null;
        }
    }
}
