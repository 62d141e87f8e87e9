/*
 * Writes leveled log messages to a daily file in a configured directory and, depending on level,
 * to the console, and removes files whose date lies more than a set number of days back.
 * setParameter must run first to set the directory, base name and thresholds; open then creates
 * the file, log appends to it, and close releases it. Every write passes through log, which under
 * a lock reopens the file when the day of month changes and writes a thread-name line whenever a
 * different thread logs than last time. Lower level numbers mean more severe messages.
 */
package de.zalririo.tools.file;

import de.zalririo.tools.DateTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class for Writting a Logfile.
 * 
 */
 
public class DefaultLog implements Log {
	private static final String EXTENSION = ".txt";	

	/**
	 * A message is kept when its level is less than or equal to the threshold, so a threshold of
	 * LEVEL_WARNING (4) keeps errors (2) but drops info (6).
	 */
	public static final int LEVEL_SEVERE = 0;
	public static final int LEVEL_ERROR = 2;
	public static final int LEVEL_WARNING = 4;
	public static final int LEVEL_INFO = 6;
	public static final int LEVEL_DEBUG = 8;

	protected String sDirectory;
	protected String sName;
	protected int nLevel;
	/**
	 * Console threshold; with the default LEVEL_SEVERE only severe messages reach System.out.
	 */
	protected int nLevelConsole = LEVEL_SEVERE;
	protected int nMaxLogFiles = 10;

	protected BufferedWriter writer;
	protected PrintWriter printWriter;
	/**
	 * Day of month at the last open, compared in log to detect a day change.
	 */
	protected int nDay;
	protected Thread lastThread;
	

	/* (non-Javadoc)
	 * @see de.zalririo.tools.file.Log#setParameter(de.zalririo.tools.file.LogParameter)
	 */
	public void setParameter(LogParameter logParameter) {
		sDirectory = logParameter.getDirectory();
		// Normalises the directory so the file name can be appended directly.
		if (!sDirectory.endsWith("/") && !sDirectory.endsWith("\\"))
			sDirectory += "/";
		sName = logParameter.getName();
		nLevel = logParameter.getLevel();
		nLevelConsole = logParameter.getLevelConsole();
		nMaxLogFiles = logParameter.getMaxLogFiles();
		// Keeps at least one day of log files.
		if (nMaxLogFiles < 1)
			nMaxLogFiles = 1;
		deleteOldLogFiles();
	}

	/* (non-Javadoc)
	 * @see de.zalririo.tools.file.Log#open()
	 */
	public void open() throws Exception {
		GregorianCalendar cal = DateTime.getGregorianCalendar();
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		deleteOldLogFiles();
		StringBuilder sb = new StringBuilder();
		sb.append(sDirectory).append(sName).append(DateTime.getCurrentDate()).append(EXTENSION);
		
		File file = new File(sDirectory);
		if (!file.exists())
			file.mkdirs();

		// Appends to an existing file of the same name instead of truncating it.
		writer = new BufferedWriter(new FileWriter(sb.toString(), true));
		printWriter = new PrintWriter(writer);
	}
	
	/* (non-Javadoc)
	 * @see de.zalririo.tools.file.Log#close()
	 */
	public void close() throws Exception {
		if (writer != null) {
			printWriter.close();
			writer.close();
			// Nulled so that log skips file output until open is called again.
			printWriter = null;
			writer = null;
		}
	}

	public void logSevere(String sMessage) {
		log(LEVEL_SEVERE, "SEVERE " + sMessage);
	}

	public void logError(String sMessage) {
		log(LEVEL_ERROR, "ERROR " + sMessage);
	}

	public void logWarning(String sMessage) {
		log(LEVEL_WARNING, "WARNING " + sMessage);
	}

	public void logInfo(String sMessage) {
		log(LEVEL_INFO, sMessage);
	}

	public void logDebug(String sMessage) {
		log(LEVEL_DEBUG, sMessage);
	}
	
