package de.zalririo.jaf.client.bookmarks;

import de.zalririo.jaf.application.Bookmark;
import de.zalririo.jaf.client.module.ClientModuleDefinition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Bildet das Tabellenmodell für die Lesezeichen
 */
public class BookmarkModel extends AbstractTableModel
{
    /** Liste aller Lesezeichen */
    protected List<Bookmark> bookmarkList;
    /** Lesezeichen global anzeigen */
    protected boolean bGlobal;
    /** Liste aller Module */
    protected Map<Integer, ClientModuleDefinition> moduleMap;


    /**
     * Konstruktor
     * @param bGlobal Lesezeichen global anzeigen
     */
    public BookmarkModel(boolean bGlobal) {
        this.bGlobal = bGlobal;
    }

    
    /**
     * Trägt die Lesezeichen ein
     * @param bookmarkList Liste aller Lesezeichen
     */
    public void setBookmarkList(List<Bookmark> bookmarkList) {
        this.bookmarkList = bookmarkList;
        fireTableDataChanged();
    }

    /**
     * Holt ein Lesezeichen aus der Liste
     * @param nRow bezogene Zeile
     * @return Lesezeichen
     */
    public Bookmark getBookmark(int nRow) {
        return bookmarkList.get(nRow);
    }

    /**
     * Hinzufügen des neuen Lesezeichen
     * @param bookmark Lesezeichen
     */
    public void addBookmark(Bookmark bookmark) {
        bookmarkList.add(bookmark);
        // alle Felder wegen Sortierung updaten!
        fireTableDataChanged();
    }

    /**
     * Ändern des Lesezeichen (ID muss schon vorhanden sein!)
     * @param bookmark Lesezeichen
     */
    public void changeBookmark(Bookmark bookmark) {
        if (bookmark != null) {
            for (int i=0; i<bookmarkList.size(); i++) {
                if (bookmark.isKeyEqual(bookmarkList.get(i))) {
                    bookmarkList.set(i, bookmark);
                    // alle Daten übernehmen!
                    fireTableDataChanged();
                }
            }
        }
    }

    /**
     * Löschen der übergebenen Lesezeichen aus der Liste
     * Rückwärts wird entfernt wegen der Array-Verschiebung in der List
     * @param rows Zeilen der zu löschenden Lesezeichen
     */
    public void deleteBookmarks(int[] rows) {
        // rows muss sortiert sein
        Arrays.sort(rows);
        for (int i=rows.length-1; i>=0; i--) {
            bookmarkList.remove(rows[i]);
        }
        // alle Daten übernehmen, da man nicht mit den falschen Rows arbeiten soll!!
        fireTableDataChanged();
    }

    /**
     * Liefert die Anzahl der Spalten
     * @return Anzahl der Spalten
     */
    @Override
    public int getColumnCount()
    {
        return bGlobal ? 6 : 4;
    }

    /**
     * Liefert die Anzahl der Zeilen
     * @return Anzahl der Zeilen
     */
    @Override
    public int getRowCount()
    {
        return bookmarkList != null ? bookmarkList.size() : 0;
    }

    /**
     * Liefert den Inhalt der Zelle
     * @param nRow Zeile
     * @param nColumn Spalte
     * @return Inhalt der Zelle
     */
    @Override
    public Object getValueAt(int nRow, int nColumn)
    {
        // alles wird auf globale Lesezeichen umgerechent ..
        Bookmark bookmark = bookmarkList.get(nRow);
        switch (nColumn + (bGlobal ? 0 : 2)) {
            case 0: {
                ClientModuleDefinition cmd = moduleMap.get(bookmark.getModuleNr());
                return cmd != null ? cmd.getName() : "???";
            }
            case 1: {
                ClientModuleDefinition cmd = moduleMap.get(bookmark.getModuleNr());
                return cmd != null ? cmd.getPanelName(bookmark.getPanelID()) : bookmark.getPanelID();
            }
            case 2:
                return bookmark.getRemind();
            case 3:
                return bookmark.getTitle();
            case 4:
                return bookmark.getTags();
            case 5:
                return bookmark.getTimestamp();
            default:
                return null;
        }
    }

}
