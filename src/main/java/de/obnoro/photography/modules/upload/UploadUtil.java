package de.obnoro.photography.modules.upload;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Hilfsfunktionen fuer den Upload ueber den Webserver (Distributor): die Server-Scripts, die den
 * Container image.con verarbeiten, werden vor dem ersten Container in das aktuelle FTP-Verzeichnis
 * (DISTRIBUTOR_FTP_PATH) geladen und nach dem letzten Webserver-Upload wieder geloescht.
 * Die Scripts liegen im Programmverzeichnis im Ordner SCRIPT_DIR.
 */
public final class UploadUtil
	{
	public final static String			SCRIPT_DIR	= "./scripts"; //$NON-NLS-1$

	private static final ResourceBundle	rb			= ResourceBundle.getBundle(UploadUtil.class.getName());

	private UploadUtil()
		{
		}
	/**
	 * Laedt alle Scripts aus SCRIPT_DIR in das aktuelle Verzeichnis der FTP-Verbindung
	 * @param worker Upload-Worker fuer die Meldungen an das GUI
	 * @param ftpClient verbundener FTP-Client des Webservers
	 * @throws MethodFailedException wenn keine Scripts vorhanden sind (Meldung wurde schon abgesetzt)
	 * @throws Exception bei FTP-Fehlern
	 */
	public static void uploadScripts(UploadWorker worker, FTPClient ftpClient) throws Exception
		{
		File[] scripts = getScriptFiles();
		if (scripts.length == 0)
			{
			worker.publishMessage(Util.getLocalizedMessage(rb, "scriptsMissing", new File(SCRIPT_DIR).getCanonicalPath())); //$NON-NLS-1$
			throw new MethodFailedException();
			}
		worker.publishMessage(rb.getString("scriptsUpload")); //$NON-NLS-1$
		for (File script : scripts)
			{
			worker.publishMessage(Util.getLocalizedMessage(rb, "scriptUpload", script.getName())); //$NON-NLS-1$
			ftpClient.upload(script, null);
			}
		}
	/**
	 * Loescht die mit uploadScripts hochgeladenen Scripts im aktuellen Verzeichnis der FTP-Verbindung
	 * @param ftpClient verbundener FTP-Client des Webservers
	 * @throws Exception bei FTP-Fehlern
	 */
	public static void deleteScripts(FTPClient ftpClient) throws Exception
		{
		for (File script : getScriptFiles())
			ftpClient.deleteFile(script.getName());
		}

	/*** Helper *******************************/

	private static File[] getScriptFiles()
		{
		File[] files = new File(SCRIPT_DIR).listFiles(File::isFile);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
		}
	}