	/**
	 * Protokollieren einer Exception mit Stack-Trace.
	 * @param ex Exception
	 */
	public void logException(Throwable ex) {
		logException(ex, "");
	}

	/**
	 * Protokollieren einer Exception mit Stack-Trace.
	 * @param ex		Exception
	 * @param sMessage	optional (wird dem Stacktrace vorangestellt)
	 */
	public void logException(Throwable ex, String sMessage) {
		log(LEVEL_SEVERE, "EXCEPTION: " + sMessage);
		log(LEVEL_SEVERE, "    Meldung: " + ex.getMessage());
		if (ex instanceof SQLException)
			log(LEVEL_SEVERE, "    Errorcode: " + ((SQLException) ex).getErrorCode());

		// The stack trace goes to the file only while it is open.
		if (printWriter != null) {
			ex.printStackTrace(printWriter);
			printWriter.flush();
		}
		
		if (nLevelConsole >= LEVEL_SEVERE)
			ex.printStackTrace();
	}
	
	/**
	 * Protokolliert einen String auf der Konsole (System.out) und im Logfile.
	 * @param nLevel	Protokollzeile wird protokolliert, wenn das LogLevel vom Log-Objekt
	 * 					größer oder gleich nLevel ist 
	 * @param sMessage	Protokolltext
	 */
	public void log(int nLevel, String sMessage) {
		if (nLevel <= nLevelConsole)
			System.out.println(sMessage);
		
		if (writer != null && nLevel <= this.nLevel) {
			synchronized (this) {
				GregorianCalendar cal = DateTime.getGregorianCalendar();
				int nCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
				// On a new day of month the file is closed and reopened, so open builds the name
				// from the new date.
				if (nCurrentDay != nDay) {
					try {
						close();
						open();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
					
				Thread thread = Thread.currentThread();
				// lastThread is shared across calls, so consecutive lines from the same thread get
				// a single header.
				if (!thread.equals(lastThread)) {
					try {
						writer.write(" Thread: " + thread.getName());
						writer.newLine();
						lastThread = thread;
					}
					catch (java.io.IOException e) {
					}
				}
					
				StringBuilder sb = new StringBuilder();
				sb.append(DateTime.getCurrentTime()).append(" ");
				sb.append(sMessage);
				try {
					writer.write(sb.toString());
					writer.newLine();
					writer.flush();
				}
				catch (java.io.IOException e) {
				}
			}
		}
	}
	
	/**
	 * Loescht alte Logdateien.
	 */
	protected void deleteOldLogFiles() {
		File directoryFile = new File(sDirectory);
		String[] filenames = directoryFile.list(new DeleteFilenameFilter());
		if (filenames != null) {
			for (int i = 0; i < filenames.length; i++) {
				File deleteFile = new File(directoryFile, filenames[i]);
				deleteFile.delete();
			}
		}
	}
	

	protected class DeleteFilenameFilter implements FilenameFilter {
		private long nCurrentTime;
		
		public DeleteFilenameFilter() {
			nCurrentTime = DateTime.getCurrentTimeMillis();
		}
		
		public boolean accept(File dir, String name) {
			// Only names made of the base name, eight characters and the extension are considered;
			// a date part that fails to parse keeps the file.
			if (name.startsWith(sName) && name.endsWith(EXTENSION) && name.length() == sName.length() + 8 + EXTENSION.length()) {
				String dateString = name.substring(sName.length(), sName.length() + 8);
				Date logDate = null;
				try {
					logDate = DateTime.parseDateYYYYMMDD(dateString);
				}
				catch(Exception ex) {
					return false;
				}
				
				// Deletes files dated more than nMaxLogFiles days before now; with 10 the limit is
				// 864,000,000 ms, so a file dated 11 days back is removed and one from 9 days back
				// stays.
				if (nCurrentTime - logDate.getTime() > nMaxLogFiles * 24 * 60 * 60 * 1000L)
					return true;
			}
			
			return false;
		}
	}
}
