/*
 * Lists keywords in a Swing table with their tree path, priority, translations, usage count and
 * four flags. The constructor wraps every keyword found in list values of the keyword map, fetches
 * all usage counts in one database call and then sorts the rows by keyword order. With n
 * additional languages, columns 0 to 3 are name, description, path and priority, 4 to 3+n are
 * translations, 4+n is the count, and 5+n to 8+n are flags.
 */
package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class RedundantKeywordModel extends AbstractTableModel
{
  private static final ResourceBundle rb = ResourceBundle.getBundle(RedundantKeywordModel.class.getName());

  private final List<RedundantKeyword> data = new ArrayList<>();
  private final int nTranslationCount;

  public RedundantKeywordModel() throws SQLException
  {
    nTranslationCount = Configuration.getAdditionalLanguages().length;
    
    Map<String, Object> keywordMap = Client.getInstance().getKeywords().getStringKeywordMap();
    for(Object o : keywordMap.values())
    {
      if(o instanceof List)
        for(Keyword keyword : (List<Keyword>)o)
          data.add(new RedundantKeyword(keyword));
    }
    
    // Counts come back in the same order as the numbers sent, so they must be assigned by index
    // before sorting.
    int[] keywordNumbers = new int[data.size()];
    for(int i=0; i<data.size(); i++)
      keywordNumbers[i] = data.get(i).keyword.getNr();
    KeywordsDBModule dbModule = (KeywordsDBModule)Client.getInstance().getDatabaseModule("KEYWORDS");
    int[] count = dbModule.getKeywordCount(keywordNumbers);
    for(int i=0; i<data.size(); i++)
      data.get(i).nCount = count[i];
    
    Collections.sort(data);
  }
  
  public Keyword getKeyword(int nIndex) 
  {
    RedundantKeyword rk = data.get(nIndex);
    return rk != null ? rk.keyword : null;
  }

  public void deleteRows(int[] rows) 
  {
    // Removing from the highest index down keeps the earlier indices valid, provided rows is in
    // ascending order.
    for (int i=rows.length-1; i>=0; i--) 
      data.remove(rows[i]);
    fireTableDataChanged();
  }
  
  @Override
  public int getColumnCount() 
  {
    // For example, n=2 gives 11 columns: translations at 4 and 5, count at 6, flags at 7 to 10.
    return 9 + nTranslationCount;
  }

  @Override
  public int getRowCount() 
  {
    return data.size();
  }

  @Override
  public Class<?> getColumnClass(int nColumn) 
  {
    // Priority and count are Integer, and every column after the count is Boolean, so JTable shows
    // flags as checkboxes; others fall back to Object.
    if(nColumn == 3 || nColumn == 4 + nTranslationCount)
      return Integer.class;
    else if(nColumn >= 5 + nTranslationCount)
      return Boolean.class;
    return super.getColumnClass(nColumn);
  }
  
  @Override
  public Object getValueAt(int nRow, int nColumn) 
  {
    RedundantKeyword rk = data.get(nRow);
    
    if(nColumn < 4) 
    {
      switch(nColumn)
      {
        case 0: return rk.keyword.getName();
        case 1: return rk.keyword.getDescription();
        case 2: return rk.sPath;
        case 3: return rk.keyword.getPriority();
      }
    }
    else if(nColumn == 4 + nTranslationCount) 
      return rk.nCount;
    else if(nColumn < 5 + nTranslationCount)
      return rk.keyword.getTranslations()[nColumn - 4];
    else
    {
      // Subtracting n maps the flag columns back to 5 to 8 whatever the language count.
      switch(nColumn - nTranslationCount)
      {
        case 5: return rk.keyword.isInclude();
        case 6: return rk.keyword.isSynonym();
        case 7: return rk.keyword.isIncludeParents();
        case 8: return rk.keyword.isIncludeChildren();
      }
    }
    return null;
  }

  class RedundantKeyword implements Comparable<RedundantKeyword>
  {
    public Keyword keyword;
    public String sPath;
    public int nCount;

    public RedundantKeyword(Keyword keyword)
    {
      this.keyword = keyword;
      sPath = getPath(keyword);
    }
    
    /**
     * Prepends each ancestor's name and a slash, root first, excluding the keyword itself, and
     * stops at a parent number of zero or less or at a missing parent. A parent number of -1
     * yields the unsorted label instead.
     */
    private String getPath(Keyword keyword)
    {
      StringBuilder sb = new StringBuilder();
      if(keyword.getParentNr() != -1)
      {
        while(keyword.getParentNr() > 0)
        {
          keyword = Client.getInstance().getKeywords().getKeyword(keyword.getParentNr());
          if(keyword == null)
            break;
          sb.insert(0, keyword.getName() + "/");
        }
      }
      else
        sb.append(rb.getString("unsorted.text")).append("/");
      return sb.toString();
    }
    
    @Override
    public int compareTo(RedundantKeyword rk)
    {
      if(keyword != null)
        return keyword.compareTo(rk.keyword);
      return 1;
    }
  }
}
