package de.zalririo.jaf.common;

import java.io.Serializable;

/**
 * Benutzer
 */
public class User implements Serializable
{
    /** Benutzernr */
    private int nNr;

    /** Benutzername (Login) */
    private String sName;


    /**
     * Liefert die Benutzernr
     * @return Benutzernr
     */
    public int getNr() {
        return nNr;
    }

    /**
     * Setzt die Benutzernr
     * @param nNr Benutzernr
     */
    public void setNr(int nNr) {
        this.nNr = nNr;
    }

    /**
     * Liefert den Benutzernamen
     * @return Benutzername
     */
    public String getName() {
        return sName;
    }

    /**
     * Setzt den Benutzernamen
     * @param sName Benutzername
     */
    public void setName(String sName) {
        this.sName = sName;
    }
}
