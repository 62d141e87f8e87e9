/*
 * Binds the search values for checklist queries: the search data passed in by the shared table
 * query code is taken as slave where-clause information, which writes its own values into the
 * prepared statement starting at parameter index 1.
 */
package de.zalririo.tools.xmlpanel.widgets.checklist;

import de.zalririo.tools.ui.table.XMLTableDB;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.widgets.utility.SlaveWhereClauseInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Database access for checklist widgets.
 * @see ChecklistDataServerJob
 * @see de.zalririo.tools.ui.table.XMLTableDB
 * @see de.zalririo.tools.ui.table.XMLTableParameter
 */
public class ChecklistDB extends XMLTableDB
{
    /*
     * Implementation of the <code>de.zalririo.tools.ui.table.XMLTableDB</code> abstract method.
     */
    protected void insertSearchData(XMLTableParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws SQLException
    {
        // A null searchData passes this cast, while any other type throws ClassCastException.
        SlaveWhereClauseInfo slaveWhereClauseInfo = (SlaveWhereClauseInfo) searchData;

        // Null means the search has no slave restriction, so no parameters are bound here.
        if (slaveWhereClauseInfo != null)
            slaveWhereClauseInfo.writeData(ps, 1);
    }
}
