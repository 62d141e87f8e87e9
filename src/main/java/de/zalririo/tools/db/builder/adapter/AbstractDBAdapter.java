/*
 * Reads a database's schema through the JDBC DatabaseMetaData of one connection, and builds
 * generic SQL DDL text for tables, primary keys, indexes, views and foreign keys. init must run
 * first. It stores the database, connection and parameters, fetches the metadata object, and
 * records how the database stores unquoted identifiers. Every metadata reader passes table names
 * through convertIdentifier in that case and filters by the schema from getSchema. Table and view
 * names come back lowercased, and index maps are keyed by lowercased names. The statement builders
 * only concatenate names, while type words come from getColumnType, left to subclasses, alongside
 * overridable hooks such as getSchema, correctDBColumnValues and adaptForeignKey.
 */
package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.DBParameter;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBForeignKeyColumn;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBPrimaryKey;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.db.builder.beans.DBView;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation des Interface, für die Datenbanken welche die von JDBC-vorgegebene Methoden benutzen.
 */
public abstract class AbstractDBAdapter implements DBAdapter {

    /** Byte-Code für die Identifier mit kleinen Buchstaben */
    protected static final byte IDENTIFIER_CASE_LOWER = 1;
    /** Byte-Code für die Identifier mit grossen Buchstaben */
    protected static final byte IDENTIFIER_CASE_UPPER = 2;
    /** Byte-Code für die Identifier unabhängig von Grossschreibung */
    protected static final byte IDENTIFIER_CASE_MIXED = 3;

    /** Datenbank */
    protected Database db;
    /** Datenbankverbindung */
    protected Connection con;
    /** Metadaten */
    protected DatabaseMetaData dbmd;
    /** Datenbankparameter */
    protected DBParameter dbParameter;
    /** Für welche Zeichen werden die Identifier gespeichert? */
    protected byte identifierCase = IDENTIFIER_CASE_MIXED;

    /**
     * Adapter initialisieren.
     *
     * @param db Datenbank
     * @param con Verbindung
     * @param dbParameter Datenbankparameter
     *
     * @throws SQLException Datenbankfehler
     */
    public void init(Database db, final Connection con, final DBParameter dbParameter) throws SQLException {
        this.db = db;
        this.con = con;
        this.dbParameter = dbParameter;
        // The metadata object is fetched once here and every reading method below uses it, so they
        // can only be called after init.
        dbmd = con.getMetaData();
        // The first flag the driver reports as true decides the case. If none is true,
        // identifierCase keeps its field default of mixed, and convertIdentifier returns names
        // unchanged.
        if (dbmd.storesLowerCaseIdentifiers()) {
            identifierCase = IDENTIFIER_CASE_LOWER;
        } else if (dbmd.storesUpperCaseIdentifiers()) {
            identifierCase = IDENTIFIER_CASE_UPPER;
        } else if (dbmd.storesMixedCaseIdentifiers()) {
            identifierCase = IDENTIFIER_CASE_MIXED;
        }
    }

    /** {@inheritDoc} */
    public void correctXMLTableValues(final DBTable dbTable) {
    }

    /**
     * Welche Schema soll für die Metadaten verwendet werden?
     *
     * @return Schema
     */
    public String getSchema() {
        // A null schema pattern means the JDBC metadata calls do not narrow results by schema;
        // subclasses can override this to return a schema name.
        return null;
    }

    /** {@inheritDoc} */
    public Set<String> getTables() throws SQLException {
        db.getLog().log(10000, "AbstractDBAdapter.getTables start");
        Set<String> tables = new HashSet<String>();
        ResultSet rs = null;
        try {
            // A null catalog and a null name pattern with type TABLE return every table visible
            // under the schema from getSchema, and views are excluded.
            rs = dbmd.getTables(null, getSchema(), null, new String[]{"TABLE"});
            while (rs.next()) {
                // Because names are lowercased into a set, names that differ only in case collapse
                // to one entry, e.g. Kunde and KUNDE give just kunde.
                String sTable = rs.getString("TABLE_NAME");
                db.getLog().log(10000, "Tabelle: " + sTable);
                // intern werden die Tabellennamen klein geschrieben
                tables.add(sTable.toLowerCase());
            }
        } finally {
            // rs is still null if getTables throws, so the close only runs for an opened result.
            if (rs != null) {
                rs.close();
            }
        }
        db.getLog().log(10000, "AbstractDBAdapter.getTables ende");
        return tables;
    }

