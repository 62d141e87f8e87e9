/*
 * Contract for running one server job or a list of them within a session, each call returning the
 * resulting job or list.
 */
package de.zalririo.tools.application;

import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;

public interface ToolServices
{
  public ServerJobList executeServerJobList(SessionID sessionID, ServerJobList in, boolean bPrecheckPK, 
                                            int nWaitMode) throws Exception;
  public ServerJob executeServerJob(SessionID sessionID, ServerJob in, int nWaitMode) throws Exception;
}
