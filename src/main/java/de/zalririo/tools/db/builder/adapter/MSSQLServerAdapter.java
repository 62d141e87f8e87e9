/*
 * Adapts the generic builder to SQL Server. It maps JDBC type codes to SQL Server column names,
 * builds the sp_rename statement for table renames, and normalises values read back from the
 * database. Index metadata is read in two steps. The JDBC metadata is probed first for clustered
 * or other indexes, and only if one exists is sp_helpindex run and its comma-separated key list
 * parsed into ordered index columns. Foreign key rules are rewritten toward NO ACTION both when
 * existing keys are read and when keys are adapted for creation.
 */
package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBTableColumn;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MSSQLServerAdapter extends AbstractDBAdapter
{
	public String getRenameTableStatement(String sOldTableName, String sNewTableName)
	{
		StringBuilder sb = new StringBuilder();
		// Both names are passed as string literals to the stored procedure, e.g. EXEC sp_rename
		// 'old_t', 'new_t'.
		sb.append("EXEC sp_rename '").append(sOldTableName).append("', '").append(sNewTableName).append("'");
		return sb.toString();
	}

	public Map<String, DBIndex> getIndexInfo(String sTable) throws SQLException
	{
		// Indexes are keyed by lower-cased name. The map stays empty when the probe finds no
		// clustered or other index, because sp_helpindex is then never executed.
		Map<String, DBIndex> indexMap = new HashMap<String, DBIndex>();

		PreparedStatement st = null;
		ResultSet rs = null;

		try
		{
			boolean bIndicesExist = false;

			// bestimmen, ob überhaupt "normale" Indices vorhanden sind
			rs = dbmd.getIndexInfo(null, null, convertIdentifier(sTable), false, false);
			while (rs.next())
			{
				short nType = rs.getShort("TYPE");
				// Only clustered and other index types count. Rows of any other type are skipped,
				// so a table whose metadata lists only such rows returns an empty map.
				if (nType == DatabaseMetaData.tableIndexClustered || nType == DatabaseMetaData.tableIndexOther)
				{
					bIndicesExist = true;
					break;
				}
			}

			// The metadata result set is closed and nulled before rs is reused, so the finally
			// block closes only the stored-procedure result set.
			rs.close();
			rs = null;

			if (bIndicesExist)
			{
				st = con.prepareStatement("EXEC sp_helpindex ?");
				st.setString(1, sTable);
				rs = st.executeQuery();

				while (rs.next())
				{
					String sName = rs.getString("index_name");
					String sDescription = rs.getString("index_description");
					String sKeys = rs.getString("index_keys");

					DBIndex dbIndex = new DBIndex();
					dbIndex.setName(sName);
					// Uniqueness comes from a substring test on the description text; a
					// description containing "unique" marks the index unique.
					dbIndex.setUnique(sDescription.indexOf("unique") >= 0);

					// index_keys lists columns separated by commas, and a descending column
					// carries a "(-)" suffix. For example, "id, name(-)" yields id at position 1
					// ascending and name at position 2 descending.
					StringTokenizer sto = new StringTokenizer(sKeys, ",");
					int nPosition = 1;
					while (sto.hasMoreTokens())
					{
						String sToken = sto.nextToken().trim();
						DBIndexColumn column = new DBIndexColumn();
						column.setPosition(nPosition++);

						int nPos = sToken.indexOf("(-)");
						// The test is nPos > 0, not >= 0, so a token that starts with "(-)" keeps
						// its full text as the name and counts as ascending.
						if (nPos > 0)
						{
							column.setName(sToken.substring(0, nPos));
							column.setAscending(false);
						}
						else
						{
							column.setName(sToken);
							column.setAscending(true);
						}

						dbIndex.getColumns().add(column);
					}

					// An index name repeated in the output overwrites the earlier entry.
					indexMap.put(dbIndex.getName().toLowerCase(), dbIndex);
				}

				rs.close();
				rs = null;
			}

			return indexMap;
		}
		finally
		{
			DBUtil.close(rs);
			DBUtil.close(st);
		}
	}

	// Entsprechende auslesende Datentypen beachten!
	public String getColumnType(int nType)
	{
		// Unlisted type codes return null. DOUBLE is written as float and FLOAT as real, which is
		// why correctDBColumnValues folds REAL back into FLOAT.
		switch (nType)
		{
			case Types.BIGINT :
				return "bigint";

			case Types.BLOB :
				return "image";

			case Types.CHAR :
				return "char";

			case Types.CLOB :
				return "text";

			case Types.DECIMAL :
				return "decimal";

			case Types.DOUBLE :
				return "float";

			case Types.FLOAT :
				return "real";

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

			default :
				return null;
		}
	}

	public void correctDBColumnValues(DBTableColumn dbColumn)
	{
		// Ersetzen, damit es gleich real ist
		if (dbColumn.getType() == Types.REAL)
			dbColumn.setType(Types.FLOAT);

		// Default values are stripped in a fixed order: one layer of double parentheses, then one
		// layer of single parentheses, then surrounding single quotes. For example, "(('abc'))"
		// becomes "'abc'" and then "abc", and "((0))" becomes "0".
		String sDefaultValue = dbColumn.getDefaultValue();
		if (sDefaultValue != null)
		{
			if (sDefaultValue.startsWith("((") && sDefaultValue.endsWith("))"))
			{
				sDefaultValue = sDefaultValue.substring(2, sDefaultValue.length() - 2);
			}
			if (sDefaultValue.startsWith("(") && sDefaultValue.endsWith(")"))
			{
				sDefaultValue = sDefaultValue.substring(1, sDefaultValue.length() - 1);
			}
			if (sDefaultValue.startsWith("'") && sDefaultValue.endsWith("'"))
			{
				sDefaultValue = sDefaultValue.substring(1, sDefaultValue.length() - 1);
			}
			dbColumn.setDefaultValue(sDefaultValue);
		}
	}

	public List<DBForeignKey> getForeignKeys(String sTable, boolean bImported) throws SQLException
	{
		// Keys are read through the inherited implementation, then RESTRICT delete and update
		// rules are replaced with NO ACTION. Read-back keys then carry the same rule that
		// adaptForeignKey gives RESTRICT.
		List<DBForeignKey> foreignKeyList = super.getForeignKeys(sTable, bImported);

		// MSSQLServer hat keine RESTRICT-Constraints - ersetzt durch NO ACTION
		for (DBForeignKey dbForeignKey : foreignKeyList)
		{
			if (dbForeignKey.getDeleteRule() == DatabaseMetaData.importedKeyRestrict)
				dbForeignKey.setDeleteRule(DatabaseMetaData.importedKeyNoAction);
			if (dbForeignKey.getUpdateRule() == DatabaseMetaData.importedKeyRestrict)
				dbForeignKey.setUpdateRule(DatabaseMetaData.importedKeyNoAction);
		}

		return foreignKeyList;
	}

	// RESTRICT, SET NULL und SET DEFAULT werden durch NO ACTION ersetzt
	public void adaptForeignKey(DBForeignKey dbForeignKey)
	{
		// The passed key is changed in place, and both rules go through the same adaptRule
		// mapping.
		dbForeignKey.setDeleteRule(adaptRule(dbForeignKey.getDeleteRule()));
		dbForeignKey.setUpdateRule(adaptRule(dbForeignKey.getUpdateRule()));
	}

	protected int adaptRule(int nRule)
	{
		// CASCADE, NO ACTION and any other code pass through unchanged.
		switch (nRule)
		{
			case DatabaseMetaData.importedKeyRestrict :
				return DatabaseMetaData.importedKeyNoAction;
			case DatabaseMetaData.importedKeySetNull :
				return DatabaseMetaData.importedKeyNoAction;
			case DatabaseMetaData.importedKeySetDefault :
				return DatabaseMetaData.importedKeyNoAction;
			default :
				return nRule;
		}
	}
}
