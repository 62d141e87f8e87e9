/*
 * Binds a widget to a single column held in one FieldInfo, which the constructor creates. Each
 * method gives the one-column form of the array variant's result: one name, one type, one
 * parameter or result index. Values are passed through singly rather than wrapped in an array.
 */
package de.zalririo.tools.xmlpanel.field;

import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The <code>tools/xmlpanel</code>-library provides classes for specifying
 * panels representing data records from a database.
 */
public class WidgetFieldInfo extends AbstractWidgetFieldInfo {
   protected FieldInfo fieldInfo;
   
   public WidgetFieldInfo() {
      fieldInfo = new FieldInfo();
   }
   
   @Override
   public void check() {
      // Flags are cleared when the column has no name, an empty name, or type 0, which means no
      // type was set.
      if (fieldInfo.getField()==null ||fieldInfo.getField().length()==0 || 
          fieldInfo.getType()==0)
         nFlags = 0x0000;
   }
   
   @Override
   public int getFieldCount() {
      return 1;
   }
   
   @Override
   public String [] getColumnNames() {
      return new String[] {fieldInfo.getField()};
   }
   
   @Override
   public byte[] getColumnTypes() {
      return new byte[] {fieldInfo.getType()};
   }
   
   @Override
   public void appendFieldsInsert(StringBuilder sb) {
      sb.append(fieldInfo.getField());
   }
   
   @Override
   public void appendFieldsUpdate(StringBuilder sb) {
      sb.append(fieldInfo.getField()).append("=?"); //$NON-NLS-1$
   }
   
   @Override
   public int writeValue(Object value, PreparedStatement ps, int nIndex) throws Exception {
      XMLPanelUtil.writeValue(fieldInfo.getType(), value, ps, nIndex);
      // Exactly one parameter is bound, so the next free index is nIndex + 1.
      return nIndex + 1;
   }
   
   @Override
   public Object readValue(ResultSet rs, int nIndex) throws Exception {
      return XMLPanelUtil.readValue(fieldInfo.getType(), rs, nIndex);
   }
   
   @Override
   public Object convertValue(String sValue) {
      return WidgetUtil.stringToObject(sValue, fieldInfo.getType());
   }
   
   public FieldInfo getFieldInfo() {
      return fieldInfo;
   }
   
   public void setFieldInfo(FieldInfo fieldInfo) {
      this.fieldInfo = fieldInfo;
   }
}
