package de.zalririo.tools.file;

import de.zalririo.tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

/**
 * Diverse Tools für Dateien, insbesondere Kopieren für verschiedene Anwendungsfälle.
 * 
 */

public class FileUtil {
	private static final ResourceBundle rb = ResourceBundle.getBundle(FileUtil.class.getName());

	public static final byte OPERATION_COPY = 1;
	public static final byte OPERATION_MOVE = 2;
	/**
	 * This is always a bare line feed, whatever the platform.
	 */
	public static final String NL = "\n";

	/**
	 * Name des aktuellen Verzeichnisses mit vollem Pfad zurückliefern.
	 */
	public static String getCurrentDir() {
		// The result ends in the dot, for example /home/u/. when run in /home/u.
		return new File(".").getAbsolutePath();
	}
	
	/**
	 * Liefert das temporäre Verzeichnis des Betriebssystems.
	 */
	public static String getTmpDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Liefert das Home Directory
	 */
	public static String getHomeDir() {
		return System.getProperty("user.home");
	}

	/**
	 * Dateiumbenennen.
	 * @param dir			Verzeichnis
	 * @param sOldFilename	Name der Datei
	 * @param sNewFilename	Neuer Dateiname
	 * @return				true, wenn die Umbenennung gelungen ist
	 */
	public static boolean renameFile(File dir, String sOldFilename, String sNewFilename) {
		File file = new File(dir, sOldFilename);
		// Only regular files are renamed; a directory or a missing name gives false.
		if (file.isFile())
			return file.renameTo(new File(dir, sNewFilename));
		else
			return false;
	}
	
