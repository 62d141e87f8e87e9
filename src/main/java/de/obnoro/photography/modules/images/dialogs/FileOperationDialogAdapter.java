package de.obnoro.photography.modules.images.dialogs;

import java.io.File;

/**
 * Schnittstelle fuer generische Dateioperationen im Framework. Jeder Dialog-Anwender muss dabei
 * eine Adapter-Instanz analog der Dokumentation dieser Schnittstelle bereitstellen.
 * Der Adapter uebernimmt die eigentliche Verarbeitung der Datei selbst. Moegliche Operationen sind
 * Anpassung von Dateinamen, Umwandlung von Inhalten, Lesen von Daten aus einer Datei und Eintragen
 * in eine Datenbanktabelle usw. Die Operation muss dabei stets an die Methodik des aufrufenden Dialogs
 * angepasst sein.
 * 
 * Die Verarbeitung der Datei wird als Boolean-Ergebnis gemeldet.
 * 
 * 
 *
 */

public interface FileOperationDialogAdapter
{

	
	/**
	 * Verarbeitung der Datei &quot;srcFile&quot;. Es muss festgelegt werden, ob die Datei &quot;srcFile&quot;
	 * oder &quot;destFile&quot; fuer die weitere Verarbeitung genutzt wird. Im letzten Fall ist es z.B.
	 * moeglich, den Inhalt der Datei zu veraendern und dann in die Zieldatei zu speichern.
	 * 
	 * @param srcFile		Quelldatei, die verarbeitet werden soll
	 * @param destFile		Zieldatei, die fuer weitere Verarbeitung zur Verfuegung steht
	 * @return				Flag fuer Erfolg der Operation
	 */
	
	public boolean processFile( File srcFile, File destFile );
	
}
