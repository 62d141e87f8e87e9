package de.zalririo.tools.ui.table;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.xmlpanel.DataRow;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Reads the rows of an XMLTable from the database.<br>
 * The statement is either the predefined SQL statement of the parameter or is built from its table and columns:
 * <code>SELECT &lt;primary key fields&gt;, &lt;one field per column&gt; FROM table [LEFT JOIN ...]</code>;
 * then the WHERE clause of the parameter, the where parts, the search conditions of {@link #extendWhere}
 * and the ORDER BY clause are appended.
 * Subclasses add search conditions by overriding {@link #extendWhere} and {@link #insertSearchData}.
 */
public class XMLTableDB
{
	private static final Pattern WHERE_PATTERN = Pattern.compile("\\bWHERE\\b", Pattern.CASE_INSENSITIVE);


	/**
	 * Reads all rows found, at most parameter.getMaxRowCount() rows if that is &gt; 0.
	 */
	public XMLTableDBResult getSearchResultData(Database db, Log log, XMLTableParameter parameter, SQLPart[] whereParts, Object searchData) throws Exception
	{
		return readRows(db, log, parameter, whereParts, searchData, parameter.getMaxRowCount());
	}


	/**
	 * @return the first row found or null
	 */
	public DataRow getSingleSearchResultData(Database db, Log log, XMLTableParameter parameter, SQLPart[] whereParts, Object searchData) throws Exception
	{
		List<DataRow> data = readRows(db, log, parameter, whereParts, searchData, 1).getDataRowList();
		return data.isEmpty() ? null : data.get(0);
	}


	/**
	 * Reads the rows found, at most nMaxRowCount rows if that is &gt; 0.
	 */
	private XMLTableDBResult readRows(Database db, Log log, XMLTableParameter parameter, SQLPart[] whereParts, Object searchData, int nMaxRowCount) throws Exception
	{
		List<DataRow> data = new Vector<DataRow>();
		boolean bMoreDataAvailable = false;

		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			ps = con.prepareStatement(createStatement(parameter, whereParts, searchData));

			int nPos = DBUtil.writeData(ps, whereParts, 1);
			insertSearchData(parameter, searchData, ps, nPos);

			if (nMaxRowCount > 0)
				ps.setMaxRows(nMaxRowCount + 1);

			rs = ps.executeQuery();
			while (rs.next())
			{
				if (nMaxRowCount > 0 && data.size() >= nMaxRowCount)
				{
					bMoreDataAvailable = true;
					break;
				}

				data.add(readDataRow(parameter, rs));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} catch (Exception ex)
		{
			log.logException(ex);
			throw ex;

		} finally
		{
			if (rs != null)
				rs.close();

			if (ps != null)
				ps.close();

			db.releaseConnection(con);
		}

		return new XMLTableDBResult(data, bMoreDataAvailable);
	}


	/**
	 * Reads the current row: the primary key, then one value per column.
	 */
	protected DataRow readDataRow(XMLTableParameter parameter, ResultSet rs) throws Exception
	{
		PrimaryKeyInfo pkInfo = parameter.getPrimaryKeyInfo();

		DataRow dataRow = new DataRow();
		dataRow.setPrimaryKeyData(pkInfo.read(rs, 1));

		int nPos = pkInfo.getColumnCount() + 1;
		Object[] values = new Object[parameter.getColumns().size()];
		for (int i = 0; i < values.length; i++)
		{
			Object value = rs.getObject(nPos);
			if (value instanceof Date)
				value = new Date(((Date) value).getTime()); // Timestamp, java.sql.Date
			else if (value instanceof Clob)
				value = XMLPanelUtil.readValue((byte) 10, rs, nPos);
			values[i] = value;
			nPos++;
		}
		dataRow.setData(values);

		return dataRow;
	}


	/**
	 * Inserts the values of the search data into the statement; by default there are none.
	 *
	 * @param nPos next free position in the statement (after the values of the where parts)
	 */
	protected void insertSearchData(XMLTableParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws Exception
	{
	}


	protected String createStatement(XMLTableParameter parameter, SQLPart[] whereParts, Object searchData)
	{
		StringBuilder sb = new StringBuilder();

		// Mapping table/alias number: how often each table is used in the FROM clause
		Map<String, Integer> joinMap = new HashMap<String, Integer>();

		boolean bWhere;
		boolean bPredefinedSQL;

		String sSQL = parameter.getSQLStatement();
		if (sSQL != null && sSQL.length() > 0)
		{
			bPredefinedSQL = true;
			sb.append(sSQL);
			bWhere = WHERE_PATTERN.matcher(sSQL).find();
		} else
		{
			bPredefinedSQL = false;
			bWhere = false;

			String sTable = parameter.getTable();
			joinMap.put(sTable, 1);

			// join condition -> alias of the joined table
			Map<String, String> aliasMap = new HashMap<String, String>();
			StringBuilder sbJoin = new StringBuilder();

			sb.append("SELECT ").append(parameter.getPrimaryKeyInfo().getSelectFields(sTable + "."));

			for (XMLTableColumn col : parameter.getColumns())
			{
				sb.append(',');

				String sField = col.getField();
				String sJoinTable = col.getJoinTable();
				if (sField.startsWith("@"))
					sb.append(sField.substring(1));
				else if (sJoinTable != null && sJoinTable.length() > 0)
				{
					String sKey = sField + '|' + sJoinTable + '|' + col.getJoinKeyField();
					String sAlias = aliasMap.get(sKey);
					if (sAlias == null)
					{
						// the first join of a table keeps the table name, further joins get an alias
						Integer count = joinMap.get(sJoinTable);
						int nCount = (count != null) ? count.intValue() + 1 : 1;
						joinMap.put(sJoinTable, nCount);
						sAlias = (nCount == 1) ? sJoinTable : sJoinTable + nCount;
						aliasMap.put(sKey, sAlias);

						sbJoin.append(" LEFT JOIN ").append(sJoinTable);
						if (nCount > 1)
							sbJoin.append(' ').append(sAlias);
						sbJoin.append(" ON ").append(sTable).append('.').append(sField)
							.append('=').append(sAlias).append('.').append(col.getJoinKeyField());
					}
					sb.append(sAlias).append('.').append(col.getJoinField());
				} else
					sb.append(sTable).append('.').append(sField);
			}

			sb.append(" FROM ").append(sTable).append(sbJoin);
		}

		bWhere = DBUtil.appendWhere(sb, parameter.getWhere(), bWhere);
		bWhere = DBUtil.appendWhere(sb, whereParts, bWhere);

		extendWhere(parameter, searchData, joinMap, bPredefinedSQL, bWhere, sb);

		String s = parameter.getOrderBy();
		if (s != null && s.length() > 0)
			sb.append(" ORDER BY ").append(s);

		return sb.toString();
	}


	/**
	 * Appends the search conditions to the statement; by default there are none.
	 *
	 * @param joinMap        Mapping table/alias number (how often each table is used in the FROM clause)
	 * @param bPredefinedSQL true if the statement is the predefined SQL statement of the parameter
	 * @param bWhere         true if the statement already contains a WHERE clause
	 */
	protected void extendWhere(XMLTableParameter parameter, Object searchData, Map<String, Integer> joinMap, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb)
	{
	}
}
