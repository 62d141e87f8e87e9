/*
 * Holds one image's number, directory, file name and ID as loaded by getImageList; the ID starts
 * as an empty string, so an untouched row equals an empty text field.
 */
package de.obnoro.photography.modules.idset;

public class IDSetImage {
    private int nImageNr;
    private String sDirectory;
    private String sFilename;
    private String sID = "";

    public int getImageNr() { return nImageNr; }
    public void setImageNr(int nImageNr) { this.nImageNr = nImageNr; }
    public String getDirectory() { return sDirectory; }
    public void setDirectory(String sDirectory) { this.sDirectory = sDirectory; }
    public String getFilename() { return sFilename; }
    public void setFilename(String sFilename) { this.sFilename = sFilename; }
    public String getID() { return sID; }
    public void setID(String sID) { this.sID = sID; }

    /**
     * Joins with a slash, e.g. "photos" and "a.jpg" give "photos/a.jpg"; null if either part is
     * null.
     */
    public String getCompleteFilename() {
        if (sDirectory != null && sFilename != null) {
            return sDirectory + "/" + sFilename;
        } else {
            return null;
        }
    }
}
