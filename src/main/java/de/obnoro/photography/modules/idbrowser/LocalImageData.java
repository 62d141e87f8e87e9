/*
 * Holds one local image's number, directory, file name, loaded picture and fingerprint, as filled
 * in by getLocalImageData. The fingerprint is null when the stored value was empty, and every
 * entry in that method's list has a non-null directory.
 */
package de.obnoro.photography.modules.idbrowser;

import java.awt.Image;

public class LocalImageData {
    private int nImageNr;
    private String sDirectory;
    private String sFilename;
    private Image image;
    private int[][][] fingerprint;

    public int getImageNr() {
        return nImageNr;
    }

    public void setImageNr(int nImageNr) {
        this.nImageNr = nImageNr;
    }

    public String getDirectory() {
        return sDirectory;
    }

    public void setDirectory(String sDirectory) {
        this.sDirectory = sDirectory;
    }

    public String getFilename() {
        return sFilename;
    }

    public void setFilename(String sFilename) {
        this.sFilename = sFilename;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int[][][] getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(int[][][] fingerprint) {
        this.fingerprint = fingerprint;
    }
}
