/*
 * Reads tree rows from the database with one SELECT built from XMLTreeParameter.
 * createStatementFromParts lists the primary key columns, the configured parent fields and the
 * description fields, then adds the table, the WHERE clause from createWhere and an optional ORDER
 * BY. Both readers bind the where parts, call the insertSearchData hook with the next parameter
 * index, and decode each result row in that same column order into a TreeDataRow. insertSearchData
 * and extendWhere do nothing here, so subclasses can add search criteria to the statement and its
 * parameters together.
 */
package de.zalririo.tools.ui.tree;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

public class XMLTreeDB
{

	public List<TreeDataRow> getTreeDataRowList(Database db, Log log, XMLTreeParameter parameter, SQLPart[] whereParts, Object searchData) throws Exception
	{
		List<TreeDataRow> data = new Vector<TreeDataRow>();

		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			String sStatement = null;
			sStatement = createStatementFromParts(parameter, whereParts, searchData); 

			ps = con.prepareStatement(sStatement);

			// The where parts are bound from index 1, and the returned next free index is passed
			// to the search hook.
			int nPos = DBUtil.writeData(ps, whereParts, 1);
			insertSearchData(parameter, searchData, ps, nPos);
			
			PrimaryKeyInfo pkInfo = parameter.getPrimaryKeyInfo();

			int nPKColCount = pkInfo.getColumnCount();
			byte[] pkColTypes = pkInfo.getColumnTypes();
			String[] parentFields = parameter.getParentFields();
			int      nDescColCount = getFieldCount(parameter.getDescriptionFields());

			rs = ps.executeQuery();
			while (rs.next())
			{
				TreeDataRow dataRow = new TreeDataRow();
				dataRow.setPrimaryKeyData(pkInfo.read(rs, 1));

				// Columns are read in SELECT order; e.g. two key columns, parent fields {"P1",
				// null} and descriptions "NAME,CODE" give the key from columns 1-2, parentData
				// {value of column 3, null} and data from columns 4-5.
				nPos = nPKColCount + 1;

				Object[] parentData = new Object[parentFields.length];
				for (int i=0; i<parentFields.length; i++)
				{
					if (parentFields[i] != null)
						parentData[i] = XMLPanelUtil.readValue(pkColTypes[i], rs, nPos++);
				}
				dataRow.setParentData(parentData);

				Object[] descData = new Object[nDescColCount];
				for (int i=0; i<nDescColCount; i++)
					descData[i] = rs.getObject(nPos++);
				dataRow.setData(descData);

				data.add(dataRow);
			}
			// Closing and nulling here keeps the finally block from closing them twice.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} catch (Exception ex)
		{
			// The exception is logged and rethrown; the finally block still closes whatever is
			// open and releases the connection.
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

		return data;

	}

	/**
	 * Same query and column layout as getTreeDataRowList, but only the first result row is
	 * decoded; returns null when the query finds nothing.
	 */
	public TreeDataRow getTreeDataRow(Database db, Log log, XMLTreeParameter parameter, SQLPart[] whereParts, Object searchData) throws Exception
	{
		TreeDataRow dataRow = null;

		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			String sStatement = null;
			sStatement = createStatementFromParts(parameter, whereParts, searchData); 

			ps = con.prepareStatement(sStatement);

			int nPos = DBUtil.writeData(ps, whereParts, 1);
			insertSearchData(parameter, searchData, ps, nPos);
			
			PrimaryKeyInfo pkInfo = parameter.getPrimaryKeyInfo();

			int nPKColCount = pkInfo.getColumnCount();
			byte[] pkColTypes = pkInfo.getColumnTypes();
			String[] parentFields = parameter.getParentFields();
			int      nDescColCount = getFieldCount(parameter.getDescriptionFields());

			rs = ps.executeQuery();
			if (rs.next())
			{
				dataRow = new TreeDataRow();
				dataRow.setPrimaryKeyData(pkInfo.read(rs, 1));

				nPos = nPKColCount + 1;

				Object[] parentData = new Object[parentFields.length];
				for (int i=0; i<parentFields.length; i++)
				{
					if (parentFields[i] != null)
						parentData[i] = XMLPanelUtil.readValue(pkColTypes[i], rs, nPos++);
				}
				dataRow.setParentData(parentData);

				Object[] descData = new Object[nDescColCount];
				for (int i=0; i<nDescColCount; i++)
					descData[i] = rs.getObject(nPos++);
				dataRow.setData(descData);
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

		return dataRow;
	}

	
	/**
	 * Counts the comma-separated entries of the description field list, e.g. "NAME,CODE,QTY" gives
	 * 3; this must match the number of description columns the SELECT returns.
	 */
	private int getFieldCount(String s)
	{
		int nCount = 1;
		for(int i=0; i<s.length(); i++)
		{
			if (s.charAt(i) == ',')
				nCount++;
		}
		return nCount;
	}

	
	/**
	 * Hook for binding search parameters, where nPos is the first free parameter index after the
	 * where parts; it does nothing here.
	 */
	protected void insertSearchData(XMLTreeParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws Exception
	{
	}

	
	protected String createStatementFromParts(XMLTreeParameter parameter, SQLPart[] whereParts, Object searchData)
	{
		StringBuilder sb = new StringBuilder("SELECT ");

		for(String s : parameter.getPrimaryKeyInfo().getColumnNames())
			sb.append(s).append(",");
		
		for(String s : parameter.getParentFields())
		{
			if (s != null)
				sb.append(s).append(",");
		}

		// The description fields come last and close the column list after the trailing comma of
		// the earlier columns.
		sb.append(parameter.getDescriptionFields());

		sb.append(" FROM ").append(parameter.getTable());

		// Called with bWhere false, so no earlier WHERE is assumed.
		sb.append(createWhere(parameter, whereParts, searchData, false, false));

		String s = parameter.getOrderBy();
		if (s != null && s.length() > 0)
			sb.append(" ORDER BY ").append(s);

		return sb.toString();
	}

	protected String createWhere(XMLTreeParameter parameter, SQLPart[] whereParts, Object searchData, boolean bPredefinedSQL, boolean bWhere)
	{
		StringBuilder sb = new StringBuilder();

		// Each DBUtil.appendWhere call returns the updated flag, which is then passed on to
		// extendWhere.
		bWhere = DBUtil.appendWhere(sb, parameter.getWhere(), bWhere);
		bWhere = DBUtil.appendWhere(sb, whereParts, bWhere);

		extendWhere(parameter, searchData, bPredefinedSQL, bWhere, sb);
		
		return sb.toString();
	}

	
	/**
	 * Hook for extra conditions appended to sb; it does nothing here.
	 */
	protected void extendWhere(XMLTreeParameter parameter, Object searchData, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb)
	{
	}

}
