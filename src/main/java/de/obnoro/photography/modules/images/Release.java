package de.obnoro.photography.modules.images;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Beschreibt alle möglichen statischen Eigenschaften eines Release, also alles was nicht dynamisch durch die Zuweisung
 * zu einem {@link ReleaseTarget#getReleaseAssignment() ReleaseAssignment} entsteht.
 */
public class Release {

    public static final char TYPE_MODEL_RELEASE = 'M';
    public static final char TYPE_PROPERTY_RELEASE = 'P';

    public static final byte STATE_NONE = 0;
    public static final byte STATE_SOME = 1;
    public static final byte STATE_ALL = 2;

    private byte nState = STATE_NONE;

    private String sID;

    private boolean bModelRelease;

    private String sDescription;

    private String sFile;

    private Date dtDate;

    private Set<Integer> imagesSet = new HashSet<>();

    /**
     * @return Den aktuellen Gesamtstatus des Release (alle? einige? oder gar keine?), dass für das/die aktuell
     *         ausgewählte(n) <I>ReleaseTarget(s)</I> gilt.
     */
    public byte getState() {
        return nState;
    }

    public void setState(byte nState) {
        this.nState = nState;
    }

    /**
     * @return Eindeutige ID des Release.
     */
    public String getID() {
        return sID;
    }

    public void setID(String sID) {
        this.sID = sID;
    }

    public boolean isModelRelease() {
        return bModelRelease;
    }

    public void setModelRelease(boolean bModelRelease) {
        this.bModelRelease = bModelRelease;
    }

    public String getDescription() {
        return sDescription;
    }

    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    public String getFile() {
        return sFile;
    }

    public void setFile(String sFile) {
        this.sFile = sFile;
    }

    public Date getDate() {
        return dtDate;
    }

    public void setDate(Date dtDate) {
        this.dtDate = dtDate;
    }

    /**
     * Setzt einmal den Status neu und löscht die Liste aller zugewiesenen Bilder-Nummern.
     */
    public void reset() {
        this.nState = STATE_NONE;
        imagesSet.clear();
    }

    /**
     * Fügt eine BildNummer dem Set mit aktuell zugewiesenen Bildern hinzu.
     */
    public void addImage(int nImageNr) {
        imagesSet.add(nImageNr);
    }

    /**
     * @return TRUE, wenn das Release aktuell dem ReleaseTarget mit der übergebenen Nummer zugewiesen ist.
     */
    public boolean isAssignedToImage(int nImageNr) {
        return imagesSet.contains(nImageNr);
    }

    /**
     * @return Anzahl der Bilder, die aktuell dem Release zugewiesen sind.
     */
    public int getImageCount() {
        return imagesSet.size();
    }

}
