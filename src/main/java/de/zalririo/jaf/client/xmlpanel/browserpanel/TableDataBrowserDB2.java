package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.ui.table.XMLTableDB;
import de.zalririo.tools.ui.table.XMLTableParameter;

import java.sql.PreparedStatement;
import java.util.Map;

// *******************************************************************************************************************

public class TableDataBrowserDB2 extends XMLTableDB
{
  /**
   * Insert search data
   *
   * @param parameter  Table parameters
   * @param searchData Search data
   * @param ps         Prepared statement
   */
  protected void insertSearchData(XMLTableParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws Exception
  {
    PrimaryKeyData pkData = (PrimaryKeyData)searchData;
    parameter.getPrimaryKeyInfo().write(ps, pkData, nPos);
  }

// ---------------------------------------------------------------------------------------------------------
  /**
   * Extend where clause
   *
   * @param parameter      Table parameters
   * @param searchData     Search data
   * @param joinMap        Mapping table/alias name
   * @param bPredefinedSQL TRUE = "Predefined SQL"
   */
  protected void extendWhere(XMLTableParameter parameter, Object searchData, Map<String, Integer> joinMap, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb)
  {
    bWhere = DBUtil.appendWhere(sb, parameter.getPrimaryKeyInfo().getWhereClause(parameter.getTable()+"."), bWhere);
  }
}
