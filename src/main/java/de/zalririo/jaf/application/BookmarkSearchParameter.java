package de.zalririo.jaf.application;

import java.io.Serializable;
import java.util.Date;

/**
 * Suchparameter für Lesezeichen
 */
public class BookmarkSearchParameter implements Serializable
{
    private int    nModuleNr;
    private int    nCustomerNr = -1;
    private String sPanelID;
    private Date   dtTimestampBegin;
    private Date   dtTimestampEnd;
    private Date   dtRemindBegin;
    private Date   dtRemindEnd;
    private String sTitle;
    private String sDescription;
    private String sTags;

    /**
     * Setzt alle Parameter auf ihre Standard-Werte zurück
     */
    public void clear() {
        nModuleNr = 0;
        nCustomerNr = -1;
        sPanelID = null;
        dtTimestampBegin = null;
        dtTimestampEnd = null;
        dtRemindBegin = null;
        dtRemindEnd = null;
        sTitle = null;
        sDescription = null;
        sTags = null;
    }

    /**
     * Liefert die Modulenr
     * @return Modulenr
     */
    public int getModuleNr() {
        return nModuleNr;
    }

    /**
     * Setzt die Modulenr
     * @param nModuleNr Modulenr
     */
    public void setModuleNr(int nModuleNr) {
        this.nModuleNr = nModuleNr;
    }

    /**
     * Liefert die Mandantennr
     * @return Mandantennr, -1 bedeutet global!
     */
    public int getCustomerNr() {
        return nCustomerNr;
    }

    /**
     * Setzt die Mandantennr
     * @param nCustomerNr Mandantennr, -1 bedeutet global!
     */
    public void setCustomerNr(int nCustomerNr) {
        this.nCustomerNr = nCustomerNr;
    }

    /**
     * Liefert die PanelID
     * @return PanelID
     */
    public String getPanelID() {
        return sPanelID;
    }

    /**
     * Setzt die PanelID
     * @param sPanelID PanelID
     */
    public void setPanelID(String sPanelID) {
        this.sPanelID = sPanelID;
    }

    /**
     * Liefert Anfangsdatum des Zeitstempels
     * @return Anfangsdatum des Zeitstempels
     */
    public Date getTimestampBegin() {
        return dtTimestampBegin;
    }

    /**
     * Setzt das Anfangsdatum des Zeitstempels
     * @param dtTimestampBegin Anfangsdatum des Zeitstempels
     */
    public void setTimestampBegin(Date dtTimestampBegin) {
        this.dtTimestampBegin = dtTimestampBegin;
    }

    /**
     * Liefert Enddatum des Zeitstempels
     * @return Enddatum des Zeitstempels
     */
    public Date getTimestampEnd() {
        return dtTimestampEnd;
    }

    /**
     * Setzt das Enddatum des Zeitstempels
     * @param dtTimestampEnd Enddatum des Zeitstempels
     */
    public void setTimestampEnd(Date dtTimestampEnd) {
        this.dtTimestampEnd = dtTimestampEnd;
    }

    /**
     * Liefert Anfangsdatum der Erinnerung
     * @return Anfangsdatum der Erinnerung
     */
    public Date getRemindBegin() {
        return dtRemindBegin;
    }

    /**
     * Setzt das Anfangsdatum der Erinnerung
     * @param dtRemindBegin Anfangsdatum der Erinnerung
     */
    public void setRemindBegin(Date dtRemindBegin) {
        this.dtRemindBegin = dtRemindBegin;
    }

    /**
     * Liefert Enddatum der Erinnerung
     * @return Enddatum der Erinnerung
     */
    public Date getRemindEnd() {
        return dtRemindEnd;
    }

    /**
     * Setzt das Enddatum der Erinnerung
     * @param dtRemindEnd Enddatum der Erinnerung
     */
    public void setRemindEnd(Date dtRemindEnd) {
        this.dtRemindEnd = dtRemindEnd;
    }

    /**
     * Liefert den Titel
     * @return Titel
     */
    public String getTitle() {
        return sTitle;
    }

    /**
     * Setzt den Titel
     * @param sTitle Titel
     */
    public void setTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    /**
     * Liefert die Beschreibung
     * @return Beschreibung
     */
    public String getDescription() {
        return sDescription;
    }

    /**
     * Setzt die Beschreibung
     * @param sDescription Beschreibung
     */
    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    /**
     * @return the sTags
     */
    public String getTags()
    {
        return sTags;
    }

    /**
     * @param sTags the sTags to set
     */
    public void setTags(String sTags)
    {
        this.sTags = sTags;
    }
}
