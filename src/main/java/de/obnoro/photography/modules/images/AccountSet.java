/*
 * Keeps a named set of integer account numbers that can be read and written as one comma-separated
 * string; toString gives only the name.
 */
package de.obnoro.photography.modules.images;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class AccountSet {

    private String sName;
    /**
     * A set holds no duplicates, so adding a number twice has no effect, and HashSet gives no
     * fixed order.
     */
    private final Set<Integer> accounts;
    
    public AccountSet(String sName) {
        this.accounts = new HashSet<Integer>();
        this.sName = sName;
    }
    
    public String getName() {
        return this.sName;
    }

    public void setName(String sName) {
        this.sName = sName;
    }

    public void addAccount(int nNr) {
        this.accounts.add(nNr);
    }

    public boolean contains(int nNr) {
        return this.accounts.contains(nNr);
    }

    public String getAccountList() {
        StringBuilder sb = new StringBuilder();
        for (Integer nr : accounts) {
            sb.append(nr).append(",");
        }
        // Drops the trailing comma: for {3, 7} the result is "3,7" in some order, and an empty set
        // gives an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setAccountList(String sList) {
        // Replaces the whole set rather than merging into it; null input leaves it empty.
        this.accounts.clear();
        if (sList != null) {
            StringTokenizer st = new StringTokenizer(sList, ",");
            while (st.hasMoreTokens()) {
                try {
                    this.accounts.add(Integer.parseInt(st.nextToken()));
                } catch (NumberFormatException ex) {
                    // entries that are not numbers are skipped
                }
            }
        }
    }

    @Override
    public String toString() {
        return this.sName;
    }

}
