/*
 * Describes one database column as a field name plus a byte type code. Type names written in XML
 * are turned into these codes through the static typeMap, which the static block fills with the
 * ten upper-case names. An unknown name makes setType(String) throw a SAXException whose text
 * comes from a resource bundle named after this class.
 */
package de.zalririo.tools.xmlpanel.field;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;

/**
 * The <code>tools/xmlpanel</code>-library provides classes for specifying
 * panels representing data records from a database.
 */
public class FieldInfo implements Serializable {
   /**
    * The bundle is loaded when the class initialises, so a missing bundle makes the class itself
    * fail to load.
    */
   private static final ResourceBundle rb = ResourceBundle.getBundle(FieldInfo.class.getName());
   
   /** maps the string representation of a field type to its byte representation */
   protected static Map<String, Byte> typeMap = new HashMap<String, Byte>();
   
   /**
    * The codes start at 1, so the default value 0 of nType means that no type has been set.
    */
   public static final byte TYPE_BYTE   = 1;
   public static final byte TYPE_SHORT  = 2;
   public static final byte TYPE_INT    = 3;
   public static final byte TYPE_LONG   = 4;
   public static final byte TYPE_FLOAT  = 5;
   public static final byte TYPE_DOUBLE = 6;
   public static final byte TYPE_STRING = 7;
   public static final byte TYPE_DATE   = 8;
   public static final byte TYPE_BLOB   = 9;
   public static final byte TYPE_CLOB   = 10;
   
   static {
      // HashMap lookup is exact, so "INT" gives 3 while "int" or "Int" gives no match.
      typeMap.put("BYTE",   TYPE_BYTE);
      typeMap.put("SHORT",  TYPE_SHORT);
      typeMap.put("INT",    TYPE_INT);
      typeMap.put("LONG",   TYPE_LONG);
      typeMap.put("FLOAT",  TYPE_FLOAT);
      typeMap.put("DOUBLE", TYPE_DOUBLE);
      typeMap.put("STRING", TYPE_STRING);
      typeMap.put("DATE",   TYPE_DATE);
      typeMap.put("BLOB",   TYPE_BLOB);
      typeMap.put("CLOB",   TYPE_CLOB);
   }
   
   protected String sField;
   protected byte nType;
   
   public String getField() {
      return sField;
   }

   public void setField(String sField) {
      this.sField = sField;
   }

   public byte getType() {
      return nType;
   }

   public void setType(byte nType) {
      this.nType = nType;
   }
   
   public void setType(String sType) throws SAXException  {
      // For example "DATE" gives 8. For "Date" the lookup returns null, the exception is thrown,
      // and nType keeps its previous value.
      Byte type = typeMap.get(sType);
      if (type != null)
         nType = type;
      else
         throw new SAXException(MessageFormat.format(rb.getString("exception.type"), sType)); //$NON-NLS-1$
   }
}
