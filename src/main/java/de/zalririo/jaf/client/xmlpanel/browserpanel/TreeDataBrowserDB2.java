package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.ui.tree.XMLTreeDB;
import de.zalririo.tools.ui.tree.XMLTreeParameter;

import java.sql.PreparedStatement;

// ***********************************************************************************************************************

public class TreeDataBrowserDB2 extends XMLTreeDB
{
  /**
   * Insert search data
   *
   * @param parameter  Tree parameters
   * @param searchData Search data
   * @param ps         Prepared statement
   */
  protected void insertSearchData(XMLTreeParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws Exception
  {
    PrimaryKeyData pkData = (PrimaryKeyData)searchData;
    parameter.getPrimaryKeyInfo().write(ps, pkData, 1);
  }

// ---------------------------------------------------------------------------------------------------------
  /**
   * Extend where clause
   *
   * @param parameter      Tree parameters
   * @param searchData     Search data
   * @param bPredefinedSQL TRUE = "Predefined SQL"
   */
  protected void extendWhere(XMLTreeParameter parameter, Object searchData, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb)
  {
    if (searchData != null) {
      bWhere = DBUtil.appendWhere(sb, parameter.getPrimaryKeyInfo().getWhereClause(null), bWhere);
    }
  }
}
