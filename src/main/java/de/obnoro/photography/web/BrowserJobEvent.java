/*
 * Carries one progress notification from a browser job to its listeners: an event type, the page
 * task involved, the current page number and total page count, and an exception for error events.
 * It is a plain mutable holder with no checks.
 */
package de.obnoro.photography.web;

/**
 * Event to inform Job listeners on message events (e.g. to fill status panel)
 */
public class BrowserJobEvent {
    /**
     * Values for nType; a new event has type 0 until setType() is called.
     */
    public static final byte TYPE_PAGE_START = 1;
    public static final byte TYPE_EXCEPTION = 2;

    private byte nType;
    private PageTask task;
    private int nPage;
    private int nPageCount;
    private Exception exception;

    public byte getType() {
        return nType;
    }

    public void setType(byte nType) {
        this.nType = nType;
    }

    public PageTask getTask() {
        return task;
    }

    public void setTask(PageTask task) {
        this.task = task;
    }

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

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
