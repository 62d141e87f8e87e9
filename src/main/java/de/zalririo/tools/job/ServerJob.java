package de.zalririo.tools.job;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;

import java.io.Serializable;

/**
* Interface für einen ServerJob.
* 
* "Client"- und "Server"-Methoden sollten möglichst eine Klasse zugeordnet werden.
*/
public interface ServerJob extends Serializable
{
/**
* Liefert die ServerJob-ID.
*/
public String getID();

/**
* Liefert die Priorität.
*/
public int getPriority();

/**
* "Client"-Methode.
* 
* Wird aufgerufen, bevor die Liste mit allen Jobs ausgeführt wird.
* Kann überschrieben werden.
*/
public void init(ServerJobList jobList);

/**
* "Server"-Methode.
* 
* Führt den Job aus.
* Muss immer überschrieben werden.
*/
public void execute(ServerJobList serverJobList, Log out, Database sql) throws Exception;

/**
* "Server"-Methode.
* 
* Speicherverbrauch so klein wie möglich halten.
* Daten löschen, die nur für die Übertragung an den Client benötigt werden.
*/
public void cleanup();

/**
* "Client"-Methode.
* 
* Wird aufgerufen, wenn der Job bzw. die Job-Liste vom Server zurückgekommen ist.
* Muss immer überschrieben werden.
*/
public void finish(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob) throws Exception;

/**
* Liefert den Klassennamen oder null (wenn man sich selbst ausführt).
* Kann überschrieben werden.
* 
* Will der ServerJob durch ein ServerJobDelegate ausgeführt werden, so wird der Klassenname hier durch diese Methode ermittelt.
*/
public String getServerJobDelegateClass();

/**
* Liefert den Listener oder null.
* Kann überschrieben werden.
*/
public ServerJobListener getServerJobListener();
}