	/**
	 * Dateikopieren.
	 * @param sourceFile				Quelldatei (kompletter Name)
	 * @param destFile					Zieldatei (kompletter Name)
	 * @param bOverwrite				true => Zieldatei wird überschrieben, false => vorhandene Dateien werden nicht gelöscht
	 * @param bPreserveLastModified		true => Änderungsdatum wird übernommen
	 * @exception java.io.IOException	Kopieren gescheitert
	 */
	public static void copyFile(File sourceFile, File destFile, boolean bOverwrite, boolean bPreserveLastModified) throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// When the target exists and bOverwrite is false, the method returns without copying
			// and without an error.
			if (bOverwrite || !destFile.exists()) {
				if (destFile.exists() && destFile.isFile())
					destFile.delete();
				// getAbsoluteFile gives a bare name like "a.txt" a parent; getParentFile on the
				// relative name alone would return null.
				File parent = destFile.getAbsoluteFile().getParentFile();
				if (!parent.exists())
					parent.mkdirs();
				in = new FileInputStream(sourceFile);
				out = new FileOutputStream(destFile);
				byte[] data = new byte[4096];
				int n;
				while ((n = in.read(data, 0, data.length)) >= 0)
					out.write(data, 0, n);
				out.close();
				// Setting this to null keeps the finally block from closing it a second time.
				out = null;
				in.close();
				in = null;
				// This is set after both streams are closed, so no pending write can change the
				// copied time.
				if (bPreserveLastModified)
					destFile.setLastModified(sourceFile.lastModified());
			}
		}
		finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}
	
	public static void copyFile(String sSourceFile, String sDestFile, boolean bOverwrite, boolean bPreserveLastModified) throws IOException {
		copyFile(new File(sSourceFile), new File(sDestFile), bOverwrite, bPreserveLastModified);
	}
	
	/**
	 * Verzeichnis anlegen, wenn es noch nicht existiert.
	 */
	private static boolean checkDestinationDirectory(File destDir, FileOperationAdapter adapter) {
		if (!destDir.isDirectory()) {
			// A false from canContinue ends the whole operation with false before the directory is
			// created.
			if (adapter != null && !adapter.canContinue())
				return false;
			listenerMessage(adapter, Util.getLocalizedMessage(rb, "createDirectory", destDir) + NL);
			destDir.mkdirs();
		}
		
		return true;
	}
 
	/**
	 * Verschiebt das Array von Dateien in das Zielverzeichnis destDir.
	 */
	private static boolean moveFilesIntern(File[] files, File destDir, boolean bProcessAllFiles, FileOperationAdapter adapter) throws IOException {
		for (File file : files) {
			if (file.isFile()) {
				// The adapter is asked before each file, so an abort leaves the earlier files
				// already processed.
				if (adapter != null && !adapter.canContinue())
					return false;
				File destFile = new File(destDir, file.getName());
				// With bProcessAllFiles set or no adapter, every file is processed without asking.
				if (bProcessAllFiles || adapter == null || adapter.processFile(file, destFile)) {
					// An existing target is never overwritten. The source file stays, so its
					// directory is not empty and will not be deleted.
					if (!destFile.exists()) {
						listenerMessage(adapter, Util.getLocalizedMessage(rb, "renameFile", file.getName()));
						boolean bSuccess = file.renameTo(destFile);
						listenerMessage(adapter, " " + rb.getString(bSuccess ? "successful" : "renameFileNotPossible") + NL);
						if (!bSuccess) {
							// The target was absent, so copying without overwrite writes it and
							// keeps the timestamp. Only then is the source deleted.
							copyFile(file, destFile, false, true);
							file.delete();
						}
					}
					else {
						listenerMessage(adapter, Util.getLocalizedMessage(rb, "renameFileExists", destFile.getCanonicalFile()) + NL);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Kopiert das Array von Dateien in das Zielverzeichnis destDir.
	 */
	private static boolean copyFilesIntern(File[] files, File destDir, boolean bProcessAllFiles, FileOperationAdapter adapter) throws IOException {
		for (File file : files) {
			if (file.isFile()) {
				if (adapter != null && !adapter.canContinue())
					return false;
				File destFile = new File(destDir, file.getName());
				if (bProcessAllFiles || adapter == null || adapter.processFile(file, destFile)) {
					// The result is appended to this line after the existence check.
					listenerMessage(adapter, Util.getLocalizedMessage(rb, "copyFile", file.getCanonicalPath()));
					if (!destFile.exists()) {
						copyFile(file, destFile, false, true);
						listenerMessage(adapter, " " + rb.getString("successful") + NL);
					}
					else {
						listenerMessage(adapter, " " + rb.getString("fileExists") + NL);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Kopiert die Dateien in ein Zielverzeichnis.
	 * destDir wird vor Aufruf der Methode nicht gelöscht!
	 */
	public static boolean copyFiles(File[] files, File destDir, FileOperationAdapter adapter) throws IOException {
		// Invalid input returns true, so true does not mean that anything was copied.
		if (files == null || files.length <= 0 || destDir == null || destDir.isFile())
			return true;	// keine Fehlermeldung

		listenerMessage(adapter, Util.getLocalizedMessage(rb, "copyFiles", destDir.getCanonicalPath()) + NL);

		if (!checkDestinationDirectory(destDir, adapter))
			return false;
		
		return copyFilesIntern(files, destDir, true, adapter);
	}

	/**
	 * Kopiert ein Verzeichnis in ein Zielverzeichnis.
	 * Existiert das Zielverzeichnis nicht, wird es erzeugt.
	 * destDir wird vor Aufruf der Methode nicht gelöscht!
	 * @param srcDir			Quellverzeichnis
	 * @param destDir			Zielverzeichnis
	 * @param bSubDirs			true => Submdirectories mitkopieren
	 * @param bProcessAllFiles	true => alle Dateien ohne Rückfrage beim Adapter verarbeiten
	 * @param adapter			Adapter für Rückfragen und Meldungen (optional)
	 */
	public static boolean copyDirectory(File srcDir, File destDir, boolean bSubDirs, boolean bProcessAllFiles, FileOperationAdapter adapter) throws IOException {
		if (srcDir == null || destDir == null || !srcDir.isDirectory())
			return true;	// keine Fehlermeldung

		listenerMessage(adapter, Util.getLocalizedMessage(rb, "copyDirectory", srcDir.getCanonicalPath(), destDir.getCanonicalPath()) + NL);

		if (!checkDestinationDirectory(destDir, adapter))
			return false;
		
		File[] files = srcDir.listFiles();
		if (!copyFilesIntern(files, destDir, bProcessAllFiles, adapter))
			return false;

		// Subdirectories are handled in a second pass over the same listing, after all files at
		// this level.
		if (bSubDirs) {
			for (File file : files) {
				if (file.isDirectory()) {
					File dir = new File(destDir, file.getName());
					// A directory the adapter declines is skipped together with its whole subtree.
					if (bProcessAllFiles || adapter == null || adapter.processFile(file, dir)) {
						if (!copyDirectory(file, dir, bSubDirs, bProcessAllFiles, adapter))
							return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Verschiebt die Dateien in ein Zielverzeichnis.
	 * destDir wird vor Aufruf der Methode nicht gelöscht!
	 */
	public static boolean moveFiles(File[] files, File destDir, FileOperationAdapter adapter) throws IOException {
		if (files == null || files.length <= 0 || destDir == null || destDir.isFile())
			return true;	// keine Fehlermeldung

		listenerMessage(adapter, Util.getLocalizedMessage(rb, "moveFiles", destDir.getCanonicalPath()) + NL);

		if (!checkDestinationDirectory(destDir, adapter))
			return false;
		
		if (!moveFilesIntern(files, destDir, true, adapter))
			return false;

		return true;
	}
	
	/**
	 * Verschiebt ein Verzeichnis in ein Zielverzeichnis.
	 * Existiert das Zielverzeichnis nicht, wird es erzeugt.
	 * destDir wird vor Aufruf der Methode nicht gelöscht!
	 * @param srcDir			Quellverzeichnis
	 * @param destDir			Zielverzeichnis
	 * @param bSubDirs			true => Submdirectories mitverschieben
	 * @param bProcessAllFiles	true => alle Dateien ohne Rückfrage beim Adapter verarbeiten
	 * @param adapter			Adapter für Rückfragen und Meldungen (optional)
	 */
	public static boolean moveDirectory(File srcDir, File destDir, boolean bSubDirs, boolean bProcessAllFiles, FileOperationAdapter adapter) throws IOException {
		if (srcDir == null || destDir == null || !srcDir.isDirectory())
			return true;	// keine Fehlermeldung

		listenerMessage(adapter, Util.getLocalizedMessage(rb, "moveDirectory", srcDir.getCanonicalPath(), destDir.getCanonicalPath()) + NL);

		boolean bSuccess = false;
		
		// bei vollständig auszuwählenden Verzeichnissen die Umbenennung versuchen
		if (bSubDirs && bProcessAllFiles && !destDir.exists()) {
			if (adapter != null && !adapter.canContinue())
				return false;
			listenerMessage(adapter, rb.getString("renameDirectory"));
			bSuccess = (srcDir.renameTo(destDir));
			listenerMessage(adapter, " " + rb.getString(bSuccess ? "successful" : "renameDirectoryNotPossible") + NL);
		}

		if (!bSuccess) {
			if (!checkDestinationDirectory(destDir, adapter))
				return false;
			
			File[] files = srcDir.listFiles();
			if (!moveFilesIntern(files, destDir, bProcessAllFiles, adapter))
				return false;
	
			if (bSubDirs) {
				for (File file : files) {
					if (file.isDirectory()) {
						File dir = new File(destDir, file.getName());
						if (bProcessAllFiles || adapter == null || adapter.processFile(file, dir)) {
							// rekursiv move ausführen
							if (!moveDirectory(file, dir, bSubDirs, bProcessAllFiles, adapter))
								return false;
						}
					}
				}
			}
			
			// liegt noch genau eine Datei im Verzeichnis, wird das
			// Löschen nach einer kurzen Pause nochmals versucht
			if (deleteEmptyDirectory(srcDir, adapter) == 1) {
				try {
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
				}
				deleteEmptyDirectory(srcDir, adapter);
			}
		}
		
		return true;
	}
	
	private static int deleteEmptyDirectory(File dir, FileOperationAdapter adapter) {
		String[] filesArray = dir.list();
		// A directory is deleted only when it has no entries; otherwise it is left in place.
		if (filesArray.length == 0) {
			listenerMessage(adapter, Util.getLocalizedMessage(rb, "deleteDirectory", dir));
			boolean bSuccess = dir.delete();
			listenerMessage(adapter, " " + rb.getString(bSuccess ? "successful" : "notPossible") + NL);
		}
		return filesArray.length;
	}
	
	private static void listenerMessage(FileOperationAdapter adapter, String sMessage) {
		if (adapter != null)
			adapter.message(sMessage);
	}
		
	/**
	 * Löscht das Verzeichnis und evtl. vorhandene Unterverzeichnisse
	 * @param dir Verzeichnis
	 */
	public static void deleteDirectory(File dir) {
		if (dir != null) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory())
						deleteDirectory(file);
					else
						file.delete();
				}
			}
			// The directory is removed after its contents. A failed delete is ignored.
			dir.delete();
		}
	}
	
	/**
	 * Prüft, dass ein Archiveintrag innerhalb des Zielverzeichnisses liegt.
	 */
	private static void checkEntryInDirectory(File destDir, File file) throws IOException {
		String sDestPath = destDir.getCanonicalPath();
		String sFilePath = file.getCanonicalPath();
		// The separator is appended so that a sibling sharing the prefix fails the check. With
		// destination /tmp/out, the entry /tmp/outside/a is rejected while /tmp/out/a passes. A
		// path equal to the destination itself is allowed.
		if (!sFilePath.equals(sDestPath) && !sFilePath.startsWith(sDestPath + File.separator))
			throw new IOException("Invalid archive entry: " + file.getPath());
	}
	
	/**
	 * Entpackt das ZIP-File (Stream) in das Verzeichnis.
	 */
	public static void extractZipFile(File destDir, File zipFile) throws FileNotFoundException, IOException {
		if (destDir == null)
			return;
		
		// ggf. Verzeichnis erzeugen
		if (!destDir.exists())
			destDir.mkdirs();
		
		ZipInputStream zipIn = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[4096];
			int nLen;
			ZipEntry entry;
			zipIn = new ZipInputStream(new FileInputStream(zipFile));
			
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				// The check runs before any directory or file is created for the entry, so an
				// escaping entry throws first. Entries extracted before it stay on disk.
				checkEntryInDirectory(destDir, file);
				if (entry.isDirectory())
					file.mkdirs();
				else {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					// At the end of the current entry, read returns -1, so this loop copies only
					// one entry.
					while ((nLen = zipIn.read(buf, 0, buf.length)) >= 0)
						out.write(buf, 0, nLen);
					out.close();
					out = null;
					// The timestamp is set after close so that no later write changes it. Tar
					// entries keep the time of extraction.
					file.setLastModified(entry.getLastModifiedTime().toMillis());
				}
			}
		}
		finally {
			if (out != null)
				out.close();
			if (zipIn != null)
				zipIn.close();
		}
	}

	/**
	 * Entpackt das TAR.GZ-File in das Verzeichnis.
	 */
	public static void extractTarFile(File destDir, File tarFile) throws FileNotFoundException, IOException {
		if (destDir == null)
			return;
		
		// ggf. Verzeichnis erzeugen
		if (!destDir.exists())
			destDir.mkdirs();
		
		TarInputStream tarIn = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[4096];
			int nLen;
			TarEntry entry;
			// Only gzip-compressed tar files are read; a plain tar fails with an IOException.
			tarIn = new TarInputStream(new GZIPInputStream(new FileInputStream(tarFile)));
			
			while ((entry = tarIn.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				checkEntryInDirectory(destDir, file);
				if (entry.isDirectory())
					file.mkdirs();
				else {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					while ((nLen = tarIn.read(buf, 0, buf.length)) >= 0)
						out.write(buf, 0, nLen);
					out.close();
					out = null;
				}
			}
		}
		finally {
			if (out != null)
				out.close();
			if (tarIn != null)
				tarIn.close();
		}
	}
}
