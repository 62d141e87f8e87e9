/*
 * Holds a page number and page count for a saved place in a paged listing, and persists them as
 * string properties named by a prefix plus PAGE or PAGE_COUNT. Subclasses decide when a position
 * is empty and how an item compares with it.
 */
package de.obnoro.photography.web;

import java.util.Map;

public abstract class ItemPosition implements Cloneable {
    private static final String PROPERTY_PAGE = "PAGE"; 
    private static final String PROPERTY_PAGE_COUNT = "PAGE_COUNT"; 
    protected static final String PROPERTY_MARKER = "MARKER"; 
    protected String sPrefix;
    private int nPage;
    private int nPageCount;
    
    public ItemPosition(String sPrefix) {
        this.sPrefix = sPrefix;
    }
    
    /**
     * The page number of the position item. 
     * @return page
     */
    public int getPage() {
        return nPage;
    }
    
    public void setPage(int nPage) {
        this.nPage = nPage;
    }
    
    public int getPageCount() {
        return nPageCount;
    }
    
    public void setPageCount(int nPageCount) {
        this.nPageCount = nPageCount;
    }
    
    /**
     * A null argument leaves both values unchanged.
     */
    public void setPosition(ItemPosition pos) {
        if (pos != null) {
            nPage = pos.nPage;
            nPageCount = pos.nPageCount;
        }
    }
    
    /**
     * Reset all values to an empty state.
     */
    public void reset() {
        nPage = 0;
        nPageCount = 0;
    }
    
    public boolean setProperty(String sKey, String sValue) {
        // sPrefix must be non-null here, because startsWith throws on null, and non-integer values
        // throw NumberFormatException. With the prefix IMAGES_ALL_, the key IMAGES_ALL_PAGE sets
        // nPage.
        if (sKey.startsWith(sPrefix)) {
            String sKey2 = sKey.substring(sPrefix.length());
            if (sKey2.equals(PROPERTY_PAGE)) {
                nPage = Integer.parseInt(sValue);
                return true;
            } else if (sKey2.equals(PROPERTY_PAGE_COUNT)) {
                nPageCount = Integer.parseInt(sValue);
                return true;
            }
        }
        return false;
    }

    public void getProperties(Map<String, String> data) {
        // Zero values are left out, so a reset position writes no properties at all.
        if (nPage != 0) {
            data.put(sPrefix + PROPERTY_PAGE, String.valueOf(nPage));
        }
        if (nPageCount != 0) {
            data.put(sPrefix + PROPERTY_PAGE_COUNT, String.valueOf(nPageCount));
        }
    }

    public abstract boolean isEmpty();
    
    public abstract int compareTo(Object obj);

    public String toString() {
        return "nPage=" + nPage + ", nPageCount=" + nPageCount; 
    }

    /**
     * Object.clone gives a shallow field copy.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
