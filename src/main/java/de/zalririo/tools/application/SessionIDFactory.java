package de.zalririo.tools.application;

/**
 * Interface for session ID factories. <br>
 * The session ID factory is used to get a session ID for the application.
 */
public interface SessionIDFactory
{
  public SessionID create();
}
