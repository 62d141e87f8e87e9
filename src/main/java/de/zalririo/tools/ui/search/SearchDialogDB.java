/*
 * Builds the search conditions for a table query as a subclass of XMLTableDB and binds their
 * values to a prepared statement. extendWhere appends one placeholder condition for each non-null
 * search value, and insertSearchData binds values in the same column order with the same null
 * checks, so the two methods must change together or the placeholders and values fall out of step.
 * searchData is an Object[][] indexed by column position: [i][0] holds the lower or only value and
 * [i][1] the upper bound.
 */
package de.zalririo.tools.ui.search;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.ui.table.XMLTableColumn;
import de.zalririo.tools.ui.table.XMLTableDB;
import de.zalririo.tools.ui.table.XMLTableParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class implements the data access object (DAO) that perform database
 * searches.
 */

public class SearchDialogDB extends XMLTableDB
{
    @Override
    protected void insertSearchData(XMLTableParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws SQLException
    {
        Object[][] sd = (Object[][]) searchData;
        List<XMLTableColumn> columns = parameter.getColumns();

        for (int i = 0; i < columns.size(); i++)
        {
            // Every column in the parameter must be a SearchDialogColumn, or this cast throws
            // ClassCastException.
            SearchDialogColumn column = (SearchDialogColumn) columns.get(i);
            switch (column.getType())
            {
                case 2: // numeric
                    // Each bound uses up a placeholder only when it is set, matching the >=? and
                    // <=? conditions. For example, with only an upper bound of 10.0 and nPos 3,
                    // position 3 is bound and nPos becomes 4.
                    if (sd[i][0] != null)
                        ps.setDouble(nPos++, ((Double) sd[i][0]).doubleValue());
                    if (sd[i][1] != null)
                        ps.setDouble(nPos++, ((Double) sd[i][1]).doubleValue());
                    break;

                case 3: // date
                    if (sd[i][0] != null)
                        ps.setTimestamp(nPos++, new Timestamp(((Date) sd[i][0]).getTime()));
                    if (sd[i][1] != null)
                        ps.setTimestamp(nPos++, new Timestamp(((Date) sd[i][1]).getTime()));
                    break;

                case SearchDialogColumn.TYPE_COMBOBOX:
                    if (sd[i][0] != null)
                        ps.setString(nPos++, sd[i][0].toString());
                    break;

                default: // String
                    if (sd[i][0] != null)
                    {
                        // The value is lower-cased when the search is case-insensitive, to match
                        // the LOWER(field) expression built in extendWhere.
                        String s = (parameter.isCaseSensitive() ? (String) sd[i][0] : ((String) sd[i][0]).toLowerCase());
                        // Auto truncation adds LIKE wildcards: for "abc", mode 1 gives "abc%" and
                        // mode 2 gives "%abc%". Any other mode binds the text unchanged.
                        switch (parameter.getAutoTruncation())
                        {
                            case 1: // truncate at the end
                                s += "%";
                                break;

                            case 2: // truncate at both ends
                                s = "%" + s + "%";
                                break;
                        }
                        ps.setString(nPos++, s);
                    }
                    break;
            }
        }
    }

    @Override
    protected void extendWhere(XMLTableParameter parameter, Object searchData, Map<String, Integer> joinMap, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb)
    {
        Object[][] sd = (Object[][]) searchData;
        List<XMLTableColumn> columns = parameter.getColumns();

        for (int i = 0; i < columns.size(); i++)
        {
            XMLTableColumn col = columns.get(i);
            String sField = col.getField(); // assume predefined SQL
            // With predefined SQL the configured field name is used as is, without a table
            // qualifier.
            if (!bPredefinedSQL)
            {
                // A leading "@" means the field is used without a qualifier, so "@name" becomes
                // "name".
                if (sField.startsWith("@"))
                    sField = sField.substring(1);
                else if ((col.getJoinTable() != null) && (col.getJoinTable().length() > 0)) // join table exists
                {
                    // Join columns are filtered on the joined table's field, while combo box
                    // columns filter on the base table's column.
                    if (col.getType() != SearchDialogColumn.TYPE_COMBOBOX)
                        sField = col.getJoinTable() + "." + col.getJoinField();
                    else // for combo box everything is done together with the table
                        sField = parameter.getTable() + "." + sField;
                }
                else
                    sField = parameter.getTable() + "." + sField;
            }

            switch (col.getType())
            {
                case 2: // numeric
                case 3: // date
                    if (sd[i][0] != null)
                        bWhere = DBUtil.appendWhere(sb, sField + ">=?", bWhere);
                    if (sd[i][1] != null)
                        bWhere = DBUtil.appendWhere(sb, sField + "<=?", bWhere);
                    break;

                case SearchDialogColumn.TYPE_COMBOBOX:
                    if (sd[i][0] != null)
                        bWhere = DBUtil.appendWhere(sb, sField + "=?", bWhere);
                    break;

                default: // String
                    if (sd[i][0] != null)
                    {
                        StringBuilder sbWhere = new StringBuilder();
                        // For a case-insensitive search on the field T.NAME, this builds
                        // "LOWER(T.NAME) LIKE ?".
                        sbWhere.append(parameter.isCaseSensitive() ? "" : "LOWER(");
                        sbWhere.append(sField);
                        sbWhere.append(parameter.isCaseSensitive() ? "" : ")");
                        sbWhere.append(" LIKE ?");
                        bWhere = DBUtil.appendWhere(sb, sbWhere.toString(), bWhere);
                    }
                    break;
            }
        }
    }
}
