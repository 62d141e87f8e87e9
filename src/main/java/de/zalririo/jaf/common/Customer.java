package de.zalririo.jaf.common;

import java.io.Serializable;

/**
 * Mandant
 */
public class Customer implements Serializable
{
    /** Mandantennr */
    private int nNr;

    /** Name des Mandanten */
    private String sName;


    /**
     * Liefert die Mandantennr
     * @return Mandantennr
     */
    public int getNr() {
        return nNr;
    }

    /**
     * Setzt die Mandantennr
     * @param nNr Mandantennr
     */
    public void setNr(int nNr) {
        this.nNr = nNr;
    }

    /**
     * Liefert den Namen des Mandanten
     * @return Name
     */
    public String getName() {
        return sName;
    }

    /**
     * Setzt den Namen des Mandanten
     * @param sName Name
     */
    public void setName(String sName) {
        this.sName = sName;
    }
}
