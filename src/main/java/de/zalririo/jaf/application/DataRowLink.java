package de.zalririo.jaf.application;

import java.io.Serializable;

/**
 * Zeiger auf eine Datenzeile eines Moduls
 */
public class DataRowLink implements Serializable
{
    /** Modulnr */
    private int nModuleNr;

    /** Mandantennr */
    private int nCustomerNr;

    /** Panel ID */
    private String sPanelID;

    /** Primärschlüssel */
    private String sPrimaryKey;


    /**
     * Vergleich nur anhand der Key-Felder.
     * true, wenn ModuleNr, CustomerNr, PanelID+PrimaryKey übereinstimmen
     * @param link Vergleichsobjekt
     * @return true Key-Felder stimmen überein
     */
    public boolean isKeyEqual(DataRowLink link) {
        if (link!=null) {
            if (link.nModuleNr==nModuleNr && link.nCustomerNr==nCustomerNr
                    && link.sPanelID.equals(sPanelID) && link.sPrimaryKey.equals(sPrimaryKey)) {
                return true;
            }
        }
        return false;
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
     * Liest den Primärschlüssel für die Datenzeile
     * @return Primärschlüssel des Datensatzes
     */
    public String getPrimaryKey() {
        return sPrimaryKey;
    }

    /**
     * Setzt den Primärschlüssel für die Datenzeile
     * @param sPrimaryKey Primärschlüssel des Datensatzes
     */
    public void setPrimaryKey(String sPrimaryKey) {
        this.sPrimaryKey = sPrimaryKey;
    }

}
