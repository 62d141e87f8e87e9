package de.obnoro.photography.modules.images;

import de.zalririo.tools.ui.table.TableSorterValueProvider;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.Util2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class ImageTableModel extends AbstractTableModel implements TableSorterValueProvider {
    /** Alle bilddatensätze in der tebelle */
    protected List<ImageData> data = new ArrayList<ImageData>();

    private final int nLanguagesCount;
    private final int nAccountsCount;

    public ImageTableModel() {
        this.nLanguagesCount = Configuration.getAllLanguages().length;
        this.nAccountsCount = Accounts.getAccounts().length;
    }

    /**
     * Liefer die bilddaten für eine bestimmte zeile zurück
     *
     * @param nRow Die zeile
     * @return Die Bilddaten
     */
    public ImageData getImageData(final int nRow) {
        return ((nRow >= 0) && (nRow < this.data.size())) ? this.data.get(nRow) : null;
    }

    /**
     * Sucht den eintrag basierend auf dem dateinamen
     *
     * @param sFilename Der gesuchte dateiname
     * @return Der eintrag, oder null wenn keiner gefunden wurde
     */
    public ImageData getImageData(final String sFilename) {
        final boolean bWindows = Util2.isOSWindows();
        for (ImageData d : this.data) {
            if (d.getFilename().equals(sFilename) ||
                (bWindows && d.getFilename().equalsIgnoreCase(sFilename))) {
                return d;
            }
        }
        return null;
    }

    /**
     * Fügt der Tabelle neue Daten hinzu
     *
     * @param newImageData Das neue Element
     */
    public void addImage(final ImageData newImageData) {
        if (newImageData != null) {
            this.data.add(newImageData);
            this.fireTableRowsInserted(this.data.size() - 1, this.data.size() - 1);
        }
    }

    /**
     * Aktualisiert die account daten für alle bilder in der tabelle
     *
     */
    public void refreshAccountData() throws SQLException {
        ((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).
                refreshImageAccountData(this.data);
        this.fireTableDataChanged();
    }

    /**
     * Aktualisiert die verkaufsdaten für alle bilder in der tabelle
     *
     */
    public void refreshSaleData() throws SQLException {
        ((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).
                refreshImageSaleData(this.data);
        this.fireTableDataChanged();
    }

    /**
     * Aktualisiert die keywords für alle bilder in der tabelle
     *
     */
    public void updateKeywords() throws SQLException {
        ((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).
                updateKeywords(this.data);
    }

    /**
     * Löscht die daten in bestimmeten zeilen aus der tabelle
     *
     * @param nRows Die zu löschenden zeilen
     */
    public void removeImages(final int[] nRows) {
        Arrays.sort(nRows);
        for (int i = nRows.length - 1; i >= 0; i--) {
            this.data.remove(nRows[i]);
        }
        this.fireTableDataChanged();
    }

    /**
     * Löscht alle übergebenen bilder
     * @param deletedImages Die zu löschenden bilder
     */
    public void removeImages(final ImageData[] deletedImages) {
        if (deletedImages != null) {
            for (ImageData image : deletedImages) {
                this.data.remove(image);
            }
            this.fireTableDataChanged();
        }
    }

    /**
     * Löscht alle daten aus der tabelle
     */
    public void removeAll() {
        this.data.clear();
        this.fireTableDataChanged();
    }

    /**
     * Ersetzt die stockreleases der bilder
     * @param releaseSet Die neuen releases
     * @throws SQLException
     */
    public void replaceReleases(final Set<String> releaseSet) throws SQLException {
        List<ReleaseTarget> updateableImages = new ArrayList<ReleaseTarget>();
        for (ImageData imageData : this.data) {
            imageData.getReleaseAssignment().replaceReleases(releaseSet);
            // prüfe ob es bei einem der releases änderungen gab
            if (imageData.getReleaseAssignment().isReleasesChanged()) {
                    updateableImages.add(imageData);
                }
            }
        if (updateableImages.size() > 0) {
            final ImagesDBModule dbModule =
                (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
            dbModule.saveReleaseAssignments(updateableImages);
        }
    }

    /**
     * Liefert die gesamtanzahl der bilddownloads von allen in der tabelle enthaltenen bilder zurück
     *
     * @return Die Anzahl der Downloads
     */
    public int getDownloadsCount() {
        int nRC = 0;
        for (final ImageData imageData : this.data) {
            nRC += imageData.getDownloadCount();
        }
        return nRC;
    }

    /**
     * Liefert den gesamtgewinn von allen in der tabelle enthaltenen bilder zurück
     *
     * @return Der gesamtgewinn
     */
    public float getProfit() {
        float fRC = 0;
        for (final ImageData item : this.data) {
            final ImageData imageData = item;
            fRC += imageData.getProfit();
        }
        return fRC;
    }

    public int getColumnCount() {
        // die gesamtanzahl der spalten ist:
        // feste Spalten + Sprachen-Spalten + Accounts-Spalten
        return 9 + this.nLanguagesCount + this.nAccountsCount;
    }

    public int getRowCount() {
        return this.data.size();
    }

    @Override
    public boolean isCellEditable(final int nRow, final int nCol) {
        return false;
    }

    public Object getValueAt(final int nRow, final int nCol) {
        return this.data.get(nRow);
    }

    public Object getSorterValue(final Object dataElement, final int column) {
        ImageData imageData = (ImageData) dataElement;
        if (column == 1) { // Dateiname
            return imageData.getFilename();
        } else if (column >= 2 && column < 2 + this.nLanguagesCount) { // Titel
            return imageData.getTitles()[column - 2];
        } else if (column >= 2 + this.nLanguagesCount && column < 2 + this.nLanguagesCount + this.nAccountsCount) {
            // Account-Status
            return imageData.getAccountData(column - 2 - this.nLanguagesCount).getState();
        } else {
            switch (column - this.nLanguagesCount - this.nAccountsCount) {
                case 2: // Downloads insgesamt
                    return imageData.getDownloadCount();
                case 3: // Gewinn insgesamt
                    return imageData.getProfit();
                case 4: // Exklusivrecht
                    Account account = Accounts.getAccount(imageData.getExclusiveAccount());
                    return account != null ? account.getName() : "zzz"; //$NON-NLS-1$
                case 5: // Editorial
                    return imageData.isEditorial();
                case 6: // Größe
                    return imageData.getExifWidth();
                case 7: // Status
                    return imageData.getState();
                case 8: // Datum
                    return imageData.getCreatedDate();
                default:
                    return dataElement;
            }
        }
    }
}
