/*
 * Receives text output and progress or error events from browser jobs.
 */
package de.obnoro.photography.web;

/**
 * Message event listner
 */
public interface BrowserJobListener {
    public void write(String s);
    public void stateChanged(BrowserJobEvent event);
}
