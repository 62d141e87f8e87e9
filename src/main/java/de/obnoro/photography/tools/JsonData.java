/*
 * Parses JSON text into nested Java values and renders such values back to text. Objects become
 * HashMap<String,Object>, arrays Object[], strings String, whole numbers Long, numbers with a dot
 * Double, and true/false Boolean. Parsing is lazy: the first getData call runs the recursive
 * descent of getNextValue, getMap and getArray, which all share the cursor nPos over sJson, and
 * then caches the result. getJsonString does the reverse once and caches the text. The typed
 * getters resolve a brace-and-bracket path through getDataValue and return null when the found
 * value has another type.
 */
package de.obnoro.photography.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonData
{
  public JsonData(final String sJson) {
    super();
    this.sJson = sJson;
  }
  
  
  public JsonData(final Object data) {
    super();
    this.data = data;
  }


  @SuppressWarnings("unchecked")
  public Object getData() throws JsonException {
    // Parses only while nothing is cached. A top-level JSON null is cached and returned as the
    // internal JSON_NULL marker, not as null.
    if (data == null) data = getNextValue();
    return data;
  }


  @SuppressWarnings("unchecked")
  public Object getDataValue(final String sPath) throws JsonException {
    return getDataValue(getData(), sPath);
  }


  @SuppressWarnings("unchecked")
  public Object getDataValue(final Object data, final String sPath) throws JsonException {
    // Walks the path from left to right: {key} looks up a Map entry and [n] takes element n of an
    // Object[]. For example "{items}[1]{id}" takes entry items, then its second element, then that
    // element's id entry. A missing key yields null, which ends the loop and is returned. A null
    // or empty path returns data itself.
    Object value = data;
    if (sPath != null && sPath.length() > 0) {
      int i = 0;
      while (i < sPath.length() && value != null) {
        final char c = sPath.charAt(i);
        int n;
        switch (c) {
        case '{':
          n = sPath.indexOf('}', i + 1);
          if (n > 0) {
            if (value instanceof Map) {
              final Map<String,Object> map = (Map<String,Object>)value;
              value = map.get(sPath.substring(i + 1, n));
              i = n + 1;
            }
            else throw new JsonException("Type mismatsch, map expected: " + sPath);
          }
          else throw new JsonException("Path is not valid: " + sPath);
          break;
        case '[':
          n = sPath.indexOf(']', i + 1);
          if (n > 0) {
            if (value instanceof Object[]) {
              final Object[] array = (Object[])value;
              // A non-numeric index such as "[x]" throws NumberFormatException, not JsonException.
              final int nIndex = Integer.parseInt(sPath.substring(i + 1, n));
              if (nIndex >= 0 && nIndex < array.length) value = array[nIndex];
              else throw new ArrayIndexOutOfBoundsException("Index out of bounds in path " + sPath + ": " + nIndex);
            }
            else throw new JsonException("Type mismatsch, array expected: " + sPath);
            i = n + 1;
          }
          else throw new JsonException("Path is not valid: " + sPath);
          break;
        default:
          throw new JsonException("Path is not valid: " + sPath);
        }
      }
    }
    return value;
  }
  
  
  @SuppressWarnings("unchecked")
  public Long getLongValue(final String sPath) throws JsonException {
    final Object value = getDataValue(sPath);
    // Only values parsed without a dot are Long, so a Double such as 2.5 yields null here.
    return value instanceof Long ? (Long)value : null;
  }
  
  
  @SuppressWarnings("unchecked")
  public String getStringValue(final String sPath) throws JsonException {
    final Object value = getDataValue(sPath);
    return value instanceof String ? (String)value : null;
  }
  
  
  @SuppressWarnings("unchecked")
  public String getStringValue(final Object data, final String sPath) throws JsonException {
    final Object value = getDataValue(data, sPath);
    return value instanceof String ? (String)value : null;
  }
  
  
  public Boolean getBooleanValue(final Object data, final String sPath) throws JsonException {
    final Object value = getDataValue(data, sPath);
    return value instanceof Boolean ? (Boolean)value : null;
  }
  
  
  @SuppressWarnings("unchecked")
  public Object[] getArrayValue(final String sPath) throws JsonException {
    final Object value = getDataValue(sPath);
    return value instanceof Object[] ? (Object[])value : null;
  }
  

  @SuppressWarnings("unchecked")
  public String getJsonString() {
    if (sJson == null) {
      final StringBuilder sb = new StringBuilder();
      final Object data = this.data;
      append(sb, data);
      sJson = sb.toString();
    }
    return sJson;
  }


  @SuppressWarnings("unchecked")
  public void print() throws JsonException {
    printObject(getData(), 0);
  }


  @SuppressWarnings("unchecked")
  private void printObject(final Object data, final int nLevel) {
    if (data == null) System.out.println("null");
    else if (data instanceof Map) {
      final Map<String, Object> map = (Map<String, Object>)data;
      System.out.println("{");
      for (final String sKey : map.keySet()) {
        printIndent(nLevel + 1);
        System.out.print(sKey + ":");
        printObject(map.get(sKey), nLevel + 1);
      }
      printIndent(nLevel);
      System.out.println("}");
    }
    else if (data instanceof Object[]) {
      final Object[] array = (Object[])data;
      System.out.println("[");
      for (int i = 0; i < array.length; i++) {
        printIndent(nLevel + 1);
        printObject(array[i], nLevel + 1);
      }
      printIndent(nLevel);
      System.out.println("]");
    }
    else {
      System.out.println(data.toString());
    }
  }


  private void printIndent(final int nLevel) {
    for (int i = 0; i < nLevel; i++) {
      System.out.print("    ");
    }
  }


  /**
   * Writes JSON text recursively. null is written as null and a Boolean is written unquoted. Every
   * other value, numbers included, is written as a quoted string of its toString with double
   * quotes backslash-escaped, so Long 5 becomes "5". Keys are written as they are.
   */
  @SuppressWarnings("unchecked")
  private void append(final StringBuilder sb, final Object data) {
    if (data == null) sb.append("null");
    else if (data instanceof Map) {
      final Map<String, Object> map = (Map<String, Object>)data;
      sb.append('{');
      for (final String sKey : map.keySet()) {
        sb.append('"').append(sKey).append('"').append(':');
        append(sb, map.get(sKey));
        sb.append(',');
      }
      // Each entry leaves a trailing comma and the last one is removed here. An empty map skips
      // this step, so "{}" stays intact.
      if (map.size() > 0) sb.deleteCharAt(sb.length() - 1);
      sb.append('}');
    }
    else if (data instanceof Object[]) {
      final Object[] array = (Object[])data;
      sb.append('[');
      for (final Object value : array) {
        append(sb, value);
        sb.append(',');
      }
      if (array.length > 0) sb.deleteCharAt(sb.length() - 1);
      sb.append(']');
    }
    else if (data instanceof Boolean) sb.append(data.toString());
    else sb.append('"').append(data.toString().replace("\"", "\\\"")).append('"');
  }


  /**
   * Reads one value starting at nPos and leaves nPos just after it. It returns null, with nPos
   * unchanged, when no value starts there; getMap and getArray use this to detect a closing '}' or
   * ']'.
   */
  @SuppressWarnings("unchecked")
  private Object getNextValue() throws JsonException {
    Object value = null;
    skipWhitespaces();
    final char cFirst = sJson.charAt(nPos);
    switch (cFirst) {
    case '{':
      value = getMap();
      break;
    case '[':
      value = getArray();
      break;
    case '"':
      value = getString();
      break;
    default:
      int n = nPos;
      while (n < sJson.length()) {
        final char c = sJson.charAt(n);
        if (c == '}' || c == ']' || c == ',' || isWhitespace(c)) break;
        n++;
      }
      final String sToken = sJson.substring(nPos, n);
      if (sToken.equals("null")) {
        nPos = n;
        // A JSON null is returned as the JSON_NULL marker because a plain null already means that
        // no value was found.
        value = JSON_NULL;
      }
      else if (sToken.equals("true")) {
        nPos = n;
        value = Boolean.TRUE;
      }
      else if (sToken.equals("false")) {
        nPos = n;
        value = Boolean.FALSE;
      }
      else {
        try {
          // A dot after the first character selects Double, so "2.5" becomes 2.5, while "42"
          // becomes Long 42. A token that neither parser accepts, such as the empty token before a
          // '}', ends in the catch and the method returns null.
          if (sToken.indexOf('.') > 0) value = Double.parseDouble(sToken);
          else value = Long.parseLong(sToken);
          nPos = n;
        }
        catch (final NumberFormatException e) {/* Ignore */}
      }
      break;
    }
    return value;
  }


  /**
   * Expects nPos on '{' and leaves it after the matching '}'. For "{}" the first getNextValue sees
   * '}' and yields null, so the loop ends and the final delimiter check accepts the '}'. A key
   * that is not a string also ends the loop, and the check then throws unless '}' follows.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> getMap() throws JsonException {
    final Map<String, Object> map = new HashMap<String, Object>();
    nPos++;
    while (nPos < sJson.length()) {
      Object value = getNextValue();
      if (value == null || !(value instanceof String)) break;
      final String sKey = (String)value;
      gotoNextChar(':');
      nPos++;
      value = getNextValue();
      if (value == null) throw new JsonException("Object for key not found: " + sKey);
      if (value == JSON_NULL) value = null;
      map.put(sKey, value);
      final char c = getNextDelimiter();
      // getNextDelimiter does not consume, so the comma is skipped here while '}' is left for the
      // check after the loop.
      if (c == ',') nPos++;
      else if (c == '}') break;
      else throw new JsonException("Invalid char at object definition found: " + c);
    }
    final char c = getNextDelimiter();
    if (c != '}') throw new JsonException("Invalid char at object definition found: " + c);
    nPos++;
    return map;
  }


  /**
   * Follows the same scheme as getMap for "[...]" and keeps the elements in order. "[]" ends
   * through the null from getNextValue, and each JSON null becomes a null element.
   */
  @SuppressWarnings("unchecked")
  private Object[] getArray() throws JsonException {
    final List<Object> list = new ArrayList<Object>();
    nPos++;
    while (nPos < sJson.length()) {
      Object value = getNextValue();
      if (value == null) break;
      if (value == JSON_NULL) value = null;
      list.add(value);
      final char c = getNextDelimiter();
      if (c == ',') nPos++;
      else if (c == ']') break;
      else throw new JsonException("Invalid char at array definition found: " + c);
    }
    final char c = getNextDelimiter();
    if (c != ']') throw new JsonException("Invalid char at array definition found: " + c);
    nPos++;
    return list.toArray(new Object[list.size()]);
  }


  /**
   * Expects nPos on the opening quote and ends at the next quote not preceded by a backslash,
   * leaving nPos after it. Only \" is unescaped, so the source a\"b yields a"b. Other backslash
   * sequences are kept literally.
   */
  private String getString() throws JsonException {
    final int n1 = nPos + 1;
    for (int n2 = n1; n2 < sJson.length(); n2++) {
      n2 = sJson.indexOf('"', n2);
      if (n2 < 0) break;
      if (n2 >= n1 && sJson.charAt(n2 - 1) != '\\') {
        nPos = n2 + 1;
        return sJson.substring(n1, n2).replace("\\\"", "\"");
      }
    }
    throw new JsonException("End of String definition not found");
  }


  /**
   * Skips whitespace and returns the structural character at nPos without consuming it. Any other
   * character throws with its position.
   */
  private char getNextDelimiter() throws JsonException {
    while (nPos < sJson.length()) {
      final char c = sJson.charAt(nPos);
      if (c == '"' && (nPos == 0 || sJson.charAt(nPos - 1) != '\\') ||
        c == '{' || c == '}' ||
        c == '[' || c == ']' ||
        c == ',') return c;
      if (isWhitespace(c)) nPos++;
      else throw new JsonException("Invalid delimiter at position " + nPos + ": " + c);
    }
    throw new JsonException("End of String reached");
  }


  private void gotoNextChar(final char cNextChar) throws JsonException {
    while (nPos < sJson.length()) {
      final char c = sJson.charAt(nPos);
      if (c == cNextChar) return;
      if (isWhitespace(c)) nPos++;
      else throw new JsonException("Invalid character: " + c);
    }
    throw new JsonException("End of String reached");
  }


  private void skipWhitespaces() throws JsonException {
    while (nPos < sJson.length()) {
      if (!isWhitespace(sJson.charAt(nPos))) return;
      nPos++;
    }
    throw new JsonException("End of String reached");
  }


  private boolean isWhitespace(final char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }


  private String sJson;
  private Object data;
  private int nPos;
  /**
   * Identity marker for a parsed JSON null, compared with ==.
   */
  private static final JsonNull JSON_NULL = new JsonNull();

  
  private static class JsonNull
  {
  }
}
