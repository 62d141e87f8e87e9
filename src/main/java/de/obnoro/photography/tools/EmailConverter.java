package de.obnoro.photography.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.DatatypeConverter;

/**
 * Einfacher Konverter für 'Quoted Printable' in normale Zeichen
 * 
 * 
 */
public class EmailConverter
{
  public static final byte QUOTED_PRINTABLE = 1;
  public static final byte BASE64           = 2;
  
  private final byte               nEncoding;
  private final StringBuilder      text       = new StringBuilder();
  private final ByteArrayOutputStream dataStream = new ByteArrayOutputStream(10000);

  /**
   * Konstruktor
   * @param nEncoding technisches Verfahren
   */
  public EmailConverter(byte nEncoding)
  {
    this.nEncoding = nEncoding;
  }
  
  /**
   * Konvertiert eine Zeile in normale Zeichen um
   * @param sLine Zeile
   */
  public void addLine(String sLine) throws IOException
  {
    // With any other encoding value, lines are ignored.
    switch (nEncoding)
    {
      case QUOTED_PRINTABLE:
        addLineQuotedPrintable(sLine);
        break;
      case BASE64:
        addLineBase64(sLine);
        break;
    }
  }
  
  /**
   * Liefert normalen Text zurück
   * @return normaler Text
   */
  public String getText()
  {
    switch (nEncoding)
    {
      case QUOTED_PRINTABLE:
        return text.toString();
      case BASE64:
        // The collected bytes are decoded with the platform default charset.
        return dataStream.toString();
      default:
        return null;
    }
  }
  
  /**
   * Konvertiert eine Zeile 'Quoted Printable' in normale Zeichen um
   * @param sLine Zeile
   */
  private void addLineQuotedPrintable(String sLine)
  {
    // Header lines starting with "Content-" are dropped entirely.
    if (sLine.startsWith("Content-"))
    {
      return;
    }

    int pos = 0;
    int end;
    while (pos < sLine.length())
    {
      end = sLine.indexOf('=', pos);
      if (end < 0)
      {
        text.append(sLine.substring(pos));
        break;
      }
      else
      {
        text.append(sLine.substring(pos, end));
        // A trailing "=" is a soft line break: nothing is decoded after it, and the missing
        // newline joins this line to the next.
        if (end >= sLine.length() - 1)
        {
          break;
        }
        // Each "=XX" escape becomes a single char from its two hex digits, so "=41" gives 'A', and
        // the scan resumes after the three characters.
        text.append((char)Integer.parseInt(sLine.substring(end + 1, end + 3), 16));
        pos = end + 3;
      }
    }
    if (!sLine.endsWith("="))
    {
      text.append('\n');
    }
  }
  
  /**
   * Konvertiert eine Zeile 'Base64' in normale Zeichen um
   * @param sLine Zeile
   */
  private void addLineBase64(String sLine) throws IOException
  {
    dataStream.write(DatatypeConverter.parseBase64Binary(sLine));
  }
}
