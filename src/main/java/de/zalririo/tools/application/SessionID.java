package de.zalririo.tools.application;

import java.io.Serializable;

/**
 * Interface for session ID's.
 */
public interface SessionID extends Serializable
{
  // no methods
}
