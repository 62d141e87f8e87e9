package de.zalririo.tools.file;

/**
 * Interface for Writting a Logfile.
 * 
 */
 
public interface Log {
	/**
	 * Setzen der Parameter des Protokollobjektes.
	 * @param logParameter LogParameter
	 */
	public void setParameter(LogParameter logParameter);

	/**
	 * Öffnen der Protokolldatei
	 * @throws Exception
	 */
	public void open() throws Exception;
	
	/**
	 * Sicheres Schließen der Protokolldatei
	 * @throws Exception
	 */
	public void close() throws Exception;
	
	public void logSevere(String sMessage);
	public void logError(String sMessage);
	public void logWarning(String sMessage);
	public void logInfo(String sMessage);
	public void logDebug(String sMessage);
	
	
	/**
	 * Protokollieren einer Exception mit Stack-Trace.
	 * @param ex Exception
	 */
	public void logException(Throwable ex);

	/**
	 * Protokollieren einer Exception mit Stack-Trace.
	 * @param ex		Exception
	 * @param sMessage	optional (wird dem Stacktrace vorangestellt)
	 */
	public void logException(Throwable ex, String sMessage);
	
	/**
	 * Protokolliert einen String auf der Konsole (System.out) und im Logfile.
	 * @param nLevel	Protokollzeile wird protokolliert, wenn das LogLevel vom Log-Objekt
	 * 					größer oder gleich nLevel ist 
	 * @param sMessage	Protokolltext
	 */
	public void log(int nLevel, String sMessage);
}
