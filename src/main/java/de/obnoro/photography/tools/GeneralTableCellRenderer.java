/*
 * Renders JTable cells holding dates or numbers as text. A renderer is built with one of two type
 * codes and, optionally, an alignment and a pattern that becomes a DecimalFormat or
 * SimpleDateFormat. Without a pattern, date-time cells use the DateTime helper and number cells
 * use toString.
 */
package de.obnoro.photography.tools;

import de.zalririo.tools.DateTime;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Klasse für allgemeine Darstellung von Werten in JTables
 * 
 */
public class GeneralTableCellRenderer extends DefaultTableCellRenderer
{
  public static final byte TYPE_DATE_TIME = 1;
  public static final byte TYPE_NUMBER    = 2;
  
  private byte nType = TYPE_DATE_TIME;
  
  /**
   * Null when no pattern, or an empty one, was given, or when the type code is neither of the two
   * constants.
   */
  protected Format format;

  /**
   * Constructuktor
   * @param nType Type der darzustellenden Werte
   */
  public GeneralTableCellRenderer(byte nType)
  {
    this.nType = nType;
  }

  /**
   * Constructuktor
   * @param nType Type der darzustellenden Werte
   * @param nAlignment Ausrichtung: z.B. JLabel.RIGHT
   * @param sPattern spezieller Pattern (null = Default für Typ)
   */
  public GeneralTableCellRenderer(byte nType, int nAlignment, String sPattern)
  {
    this.nType = nType;
    setHorizontalAlignment(nAlignment);
    if
    (
      sPattern != null
      &&
      sPattern.length() > 0
    )
    {
      if (nType == TYPE_NUMBER)
      {
        // For example, "#,##0.00" renders 1234.5 as "1,234.50" in an English locale.
        format = new DecimalFormat(sPattern);
      }
      else if (nType == TYPE_DATE_TIME)
      {
        format = new SimpleDateFormat(sPattern);
      }
    }
  }
  
  @Override
  public Component getTableCellRendererComponent
  (
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column
  )
  {
    // Lets the base class apply selection and focus colours and borders; only the text it set is
    // replaced below.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    String sText = null;
    // A null value gives an empty cell.
    if (value != null)
    {
      if (format != null)
      {
        sText = format.format(value);
      }
      else
      {
        if (nType == TYPE_DATE_TIME)
        {
          // Without a pattern, date-time cells must hold a Date, otherwise the cast throws
          // ClassCastException.
          sText = DateTime.formatDDMMYYYY_HHMMSS((Date)value);
        }
        else
        {
          sText = value.toString();
        }
      }
    }
    setText(sText);
    return this;
  }

}
