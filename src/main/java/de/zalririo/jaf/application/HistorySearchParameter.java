package de.zalririo.jaf.application;

import java.io.Serializable;
import java.util.Date;

/**
 * Suchparameter für Historie
 */
public class HistorySearchParameter implements Serializable
{
    private int    nModuleNr;
    private int    nCustomerNr = -1;
    private String sPanelID;
    private Date   dtTimestampBegin;
    private Date   dtTimestampEnd;
    private String sTitle;


    /**
     * Setzt alle Parameter auf ihre Standard-Werte zurück
     */
    public void clear() {
        nModuleNr = 0;
        nCustomerNr = -1;
        sPanelID = null;
        dtTimestampBegin = null;
        dtTimestampEnd = null;
        sTitle = null;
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
}
