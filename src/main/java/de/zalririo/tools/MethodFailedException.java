package de.zalririo.tools;

/**
 * Exception für einen erwarteten Fehlschlag einer Methode. <br>
 * Die Nachricht ist bereits lokalisiert und wird dem Benutzer ohne Stacktrace angezeigt.
 * Eine Nachricht null bedeutet: der Fehler wurde bereits angezeigt, die Aktion wird nur abgebrochen.
 */
public class MethodFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MethodFailedException()
	{
	super();
	}

	public MethodFailedException(String sMessage)
	{
	super(sMessage);
	}

	public MethodFailedException(String sMessage, Throwable cause)
	{
	super(sMessage, cause);
	}
}
