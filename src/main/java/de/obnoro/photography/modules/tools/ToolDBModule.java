/*
 * Exposes a database module with the id TOOLS that runs server jobs directly against this module's
 * database, inside the client and using the client's log. Both methods hand back the same object
 * they were given, so whatever the run writes into the job or list is what the caller receives.
 */
package de.obnoro.photography.modules.tools;

import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.application.ToolServices;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.obnoro.photography.Client;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

public class ToolDBModule extends DBModule implements ToolServices
	{
	public static final String	ID	= "TOOLS";	//$NON-NLS-1$

	public ToolDBModule(Database db, DBManager dbManager)
		{
		super(db, dbManager);
		}
	@Override
	public String getID()
		{
		return ID;
		}
	@Override
    public ServerJobList executeServerJobList(SessionID sessionID, ServerJobList jobList, boolean bUseTransaction, int nDBNr) throws Exception
        {
        // The session id is not consulted. The list runs on this module's db with the caller's
        // transaction flag and database number, and the list itself is returned as passed in.
        jobList.executeServer(Client.getInstance().getLog(), db, bUseTransaction, true, nDBNr);
        return jobList;
        }
	@Override
    public ServerJob executeServerJob(SessionID sessionID, ServerJob serverJob, int nDBNr) throws Exception
        {
        // no cleanup: the job runs in the client's process, and the caller keeps and reuses this very object
        ServerJobList.executeServer(Client.getInstance().getLog(), db, serverJob, false, nDBNr);
        return serverJob;
        }
	}
