/*
 * Resolves a named variable to an SQL data value, failing with MethodFailedException.
 */
package de.zalririo.tools.db;

import de.zalririo.tools.MethodFailedException;

public interface SQLDataValueProvider
{
  public SQLDataValue getValue(String sVariable) throws MethodFailedException;
}
