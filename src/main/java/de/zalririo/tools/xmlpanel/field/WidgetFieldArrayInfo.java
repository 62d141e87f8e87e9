/*
 * Binds one widget to several columns, each described by a FieldInfo in the fieldInfo array.
 * setFieldnames and setTypes each split their text into tokens; whichever runs first sizes the
 * array, and the other must supply the same count. Values move as Object[] in column order, using
 * consecutive statement parameter or result column indexes starting at nIndex. The insert and
 * update methods build comma-separated SQL column lists from the same order.
 */
package de.zalririo.tools.xmlpanel.field;

import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * The <code>tools/xmlpanel</code>-library provides classes for specifying
 * panels representing data records from a database.
 */
public class WidgetFieldArrayInfo extends AbstractWidgetFieldInfo {
   private static final ResourceBundle rb = ResourceBundle.getBundle(WidgetFieldArrayInfo.class.getName());

   protected FieldInfo []fieldInfo;

   /**
    * The call order is free. For example "A,B" followed by "INT;STRING" gives A as INT and B as
    * STRING, while a following "INT" alone throws because the counts differ.
    */
   public void setFieldnames(String sNames) throws SAXException {
      List<String> list = initFieldInfoArray(sNames);      
      for (int i = 0; i < fieldInfo.length; i++)
         fieldInfo[i].setField(list.get(i));
   }
   
   public void setTypes(String sTypes) throws SAXException {
      List<String> list = initFieldInfoArray(sTypes);
      for (int i=0; i<fieldInfo.length; i++)
         fieldInfo[i].setType(list.get(i));      
   }
   
   protected List<String> initFieldInfoArray(String s) throws SAXException {
      List<String> list = StringUtil.getTokenList(s, " ,;");
      // An array supplied through setFieldInfo also counts as the existing size, so later token
      // lists must match its length.
      if (fieldInfo == null) {
         fieldInfo = new FieldInfo[list.size()];
         for (int i = 0; i < fieldInfo.length; i++)
            fieldInfo[i] = new FieldInfo();
      } else if (fieldInfo.length != list.size())
         throw new SAXException(rb.getString("exception.fieldCount")); //$NON-NLS-1$
      return list;
   }
   
   @Override
   public void check() {
      // With no columns configured, nFlags is reset to 0.
      if (fieldInfo == null || fieldInfo.length==0)
         nFlags = 0x0000;
   }
   
   @Override
   public int getFieldCount() {
      return fieldInfo.length;
   }
   
   @Override
   public String[] getColumnNames() {
      String []cn = new String[fieldInfo.length];
      for (int i=0; i<fieldInfo.length; i++)
         cn[i] = fieldInfo[i].getField();
      return cn;
   }
   
   @Override
   public byte[] getColumnTypes() {
      byte []ct = new byte[fieldInfo.length];
      for (int i=0; i<fieldInfo.length; i++)
         ct[i] = fieldInfo[i].getType();
      return ct;
   }
   
   @Override
   public void appendFieldsInsert(StringBuilder sb) {
      // For fields A and B the loop appends "A,B," and the trailing comma is then cut off, leaving
      // "A,B".
      for (FieldInfo fi: fieldInfo)
         sb.append(fi.getField()).append(","); //$NON-NLS-1$
      sb.deleteCharAt(sb.length()-1); // remove the comma at the end
   }
   
   @Override
   public void appendFieldsUpdate(StringBuilder sb) {
      // For fields A and B this yields "A=?,B=?".
      for (FieldInfo fi: fieldInfo)
         sb.append(fi.getField()).append("=?,"); //$NON-NLS-1$
      sb.deleteCharAt(sb.length()-1); // remove the comma at the end
   }
   
   @Override
   public int writeValue(Object value, PreparedStatement ps, int nIndex) throws Exception {
      // value must be an Object[] with at least one entry per column; a null value passes null for
      // every column. With nIndex 3 and two columns, parameters 3 and 4 are bound and 5 is
      // returned as the next free index.
      for (int i=0; i<fieldInfo.length; i++)
         XMLPanelUtil.writeValue(fieldInfo[i].getType(), value!=null ? ((Object[])value)[i] : null, ps, nIndex+i);
      return nIndex+fieldInfo.length;
   }
   
   @Override
   public Object readValue(ResultSet rs, int nIndex) throws Exception {
      Object []data = new Object[fieldInfo.length];
      // Reads the columns at nIndex, nIndex+1 and onward, in the same order that writeValue binds
      // them.
      for (int i=0; i<fieldInfo.length; i++)
         data[i] = XMLPanelUtil.readValue(fieldInfo[i].getType(), rs, nIndex+i);
      return data;
   }
   
   @Override
   public Object convertValue(String sValue) {
      Object value = null;
      // Null text or an empty or unset column list yields null.
      if (sValue!=null && fieldInfo!=null && fieldInfo.length>0) {
         Object []data = new Object[fieldInfo.length];
         // Only comma and semicolon separate values here. Extra tokens are ignored and missing
         // ones leave the later entries null, so "5;abc;x" with INT and STRING columns converts
         // "5" and "abc" and drops "x".
         StringTokenizer st = new StringTokenizer(sValue, ",;"); //$NON-NLS-1$
         for (int n=0; st.hasMoreTokens() && n < fieldInfo.length; n++)
            data[n] = WidgetUtil.stringToObject(st.nextToken(), fieldInfo[n].getType());
         value = data;
      }
      return value;
   }
   
   public FieldInfo[] getFieldInfo() {
      return fieldInfo;
   }
   
   public void setFieldInfo(FieldInfo[] fieldInfo) {
      this.fieldInfo = fieldInfo;
   }
}
