/*
 * Scans one line of text at a time with a cursor. Each successful search or read moves the cursor
 * past what it consumed, so successive calls pick values from left to right. addLine replaces the
 * line and resets the cursor. The getters return 0 or null when nothing matches, and then leave
 * the cursor where it was.
 */
package de.obnoro.photography.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseAutomat
{
  public ParseAutomat() {
    super();
  }
  
  
  public void reset() {
    sLine = null;
    nPos = 0;
  }
  
  
  public void addLine(final String sLine) {
    this.sLine = sLine;
    nPos = 0;
  }
  
  
  public boolean search(final String sSearch) {
    boolean bResult = false;
    if (sLine != null && sSearch != null && sSearch.length() > 0) {
      final int n = sLine.indexOf(sSearch, nPos);
      if (n >= 0) {
        nPos = n + sSearch.length();
        bResult = true;
      }
    }
    return bResult;
  }
  
  
  public int getIntValue() {
    final String sValue = getNumber();
    return sValue != null ? Integer.parseInt(sValue) : 0;
  }
  
  
  public float getFloatValue() {
    final String sValue = getNumber();
    return sValue != null ? Float.parseFloat(sValue) : 0;
  }
  
  
  /**
   * Skips to the first digit at or after the cursor, then takes digits and dots from there, so a
   * minus sign is never included. For "ISO 400 f/2.8", getIntValue returns 400 and a following
   * getFloatValue returns 2.8.
   */
  private String getNumber() {
    int n1 = nPos;
    while (n1 < sLine.length() && !Character.isDigit(sLine.charAt(n1))) n1++;
    int n2 = n1 + 1;
    while (n2 < sLine.length()) {
      final char c = sLine.charAt(n2);
      if (!Character.isDigit(c) && c != '.') break;
      n2++;
    }
    if (n1 < sLine.length()) {
      nPos = n2;
      return sLine.substring(n1, n2);
    }
    return null;
  }
  
  
  public String getStringValue(final String sBegin, final String sEnd) {
    if (sLine != null && sBegin != null && sBegin.length() > 0 &&
        sEnd != null && sEnd.length() > 0) {
      final int n1 = sLine.indexOf(sBegin, nPos);
      if (n1 >= 0) {
        final int nBegin = n1 + sBegin.length();
        final int n2 = sLine.indexOf(sEnd, nBegin);
        if (n2 > n1) {
          nPos = n2 + sEnd.length();
          return sLine.substring(nBegin, n2);
        }
      }
    }
    return null;
  }
  
  
  public Date getDateValue(final Pattern datePattern, final SimpleDateFormat dateFormat) {
    final Matcher matcher = datePattern.matcher(sLine);
    if (matcher.find(nPos)) {
      try {
        // The cursor moves past the match even when parsing it fails.
        nPos = matcher.end();
        return dateFormat.parse(matcher.group());
      }
      catch (final ParseException e) {/* ignore */}
    }
    return null;
  }


  private String sLine;
  private int nPos;
}
