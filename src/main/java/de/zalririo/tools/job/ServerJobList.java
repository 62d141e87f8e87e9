package de.zalririo.tools.job;

import de.zalririo.tools.Util;
import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.string.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Eine Liste von anderen ServerJobs.
 * 
 * Die Jobs werden gemeinsam an den Server gesendet.
 */
public class ServerJobList implements Serializable
{
public static final String PARA_PK_INFO			= "PK_INFO";
public static final String PARA_PK_DATA			= "PK_DATA";
public static final String PARA_PK_DATA_ARRAY	= "PK_DATA_ARRAY";

protected List<ServerJob>				jobList = new Vector<>();
private Map<String, Object>				parameterMap;
private transient List<ServerJobListListener>	serverJobListListener;

/**
* Erzeugt eine Liste von Server-Jobs.
*/
public ServerJobList()
{
	parameterMap = new HashMap<String, Object>();
}

/**
* Fügt einen neuen Job HINTER alle Jobs der gleichen Priorität hinzu.
* Das heißt: Prioritätswert muss nicht eindeutig sein, Jobs mit gleicher Priorität werden nacheinander abgearbeitet!
*/
public void addJob(ServerJob newJob)
{
// Nach Job mit höherer Priorität suchen
int		i;
ServerJob	job;
for(i=0; i<jobList.size(); i++)
	{
	job = (ServerJob)jobList.get(i);
	if(job.getPriority() > newJob.getPriority())
		break;
	}
	
jobList.add(i, newJob);
}

/**
* Liefert einen Job anhand der ID.
* Groß-/Kleinschreibung wird beachtet.
* 
* @return Job oder null
*/
public ServerJob getJob(String sID)
{
if(sID != null)
	for(ServerJob job : jobList)
		if(StringUtil.isEqual(sID, job.getID()))
			return job;

return null;
}

/**
* Löscht die JobList.
*/
public void clear()
{
jobList.clear();
parameterMap.clear();
}

/**
* "Client"-Methode.
* 
* Führt alle hinzugefügten Jobs auf dem Server aus.
* 
* Verwendet Transaktionen und die Datenbank-Nr. -1.
* 
* Die JobList wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Jobs implementieren die Client-Methoden init() und finish und
* die Server-Methoden execute() und cleanup().
*/
public ServerJobList execute() throws Exception
{
return execute(true);
}

/**
* "Client"-Methode.
* 
* Führt alle hinzugefügten Jobs auf dem Server aus.
* 
* Verwendet die Datenbank-Nr. -1.
* 
* Die JobList wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Jobs implementieren die Client-Methoden init() und finish und
* die Server-Methoden execute() und cleanup().
*/
public ServerJobList execute(boolean bUseTransaction) throws Exception
{
return execute(bUseTransaction, -1);
}

/**
* "Client"-Methode.
* 
* Führt alle hinzugefügten Jobs auf dem Server aus.
* 
* Verwendet Transaktionen und die übergebene Datenbank-Nr.
* 
* Die JobList wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Jobs implementieren die Client-Methoden init() und finish und
* die Server-Methoden execute() und cleanup().
*/
public ServerJobList execute(int nDBNr) throws Exception
{
return execute(true, nDBNr);
}

/**
* "Client"-Methode.
* 
* Führt alle hinzugefügten Jobs auf dem Server aus.
* 
* Verwendet die übergebene Datenbank-Nr.
* 
* Die JobList wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Der Client-Job implementiert die Client-Methoden init() und finish().
*/
public ServerJobList execute(boolean bUseTransaction, int nDBNr) throws Exception
{
if(jobList.size() == 0)
	return this;

SessionID	sessionID = Util.getApplicationAdapter().getSessionID();

// Client-Initialisierung
for(ServerJob job : jobList)
	job.init(this);

callListenerInit(this);

// ServerJob-Liste ausführen
ServerJobList serverJobList = Util.getApplicationAdapter().getToolServices().executeServerJobList(sessionID, this, bUseTransaction, nDBNr);

// Beim Client auf die Ergebnisse aktualisieren
ServerJob clientJob;
ServerJob serverJob;
for(int i=0; i<serverJobList.jobList.size(); i++)
	{
	clientJob = (ServerJob)jobList.get(i);
	serverJob = (ServerJob)serverJobList.jobList.get(i);
	serverJob.finish(this, serverJobList, clientJob);
	if(clientJob.getServerJobListener() != null)
		clientJob.getServerJobListener().jobFinished(this, serverJobList, clientJob, serverJob);
	}
	
callListenerFinish(this, serverJobList);
return serverJobList;
}

/**
* Führt alle hinzugefügten Jobs durch.
* 
* Muss vom Server aufgerufen werden. Der Server-Job implementiert die Server-Methoden execute() und cleanup().
* 
* Verwendet Transaktionen, wenn bUseTransaction true ist, und die übergebene Datenbank-Nummer.
*/
public void executeServer(Log log, Database db, boolean bUseTransaction, boolean bCleanup, int nDBNr) throws Exception
{
// Diese Server-Methoden rufe ich auf:
db.useDB(nDBNr);
if(bUseTransaction) db.beginTransaction();
try {
	for(ServerJob job : jobList)
		{
		String sDelegateClass = job.getServerJobDelegateClass();
		if(sDelegateClass != null && sDelegateClass.length() > 0)
			{
			Class delegateClass = Class.forName(sDelegateClass);
			ServerJobDelegate delegate = (ServerJobDelegate)delegateClass.newInstance();
			delegate.execute(this, job, log, db);
			}
		else
			{
			job.execute(this, log, db);
			}
		}
	if(bUseTransaction) db.commit();
	}
catch(Exception ex)
	{
	if(bUseTransaction) db.rollback();
	log.logException(ex);
	throw ex;
	}
}

/**
* Liefert die Parameter-Map.
*/
public Map<String, Object> getParameterMap()
{
return parameterMap;
}

/**
* Liefert einen Parameter.
*/
public Object getParameter(String sKey)
{
return parameterMap.get(sKey);
}

/**
* Setzt einen Parameter.
* 
* Der Schlüssel sollte "gut" gewählt werden, um Verwechslungen zu vermeiden, da die Map genutzt wird, um
* Daten innerhalb von ServerJobs auszutauschen.
* Bei PK-Daten können also z. B. folgende Konstanten genutzt werden:
* - PARA_PK_INFO
* - PARA_PK_DATA
* - PARA_PK_DATA_ARRAY
*/
public void setParameter(String sKey, Object value)
{
parameterMap.put(sKey, value);
}

/**
* Liefert die PrimaryKeyInfo oder null.
*/
public PrimaryKeyInfo getPrimaryKeyInfo()
{
return (PrimaryKeyInfo)getParameter(PARA_PK_INFO);
}

/**
* Setzt die PrimaryKeyInfo.
*/
public void setPrimaryKeyInfo(PrimaryKeyInfo pkInfo)
{
setParameter(PARA_PK_INFO, pkInfo);
}

/**
* Liefert die PK-Daten oder null.
*/
public PrimaryKeyData getPrimaryKeyData()
{
return (PrimaryKeyData)getParameter(PARA_PK_DATA);
}

/**
* Setzt die PK-Daten.
*/
public void setPrimaryKeyData(PrimaryKeyData pkData)
{
setParameter(PARA_PK_DATA, pkData);
}

/**
* Liefert PK-Daten-Array oder null.
*/
public PrimaryKeyData[] getPrimaryKeyDataArray()
{
return (PrimaryKeyData[])(PrimaryKeyData[])getParameter(PARA_PK_DATA_ARRAY);
}

/**
* Setzt PK-Daten-Array.
*/
public void setPrimaryKeyDataArray(PrimaryKeyData[] pkDataArray)
{
setParameter(PARA_PK_DATA_ARRAY, pkDataArray);
}

/**
* "Client"-Methode.
* 
* Führt einen Server-Job auf dem Server aus.
* 
* Verwendet die Datenbank-Nr. -1.
* 
* Der ServerJob wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Der Server-Job implementiert die Client-Methoden init() und finish()
* und die Server-Methoden execute() und cleanup().
*/
public static ServerJob execute(ServerJob serverJob) throws Exception
{
return execute(serverJob, -1);
}

/**
* "Client"-Methode.
* 
* Führt einen Server-Job auf dem Server aus.
* 
* Der ServerJob wird mit den zurückgelieferten Daten aktualisiert und ebenfalls zurückgegeben.
* 
* Muss vom Client aufgerufen werden. Der Server-Job implementiert die Client-Methoden init() und finish()
* und die Server-Methoden execute() und cleanup().
* Verwendet die übergebene Datenbank-Nr.
*/
public static ServerJob execute(ServerJob serverJob, int nDBNr) throws Exception
{
SessionID sessionID = Util.getApplicationAdapter().getSessionID();

// Client-Initialisierung
serverJob.init(null);

// ServerJob ausführen
ServerJob returnedServerJob = Util.getApplicationAdapter().getToolServices().executeServerJob(sessionID, serverJob, nDBNr);

// Beim Client auf die Ergebnisse aktualisieren
returnedServerJob.finish(null, null, serverJob);

if(serverJob.getServerJobListener() != null)
	serverJob.getServerJobListener().jobFinished(null, null, serverJob, returnedServerJob);

return returnedServerJob;
}

/**
* Führt einen Server-Job durch.
* 
* @param bCleanup if true, call serverJob.cleanup().
*/
public static void executeServer(Log log, Database db, ServerJob serverJob, boolean bCleanup, int nDBNr) throws Exception
{
// Diese Server-Methoden rufe ich auf:
db.useDB(nDBNr);
try {
	String sDelegateClass = serverJob.getServerJobDelegateClass();
	if(sDelegateClass != null && sDelegateClass.length() > 0)
		{
		Class delegateClass = Class.forName(sDelegateClass);
		ServerJobDelegate delegate = (ServerJobDelegate)delegateClass.newInstance();
		delegate.execute(null, serverJob, log, db);
		}
	else
		{
		serverJob.execute(null, log, db);
		}
	if(bCleanup)
		serverJob.cleanup();
	}
catch(Exception ex)
	{
	log.logException(ex);
	throw ex;
	}
}

/**
* Fügt einen Listener hinzu.
*/
public void addServerJobQueueListener(ServerJobListListener listener)
{
if(serverJobListListener == null)
	serverJobListListener = new Vector<ServerJobListListener>();

serverJobListListener.add(listener);
}

/**
* Entfernt einen Listener.
*/
public void removeServerJobQueueListener(ServerJobListListener listener)
{
if(serverJobListListener != null)
	serverJobListListener.remove(listener);
}

/**
* Listener init() aufrufen.
*/
protected void callListenerInit(ServerJobList jobList) throws Exception
{
if(serverJobListListener != null)
	for(ServerJobListListener listener : serverJobListListener)
		listener.init(jobList);
}

/**
* Listener finish() aufrufen.
*/
protected void callListenerFinish(ServerJobList clientJobList, ServerJobList serverJobList) throws Exception
{
if(serverJobListListener != null)
	for(ServerJobListListener listener : serverJobListListener)
		listener.finish(clientJobList, serverJobList);
}
}
