package de.obnoro.photography.tools;

/**
 * Parser für eine Zeile in einer HTML-Tabelle
 * 
 */
public interface HTMLTableRowParser
{
  public void parseTableRow(String sTableRow);
}
