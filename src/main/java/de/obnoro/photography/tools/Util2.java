package de.obnoro.photography.tools;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Allgemeine Hilfsmethoden der Anwendung.
 */
public final class Util2 {

	/** Trennzeichen der Eintraege einer als String gespeicherten Liste (z. B. images.sKeywords) */
	private static final String LIST_SEPARATOR = "\n";

	private Util2() {
	}

	public static boolean isOSWindows() {
		
		return getOSName().startsWith("windows");
	}

	public static boolean isOSMac() {
		
		return getOSName().startsWith("mac");
	}

	private static String getOSName() {
		
		String s = System.getProperty("os.name");
		return (s == null) ? "" : s.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * @return true, wenn die Sprache der Oberflaeche (Default-Locale) Deutsch ist
	 */
	public static boolean isLangGerman() {
		
		return Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage());
	}

	/**
	 * Formatiert eine Zahl mit 2 Nachkommastellen im Format der Default-Locale.
	 */
	public static String formatNumber(float f) {
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		return nf.format(f);
	}

	/**
	 * Zerlegt einen in der Datenbank gespeicherten Listen-String (ein Eintrag je Zeile)
	 * in eine veraenderbare Liste.
	 * 
	 * @return leere Liste, wenn der String null oder leer ist
	 */
	public static List<String> string2List(String s) {
		
		List<String> list = new ArrayList<String>();
		if (s != null && s.length() > 0) {
			for (String sEntry : s.split(LIST_SEPARATOR)) {
				if (sEntry.length() > 0) {
					list.add(sEntry);
				}
			}
		}
		return list;
	}

	/**
	 * @return Kopie der Liste als Array (leeres Array bei null)
	 */
	public static String[] list2StringArray(List<String> list) {
		
		if (list == null) {
			return new String[0];
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * @return Anzahl der gesetzten Bits
	 */
	public static int countSetBits(int n) {
		
		return Integer.bitCount(n);
	}
}
