/*
 * Checked exception that holds only a message, thrown by JsonData for malformed JSON text and
 * invalid paths.
 */
package de.obnoro.photography.tools;

public class JsonException extends Exception
{
  public JsonException(final String sMsg) {
    super(sMsg);
  }
}
