/*
 * Runs a paged image listing scan for one status mode and, when several statuses are combined and
 * pages may be skipped, tracks the oldest image still open. The constructor turns the mode into
 * resource keys and a property prefix. getStartPage, start and storePosition steer where paging
 * begins, and pageParsed walks each parsed page's image list through a small search state machine.
 * finished clears a stale tracked position after an uncancelled ascending run, and the tracked
 * position is persisted through setProperty and getProperties under the task's parameter prefix.
 */
package de.obnoro.photography.web;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.tools.Util2;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ImagesPageTask extends PageTask {
    private static final ResourceBundle rb = ResourceBundle.getBundle(ImagesPageTask.class.getName());
    /**
     * Status flags are single bits so they can be OR-ed together; MODE_ALL covers every flag
     * except MODE_EDITORIAL.
     */
    public static final int MODE_UNFINISHED = 1;
    public static final int MODE_PENDING = 2;
    public static final int MODE_ACCEPTED = 4;
    public static final int MODE_REJECTED = 8;
    public static final int MODE_DEACTIVATED = 16;
    public static final int MODE_EDITORIAL = 32;
    public static final int MODE_ALL = MODE_UNFINISHED | MODE_PENDING | MODE_ACCEPTED | MODE_REJECTED | MODE_DEACTIVATED;
    private static final String PROPERTY_OLDEST_OPEN_POSITION = "OLDEST_OPEN_POSITION";
    /**
     * Search states used by pageParsed; STATE_SEARCH_ID2 means compareTo has already returned a
     * positive result for an earlier item.
     */
    private static final byte STATE_SEARCH_ID = 1;
    private static final byte STATE_SEARCH_ID2 = 2;
    private static final byte STATE_SEARCH_NEXT_ID = 3;
    private static final byte STATE_SEARCH_FINISHED = 4;
    
    private boolean bManualPossible = true;
    private boolean bActivateTask;
    /** Position of the oldest item that is still open. */
    private ImagesItemPosition oldestOpenPosition;
    
    /**
     * Set when the stored oldest-open item is no longer open or was passed; only checkOpenPosition
     * clears it, and finished acts on it.
     */
    private boolean bResetOldestOpenPosition;
    private byte nSearchState;
    /**
     * Used only by descending scans: ID of the most recent OPEN item seen so far, used to replace
     * a stale stored position; it may still be null when used.
     */
    private String sTmpOpenID;

    public ImagesPageTask(PageGroupParser parser, int nMode, String sURLTemplate, Order order, boolean bReadAlwaysAllPages) {
        super(parser, nMode, sURLTemplate, order, bReadAlwaysAllPages);
        String sPara, sParaLow;
        // Only the listed single flags and the two combinations PENDING|ACCEPTED and MODE_ALL are
        // accepted; for example nMode 6 yields ACCEPTED_PENDING, while 40 throws.
        switch (nMode) {
        case MODE_UNFINISHED:
            sPara = "UNFINISHED";
            break;
        case MODE_PENDING:
            sPara = "PENDING";
            break;
        case MODE_ACCEPTED:
            sPara = "ACCEPTED";
            break;
        case MODE_PENDING | MODE_ACCEPTED:
            sPara = "ACCEPTED_PENDING";
            break;
        case MODE_REJECTED:
            sPara = "REJECTED";
            break;
        case MODE_DEACTIVATED:
            sPara = "DEACTIVATED";
            break;
        case MODE_EDITORIAL:
            sPara = "EDITORIAL";
            break;
        case MODE_ALL:
            sPara = "ALL";
            break;
        default:
            throw new IllegalArgumentException("Mode " + nMode + " is not valid");
        }
        sParaLow = sPara.toLowerCase();
        // With sPara ALL this reads the resource keys all.name and all.text, and passes
        // IMAGES_ALL_ and all_images_page_ as the two prefixes.
        super.init(rb.getString(sParaLow + ".name"), rb.getString(sParaLow + ".text"), "IMAGES_" + sPara + "_", sParaLow + "_images_page_");
        // Oldest-open tracking exists only for combined modes on tasks that may skip pages; every
        // later use is guarded by a null check on oldestOpenPosition.
        if (!bReadAlwaysAllPages && Util2.countSetBits(nMode) > 1) {
            oldestOpenPosition = new ImagesItemPosition(sParameterPrefix + PROPERTY_OLDEST_OPEN_POSITION + "_");
        }
    }
    
    @Override
    protected ItemPosition createItemPosition(String sPrefix) {
        return new ImagesItemPosition(sPrefix);
    }

    @Override
    public boolean setProperty(String sKey, String sValue) {
        // Keys the base class rejects are offered to the oldest-open position, but only when they
        // carry this task's parameter prefix.
        if (super.setProperty(sKey, sValue)) {
            return true;
        } else {
            return sKey.startsWith(sParameterPrefix) && oldestOpenPosition != null && oldestOpenPosition.setProperty(sKey, sValue);
        }
    }

    @Override
    public void getProperties(Map<String, String> data) {
        super.getProperties(data);
        if (oldestOpenPosition != null) {
            oldestOpenPosition.getProperties(data);
        }
    }

    @Override
    protected void storePosition(ItemPosition position, int nPage, Position pos) {
        super.storePosition(position, nPage, pos);
        // Records the ID of the first or last image on the page just parsed, so the position can
        // later be matched against a listing by ID.
        if (position instanceof ImagesItemPosition && parser != null && parser instanceof ImagesPageParser) {
            final List<AgencyImageParsingInfo> imageList = ((ImagesPageParser) parser).getAgencyImageParsingInfoList();
            if (imageList != null && !imageList.isEmpty()) {
                AgencyImageParsingInfo info = pos == Position.FIRST ? imageList.get(0) : imageList.get(imageList.size() - 1); 
                ((ImagesItemPosition) position).setID(info.getID());
            }
        }
    }

    @Override
    protected int compareItemTo(ItemPosition pos, Position pagePosition) {
        if (pos != null && parser != null && parser instanceof ImagesPageParser) {
            final List<AgencyImageParsingInfo> imageList = ((ImagesPageParser) parser).getAgencyImageParsingInfoList();
            if (imageList != null && !imageList.isEmpty()) {
                String sID = pagePosition == Position.FIRST ? imageList.get(0).getID() : imageList.get(imageList.size() - 1).getID();
                return pos.compareTo(sID);
            }
        }
        // When there is no image list to compare against, -1 is returned.
        return -1;
    }

    @Override
    public void resetPageValues() {
        super.resetPageValues();
        if (oldestOpenPosition != null) {
            oldestOpenPosition.reset();
        }
    }

    @Override
    public void start(BrowserJob job) {
        super.start(job);
        // In descending order, a stored oldest-open position is copied via setPosition into a
        // fresh ImagesItemPosition and becomes blockstartPositionSearch; the ID browser panel
        // skips this step.
        if (order == Order.DESC) {
            if (!job.isIDBrowserPanel()) {
                if (oldestOpenPosition != null) {
                    if (!oldestOpenPosition.isEmpty()) {
                        ImagesItemPosition pos = new ImagesItemPosition(null);
                        pos.setPosition(oldestOpenPosition);
                        blockstartPositionSearch = pos;
                    }
                }
            }
        }
    }

    @Override
    public int getStartPage(BrowserJob job) {
        int nPage = super.getStartPage(job);
        if (oldestOpenPosition != null) {
            // The search starts by looking for the stored ID or, when nothing is stored, goes
            // straight to collecting open items.
            nSearchState = !oldestOpenPosition.isEmpty() ? STATE_SEARCH_ID : STATE_SEARCH_NEXT_ID;
            if (order == Order.ASC) {
                if (!job.isIDBrowserPanel()) {
                    // An ascending scan resumes at the page where the oldest open item was last
                    // seen; page 0 means no page is known, which is also what descending scans
                    // store.
                    if (oldestOpenPosition.getPage() > 0) {
                        searchPosition = oldestOpenPosition;
                        return oldestOpenPosition.getPage();
                    }
                }
            }
            // sTmpOpenID is cleared here in every case except the ascending early return above.
            sTmpOpenID = null;
        }
        return nPage;
    }

    @Override
    public void pageParsed(BrowserJob job, int nPage) {
        super.pageParsed(job, nPage);
        if (oldestOpenPosition != null) {
            // Once the search has finished, later pages are not examined.
            if (nSearchState == STATE_SEARCH_FINISHED) {
                return;
            }
            List<AgencyImageParsingInfo> list = ((ImagesPageParser) parser).getAgencyImageParsingInfoList();
            for (AgencyImageParsingInfo info: list) {
                if (order == Order.ASC) {
                    switch (nSearchState) {
                    // The stored ID is compared with each item: a match that is still OPEN ends
                    // the search, while a match that is no longer OPEN is marked for reset and the
                    // search moves on to the next open item.
                    case STATE_SEARCH_ID:
                    case STATE_SEARCH_ID2:
                        int nCompare = oldestOpenPosition.compareTo(info.getID());
                        if (nCompare == 0) {
                            if (info.getAccountState() != ImageAccountState.OPEN) {
                                bResetOldestOpenPosition = true;
                                nSearchState = STATE_SEARCH_NEXT_ID;
                            } else {
                                nSearchState = STATE_SEARCH_FINISHED;
                            }
                        } else if (nCompare > 0) {
                            nSearchState = STATE_SEARCH_ID2;
                        } else if (nCompare < 0) {
                            if (nSearchState == STATE_SEARCH_ID2 || nPage == 1) {
                                bResetOldestOpenPosition = true;
                                nSearchState = STATE_SEARCH_NEXT_ID;
                                checkOpenPosition(info, nPage);
                            }
                        }
                        break;
                    case STATE_SEARCH_NEXT_ID:
                        checkOpenPosition(info, nPage);
                        break;
                    }
                } else { // Not ASC order
                    // This is updated before the switch, so an OPEN current item already counts as
                    // the latest open one seen.
                    if (info.getAccountState() == ImageAccountState.OPEN) {
                        sTmpOpenID = info.getID();
                    }
                    switch (nSearchState) {
                    // Matching an item that is no longer OPEN, or passing the stored ID, replaces
                    // the position with sTmpOpenID and page 0; scanning continues only while
                    // continuePosition.getPage() is non-negative.
                    case STATE_SEARCH_ID:
                        int nCompare = oldestOpenPosition.compareTo(info.getID());
                        if (nCompare == 0) {
                            if (info.getAccountState() != ImageAccountState.OPEN) {
                                oldestOpenPosition.setPage(0);
                                oldestOpenPosition.setID(sTmpOpenID);
                            }
                            nSearchState = continuePosition.getPage() >= 0 ? STATE_SEARCH_NEXT_ID : STATE_SEARCH_FINISHED;
                        } else if (nCompare > 0) {
                            oldestOpenPosition.setPage(0);
                            oldestOpenPosition.setID(sTmpOpenID);
                            nSearchState = continuePosition.getPage() >= 0 ? STATE_SEARCH_NEXT_ID : STATE_SEARCH_FINISHED;
                        }
                        break;
                    case STATE_SEARCH_NEXT_ID:
                        // Each later OPEN item overwrites the stored ID, so the last open item of
                        // the scan is the one that remains.
                        if (info.getAccountState() == ImageAccountState.OPEN) {
                            oldestOpenPosition.setPage(0);
                            oldestOpenPosition.setID(info.getID());
                        }
                        break;
                    }
                }   
            }
        }
    }

    @Override
    public void finished(boolean bCancelled) {
        if (!bCancelled) {
            // After an ascending run that was not cancelled, a position marked stale with no open
            // replacement found is cleared.
            if (order == Order.ASC && oldestOpenPosition != null) {
                if (bResetOldestOpenPosition) {
                    oldestOpenPosition.reset();
                }
            }
        }
    }

    /**
     * Example: an OPEN item on page 3 stores page 3 and its ID, clears the reset mark and ends the
     * search; a non-open item changes nothing.
     */
    private void checkOpenPosition(AgencyImageParsingInfo info, int nPage) {
        if (info.getAccountState() == ImageAccountState.OPEN) {
            oldestOpenPosition.setPage(nPage);
            oldestOpenPosition.setID(info.getID());
            bResetOldestOpenPosition = false;
            nSearchState = STATE_SEARCH_FINISHED;
        }
    }

    public boolean isManualPossible() {
        return bManualPossible;
    }

    public void setManualPossible(boolean bManualPossible) {
        this.bManualPossible = bManualPossible;
    }

    public boolean isActivateTask() {
        return bActivateTask;
    }

    public void setActivateTask(boolean bActivateTask) {
        this.bActivateTask = bActivateTask;
    }
}
