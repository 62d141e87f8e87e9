/*
 * Mutable holder for one row of a setup table: a display name, an optional ID, a position, a
 * number and a selection flag.
 */
package de.obnoro.photography.setup;

/**
 * Datenzeile einer beliebigen Tabelle. Die <em>ID</em> kann null sein.
 */
public class SetupDatarow {
    /**
     * Neither constructor sets this, so it stays 0 until setNr is called.
     */
    private int nNr;
    /**
     * Starts false. SetupDataTableModel changes it through its checkbox column.
     */
    private boolean bSelected;
    /**
     * SetupDataTableModel rewrites this as 10, 20, 30 and so on whenever rows move.
     */
    private int nPosition;
    private String sName;
    private String sID;

    public SetupDatarow(int nPosition, String sName) {
        this(nPosition, sName, null);
    }


    public SetupDatarow(int nPosition, String sName, String sID) {
        this.nPosition = nPosition;
        this.sName = sName;
        this.sID = sID;
    }


    public int getNr() {
        return nNr;
    }


    public void setNr(int nNr) {
        this.nNr = nNr;
    }


    public boolean isSelected() {
        return bSelected;
    }


    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }


    public int getPosition() {
        return nPosition;
    }


    public void setPosition(int nPosition) {
        this.nPosition = nPosition;
    }


    public String getName() {
        return sName;
    }


    public void setName(String sName) {
        this.sName = sName;
    }


    @Override
    public String toString() {
        // Components that show the object through toString display its name, which may be null.
        return sName;
    }


    public String getID() {
        return sID;
    }


    public void setID(String sID) {
        this.sID = sID;
    }
}
