package de.zalririo.tools.xmlpanel.field;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * The <code>tools/xmlpanel</code>-library provides classes for specifying
 * panels representing data records from a database.
 */
public abstract class AbstractWidgetFieldInfo implements Serializable {
   private static final ResourceBundle rb = ResourceBundle.getBundle(AbstractWidgetFieldInfo.class.getName());

   /** reading the value is allowed */
   public static final int FLAG_READ = 0x0001;
   /** writing value on insert is allowed */
   public static final int FLAG_WRITE_INSERT = 0x0002;
   /** writing value on update is allowed */
   public static final int FLAG_WRITE_UPDATE = 0x0004;
   /** writing value on delete is allowed */
   public static final int FLAG_WRITE_DELETE = 0x0008;
   /** writing the current date and time is allowed */
   public static final int FLAG_WRITE_TIMESTAMP = 0x0010;
   /** writing the current user number is allowed */
   public static final int FLAG_WRITE_USER = 0x0020;
   
   protected int nFlags = 0x0007;
   
   public abstract void check();
   public abstract int getFieldCount();
   public abstract String[] getColumnNames();
   public abstract byte[] getColumnTypes();
   public abstract void appendFieldsInsert(StringBuilder sb);
   public abstract void appendFieldsUpdate(StringBuilder sb);
   public abstract int writeValue(Object value, PreparedStatement ps, int nIndex) throws Exception;
   public abstract Object readValue(ResultSet rs, int nIndex) throws Exception;
   public abstract Object convertValue(String sValue);
   
   public void setFlags(String sFlags) throws SAXException {
      nFlags = 0;
      StringTokenizer st = new StringTokenizer(sFlags);
      while (st.hasMoreTokens()) {
         String s = st.nextToken();
         if (s.equals("R"))
            nFlags |= FLAG_READ;
         else if (s.equals("WI"))
            nFlags |= FLAG_WRITE_INSERT;
         else if (s.equals("WU"))
            nFlags |= FLAG_WRITE_UPDATE;
         else if (s.equals("WD"))
            nFlags |= FLAG_WRITE_DELETE;
         else if (s.equals("TIMESTAMP"))
            nFlags |= FLAG_WRITE_TIMESTAMP;
         else if (s.equals("USER"))
            nFlags |= FLAG_WRITE_USER;
         else
            throw new SAXException(MessageFormat.format(rb.getString("exception.flags"), s)); //$NON-NLS-1$
      }
   }
   
   public void setReadable(boolean bReadable) {
      nFlags = bReadable ? nFlags | FLAG_READ : nFlags & ~FLAG_READ;
   }
   
   /**
    * Return true, if reading from this widget is allowed, i.e. the 
    * <code>FLAG_READ</code> bit is set.
    */
   public boolean isReadable() {
      return (nFlags & FLAG_READ) != 0;
   }
   
   public void setWritableOnInsert(boolean bWritable) {
      nFlags = bWritable ? nFlags | FLAG_WRITE_INSERT : nFlags & ~FLAG_WRITE_INSERT;
   }
   
   /**
    * Return true, if writing to this widget is allowed on INSERT, 
    * i.e. the <code>FLAG_WRITE_INSERT</code> bit is set.
    */
   public boolean isWritableOnInsert() {
      return (nFlags & FLAG_WRITE_INSERT) != 0;
   }
   
   public void setWritableOnUpdate(boolean bWritable) {
      nFlags = bWritable ? nFlags | FLAG_WRITE_UPDATE : nFlags & ~FLAG_WRITE_UPDATE;
   }
   
   /**
    * Return true, if writing to this widget is allowed on UPDATE, 
    * i.e. the <code>FLAG_WRITE_UPDATE</code> bit is set.
    */
   public boolean isWritableOnUpdate() {
      return (nFlags & FLAG_WRITE_UPDATE) != 0;
   }
   
   public void setWritableOnDelete(boolean bWritable) {
      nFlags = bWritable ? nFlags | FLAG_WRITE_DELETE : nFlags & ~FLAG_WRITE_DELETE;
   }
   
   /**
    * Return true, if writing to this widget is allowed on DELETE,
    * i.e. the <code>FLAG_WRITE_DELETE</code> bit is set.
    */
   public boolean isWritableOnDelete() {
      return (nFlags & FLAG_WRITE_DELETE) != 0;
   }
   
   public void setWriteTimestamp(boolean b) {
      nFlags = b ? nFlags | FLAG_WRITE_TIMESTAMP : nFlags & ~FLAG_WRITE_TIMESTAMP;
   }
   
   /**
    * Return true, if writing the current date and time in this widget is allowed,
    * i.e. the <code>FLAG_WRITE_TIMESTAMP</code> bit is set.
    */
   public boolean isWriteTimestamp() {
      return (nFlags & FLAG_WRITE_TIMESTAMP) != 0;
   }
   
   public void setWriteUserNr(boolean b) {
      nFlags = b ? nFlags | FLAG_WRITE_USER : nFlags & ~FLAG_WRITE_USER;
   }
   
   /**
    * Return true, if writing the current user number is allowed in this widget,
    * i.e. the <code>FLAG_WRITE_USER</code> bit is set.
    */
   public boolean isWriteUserNr() {
      return (nFlags & FLAG_WRITE_USER) != 0;
   }
   
   public int getFlags() {
      return nFlags;
   }
   
   public void setFlags(int nFlags) {
      this.nFlags = nFlags;
   }
}
