package de.zalririo.tools.job;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;

/**
* Delegate for "Server"-"execute" in ServerJob.
*/
public interface ServerJobDelegate
{
	/** 
	* Executes a job.
	*/
	public void execute(ServerJobList serverJobList, ServerJob job, Log out, Database sql) throws Exception;
}
