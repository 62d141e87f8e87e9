/*
 * Callbacks that ServerJobList.execute invokes around sending its jobs to the server.
 */
package de.zalririo.tools.job;

/**
* Interface for listener in ServerJobList.
*/
public interface ServerJobListListener
{
/**
 * Runs after every job's init, before the server call.
 */
public void init(ServerJobList jobList) throws Exception;

/**
 * Runs last, after each returned job's finish and job listener.
 */
public void finish(ServerJobList clientJobList, ServerJobList serverJobList) throws Exception;
}
