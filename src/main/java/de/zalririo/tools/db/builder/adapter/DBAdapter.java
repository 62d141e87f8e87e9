package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.db.DBParameter;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBPrimaryKey;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.db.builder.beans.DBView;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schnittstelle, um auf die Datenbank zugreifen, ohne dass die Spezifika einer Datenbank allgemein
 * behandelt werden.
 */
public interface DBAdapter {

    /**
     * Adapter initialisieren.
     *
     * @param db Datenbank
     * @param con Verbindung
     * @param dbParameter Datenbankparameter
     *
     * @throws SQLException Datenbankfehler
     */
    void init (Database db, Connection con, DBParameter dbParameter) throws SQLException;

    /**
     * Änderungen am eingelesenen Tabellen-Bean aus der XML vornehmen.
     *
     * @param dbTable Tabelle
     */
    void correctXMLTableValues(final DBTable dbTable);

    /**
     * Liefert alle Tabellen der Datenbank.
     *
     * @return Tabellennamen
     *
     * @throws SQLException Datenbankfehler
     */
    Set<String> getTables () throws SQLException;

    /**
     * Liefert alle Spalten einer Tabelle.
     *
     * @param sTable Tabelle
     *
     * @return Spalten
     *
     * @throws SQLException Datenbankfehler
     */
    List<DBTableColumn> getColumns (String sTable) throws SQLException;

    /**
     * Liefert den PrimaryKey einer Tabelle.
     *
     * @param sTable Tabelle
     *
     * @return Primärschlüssel oder NULL falls keiner definiert
     *
     * @throws SQLException Datenbankfehler
     */
    DBPrimaryKey getPrimaryKey (final String sTable) throws SQLException;

    /**
     * Vergleicht 2 Primärschlüssel.
     *
     * @param pk1 Schlüssel 1
     * @param pk2 Schlüssel 2
     *
     * @return true bei gleich
     */
    boolean isPrimaryKeyEqual (final DBPrimaryKey pk1, final DBPrimaryKey pk2);

    /**
     * Erzeugt die Create Table Anweisung einer Tabelle.
     *
     * @param sName Tabellenname
     * @param columns Spalten
     *
     * @return SQL-Befehl
     */
    String getCreateTableStatement (final String sName, final List<DBTableColumn> columns);

    /**
     * Erzeugt den Befehl zum Umbenennen einer Tabelle.
     *
     * @param sOldTableName alter Name
     * @param sNewTableName neuer Name
     *
     * @return Befehl
     */
    String getRenameTableStatement (final String sOldTableName, final String sNewTableName);

    /**
     * Erzeugt das Create-Statement für den Primärschlüssel.
     *
     * @param sTable Tabelle
     * @param dbPrimaryKey Primärschlüssel
     *
     * @return Statement
     */
    String getCreatePrimaryKeyStatement (final String sTable, final DBPrimaryKey dbPrimaryKey);

    /**
     * Erzeugt das Drop-Statement für den Primärschlüssel.
     *
     * @param sTable Tabelle
     * @param dbPrimaryKey Primärschlüssel
     *
     * @return Statement
     */
    String getDropPrimaryKeyStatement (final String sTable, final DBPrimaryKey dbPrimaryKey);

    /**
     * Liefert SQL-Befehl zum setzen eines Attributs-Spalte auf autoincrement.
     *
     * @param dbTable Tabelle
     * @param dbColumn Spalte
     *
     * @return SQL-Befehl (null = nicht unterstützt)
     */
    String getSetColumnAutoIncrementStatement (final DBTable dbTable, final DBTableColumn dbColumn);

    /**
     * Liefert die Indexbeschreibung einer Tabelle.
     *
     * @param sTable Tabelle
     *
     * @return Indexbeschreibungen
     *
     * @throws SQLException Datenbankfehler
     */
    Map<String, DBIndex> getIndexInfo (final String sTable) throws SQLException;

    /**
     * Vergleicht 2 Indizes.
     *
     * @param ix1 Index 1
     * @param ix2 Index 2
     *
     * @return true bei gleich
     */
    boolean isIndexEqual (final DBIndex ix1, final DBIndex ix2);

    /**
     * Erzeugt die Create Index Anweisung.
     *
     * @param sTable Tabelle
     * @param dbIndex Index
     *
     * @return Create-Anweisung
     */
    String getCreateIndexStatement (final String sTable, final DBIndex dbIndex);

    /**
     * Erzeugt die Drop Index Anweisung.
     *
     * @param sTable Tabelle
     * @param dbIndex Index
     *
     * @return Drop-Anweisung
     */
    String getDropIndexStatement (final String sTable, final DBIndex dbIndex);

    /**
     * Liefert den String für den JDBC-Datentyp.
     *
     * @param nType Spaltentyp
     *
     * @return String für den Spaltentyp
     */
    String getColumnType (final int nType);

    /**
     * Convert-Anweisung für das alte und neue Feld. Hier ist ggf. Typumwandlung notwendig.
     *
     * @param oldColumn alte Spalte
     * @param newColumn neue Spalte
     *
     * @return Wert
     */
    String getColumnConvertStatement (final DBTableColumn oldColumn, final DBTableColumn newColumn);

    /**
     * Liefert einen Identifier für die Zieldatenbank zurück.
     *
     * @param sIdentifier Identifier
     *
     * @return Konvertierter String
     */
    String convertIdentifier (final String sIdentifier);

    /**
     * Erzeugt Liste aller Views
     *
     * @return View Liste
     *
     * @throws SQLException Datenbankfehler
     */
    Set<String> getViews () throws SQLException;

    /**
     * Erzeugt die Create View Anweisung einer View.
     *
     * @param dbView View
     *
     * @return SQL-Befehl
     */
    String getCreateViewStatement (final DBView dbView);

    /**
     * Erzeugt die Drop View Anweisung einer View.
     *
     * @param sView View-Name
     *
     * @return SQL-Befehl
     */
    String getDropViewStatement (final String sView);

    /**
     * Liefert alle Foreign Keys einer Tabelle.
     *
     * @param sTable Zieltabelle
     * @param bImported true: Eigene Foreign Keys, false: Foreign Keys, die auf diese Tabelle verweisen
     *
     * @return Keys oder leere Liste
     *
     * @throws SQLException Datenbankfehler
     */
    List<DBForeignKey> getForeignKeys (final String sTable, final boolean bImported) throws SQLException;

    /**
     * Adaptor für eine Foreign Key. Hier kann bei abweichenden Format eine Korrektur durchgeführt werden.
     *
     * @param dbForeignKey Key
     */
    void adaptForeignKey (final DBForeignKey dbForeignKey);

    /**
     * Erzeugt die Create Foreign Key Anweisung einer Tabelle.
     *
     * @param dbForeignKey Key
     *
     * @return SQL-Befehl
     */
    String getCreateForeignKeyStatement (final DBForeignKey dbForeignKey);

    /**
     * Erzeugt die Drop Foreign Key Anweisung einer Tabelle.
     *
     * @param dbForeignKey Key
     *
     * @return SQL-Befehl
     */
    String getDropForeignKeyStatement (final DBForeignKey dbForeignKey);
}
