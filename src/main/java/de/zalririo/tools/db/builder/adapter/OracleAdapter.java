/*
 * Adapts the generic builder to Oracle. The schema is the upper-cased login user, integer JDBC
 * types are written as NUMBER with fixed precisions, and read-back DECIMAL columns of those
 * precisions are mapped back to integer types. Table listing skips names starting with BIN$. Index
 * metadata is read directly from USER_INDEXES joined with USER_IND_COLUMNS, and expression columns
 * named SYS_... are resolved through USER_IND_EXPRESSIONS. Foreign keys are narrowed to what the
 * generated DDL writes: only ON DELETE CASCADE appears, other delete rules become RESTRICT, and
 * the update rule is set to CASCADE.
 */
package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBForeignKeyColumn;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBTableColumn;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OracleAdapter extends AbstractDBAdapter
{
	public String getSchema()
	{
		// The username must be non-null; e.g. user scott gives schema SCOTT.
		return dbParameter.getUsername().toUpperCase();
	}

	// Entsprechende auslesende Datentypen beachten!
	public String getColumnType(int nType)
	{
		// Integer types use NUMBER precisions 3, 5, 10 and 19. correctDBColumnValues relies on
		// exactly these lengths to recover TINYINT, SMALLINT, INTEGER and BIGINT, so a change here
		// needs the same change there.
		switch (nType)
		{
			case Types.BIGINT :
				return "NUMBER(19)";

			case Types.BLOB :
				return "BLOB";

			case Types.CHAR :
				return "CHAR";

			case Types.CLOB :
				return "CLOB";

			case Types.DECIMAL :
				return "DECIMAL";

			case Types.DOUBLE :
				return "BINARY_DOUBLE";

			case Types.FLOAT :
				return "BINARY_FLOAT";

			case Types.INTEGER :
				return "NUMBER(10)";

			case Types.SMALLINT :
				return "NUMBER(5)";

			case Types.TIMESTAMP :
				return "TIMESTAMP";

			case Types.TINYINT :
				return "NUMBER(3)";

			case Types.VARCHAR :
				return "VARCHAR2";

			default :
				return null;
		}
	}

	@Override
	public Set<String> getTables() throws SQLException
	{
		this.db.getLog().log(10000, "AbstractDBAdapter.getTables start");
		Set<String> tables = new HashSet<String>();

		ResultSet rs = null;
		try
		{
			// Lists only objects of type TABLE in the user's schema.
			rs = dbmd.getTables(null, getSchema(), null, new String[]
			{ "TABLE" });
			while (rs.next())
			{
				String sTable = rs.getString("TABLE_NAME");

				// Tabellen aus dem Papierkorb (BIN$...) ausfiltern
				if (sTable.startsWith("BIN$"))
					continue;

				db.getLog().log(10000, "Tabelle: " + sTable);
				// Names are lower-cased, so the set holds each table once regardless of case.
				tables.add(sTable.toLowerCase());
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
		this.db.getLog().log(10000, "AbstractDBAdapter.getTables ende");
		return tables;
	}

	public void correctDBColumnValues(DBTableColumn dbColumn)
	{
		if (dbColumn.getType() == Types.DECIMAL)
		{
			// A DECIMAL column of length 3, 5, 10 or 19 becomes the matching integer type, e.g.
			// length 10 becomes INTEGER. Other lengths stay DECIMAL.
			switch (dbColumn.getLength())
			{
				case 3 :
					dbColumn.setType(Types.TINYINT);
					break;
				case 5 :
					dbColumn.setType(Types.SMALLINT);
					break;
				case 10 :
					dbColumn.setType(Types.INTEGER);
					break;
				case 19 :
					dbColumn.setType(Types.BIGINT);
					break;
			}

			// Only DECIMAL defaults are trimmed of surrounding whitespace.
			if (dbColumn.getDefaultValue() != null)
				dbColumn.setDefaultValue(dbColumn.getDefaultValue().trim());
		}
		else
		if (dbColumn.getType() == 100)
		{
			dbColumn.setType(Types.FLOAT);
		}
		else
		if (dbColumn.getType() == 101)
		{
			dbColumn.setType(Types.DOUBLE);
		}

		// in der Regel muss bei Oracle ' ' entfernt werden
		String sDefaultValue = dbColumn.getDefaultValue();
		// The text between the first character and the last single quote is kept, so anything
		// after the closing quote is dropped: "'abc' " becomes "abc". A lone "'" has lastIndexOf 0
		// and stays unchanged.
		if (sDefaultValue != null && sDefaultValue.startsWith("'"))
		{
			int nPos = sDefaultValue.lastIndexOf("'");
			if (nPos > 0)
				dbColumn.setDefaultValue(sDefaultValue.substring(1, nPos));
		}
	}

	@Override
	public Map<String, DBIndex> getIndexInfo(String sTable) throws SQLException
	{
		// Each joined row is one index column. Rows arrive ordered by index name and column
		// position, so columns are appended to their index in position order.
		Map<String, DBIndex> indexMap = new HashMap<String, DBIndex>();

		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT T1.INDEX_NAME, T1.UNIQUENESS, T2.COLUMN_NAME,");
			// The aliases give the rows the column labels ORDINAL_POSITION and ASC_OR_DESC, the
			// labels used by JDBC index metadata, and each row is handed to the DBIndexColumn(rs)
			// constructor.
			sb.append(" T2.COLUMN_POSITION ORDINAL_POSITION, T2.DESCEND ASC_OR_DESC");
			sb.append(" FROM USER_INDEXES T1, USER_IND_COLUMNS T2");
			sb.append(" WHERE T1.TABLE_NAME=?");
			sb.append(" AND T1.INDEX_NAME=T2.INDEX_NAME");
			sb.append(" ORDER BY T2.INDEX_NAME, T2.COLUMN_POSITION");

			st = con.prepareStatement(sb.toString());
			st.setString(1, convertIdentifier(sTable));
			rs = st.executeQuery();

			while (rs.next())
			{
				String sName = rs.getString("INDEX_NAME");
				if (sName == null)
				{
					continue;
				}

				// The first row of an index creates the entry and reads UNIQUENESS; later rows of
				// that index only add columns.
				DBIndex dbIndex = indexMap.get(sName.toLowerCase());
				if (dbIndex == null)
				{
					dbIndex = new DBIndex();
					dbIndex.setName(sName);

					String sUnique = rs.getString("UNIQUENESS");
					// Only the exact value UNIQUE marks the index unique; null or any other text
					// gives a non-unique index.
					dbIndex.setUnique(sUnique != null && sUnique.equals("UNIQUE"));

					indexMap.put(sName.toLowerCase(), dbIndex);
				}

				DBIndexColumn col = new DBIndexColumn(rs);
				if (col.getName().startsWith("SYS_")) // Ausdrucksspalte: Namen aus USER_IND_EXPRESSIONS holen
				{
					// The lookup uses the index name as read and the column's position, e.g. the
					// second column of IX_A queries INDEX_NAME='IX_A' AND COLUMN_POSITION=2.
					col.setName(getIndexColumnName(dbIndex.getName(), col.getPosition()));
				}

				dbIndex.getColumns().add(col);
			}
		}
		finally
		{
			DBUtil.close(rs);
			DBUtil.close(st);
		}

		return indexMap;
	}

	private String getIndexColumnName(String sIndex, int nPos) throws SQLException
	{
		// A matching row must exist, since the result of rs.next() is not checked. An expression
		// starting with a double quote loses its first and last character, so "NAME" in double
		// quotes becomes NAME.
		String sName = null;

		PreparedStatement st = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COLUMN_EXPRESSION FROM USER_IND_EXPRESSIONS");
			sb.append(" WHERE INDEX_NAME=?");
			// The position is concatenated into the SQL as an int, while the index name is bound
			// as a parameter.
			sb.append(" AND COLUMN_POSITION=").append(nPos);

			st = con.prepareStatement(sb.toString());
			st.setString(1, sIndex);
			rs = st.executeQuery();
			rs.next();

			sName = rs.getString(1);
			if (sName.charAt(0) == '"')
			{
				sName = sName.substring(1, sName.length() - 1);
			}
		}
		finally
		{
			DBUtil.close(rs);
			DBUtil.close(st);
		}
		return sName;
	}

	@Override
	public String getDropIndexStatement(String sTable, DBIndex dbIndex)
	{
		// The index name alone identifies the index, so sTable is not used.
		return "DROP INDEX " + dbIndex.getName();
	}

	@Override
	public String getColumnConvertStatement(DBTableColumn oldColumn, DBTableColumn newColumn)
	{
		// Returns the old column name, so the value is copied without conversion.
		return oldColumn.getName();
	}

	@Override
	public String getCreateForeignKeyStatement(DBForeignKey dbForeignKey)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ").append(dbForeignKey.getTable()).append(" ADD CONSTRAINT ").append(dbForeignKey.getName());
		sb.append(" FOREIGN KEY (");

		List<DBForeignKeyColumn> columns = dbForeignKey.getColumns();

		for (DBForeignKeyColumn col : columns)
			sb.append(col.getName()).append(',');

		// Removes the comma after the last column, e.g. FOREIGN KEY (a,b) REFERENCES u (x,y). The
		// key needs at least one column.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") REFERENCES ").append(dbForeignKey.getReferenceTable()).append(" (");

		for (DBForeignKeyColumn col : columns)
			sb.append(col.getReferenceName()).append(',');

		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");

		// Only a CASCADE delete rule is written, and no ON UPDATE clause is ever emitted.
		if (dbForeignKey.getDeleteRule() == DatabaseMetaData.importedKeyCascade)
			sb.append(" ON DELETE CASCADE");

		return sb.toString();
	}

	//  Oracle kennt ON DELETE CASCADE nur
	@Override
	public void adaptForeignKey(DBForeignKey dbForeignKey)
	{
		// Every delete rule other than CASCADE, including SET NULL and NO ACTION, becomes
		// RESTRICT. The update rule is overwritten with CASCADE whatever its value.
		if (dbForeignKey.getDeleteRule() != DatabaseMetaData.importedKeyCascade)
			dbForeignKey.setDeleteRule(DatabaseMetaData.importedKeyRestrict);
		dbForeignKey.setUpdateRule(DatabaseMetaData.importedKeyCascade);
	}
}
