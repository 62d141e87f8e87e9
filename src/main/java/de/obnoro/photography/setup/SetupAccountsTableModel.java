/*
 * Table model for the accounts page. Columns 0 and 1 go to the base model, and columns 2, 3 and 4
 * map to the account's first language, second language and currency. These three are always
 * editable, and their values are the SetupDatarow objects chosen in the page's combo boxes.
 */
package de.obnoro.photography.setup;

public class SetupAccountsTableModel extends SetupDataTableModel {
   /*__________________________________________________________________________*/
   @Override
   public int getColumnCount() {
      // Two base columns plus the three account columns.
      return 5;
   }
   /*__________________________________________________________________________*/
   @Override
   public boolean isCellEditable(int nRow, int nColumn) {
      // The base model decides for columns 0 and 1; the account columns are always editable.
      return nColumn < 2 ? super.isCellEditable(nRow, nColumn) : true;
   }
   /*__________________________________________________________________________*/
   @Override
   public void setValueAt(Object value, int nRow, int nColumn) {
      if (nColumn < 2) {
         super.setValueAt(value, nRow, nColumn);
      }
      else {
         // The cast relies on every row in data being a SetupAccount, as the accounts page
         // ensures.
         SetupAccount row = (SetupAccount)data.get(nRow);
         switch (nColumn) {
            case 2:
               row.setLanguage1((SetupDatarow)value);
               break;
            case 3:
               row.setLanguage2((SetupDatarow)value);
               break;
            case 4:
               row.setCurrency((SetupDatarow)value);
               break;
         }
      }
   }
   /*__________________________________________________________________________*/
   @Override
   public Object getValueAt(int nRow, int nColumn) {
      if (nColumn < 2) {
         return super.getValueAt(nRow, nColumn);
      }

      SetupAccount row = (SetupAccount)data.get(nRow);
      switch (nColumn) {
         case 2:
            return row.getLanguage1();
         case 3:
            return row.getLanguage2();
         case 4:
            return row.getCurrency();
      }
      // Reached only for a column above 4, which lies outside getColumnCount.
      return null;
   }
   /*__________________________________________________________________________*/
}