    /** {@inheritDoc} */
    public List<DBTableColumn> getColumns(final String sTable) throws SQLException {
        List<DBTableColumn> columns = new ArrayList<DBTableColumn>();
        ResultSet rs = null;
        try {
            // The name is given in the case the database reported storing in init, e.g. kunde is
            // looked up as KUNDE when upper case is stored.
            rs = dbmd.getColumns(null, getSchema(), convertIdentifier(sTable), null);
            while (rs.next()) {
                // Each row becomes a bean through DBTableColumn's own constructor and passes
                // through the correctDBColumnValues hook before it is kept in driver order.
                DBTableColumn dbColumn = new DBTableColumn(rs);
                correctDBColumnValues(dbColumn);
                columns.add(dbColumn);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return columns;
    }

    /**
     * Überprüft die Spaltenwerte aus der Datenbank.
     *
     * @param dbColumn Spalte zum überprüfen
     */
    public void correctDBColumnValues(final DBTableColumn dbColumn) {
    }

    /** {@inheritDoc} */
    public DBPrimaryKey getPrimaryKey(final String sTable) throws SQLException {
        DBPrimaryKey dbPrimaryKey = null;
        ResultSet rs = null;
        try {
            String sPKName = null;
            // JDBC orders getPrimaryKeys rows by column name, not key position, so each column is
            // kept with its KEY_SEQ for sorting below.
            List<Column> pkColumns = new ArrayList<Column>();
            rs = dbmd.getPrimaryKeys(null, getSchema(), convertIdentifier(sTable));
            while (rs.next()) {
                pkColumns.add(new Column(rs.getString("COLUMN_NAME"), rs.getShort("KEY_SEQ")));
                // PK_NAME is taken from the first row only, and it may be null.
                if (sPKName == null) {
                    sPKName = rs.getString("PK_NAME");
                }
            }
            // Closing early and nulling rs keeps the finally block from closing the same result a
            // second time.
            rs.close();
            rs = null;

            // Without rows there is no primary key, and the method returns null rather than an
            // empty key.
            if (pkColumns.size() > 0) {
                dbPrimaryKey = new DBPrimaryKey();
                dbPrimaryKey.setName(sPKName);
                Collections.sort(pkColumns, new Comparator<Column>() {
                    public int compare(final Column o1, final Column o2) {
                        // Subtracting two shorts cannot overflow an int, so this gives ascending
                        // KEY_SEQ order, e.g. rows (b,2),(a,1) give columns a,b.
                        return o1.nIndex - o2.nIndex;
                    }
                });
                for (Column c : pkColumns) {
                    dbPrimaryKey.getColumns().add(c.sName);
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return dbPrimaryKey;
    }

    /** {@inheritDoc} */
    public boolean isPrimaryKeyEqual(final DBPrimaryKey pk1, final DBPrimaryKey pk2) {
        // Comparison is left to Util.isEqual; subclasses can override this where a database
        // reports equivalent keys in another form.
        return Util.isEqual(pk1, pk2);
    }

    /** {@inheritDoc} */
    public String getCreateTableStatement(final String sName, final List<DBTableColumn> columns) {
        StringBuilder sb = new StringBuilder();
        // Each column adds "name type [DEFAULT value] NULL|NOT NULL,". For example, a not-nullable
        // VARCHAR name of length 30 without a default gives CREATE TABLE t (name X(30) NOT NULL),
        // where X is getColumnType's word for VARCHAR.
        sb.append("CREATE TABLE ").append(sName).append(" (");
        for (DBTableColumn column : columns) {
            sb.append(column.getName()).append(" ");
            sb.append(getCompleteColumnType(column));
            if (column.getDefaultValue() != null) {
                sb.append(" DEFAULT ");
                int nType = column.getType();
                // bei Zeichenkette Hochkomma benutzen
                if (nType == Types.VARCHAR || nType == Types.CHAR) {
                    // Only CHAR and VARCHAR defaults are put in single quotes, and the value is
                    // inserted as stored; other defaults such as numbers are written bare.
                    sb.append("'").append(column.getDefaultValue()).append("'");
                } else {
                    sb.append(column.getDefaultValue());
                }
            }
            sb.append(" ");
            sb.append(column.isNullable() ? "NULL" : "NOT NULL");
            sb.append(",");
        }
        // This expects at least one column: the character removed is the trailing comma of the
        // last column.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getRenameTableStatement(final String sOldTableName, final String sNewTableName) {
        StringBuilder sb = new StringBuilder();
        // Both names are inserted as given, with no identifier conversion or quoting.
        sb.append("ALTER TABLE ").append(sOldTableName).append(" RENAME TO ").append(sNewTableName);
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getCreatePrimaryKeyStatement(final String sTable, final DBPrimaryKey dbPrimaryKey) {
        StringBuilder sb = new StringBuilder();
        // The constraint takes the key's name, and columns follow the key's list order, which
        // getPrimaryKey fills by KEY_SEQ.
        sb.append("ALTER TABLE ").append(sTable).append(" ADD CONSTRAINT ").append(dbPrimaryKey.getName())
                .append(" PRIMARY KEY (");
        for (String sColumn : dbPrimaryKey.getColumns()) {
            sb.append(sColumn).append(",");
        }
        // This expects at least one key column, whose trailing comma is removed here.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getDropPrimaryKeyStatement(final String sTable, final DBPrimaryKey dbPrimaryKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(sTable).append(" DROP CONSTRAINT ").append(dbPrimaryKey.getName());
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getSetColumnAutoIncrementStatement(final DBTable dbTable, final DBTableColumn dbColumn) {
        // nicht unterstützt
        return null;
    }

    /** {@inheritDoc} */
    public Map<String, DBIndex> getIndexInfo(final String sTable) throws SQLException {
        // Keys are lowercased index names, so all rows of one index land in one bean, while each
        // DBIndex keeps the name as the driver reported it.
        Map<String, DBIndex> indexMap = new HashMap<String, DBIndex>();
        // unique=false requests all indexes, not only unique ones, and approximate=false requests
        // accurate values.
        ResultSet rs = dbmd.getIndexInfo(null, getSchema(), convertIdentifier(sTable), false, false);
        while (rs.next()) {
            String sName = rs.getString("INDEX_NAME");
            // JDBC reports table statistics rows with a null INDEX_NAME; they carry no index and
            // are skipped.
            if (sName == null) {
                continue;
            }
            // Statistik- und Hash-Indizes werden ignoriert
            short nType = rs.getShort("TYPE");
            if (nType != DatabaseMetaData.tableIndexClustered && nType != DatabaseMetaData.tableIndexOther) {
                continue;
            }
            DBIndex dbIndex = indexMap.get(sName.toLowerCase());
            if (dbIndex == null) {
                dbIndex = new DBIndex();
                dbIndex.setName(sName);
                // Uniqueness is read from the first row of an index. JDBC orders rows by
                // ORDINAL_POSITION within an index, so the columns below are appended in index
                // order.
                dbIndex.setUnique(!rs.getBoolean("NON_UNIQUE"));
                indexMap.put(sName.toLowerCase(), dbIndex);
            }
            dbIndex.getColumns().add(new DBIndexColumn(rs));
        }
        rs.close();
        return indexMap;
    }

    /** {@inheritDoc} */
    public boolean isIndexEqual(final DBIndex ix1, final DBIndex ix2) {
        return Util.isEqual(ix1, ix2);
    }

    /** {@inheritDoc} */
    public String getCreateIndexStatement(final String sTable, final DBIndex dbIndex) {
        StringBuilder sb = new StringBuilder();
        // Produces CREATE [UNIQUE ]INDEX name ON table (col ASC|DESC,...), e.g. unique ix on t
        // over a ascending and b descending gives CREATE UNIQUE INDEX ix ON t (a ASC,b DESC).
        sb.append("CREATE ").append(dbIndex.isUnique() ? "UNIQUE " : "").append("INDEX ").append(dbIndex.getName())
                .append(" ON ").append(sTable).append(" (");
        for (DBIndexColumn column : dbIndex.getColumns()) {
            sb.append(column.getName()).append(column.isAscending() ? " ASC," : " DESC,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getDropIndexStatement(final String sTable, final DBIndex dbIndex) {
        StringBuilder sb = new StringBuilder();
        // The index is qualified by its table as table.index, e.g. DROP INDEX t.ix; subclasses can
        // override this for other forms.
        sb.append("DROP INDEX ").append(sTable).append(".").append(dbIndex.getName());
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getColumnConvertStatement(final DBTableColumn oldColumn, final DBTableColumn newColumn) {
        // If DBTableColumn.equals judges the columns equal, the plain column name is the value.
        // Otherwise the new column is wrapped in CONVERT with its full type, e.g. CONVERT(X(50),
        // name) for a VARCHAR of length 50.
        if (oldColumn.equals(newColumn)) {
            return oldColumn.getName();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("CONVERT(").append(getCompleteColumnType(newColumn)).append(", ").append(newColumn.getName())
                    .append(")");
            return sb.toString();
        }
    }

    /**
     * Liefert den kompletten Spaltentyp-Bezeichner für ein Spalte, das zum Erstellen und Vergleichen
     * verwendet wird.
     *
     * @param dbColumn Spalte
     *
     * @return Spaltentyp
     */
    protected String getCompleteColumnType(final DBTableColumn dbColumn) {
        // CHAR and VARCHAR get (length) and DECIMAL gets (length,decimalDigits), e.g. length 10
        // with 2 digits gives X(10,2). Every other type is only the getColumnType word.
        int nType = dbColumn.getType();
        if (nType == Types.CHAR || nType == Types.VARCHAR) {
            StringBuilder sb = new StringBuilder();
            sb.append(getColumnType(nType));
            sb.append("(").append(dbColumn.getLength()).append(")");
            return sb.toString();
        } else if (nType == Types.DECIMAL) {
            StringBuilder sb = new StringBuilder();
            sb.append(getColumnType(nType));
            sb.append("(").append(dbColumn.getLength()).append(",").append(dbColumn.getDecimalDigits()).append(")");
            return sb.toString();
        } else {
            return getColumnType(nType);
        }
    }

    /** {@inheritDoc} */
    public String convertIdentifier(final String sIdentifier) {
        // The case was chosen in init: lower or upper converts, e.g. Kunde becomes KUNDE under
        // upper, while mixed returns the name unchanged.
        switch (identifierCase) {
            case IDENTIFIER_CASE_LOWER:
                return sIdentifier.toLowerCase();
            case IDENTIFIER_CASE_UPPER:
                return sIdentifier.toUpperCase();
            default:
                return sIdentifier;
        }
    }

    /** {@inheritDoc} */
    public Set<String> getViews() throws SQLException {
        db.getLog().log(10000, "AbstractDBAdapter.getViews start");
        Set<String> views = new HashSet<String>();
        ResultSet rs = null;
        try {
            // This is the same query as getTables but with type VIEW, so only views are listed.
            rs = dbmd.getTables(null, getSchema(), null, new String[]{"VIEW"});
            while (rs.next()) {
                String sView = rs.getString("TABLE_NAME");
                db.getLog().log(10000, "View: " + sView);
                // intern werden die View-Namen klein geschrieben
                views.add(sView.toLowerCase());
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        db.getLog().log(10000, "AbstractDBAdapter.getViews ende");
        return views;
    }

    /** {@inheritDoc} */
    public String getCreateViewStatement(final DBView dbView) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW ").append(dbView.getName());
        // The column list is added only when it is non-null and non-empty, and its text is
        // inserted verbatim inside parentheses.
        if (dbView.getColumns() != null && dbView.getColumns().length() > 0) {
            sb.append(" (").append(dbView.getColumns()).append(")");
        }
        sb.append(" AS ").append(dbView.getStatement());
        return sb.toString();
    }

    /** {@inheritDoc} */
    public String getDropViewStatement(final String sView) {
        return "DROP VIEW " + sView;
    }

    /** {@inheritDoc} */
    public List<DBForeignKey> getForeignKeys(final String sTable, final boolean bImported)
            throws SQLException {
        List<DBForeignKey> foreignKeyList = new ArrayList<DBForeignKey>();
        ResultSet rs = null;
        try {
            if (bImported) {
                // Importierte Schlüssel: die eigenen Foreign Keys dieser Tabelle, die auf andere Tabellen verweisen
                rs = dbmd.getImportedKeys(null, getSchema(), convertIdentifier(sTable));
            } else {
                // Exportierte Schlüssel: die Foreign Keys anderer Tabellen, die auf diese Tabelle verweisen
                rs = dbmd.getExportedKeys(null, getSchema(), convertIdentifier(sTable));
            }
            // hier werden die Spalten der FK zusammengefasst
            DBForeignKey dbForeignKey = null;
            // dbForeignKey carries over from the previous row, so consecutive rows of one key
            // extend it, while the search below reselects an earlier key when rows of different
            // keys alternate.
            while (rs.next()) {
                String sPKTable = rs.getString("PKTABLE_NAME");
                String sFKTable = rs.getString("FKTABLE_NAME");
                String sFKName = rs.getString("FK_NAME");
                // the columns of several keys to one table may come interleaved
                for (DBForeignKey fk : foreignKeyList) {
                    // A match needs the same FK_NAME and referencing table, and the last matching
                    // entry wins. Unnamed keys with a null FK_NAME never match here, so they rely
                    // on the previous row's key.
                    if (sFKName != null && sFKName.equals(fk.getName()) && sFKTable.equals(fk.getTable())) {
                        dbForeignKey = fk;
                    }
                }
                // A new key starts when there is none yet, when the name differs, or when the
                // referenced table (imported) or the referencing table (exported) differs.
                // Example: rows fk_a(c1), fk_b(c1), fk_a(c2) give fk_a with c1,c2 and fk_b with
                // c1.
                if (dbForeignKey == null ||
                        (sFKName != null && !sFKName.equals(dbForeignKey.getName())) ||
                        (bImported && !dbForeignKey.getReferenceTable().equals(sPKTable)) ||
                        (!bImported && !dbForeignKey.getTable().equals(sFKTable))) {
                    dbForeignKey = new DBForeignKey();
                    foreignKeyList.add(dbForeignKey);
                    dbForeignKey.setTable(sFKTable);
                    dbForeignKey.setReferenceTable(sPKTable);
                    // Rules and name come from the key's first row, and later rows of that key
                    // only add column pairs.
                    dbForeignKey.setUpdateRule(rs.getShort("UPDATE_RULE"));
                    dbForeignKey.setDeleteRule(rs.getShort("DELETE_RULE"));
                    dbForeignKey.setName(rs.getString("FK_NAME"));
                }
                // Each row adds one referencing/referenced column pair, so the pair order follows
                // the row order of the result.
                dbForeignKey.getColumns()
                        .add(new DBForeignKeyColumn(rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME")));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return foreignKeyList;
    }

    /** {@inheritDoc} */
    public void adaptForeignKey(final DBForeignKey dbForeignKey) {
        // nicht notwendig
    }

    /** {@inheritDoc} */
    public String getCreateForeignKeyStatement(final DBForeignKey dbForeignKey) {
        // Referencing and referenced columns are written in the same list order, so position i in
        // both lists forms a pair, e.g. (a->x, b->y) gives FOREIGN KEY (a,b) REFERENCES r (x,y).
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(dbForeignKey.getTable()).append(" ADD CONSTRAINT ")
                .append(dbForeignKey.getName()).append(" FOREIGN KEY (");

        List<DBForeignKeyColumn> columns = dbForeignKey.getColumns();
        for (DBForeignKeyColumn col : columns) {
            sb.append(col.getName()).append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") REFERENCES ").append(dbForeignKey.getReferenceTable()).append(" (");
        for (DBForeignKeyColumn col : columns) {
            sb.append(col.getReferenceName()).append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        // The delete rule comes before the update rule, and each word is rendered by
        // appendForeignKeyRuleString.
        sb.append(" ON DELETE ");
        appendForeignKeyRuleString(sb, dbForeignKey.getDeleteRule());
        sb.append(" ON UPDATE ");
        appendForeignKeyRuleString(sb, dbForeignKey.getUpdateRule());
        return sb.toString();
    }

    /**
     * Erzeugt ein Foreign Key Regel.
     *
     * @param sb Stringbuilder
     * @param nRule Typ
     */
    protected void appendForeignKeyRuleString(final StringBuilder sb, final int nRule) {
        // Maps the JDBC rule constants to their SQL keywords, and any other value appends nothing.
        switch (nRule) {
            case DatabaseMetaData.importedKeyCascade:
                sb.append("CASCADE");
                break;
            case DatabaseMetaData.importedKeyRestrict:
                sb.append("RESTRICT");
                break;
            case DatabaseMetaData.importedKeySetNull:
                sb.append("SET NULL");
                break;
            case DatabaseMetaData.importedKeyNoAction:
                sb.append("NO ACTION");
                break;
            case DatabaseMetaData.importedKeySetDefault:
                sb.append("SET DEFAULT");
                break;
        }
    }

    /** {@inheritDoc} */
    public String getDropForeignKeyStatement(final DBForeignKey dbForeignKey) {
        StringBuilder sb = new StringBuilder();
        // The key is dropped by its constraint name on the referencing table.
        sb.append("ALTER TABLE ").append(dbForeignKey.getTable()).append(" DROP CONSTRAINT ")
                .append(dbForeignKey.getName());
        return sb.toString();
    }

    /**
     * Pairs a primary key column name with its KEY_SEQ position so getPrimaryKey can sort the
     * columns into key order.
     */
    private class Column {
        public String sName;
        public short nIndex;

        public Column(final String sName, final short nIndex) {
            this.sName = sName;
            this.nIndex = nIndex;
        }
    }
}
