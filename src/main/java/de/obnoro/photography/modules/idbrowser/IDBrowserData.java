/*
 * Holds one account image together with its loaded picture and up to two local candidate matches,
 * each with its own correctness flag. Setting either flag to true clears the other, so at most one
 * candidate is ever selected; getSelectedLocalImageData returns that candidate, and
 * saveAssignments stores it. The uncertainty flag and the two difference values are transient and
 * so are skipped by Java serialization. resetAssignmentData clears all candidate state but keeps
 * the picture and userData.
 */
package de.obnoro.photography.modules.idbrowser;

import de.obnoro.photography.data.AccountImageData;

import java.awt.Image;

public final class IDBrowserData extends AccountImageData {
    private Image image;
    private LocalImageData localImageData1;
    private boolean bIDCorrect1;
    private LocalImageData localImageData2;
    private boolean bIDCorrect2;
    private transient boolean bUncertain;
    private transient int nDifference1;
    private transient int nDifference2;
    private Object userData;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public LocalImageData getLocalImageData1() {
        return localImageData1;
    }

    public void setLocalImageData1(LocalImageData localImageData) {
        this.localImageData1 = localImageData;
    }

    public LocalImageData getLocalImageData2() {
        return localImageData2;
    }

    public void setLocalImageData2(LocalImageData localImageData) {
        this.localImageData2 = localImageData;
    }

    public boolean isIDCorrect1() {
        return bIDCorrect1;
    }

    /**
     * Setting this to false leaves candidate 2's flag untouched; only true clears it.
     */
    public void setIDCorrect1(boolean bIDCorrect) {
        this.bIDCorrect1 = bIDCorrect;
        if (bIDCorrect) {
            this.bIDCorrect2 = false;
        }
    }

    public boolean isIDCorrect2() {
        return bIDCorrect2;
    }

    public void setIDCorrect2(boolean bIDCorrect) {
        this.bIDCorrect2 = bIDCorrect;
        if (bIDCorrect) {
            this.bIDCorrect1 = false;
        }
    }

    public boolean isUncertain() {
        return bUncertain;
    }

    public void setUncertain(boolean bUncertain) {
        this.bUncertain = bUncertain;
    }

    public int getDifference1() {
        return nDifference1;
    }

    public void setDifference1(int nDifference1) {
        this.nDifference1 = nDifference1;
    }

    public int getDifference2() {
        return nDifference2;
    }

    public void setDifference2(int nDifference2) {
        this.nDifference2 = nDifference2;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Liefert die vom Benutzer ausgewählte ImageData.
     * @return markierte LocalImageData bzw. null wenn keine markiert wurde
     */
    public LocalImageData getSelectedLocalImageData() {
        // Candidate 1 is checked first, although the setters never leave both flags true.
        if (bIDCorrect1) { return localImageData1; }
        if (bIDCorrect2) { return localImageData2; }
        return null;
    }

    public void resetAssignmentData() {
        localImageData1 = null;
        localImageData2 = null;
        bIDCorrect1 = false;
        bIDCorrect2 = false;
        bUncertain = false;
        nDifference1 = 0;
        nDifference2 = 0;
    }
}
