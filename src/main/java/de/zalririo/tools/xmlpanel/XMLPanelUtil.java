/*
 * Moves single column values between JDBC and plain Java objects, picked by a type code from 1 to
 * 10: Byte, Short, Integer, Long, Float, Double, String, Date, Blob and Memo. readValue turns a
 * result set column into a wrapper object, a java.util.Date, a byte array or a String, and returns
 * null for SQL NULL. writeValue binds such an object to a prepared statement parameter, or binds a
 * typed SQL NULL when the value is null. Both methods pass by a type code outside 1 to 10 without
 * doing anything: reading gives null and writing binds nothing.
 */
package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Reads and writes typed values from result sets and into prepared statements.
 */
public class XMLPanelUtil {
    /**
     * The primitive getters return 0 for SQL NULL, so each numeric case checks wasNull right after
     * the read; for an Integer column holding NULL, getInt gives 0, wasNull is true and null is
     * returned.
     */
    public static Object readValue(byte nType, ResultSet rs, int nIndex) throws Exception {
        switch (nType) {
            case 1: // Byte
                byte b = rs.getByte(nIndex);
                return rs.wasNull() ? null : new Byte(b);

            case 2: // Short
                short s = rs.getShort(nIndex);
                return rs.wasNull() ? null : new Short(s);

            case 3: // Integer
                int n = rs.getInt(nIndex);
                return rs.wasNull() ? null : new Integer(n);

            case 4: // Long
                long l = rs.getLong(nIndex);
                return rs.wasNull() ? null : new Long(l);

            case 5: // Float
                float f = rs.getFloat(nIndex);
                return rs.wasNull() ? null : new Float(f);

            case 6: // Double
                double d = rs.getDouble(nIndex);
                return rs.wasNull() ? null : new Double(d);

            case 7: // String
                return rs.getString(nIndex);

            case 8: // Date
                Timestamp ts = rs.getTimestamp(nIndex);
                if (ts != null) {
                    // Converts the JDBC Timestamp into a plain java.util.Date that keeps the same
                    // milliseconds.
                    return new Date(ts.getTime());
                }
                break;

            case 9: // Blob
                InputStream in = rs.getBinaryStream(nIndex);

                if (in != null) {
                    byte[] data = null;

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reads the whole binary stream into memory before returning.
                    Util.transfer(in, out);

                    byte[] bytes = out.toByteArray();

                    // An empty binary value comes back as null, the same as SQL NULL.
                    if (bytes != null && bytes.length > 0) {
                       data = bytes;
                    }
                    else {
                       data = null;
                    }

                    out.close();
                    in.close();

                    return data;
                }
                break;

            case 10: // Memo
                Reader reader = rs.getCharacterStream(nIndex);
                if (reader != null) {
                    StringWriter writer = new StringWriter();
                    // Reads the whole character stream into one String; an empty stream gives an
                    // empty string, not null.
                    Util.transfer(reader, writer);

                    String st = writer.getBuffer().toString();

                    writer.close();
                    reader.close();

                    return st;
                }
                break;
        }

        return null;
    }

    /**
     * value must be the type named by nType (Byte for 1, Date for 8, byte[] for 9 and so on); any
     * other type fails with a ClassCastException.
     */
    public static void writeValue(byte nType, Object value, PreparedStatement ps, int nIndex) throws SQLException {
        switch (nType) {
            case 1: // Byte
                if (value != null)
                    ps.setByte(nIndex, (Byte) value);
                else
                    ps.setNull(nIndex, Types.TINYINT);
                break;

            case 2: // Short
                if (value != null)
                    ps.setShort(nIndex, (Short) value);
                else
                    ps.setNull(nIndex, Types.SMALLINT);
                break;

            case 3: // Integer
                if (value != null)
                    ps.setInt(nIndex, (Integer) value);
                else
                    ps.setNull(nIndex, Types.INTEGER);
                break;

            case 4: // Long
                if (value != null)
                    ps.setLong(nIndex, (Long) value);
                else
                    ps.setNull(nIndex, Types.BIGINT);
                break;

            case 5: // Float
                if (value != null)
                    ps.setFloat(nIndex, (Float) value);
                else
                    ps.setNull(nIndex, Types.FLOAT);
                break;

            case 6: // Double
                if (value != null)
                    ps.setDouble(nIndex, (Double) value);
                else
                    ps.setNull(nIndex, Types.DOUBLE);
                break;

            case 7: // String
                if (value != null)
                    ps.setString(nIndex, (String) value);
                else
                    ps.setNull(nIndex, Types.CHAR);
                break;

            case 8: // Date
                if (value != null)
                    ps.setTimestamp(nIndex, new Timestamp(((Date) value).getTime()));
                else
                    ps.setNull(nIndex, Types.TIMESTAMP);
                break;

            case 9: // Blob
                if (value != null) {
                    byte[] bytes = (byte[]) value;
                    // The stream length is the exact array length, so the driver reads all of the
                    // bytes.
                    ps.setBinaryStream(nIndex, new ByteArrayInputStream(bytes), bytes.length);
                }
                else
                    ps.setNull(nIndex, Types.BLOB);
                break;

            case 10: // Memo
                if (value != null) {
                    String s = (String) value;
                    // The length passed is the String's char count.
                    ps.setCharacterStream(nIndex, new StringReader(s), s.length());
                }
                else
                    ps.setNull(nIndex, Types.CLOB);
                break;
        }
    }

}
