package de.zalririo.tools.job;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;

/**
* Basisklasse für ServerJobs.
*/
public abstract class AbstractServerJob implements ServerJob
{
	protected String				sID;
	protected int					nPriority;
	protected transient ServerJobListener	listener;

	/**
	* Erzeugt einen ServerJob ohne ID.
	*/
	public AbstractServerJob()
	{
	}

	/**
	* Erzeugt einen Server-Job.
	*/
	public AbstractServerJob(String sID, int nPriority)
	{
		this.sID = sID;
		this.nPriority = nPriority;
	}

	/**
	* Setzt die ID.
	*/
	public void setID(String sID)
	{
		this.sID = sID;
	}

	/**
	* Liefert die ID.
	*/
	public String getID()
	{
		return sID;
	}

	/**
	* Setzt die Priorität.
	*/
	public void setPriority(int nPriority)
	{
		this.nPriority = nPriority;
	}

	/**
	* Liefert die Priorität.
	*/
	public int getPriority()
	{
		return nPriority;
	}

	/**
	* Wird aufgerufen, bevor die Liste mit allen Jobs ausgeführt wird.
	* Kann überschrieben werden.
	*/
	public void init(ServerJobList jobList)
	{
	}

	/**
	* Führt den Job aus.
	* Muss immer überschrieben werden.
	*/
	public abstract void execute(ServerJobList serverJobList, Log out, Database sql) throws Exception;
	
	/**
	* Speicherverbrauch so klein wie möglich halten.
	* Daten löschen, die nur für die Übertragung an den Client benötigt werden.
	*/
	public void cleanup()
	{
	}

	/**
	* Wird aufgerufen, wenn die Job-Liste von Server zurückkommt.
	* Kann überschrieben werden.
	*/
	public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob) throws Exception
	{
	}

	/**
	* Liefert den Klassennamen oder null (wenn man sich selbst ausführt).
	* Kann überschrieben werden.
	* 
	* Will der ServerJob durch ein ServerJobDelegate ausgeführt werden, so wird der Klassenname hier durch diese Methode ermittelt.
	*/
	public String getServerJobDelegateClass()
	{
		return null;
	}

	/**
	* Liefert den Listener oder null.
	* Kann überschrieben werden.
	*/
	public ServerJobListener getServerJobListener()
	{
		return listener;
	}
	
	public void setServerJobListener(ServerJobListener listener)
	{
		this.listener = listener;
	}
}
