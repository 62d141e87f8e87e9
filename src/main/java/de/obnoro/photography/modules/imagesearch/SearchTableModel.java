package de.obnoro.photography.modules.imagesearch;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for search results
 *
 */
public class SearchTableModel extends AbstractTableModel {

    private static final ResourceBundle rb = ResourceBundle.getBundle( SearchTableModel.class.getName() );
    
    // Table data
    protected List<SearchResult> data = new ArrayList<SearchResult>();

    
    /**
     * Set a new list of search results
     * @param data
     */
    public void setData( List<SearchResult> data ) {
        
        this.data = data;
        
        fireTableDataChanged();
        
    }
    
    
    /**
     * Get current search result list
     * @return current list
     */
    public List<SearchResult> getData() {
        return this.data;
    }
    
    /**
     * Get search result of a given row
     * @param n row number
     * @return search result for given row or null
     */
    public SearchResult getRow( int n ) {
        return n>=0 && n<data.size() ? data.get(n) : null;
    }
    
    
    /**
     * Clear (remove all entries)
     */
    public void clear() {
        data.clear();
        
        fireTableDataChanged();
    }
    
    
    public int getColumnCount() {
        return 7;
    }

    public int getRowCount() {
        return data.size();
    }
    
    @Override
    public boolean isCellEditable( int nRow, int nColumn ) {
        
        return false;
        
    }
    
    
    public Object getValueAt( int nRow, int nColumn ) {
        SearchResult row = data.get( nRow );
        
        switch( nColumn ) {
            case 0:
                return row.getDirectory();
            case 1:
                return row.getFilename();
            case 2:
                {
                    Account account = Accounts.getAccount( row.getAccountNr() );
                    return account.getName();
                }
            case 3:
                return row.getState();
            case 4:
                return row.getID();
            case 5:
                return row.getExclusiveAccount()>0 ? rb.getString( "yes" ) : rb.getString( "no" );
            case 6:
                return row.getUploadDate();
            
            case 7:
                return row.getRatedDate();
            
        }
        
        return null;
    }

}
