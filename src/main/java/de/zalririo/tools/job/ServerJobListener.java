package de.zalririo.tools.job;

/**
* Interface for listener in AbstractServerJob.
*/
public interface ServerJobListener
{
/**
* Called, after a job was finished.
*/
public void jobFinished(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob, ServerJob serverJob) throws Exception;
}
