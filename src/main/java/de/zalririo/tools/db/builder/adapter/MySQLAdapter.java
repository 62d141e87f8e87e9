/*
 * Adapts the generic builder to MySQL. JDBC type codes map to MySQL column names, every table
 * built by getCreateTableStatement gets fixed MyISAM, utf8 and collation options, and several DDL
 * statements use MySQL-specific syntax. Values read back are normalised so they line up with the
 * names getColumnType produces. Index reading starts from the inherited result and removes the
 * "PRIMARY" entry and any index named like an imported foreign key. Index comparison checks
 * columns only by name and position.
 */
package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBPrimaryKey;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

public class MySQLAdapter extends AbstractDBAdapter
{
	public String getColumnType(int nType)
	{
		switch (nType)
		{
			case Types.BIGINT :
				return "bigint";

			case Types.BLOB :
				return "mediumblob";

			case Types.CHAR :
				return "char";

			case Types.CLOB :
				return "mediumtext";

			case Types.DECIMAL :
				return "decimal";

			case Types.DOUBLE :
				return "double";

			case Types.FLOAT :
				return "float";

			case Types.INTEGER :
				return "int";

			case Types.SMALLINT :
				return "smallint";

			case Types.TIMESTAMP :
				return "datetime";

			case Types.TINYINT :
				return "tinyint";

			case Types.VARCHAR :
				return "varchar";

			default : // Verwenden, wenn keiner der uebrigen zutrifft
				return null;
		}
	}

	public void correctDBColumnValues(DBTableColumn dbColumn)
	{
		// Ersetzen, damit es gleich float ist
		if (dbColumn.getType() == Types.REAL)
			dbColumn.setType(Types.FLOAT);
		else
		if (dbColumn.getType() == Types.LONGVARBINARY)
			dbColumn.setType(Types.BLOB);
		else
		if (dbColumn.getType() == Types.LONGVARCHAR)
			dbColumn.setType(Types.CLOB);
	}

	@Override
	public String getCreateTableStatement(String sName, List<DBTableColumn> columns)
	{
		// Yields e.g. CREATE TABLE ... ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_general_ci,
		// appended to whatever the inherited statement returns.
		return super.getCreateTableStatement(sName, columns) + " ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_general_ci";
	}

	@Override
	public String getColumnConvertStatement(DBTableColumn oldColumn, DBTableColumn newColumn)
	{
		// Returns the old column name unchanged, so the conversion expression is the existing
		// value with no cast to the new type.
		return oldColumn.getName();
	}

	@Override
	public boolean isPrimaryKeyEqual(DBPrimaryKey pk1, DBPrimaryKey pk2)
	{
		// Two nulls are equal and one null is not. Otherwise only the column lists are compared
		// with List.equals, so the key name plays no part.
		if (pk1 == null)
			return pk2 == null;
		else
		if (pk2 == null)
			return false;
		else
			return pk1.getColumns().equals(pk2.getColumns());
	}

	@Override
	public String getDropPrimaryKeyStatement(String sTable, DBPrimaryKey dbPrimaryKey)
	{
		StringBuilder sb = new StringBuilder();
		// DROP PRIMARY KEY needs no constraint name, so dbPrimaryKey is not used.
		sb.append("ALTER TABLE ").append(sTable).append(" DROP PRIMARY KEY");
		return sb.toString();
	}

	@Override
	public String getSetColumnAutoIncrementStatement(DBTable dbTable, DBTableColumn dbColumn)
	{
		StringBuilder sb = new StringBuilder();
		// CHANGE repeats the column name as both old and new name, so only the definition changes,
		// e.g. ALTER TABLE t CHANGE id id int NOT NULL AUTO_INCREMENT. Length and default are not
		// written.
		sb.append("ALTER TABLE ").append(dbTable.getName()).append(" CHANGE ");
		sb.append(dbColumn.getName()).append(" ").append(dbColumn.getName()).append(" ");
		sb.append(getColumnType(dbColumn.getType()));
		sb.append(" NOT NULL AUTO_INCREMENT");
		return sb.toString();
	}

	@Override
	public Map<String, DBIndex> getIndexInfo(String sTable) throws SQLException
	{
		Map<String, DBIndex> indexMap = super.getIndexInfo(sTable);
		// Removes only an entry keyed exactly "PRIMARY"; the lookup is case-sensitive.
		indexMap.remove("PRIMARY");

		ResultSet rs = null;
		try
		{
			rs = dbmd.getImportedKeys(null, getSchema(), sTable);
			while (rs.next())
			{
				// Foreign key names are lower-cased to match the map keys, and an index with the
				// same name is dropped from the result.
				String sFKName = rs.getString("FK_NAME").toLowerCase();
				if (indexMap.containsKey(sFKName))
				{
					indexMap.remove(sFKName);
				}
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
		}

		return indexMap;
	}

	@Override
	public boolean isIndexEqual(DBIndex ix1, DBIndex ix2)
	{
		// equalsWithoutColumns checks the other index properties first. Columns are then compared
		// pairwise in list order with equalsName rather than full equality.
		if (ix1 == null)
			return ix2 == null;
		else
		if (ix2 == null)
			return false;
		else
		if (!ix1.equalsWithoutColumns(ix2))
			return false;
		else
		{
			List<DBIndexColumn> columns1 = ix1.getColumns();
			List<DBIndexColumn> columns2 = ix2.getColumns();
			if (columns1.size() != columns2.size())
				return false;
			else
			{
				for (int i = 0; i < columns1.size(); i++)
					if (!columns1.get(i).equalsName(columns2.get(i)))
						return false;

				return true;
			}
		}
	}

	@Override
	public String getDropIndexStatement(String sTable, DBIndex dbIndex)
	{
		StringBuilder sb = new StringBuilder();
		// Produces e.g. DROP INDEX ix_a ON t.
		sb.append("DROP INDEX ").append(dbIndex.getName()).append(" ON ").append(sTable);
		return sb.toString();
	}

	@Override
	public String getDropForeignKeyStatement(DBForeignKey dbForeignKey)
	{
		StringBuilder sb = new StringBuilder();
		// Uses the key's own table rather than a parameter, e.g. ALTER TABLE t DROP FOREIGN KEY
		// fk_a.
		sb.append("ALTER TABLE ").append(dbForeignKey.getTable()).append(" DROP FOREIGN KEY ").append(dbForeignKey.getName());
		return sb.toString();
	}

	// RESTRICT wird durch NO ACTION ersetzt
	public void adaptForeignKey(DBForeignKey dbForeignKey)
	{
		dbForeignKey.setDeleteRule(adaptRule(dbForeignKey.getDeleteRule()));
		dbForeignKey.setUpdateRule(adaptRule(dbForeignKey.getUpdateRule()));
	}

	protected int adaptRule(int nRule)
	{
		// Only RESTRICT is rewritten; SET NULL, SET DEFAULT and CASCADE pass through.
		if (nRule == DatabaseMetaData.importedKeyRestrict)
			return DatabaseMetaData.importedKeyNoAction;
		else
			return nRule;
	}
}
