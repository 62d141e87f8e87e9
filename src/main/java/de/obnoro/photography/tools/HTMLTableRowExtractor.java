/*
 * Collects HTML text line by line and passes each complete table row, from "<tr" through its
 * "</tr>" close, to an HTMLTableRowParser. A row that opens but does not close within a line is
 * buffered in row across later addLine calls until its close appears. reset discards a
 * half-collected row, for example before a new document.
 */
package de.obnoro.photography.tools;

/**
 * Sammelt die HTML-Zeilen für einen Tabellen-Eintrag zusammen und
 * leitet sie an einen Parser weiter.
 * Ein Tabellen-Eintrag beginnt mit '<tr' und endet mit '</tr>'
 * 
 */
public class HTMLTableRowExtractor
{
  private final HTMLTableRowParser parser;
  
  /**
   * Non-null only while a row has opened but not yet closed.
   */
  private StringBuilder row;

  public HTMLTableRowExtractor(HTMLTableRowParser parser)
  {
    this.parser = parser;
  }
  
  public void reset()
  {
    row = null;
  }
  
  public void addLine(String sLine)
  {
    // One line may hold several rows; the loop keeps scanning from nPos. For
    // "<tr><td>a</td></tr><tr>", the first row is parsed whole, then buffering starts at the
    // second "<tr".
    int nPos = 0;
    int nStart;
    int nEnd;
    while (true)
    {
      if (row == null)
      {
        nStart = sLine.indexOf("<tr", nPos);
        if (nStart >= 0)
        {
          nEnd = sLine.indexOf("</tr", nStart + 4);
          if (nEnd > 0)
          {
            // nEnd + 5 takes in the five characters of "</tr>".
            parser.parseTableRow(sLine.substring(nStart, nEnd + 5));
            nPos = nEnd + 5;
          }
          else
          {
            row = new StringBuilder();
            row.append(sLine.substring(nStart));
            break;
          }
        }
        else
        {
          break;
        }
      }
      else
      {
        // The search starts at 0 because a row is only open when the loop begins a new line.
        nEnd = sLine.indexOf("</tr");
        if (nEnd >= 0)
        {
          row.append(sLine.substring(0, nEnd + 5));
          parser.parseTableRow(row.toString());
          row = null;
          nPos = nEnd + 5;
        }
        else
        {
          row.append(sLine);
          break;
        }
      }
    }
  }
}
