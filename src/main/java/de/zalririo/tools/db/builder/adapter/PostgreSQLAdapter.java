/*
 * Adapts the generic builder to PostgreSQL. TINYINT is written as smallint, so
 * correctXMLTableValues turns model TINYINT columns into SMALLINT in place to match. Read-back
 * columns are normalised and quoted defaults are cut down to their literal. Index comparison
 * checks columns only by name and position, and indexes are dropped by name alone.
 */
package de.zalririo.tools.db.builder.adapter;

import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;

import java.sql.Types;
import java.util.List;

public class PostgreSQLAdapter extends AbstractDBAdapter
{
	@Override
	public void correctXMLTableValues(DBTable dbTable)
	{
		for (DBTableColumn col : dbTable.getColumns())
		{
			if (col.getType() == Types.TINYINT)
			{
				col.setType(Types.SMALLINT);
			}
		}
	}

	// Entsprechende auslesende Datentypen beachten!
	public String getColumnType(int nType)
	{
		switch (nType)
		{
			case Types.BIGINT :
				return "bigint";

			case Types.BLOB :
				return "bytea";

			case Types.CHAR :
				return "char";

			case Types.CLOB :
				return "text";

			case Types.DECIMAL :
				return "decimal";

			case Types.DOUBLE :
				return "double precision";

			case Types.FLOAT :
				return "real";

			case Types.INTEGER :
				return "int";

			case Types.SMALLINT :
				return "smallint";

			case Types.TIMESTAMP :
				return "timestamp";

			case Types.TINYINT :
				return "smallint"; // kann es nicht auseinanderhalten

			case Types.VARCHAR :
				return "varchar";

			default :
				return null;
		}
	}

	public void correctDBColumnValues(DBTableColumn dbColumn)
	{
		// getTypeString must be non-null for VARCHAR columns. A column with type string text
		// becomes CLOB, which getColumnType writes back as text.
		if (dbColumn.getType() == Types.VARCHAR && dbColumn.getTypeString().equals("text"))
		{
			dbColumn.setType(Types.CLOB);
		}
		else
		if (dbColumn.getType() == Types.REAL)
		{
			dbColumn.setType(Types.FLOAT);
		}
		else
		if (dbColumn.getType() == Types.BINARY)
		{
			dbColumn.setType(Types.BLOB);
		}

		String sDefaultValue = dbColumn.getDefaultValue();
		if (sDefaultValue != null)
		{
			// Keeps the text between the opening quote and the next quote, dropping any suffix,
			// e.g. "'abc'::character varying" becomes "abc". A default with no closing quote is
			// kept unchanged.
			if (sDefaultValue.startsWith("'"))
			{
				int n = sDefaultValue.indexOf("'", 1);
				if (n > 0)
				{
					sDefaultValue = sDefaultValue.substring(1, n);
				}
			}
			dbColumn.setDefaultValue(sDefaultValue);
		}
	}

	@Override
	public String getColumnConvertStatement(DBTableColumn oldColumn, DBTableColumn newColumn)
	{
		return oldColumn.getName();
	}

	@Override
	public boolean isIndexEqual(DBIndex ix1, DBIndex ix2)
	{
		// equalsWithoutColumns checks the other index properties first. Columns are then compared
		// pairwise in list order with equalsName.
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
		// Written without a table name, e.g. DROP INDEX ix_a, so sTable is not used.
		return "DROP INDEX " + dbIndex.getName();
	}
}
