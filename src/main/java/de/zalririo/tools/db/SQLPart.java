/*
 * Turns SQL text with variables written as $name or ${name} into a statement with "?"
 * placeholders, keeps the variable names in order, and binds their values to a PreparedStatement.
 * The order of calls is setSQLStatement, then prepareData to look each name up in a provider, then
 * writeData to bind the values. Text without '$' is kept as it is, with no variables.
 */
package de.zalririo.tools.db;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

public class SQLPart implements Serializable
{
  private static final transient ResourceBundle rb = ResourceBundle.getBundle(SQLPart.class.getName());
  
  protected String sSQLStatement;
  /**
   * Transient, so it is not serialized, while the statement text and the bound values are.
   */
  protected transient List<String> varList;
  protected SQLDataValue[] data;
  
  
  public void setSQLStatement(String sSQL)
  {
    if(sSQL != null && sSQL.indexOf('$') >= 0)
    {
      // The list must exist before parsing, because the parser adds names to it; the data array
      // then gets one slot per name.
      varList = new Vector<String>(2, 2);
      sSQLStatement = parseSQLStatement(sSQL);
      data = new SQLDataValue[varList.size()];
    }
    else
    {
      varList = null;
      sSQLStatement = sSQL;
      data = null;
    }
  }
  
  // replaces each variable ($name or ${name}) by "?" and collects the variable names in varList
  protected String parseSQLStatement(String sSQL)
  {
    if(sSQL != null && sSQL.indexOf('$') >= 0)
    {
      StringBuilder sb = new StringBuilder();
      int nPos2 = 0;
      
      int nPos;
      // Trace for "a = $x and b = ${y}": it gives "a = ? and b = ?" with names [x, y]. A plain
      // name ends at a comma, space, parenthesis, tab or line break, and a braced name ends at
      // '}'.
      for(nPos = 0; nPos <= sSQL.length(); nPos = nPos2 + 1)
      {
        nPos = sSQL.indexOf('$', nPos);
        if(nPos < 0)
        {
          sb.append(sSQL.substring(nPos2));
          break;
        }
        
        sb.append(sSQL.substring(nPos2, nPos)).append("?");
        
        int nOffset;
        char endChar;
        
        if(nPos + 1 >= sSQL.length() || sSQL.charAt(nPos + 1) != '{')
        {
          nOffset = 1;
          endChar = ' ';
        }
        else
        {
          nOffset = 2;
          endChar = '}';
        }
        
        if(endChar == '}')
          nPos2 = sSQL.indexOf(endChar, nPos);
        else
        {
          nPos2 = nPos + nOffset;
          while(nPos2 < sSQL.length() && ", ()\t\r\n".indexOf(sSQL.charAt(nPos2)) < 0)
            nPos2++;
          if(nPos2 >= sSQL.length())
            nPos2 = -1;
        }
        // The name runs to the end of the text, or a brace is never closed, so the rest is taken
        // as the name.
        if(nPos2 <= 0)
        {
          varList.add(sSQL.substring(nPos + nOffset));
          break;
        }
        
        varList.add(sSQL.substring(nPos + nOffset, nPos2));
        if(endChar == '}')
          nPos2++;
      }
      
      return sb.toString();
    }
    
    return sSQL;
  }
  
  public String getSQLStatement()
  {
    return sSQLStatement;
  }
      
  public void prepareData(SQLDataValueProvider provider) throws MethodFailedException
  {
    if(varList != null)
    {
      for(int i = 0; i < varList.size(); i++)
      {
        String s = varList.get(i);
        if(s != null)
        {
          SQLDataValue v = provider.getValue(s);
          if(v == null)
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.varNotFound", 
                                                                     varList.get(i)));

          data[i] = v;
        }
      }
    }
  }
  
  /**
   * Binds the values in order from nPos and returns the next free index, so two variables from 1
   * return 3.
   */
  public int writeData(PreparedStatement ps, int nPos) throws SQLException
  {
    if(data != null)
    {
      for(SQLDataValue v : data)
      {
        XMLPanelUtil.writeValue(v.getType(), v.getValue(), ps, nPos++);
      }
      
      return nPos;
    }
    
    return nPos;
  }

  public List<String> getVarList()
  {
    return varList;
  }

  public void setVarList(List<String> varList)
  {
    this.varList = varList;
  }

  public SQLDataValue[] getData()
  {
    return data;
  }

  public void setData(SQLDataValue[] data)
  {
    this.data = data;
  }
}
