/*
 * Static JDBC helpers for connection tests, timestamp literals and parameters, WHERE clause
 * assembly from SQLPart objects, variable substitution in statement text, single updates and quiet
 * closing. When appendWhere and writeData walk the same parts array, both skip the same null
 * entries.
 */
package de.zalririo.tools.db;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.string.ValueProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class DBUtil
{
  public static void testDBConnection(String sDriverClass, String sURL, String sUsername, 
	  																	String sPassword) throws Exception
	{
	  Connection connection = null;
	  
	  // Returns normally only if a connection could be opened; driver or connection errors
	  // propagate, and an opened connection is always closed.
	  try
	  {
	    Class.forName(sDriverClass);
	    connection = DriverManager.getConnection(sURL, sUsername, sPassword);
	  }
	  finally
	  {
	    if(connection != null)
	      connection.close();
	  }
	}

  
  public static String formSQLDateTime(Date date)
  {
    // Wraps the formatted time in the JDBC timestamp escape, giving a literal of the form {ts
    // '...'} for use inside SQL text.
    return "{ts '" + DateTime.formSQLDateTime(date) + "'}";
  }
  
  
  // -----------------------------------------------------------------------------------------------
  // support methods
  // -----------------------------------------------------------------------------------------------  
  public static boolean appendWhere(StringBuilder sb, String sWhere, boolean bWhere)
  {
    // Returns whether a WHERE has been written so far: the first non-empty condition opens the
    // clause and later ones join with AND, e.g. conditions a then b give " WHERE a AND b" and
    // true.
    if(sWhere != null && sWhere.length() > 0)
    {
      if(!bWhere)
        sb.append(" WHERE ").append(sWhere);
      else
        sb.append(" AND ").append(sWhere);
      
      return true;
    }
    
    return bWhere;
  }
  
  public static boolean appendWhere(StringBuilder sb, SQLPart[] parts, boolean bWhere)
  {
    if(parts != null)
    {
      for(SQLPart part : parts)
      {
        if(part != null)
          bWhere = appendWhere(sb, part.getSQLStatement(), bWhere);
      }
    }
    
    return bWhere;
  }

  /**
   * Threads the parameter index through the parts: each non-null part gets the index returned by
   * the previous one, and the last result is returned.
   */
  public static int writeData(PreparedStatement ps, SQLPart[] parts, int nPos) throws SQLException
  {
    if(parts != null)
    {
      for(SQLPart part : parts)
      {
        if(part != null)
          nPos = part.writeData(ps, nPos);
      }
    }
    
    return nPos;
  }
    

  
  public static String parseStatement(String s)
  {
    // Only text containing a '$' goes to the variable parser; anything else, including null, is
    // returned as is.
    if(s != null && s.indexOf('$') >= 0)
    {
      ValueProvider valueProvider = new ValueProvider()
      {
        @Override
        public String getValue(String sVariable)
        {
          // Variables starting with NOW are read as dates by parseExtendedDate and become SQL
          // timestamp literals; an unparseable one yields null.
          if(sVariable.startsWith("NOW"))
          {
            Date dtDate = DateTime.parseExtendedDate(sVariable);
            
            return dtDate != null ? DBUtil.formSQLDateTime(dtDate) : null;
          }
          else
          {
            // Every other variable comes from the application adapter via toString; a missing
            // value yields null.
            Object value = Util.getApplicationAdapter().getValue(sVariable);
            return value != null ? value.toString() : null;
          }
        }
      };
      
      return StringUtil.parseString(s, valueProvider, true);
    }
    
    return s;
  }
  // -----------------------------------------------------------------------------------------------
  
  public static void setDate(PreparedStatement ps, int nIndex, Date dtDate) throws SQLException
  {
  	// A null date is bound as SQL NULL of type TIMESTAMP; otherwise its milliseconds go into a
  	// Timestamp.
  	if(dtDate != null)
  		ps.setTimestamp(nIndex, new Timestamp(dtDate.getTime()));
  	else
  		ps.setNull(nIndex, Types.TIMESTAMP);
  }
  
  public static void setDate(ResultSet rs, int nIndex, Date dtDate) throws SQLException
  {
  	if(dtDate != null)
  		rs.updateTimestamp(nIndex, new Timestamp(dtDate.getTime()));
  	else
  		rs.updateNull(nIndex);
  }

  public static char getChar(ResultSet rs, int nIndex, char cDefault) throws SQLException
  {
    String s = rs.getString(nIndex);
    // A null or empty column value falls back to cDefault; otherwise only the first character is
    // used.
    return s != null && s.length() > 0 ? s.charAt(0) : cDefault;
  }
  
  public static int executeUpdate(Connection con, String sUpdate) throws SQLException
  {
    int nCount = 0;
    Statement st = null;
    
    // The statement is closed even if the update fails; the exception still propagates, and the
    // row count is returned only on success.
    try
    {
      st = con.createStatement();
      nCount = st.executeUpdate(sUpdate);
    }
    finally
    {
      if(st != null)
        st.close();
    }
    
    return nCount;
  }
  
  public static void close(ResultSet rs)
  {
    if(rs != null)
    {
      try
      {
        rs.close();
      }
      catch(SQLException e)
      {
        // cannot close ResultSet - nothing to do
      }
    }
  }
  
  public static void close(Statement st)
  {
    if(st != null)
    {
      try
      {
        st.close();
      }
      catch(SQLException e)
      {
        // cannot close Statement - nothing to do
      }
    }
  }
}
