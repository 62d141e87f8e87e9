/*
 * Swing table model that shows a ResultData, or an empty table of zero rows and columns while none
 * is set.
 */
package de.obnoro.photography.dbtool;

import javax.swing.table.AbstractTableModel;

public class DBToolTableModel extends AbstractTableModel
{
   private ResultData resultData;

   public void setResultData(ResultData resultData)
   {
      this.resultData = resultData;
      // Signals a structure change rather than a data change, because a new result can bring a
      // different column count.
      fireTableStructureChanged();
   }

   public int getColumnCount()
   {
      return resultData != null ? resultData.nColumnCount : 0;
   }

   public int getRowCount()
   {
      return resultData != null ? resultData.data.size() : 0;
   }

   public Object getValueAt(int nRow, int nColumn)
   {
      if (resultData == null)
         return null;
      Object[] row = resultData.data.get(nRow);
      return row[nColumn];
   }
}
