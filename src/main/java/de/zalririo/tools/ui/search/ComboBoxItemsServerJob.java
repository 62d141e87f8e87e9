package de.zalririo.tools.ui.search;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.combobox.ComboBoxItem;
import de.zalririo.tools.ui.table.XMLTableColumn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Server job that executes queries to load the combobox items used by columns.
 */

public class ComboBoxItemsServerJob extends AbstractServerJob
{
    private List<XMLTableColumn> columnList;
    private List[] itemListArray;

    /**
     * Creates an instance of ComboBoxItemsServerJob with a list of columns used
     * by a SearchDialog.
     *
     * @param columnList with columns to load.
     */

    public ComboBoxItemsServerJob(List<XMLTableColumn> columnList)
    {
        this.columnList = columnList;
    }

    @Override
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception
    {
        itemListArray = new ArrayList[columnList.size()];
        for (int i = 0; i < columnList.size(); i++)
        {
            itemListArray[i] = new ArrayList();
            SearchDialogColumn col = (SearchDialogColumn) columnList.get(i);
            Connection con = db.getConnection();
            Statement st = null;
            ResultSet rs = null;
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT ").append(col.getJoinKeyField()).append(",").append(col.getJoinField())
                        .append(" FROM ").append(col.getJoinTable());
                if ((col.getWhere() != null) && (col.getWhere().length() > 0))
                    sb.append(" WHERE ").append(col.getWhere());
                if ((col.getOrderBy() != null) && (col.getOrderBy().length() > 0))
                    sb.append(" ORDER BY ").append(col.getOrderBy());
                st = con.createStatement();
                rs = st.executeQuery(sb.toString());
                while (rs.next())
                {
                    ComboBoxItem item = new ComboBoxItem();
                    item.setValue(rs.getString(1));
                    item.setText(rs.getString(2));
                    itemListArray[i].add(item);
                }
                rs.close();
                rs = null;
            }
            finally
            {
                DBUtil.close(rs);
                DBUtil.close(st);
                db.releaseConnection(con);
            }
        }
    }

    @Override
    public void cleanup()
    {
        columnList = null;
    }

    /**
     * Returns the array of item lists. The i'th element corresponds to the i'th column
     * in the list passed to the constructor.
     *
     * @return item list array.
     */

    public List[] getItemListArray()
    {
        return (itemListArray);
    }
}
