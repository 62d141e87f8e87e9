package de.zalririo.jaf.application;

import java.util.Date;

/**
 * Lesezeichen auf eine Datenzeile eines Moduls
 */
public class Bookmark extends DataRowLink
{
    /** Zeitstempel */
    private Date dtTimestamp;
    /** Titel des Lesezeichens */
    private String sTitle;
    /** Beschreibung des Lesezeichens */
    private String sDescription;
    /** Schlagwörter des Lesezeichens */
    private String sTags;
    /** Zeitpunkt der Erinnerung */
    private Date dtRemind;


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

    /**
     * @return the sDescription
     */
    public String getDescription() {
        return sDescription;
    }

    /**
     * @param sDescription the sDescription to set
     */
    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    /**
     * @return the sTags
     */
    public String getTags() {
        return sTags;
    }

    /**
     * @param sTags the sTags to set
     */
    public void setTags(String sTags) {
        this.sTags = sTags;
    }

    /**
     * @return the dtRemind
     */
    public Date getRemind() {
        return dtRemind;
    }

    /**
     * @param dtRemind the dtRemind to set
     */
    public void setRemind(Date dtRemind) {
        this.dtRemind = dtRemind;
    }
}
