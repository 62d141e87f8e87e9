package de.zalririo.jaf.application;

import java.util.Date;

/**
 * Eintrag der Historie
 */
public class HistoryItem extends DataRowLink
{
    /** Zeitstempel */
    private Date dtTimestamp;
    /** Titel des Eintrags */
    private String sTitle;


    /**
     * @return the dtTimestamp
     */
    public Date getTimestamp() {
        return dtTimestamp;
    }

    /**
     * @param dtTimestamp the dtTimestamp to set
     */
    public void setTimestamp(Date dtTimestamp) {
        this.dtTimestamp = dtTimestamp;
    }

    /**
     * @return the sTitle
     */
    public String getTitle() {
        return sTitle;
    }

    /**
     * @param sTitle the sTitle to set
     */
    public void setTitle(String sTitle) {
        this.sTitle = sTitle;
    }
}
