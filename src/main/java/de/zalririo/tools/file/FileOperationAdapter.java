package de.zalririo.tools.file;

import java.io.File;

public interface FileOperationAdapter {

	/**
	 * Wird vor jeder Dateioperation aufgerufen.
	 * @return Bei false wird die Dateioperation abgebrochen
	 */
	boolean canContinue();
	
	/**
	 * Wird aufgerufen, um eine Bestätigung zu erhalten, ob die Datei bzw. das Verzeichnis verarbeitet werden soll.
	 * @param fromFile Quelldatei
	 * @param toFile Zieldatei
	 * @return Bei false wird die Datei übersprungen
	 */
	boolean processFile(File fromFile, File toFile);
	
	/**
	 * Meldung über den Fortschritt der Dateioperation.
	 * @param sMessage Text
	 */
	void message(String sMessage);
}
