package de.obnoro.photography.web;

import java.text.MessageFormat;
import java.util.Map;

public abstract class PageTask {
    private static final String PROPERTY_CONTINUE_POSITION = "CONTINUE_POSITION";
    private static final String PROPERTY_BLOCKSTART_POSITION = "BLOCKSTART_POSITION";
    protected BrowserJob browserJob;
    protected PageGroupParser parser;
    protected String sFilename;
    protected String sURLTemplate;
    protected String sName;
    protected String sDescription;
    protected int nMode;
    protected Order order;
    protected boolean bReadAlwaysAllPages = false;
    protected int nURLItemCount;
    protected RequestParameter requestParameter = new RequestParameter();
    private boolean bActive;
    protected String sParameterPrefix;

    protected ItemPosition continuePosition;
    private ItemPosition blockstartPosition;
    protected ItemPosition blockstartPositionSearch;
    private ItemPosition firstPosition;
    private boolean bBeforeBlock;
    protected ItemPosition searchPosition;
    
    public PageTask(PageGroupParser parser, int nMode, String sURLTemplate, Order order, boolean bReadAlwaysAllPages) {
        this.parser = parser;
        this.nMode = nMode;
        this.sURLTemplate = sURLTemplate;
        this.order = order;
        this.bReadAlwaysAllPages = bReadAlwaysAllPages;
    }
    
    protected void init(String sName, String sDescription, String sParameterPrefix, String sFilename) {
        this.sName = sName;
        this.sDescription = sDescription;
        this.sParameterPrefix = sParameterPrefix;
        this.sFilename = sFilename;
        // properties
        if (!bReadAlwaysAllPages) {
            // Positions exist only when pages are not always all read. Block start and first
            // position exist only for DESC, so they stay null for ASC.
            continuePosition = createItemPosition(sParameterPrefix + PROPERTY_CONTINUE_POSITION + "_");
            if (order == Order.DESC) {
                blockstartPosition = createItemPosition(sParameterPrefix + PROPERTY_BLOCKSTART_POSITION + "_");
                firstPosition = createItemPosition(null);
            }
        }
    }

    protected abstract ItemPosition createItemPosition(String sPrefix);
    
    public BrowserJob getBrowserJob() {
        return browserJob;
    }

    public void setBrowserJob(BrowserJob browserJob) {
        this.browserJob = browserJob;
    }

    public PageGroupParser getParser() {
        return parser;
    }

    public String getName() {
        return sName;
    }

    public void setName(String sName) {
        this.sName = sName;
    }

    public String getDescription() {
        return sDescription;
    }

    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    /**
     * Get the identifier of this page task.
     * The value is one of ImagesPageTask.MODE_UNFINISHED, ImagesPageTask.MODE_PENDING, ImagesPageTask.MODE_ACCEPTED, ...
     * or any other value.  
     * @return mode
     */
    public int getMode() {
        return nMode;
    }

    public int getURLItemCount() {
        return nURLItemCount;
    }

    public void setURLItemCount(int nURLItemCount) {
        this.nURLItemCount = nURLItemCount;
    }

    public boolean isActive() {
        return bActive;
    }
    
    public void setActive(boolean bActive) {
        this.bActive = bActive;
    }
    
    public void resetPageValues() {
        if (continuePosition != null) {
            continuePosition.reset();
        }
        if (blockstartPosition != null) {
            blockstartPosition.reset();
        }
    }

    public boolean setProperty(String sKey, String sValue) {
        // Only keys with this task's prefix are tried. The continue position gets the first chance
        // to take the key.
        if (!bReadAlwaysAllPages && sKey.startsWith(sParameterPrefix)) {
            if (continuePosition != null && continuePosition.setProperty(sKey, sValue)) {
                return true;
            } else if (blockstartPosition != null && blockstartPosition.setProperty(sKey, sValue)) {
                return true;
            }
        }
        return false;
    }

    public void getProperties(Map<String, String> data) {
        if (!bReadAlwaysAllPages) {
            if (continuePosition != null) {
                continuePosition.getProperties(data);
            }
            if (blockstartPosition != null) {
                blockstartPosition.getProperties(data);
            }
        }
    }
    
    /**
     * Prepare the request URL to download a specific page.  
     * Done by macro substitution of the current page into the request URL template.
     * @param requestParameter
     * @param nPage
     */
    protected void prepareRequest(RequestParameter requestParameter, int nPage) {
        if (nURLItemCount > 0) {
            // With nURLItemCount set, {0} gets an item offset rather than a page number. For
            // example, 20 items per URL and page 3 give 40. The value is passed as a String so
            // MessageFormat does not apply locale grouping to large offsets.
            requestParameter.setURL(MessageFormat.format(sURLTemplate, String.valueOf((nPage-1) * nURLItemCount)));
        } else {
            requestParameter.setURL(MessageFormat.format(sURLTemplate, String.valueOf(nPage)));
        }
    }

    public RequestParameter getRequestParameter(int nPage) {
        requestParameter.setParser(parser);
        // The page number is appended to the base file name, so "list" and page 3 give "list3".
        // The shared requestParameter is overwritten on each call.
        requestParameter.setFilename(sFilename + nPage);
        prepareRequest(requestParameter, nPage);
        return requestParameter;
    }
    
    public RequestParameter getRequestParameter() {
        return requestParameter;
    }
    
    public void setRequestParameter(RequestParameter para) {
        requestParameter = para;
    }
    
    /**
     * Only the page is stored here, and pos is not used by this implementation.
     */
    protected void storePosition(ItemPosition position, int nPage, Position pos) {
        position.setPage(nPage);
    }

