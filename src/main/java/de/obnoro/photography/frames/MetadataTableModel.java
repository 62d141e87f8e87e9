/*
 * Turns image metadata read through ImageUtil into a three-column Swing table model with one row
 * per tag: the directory name, the tag name and the tag's description text. showData(File) loads
 * and stores the metadata. showData() rebuilds the rows from the stored metadata, keeps only the
 * directory groups whose show flag is set, sorts them and notifies listeners. The setters only
 * change flags, so a caller must call showData() again for them to take effect. orderMap gives
 * each known directory class a rank, which both the filter and the sort use.
 */
package de.obnoro.photography.frames;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifInteropDirectory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.drew.metadata.icc.IccDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.xmp.XmpDirectory;

import de.obnoro.photography.tools.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class MetadataTableModel extends AbstractTableModel
{
    /**
     * Rank for any directory class missing from orderMap; it is above every known rank, so such
     * directories sort last.
     */
    private static final int ORDER_OTHER = 99;

    /**
     * The rows now shown; the index in this list is the table row index, and each showData()
     * rebuilds it from scratch.
     */
    private final List<MetadataItem> data = new ArrayList<MetadataItem>();

    /**
     * All flags start false, so no group appears until its setter enables it and showData() runs
     * again.
     */
    private boolean bShowExif;
    private boolean bShowIptc;
    private boolean bShowXmp;
    private boolean bShowJpg;
    private boolean bShowIcc;
    private boolean bShowOther;

    /**
     * The last loaded metadata, kept so showData() can filter again without reading the file; null
     * gives an empty table.
     */
    private Metadata metadata;

    /**
     * Keyed by exact runtime class, because getOrderNr looks up dir.getClass().
     */
    private final Map<Class, Integer> orderMap = new HashMap<Class, Integer>();

    public MetadataTableModel()
    {
        // Ranks 1 to 4 together form the EXIF group in showValue, and ascending rank sets the
        // order of the groups in the table.
        orderMap.put(ExifIFD0Directory.class, 1);
        orderMap.put(ExifSubIFDDirectory.class, 2);
        orderMap.put(ExifThumbnailDirectory.class, 3);
        orderMap.put(ExifInteropDirectory.class, 4);
        orderMap.put(IptcDirectory.class, 5);
        orderMap.put(XmpDirectory.class, 6);
        orderMap.put(JpegDirectory.class, 7);
        orderMap.put(IccDirectory.class, 8);
    }

    public void showData(File file) throws Exception
    {
        // A null file clears the stored metadata, so the following rebuild shows no rows.
        metadata = file != null ? ImageUtil.getMetadata(file) : null;
        showData();
    }

    public void showData() throws Exception
    {
        // Cleared even when metadata is null, so the table ends up empty in that case.
        data.clear();

        if (metadata != null)
        {
            for (Directory dir : metadata.getDirectories())
            {
                for (Tag tag : dir.getTags())
                {
                    String sName = tag.getTagName();
                    String sValue = dir.getDescription(tag.getTagType());
                    // The test depends only on the directory, so a hidden group drops all of its
                    // tags.
                    if (showValue(dir))
                        data.add(new MetadataItem(dir, sName, sValue));
                }
            }

            // Uses MetadataItem.compareTo; an IPTC tag (rank 5) comes before an XMP tag (rank 6)
            // whatever their names.
            Collections.sort(data);
        }

        fireTableDataChanged();
    }

    /**
     * Prüft, ob der Wert angezeigt werden soll.
     *
     * @param dir Verzeichnis
     * @return true wenn der Wert angezeigt werden soll, sonst false
     */
    private boolean showValue(Directory dir)
    {
        Integer orderNr = getOrderNr(dir);
        // orderNr <= 4 covers the four EXIF directory classes ranked 1 to 4 in the constructor.
        if (!bShowExif && orderNr <= 4)
            return false;

        if (!bShowIptc && orderNr == 5)
            return false;

        if (!bShowXmp && orderNr == 6)
            return false;

        if (!bShowJpg && orderNr == 7)
            return false;

        if (!bShowIcc && orderNr == 8)
            return false;

        // A directory absent from orderMap gets rank 99 and is shown only when bShowOther is true.
        if (!bShowOther && orderNr == ORDER_OTHER)
            return false;

        return true;
    }

    /**
     * Stores the flag only; the rows change on the next showData().
     */
    public void setShowExif(boolean bShowExif)
    {
        this.bShowExif = bShowExif;
    }

    public void setShowIptc(boolean bShowIptc)
    {
        this.bShowIptc = bShowIptc;
    }

    public void setShowXmp(boolean bShowXmp)
    {
        this.bShowXmp = bShowXmp;
    }

    public void setShowJpg(boolean bShowJpg)
    {
        this.bShowJpg = bShowJpg;
    }

    public void setShowIcc(boolean bShowIcc)
    {
        this.bShowIcc = bShowIcc;
    }

    public void setShowOther(boolean bShowOther)
    {
        this.bShowOther = bShowOther;
    }

    /**
     * Ermittelt die Sortierreihenfolge für ein Verzeichnis
     *
     * @param dir Verzeichnis
     * @return Reihenfolge-Nummer
     */
    private int getOrderNr(Directory dir)
    {
        Integer orderNr = orderMap.get(dir.getClass());
        // Unknown classes fall back to ORDER_OTHER instead of null.
        return orderNr != null ? orderNr : ORDER_OTHER;
    }

    // <editor-fold defaultstate="collapsed" desc=" TableModel Methoden ">
    public int getColumnCount()
    {
        return 3;
    }

    public int getRowCount()
    {
        return data.size();
    }

    public Object getValueAt(int nRow, int nColumn)
    {
        // nRow must lie between 0 and getRowCount() - 1, or the list lookup throws.
        MetadataItem row = data.get(nRow);
        switch (nColumn)
        {
        case 0:
            return row.directory.getName();

        case 1:
            return row.sName;

        case 2:
            return row.sValue;

        default:
            // Any column outside 0 to 2 yields null.
            return null;
        }
    }
    // </editor-fold>

    /**
     * Beschreibt einen Metadata-Eintrag.
     */
    private class MetadataItem implements Comparable<MetadataItem>
    {
        public Directory directory;
        public String sName;
        public String sValue;

        public MetadataItem(Directory directory, String sName, String sValue)
        {
            this.directory = directory;
            this.sName = sName;
            this.sValue = sValue;
        }

        /**
         * Orders by rank, then by tag name within a known rank; unknown directories are ordered by
         * directory name first, so tags of different unknown directories stay grouped. For
         * example, an IFD0 tag (1) against a JPEG tag (7) gives 1 - 7 = -6, so the IFD0 tag comes
         * first.
         */
        public int compareTo(MetadataItem o)
        {
            Integer order1 = getOrderNr(directory);
            Integer order2 = getOrderNr(o.directory);
            if (order1 == order2)
            {
                // Gruppe ist gleich
                if (order1 < ORDER_OTHER)
                {
                    // Bekannte Gruppe -> Vergleich nach Name
                    return sName.compareTo(o.sName);
                }
                else
                {
                    // Unbekannte Gruppe -> Vergleich nach Gruppenname
                    int n = directory.getName().compareTo(o.directory.getName());
                    if (n == 0)
                        // Namensvergleich
                        return sName.compareTo(o.sName);
                    return n;
                }
            }
            else
                // Vergleich nach Reihenfolge
                return order1 - order2;
        }
    }
}
