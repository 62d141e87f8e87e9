/*
 * Callback whose single shutdown method may throw any exception.
 */
package de.obnoro.photography;

public interface ShutdownListener {

	public void shutdown() throws Exception;
}