    protected abstract int compareItemTo(ItemPosition pos, Position pagePosition);
    
    /**
     * Start browsing the pages of this task.
     * @param job
     */
    public void start(BrowserJob job) {
        browserJob = job;
        if (bReadAlwaysAllPages) {
            resetPageValues(); // Browsing of all pages
        }
        // Start of the already read block. Used for DESC pagination.
        blockstartPositionSearch = blockstartPosition;
    }

    /**
     * Return the first page with items.
     * @return page number starting with 1
     */
    public int getStartPage(BrowserJob job) {
        // This is true only for DESC with a stored, non-empty block start. In every other case the
        // second-pass branch is skipped.
        bBeforeBlock = blockstartPositionSearch != null && !blockstartPositionSearch.isEmpty();
        // Contains next item position. Used for ASC pagination.
        try {
            // Only ASC uses a search position. It is a clone, so clearing it later leaves
            // continuePosition as stored.
            searchPosition = order == Order.ASC && continuePosition != null ? (ItemPosition) continuePosition.clone() : null;
        } catch (CloneNotSupportedException e) {}
        // Search the page of the next item.
        return order == Order.ASC && continuePosition != null && continuePosition.getPage() > 0 ? continuePosition.getPage() : 1;
    }

    /**
     * A page is parsed.
     * @param job
     * @param nPage
     */
    public void pageParsed(BrowserJob job, int nPage) {
        // Page 1 of a DESC listing holds the newest items. Its first item is kept with page 0 as
        // the start of the next block.
        if (order == Order.DESC && nPage == 1) {
            storePosition(firstPosition, 0, Position.FIRST);
        }
    }

    /**
     * Determine the page to parse next.
     * @param job
     * @param nPage
     * @return next page, -1 if there are no more pages to parse.
     */
    public int getNextPage(BrowserJob job, int nPage) {
        int nPageCount = parser.getPageCount();
        if (bReadAlwaysAllPages) {
            // Browsing of all pages
            return nPage < nPageCount ? nPage + 1 : -1;
        }
        // Move back one page at a time until the sought item is no longer beyond the first item of
        // the current page, then drop the search.
        if (searchPosition != null && !searchPosition.isEmpty()) {
            // Search for the continuation position
            if (order == Order.ASC && nPage > 1) {
                if (compareItemTo(searchPosition, Position.FIRST) < 0) {
                    // continued page is parsed one time before to collect and wait for the id
                    return nPage - 1;
                }
                searchPosition = null;
            } else if (order == Order.DESC && nPage > 1) {
                if (compareItemTo(searchPosition, Position.FIRST) > 0) {
                    return nPage - 1;
                }
                searchPosition = null;
            } else { // nPage == 1
                searchPosition = null;
            }
        }
        int nNewPage;
        if (order != Order.ASC && bBeforeBlock) {
            // DESC order in second pass (relative to this page task)
            if (compareItemTo(blockstartPosition, Position.LAST) >= 0) {
                // After start(), blockstartPositionSearch is the same object as
                // blockstartPosition, not a copy.
                blockstartPosition.setPosition(firstPosition);
            }
            if (compareItemTo(blockstartPositionSearch, Position.LAST) >= 0) {
                // last item found
                bBeforeBlock = false;
                if (continuePosition.getPage() > 0) {
                    // Before the new items are parsed to find the correct page to continue.
                    int nOffset = parser.getPageCount() - continuePosition.getPageCount() - 1; // Normally -1 when a new page is created. 
                    nOffset = nOffset < 0 ? 0 : nOffset;
                    nNewPage = continuePosition.getPage() + nOffset;
                    // make sure that it is not the actual page
                    if (nNewPage <= nPage) {
                        // Never return the page just parsed, or it would be read again.
                        nNewPage = nPage + 1;
                    }
                    // -1 ends browsing when the computed page is past the end.
                    if (nNewPage > nPageCount) { 
                        nNewPage = -1;
                    }
                    if (continuePosition.isEmpty()) {
                        // continuePosition is empty and all pages are parsed.
                    } else {
                        // Here searchPosition aliases continuePosition rather than a clone, so the
                        // search works on the stored object.
                        if (compareItemTo(continuePosition, Position.LAST) < 0) {
                            // continuePosition is older, because compareItemTo returns <=0 for newer items
                            searchPosition = continuePosition;
                        } else {
                            // continuePosition is newer
                            // nPage continuePosition.getPage() equals nNewPage
                        }
                    }
                } else {
                    // all pages parsed
                    nNewPage = -1;
                }
            } else {
                // Keep reading forward until the previous block start is reached.
                nNewPage = nPage < nPageCount ? nPage + 1 : -1;
            }
        } else {
            // Browsing of all or only new pages
            storePosition(continuePosition, nPage, Position.LAST);
            // Keep the page count so a later DESC pass can work out how far new items shifted the
            // old pages.
            continuePosition.setPageCount(nPageCount);
            nNewPage = nPage < nPageCount ? nPage + 1 : -1;
            if (order == Order.DESC) {
                blockstartPosition.setPosition(firstPosition);
                // Reaching the last DESC page stores page -1. The next run then fails the
                // getPage() > 0 test and ends with -1 once the block start is found.
                if (nNewPage == -1) {
                    continuePosition.reset();
                    continuePosition.setPage(-1);
                    continuePosition.setPageCount(0);
                }
            }
        }
        return nNewPage;
    }

    public void finished(boolean bCancelled) {
        // Do nothing in default implementation
    }

}
