package de.zalririo.tools;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Versionsinformationen des Programms und der Java-Laufzeitumgebung.
 * Die Programmversion steht im Bundle de/zalririo/tools/Version.properties (Schlüssel "version").
 */
public final class Version
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(Version.class.getName());

	private Version()
	{
	}

	/**
	 * Liefert die Programmversion, z. B. "1.0".
	 */
	public static String getVersion()
	{
	return rb.getString("version");
	}

	/**
	 * Liefert Programmversion, Java-Version und Betriebssystem (für das Log).
	 */
	public static String getFullInfo()
	{
	return "Version " + getVersion()
		+ ", Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"
		+ ", " + System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	/**
	 * Liefert die Hauptversion der Java-Laufzeitumgebung: "1.8.0_x" ergibt 8, "17.0.2" ergibt 17.
	 */
	public static int getJavaVersion()
	{
	String s = System.getProperty("java.version");
	if(s.startsWith("1."))
		s = s.substring(2);

	return parseNumber(new StringTokenizer(s, "._-+").nextToken());
	}

	/**
	 * Vergleicht zwei Versionsnummern der Form "a.b.c" Teil für Teil numerisch;
	 * fehlende Teile zählen als 0 ("1.2" ist gleich "1.2.0").
	 *
	 * @return &lt;0, wenn sVersion1 älter ist, 0 bei Gleichheit, &gt;0, wenn sVersion1 neuer ist
	 */
	public static int compareVersion(String sVersion1, String sVersion2)
	{
	StringTokenizer st1 = new StringTokenizer(sVersion1.trim(), ".");
	StringTokenizer st2 = new StringTokenizer(sVersion2.trim(), ".");
	while(st1.hasMoreTokens() || st2.hasMoreTokens())
		{
		int n1 = st1.hasMoreTokens() ? parseNumber(st1.nextToken()) : 0;
		int n2 = st2.hasMoreTokens() ? parseNumber(st2.nextToken()) : 0;
		if(n1 != n2)
			return n1 < n2 ? -1 : 1;
		}

	return 0;
	}

	/**
	 * Liefert die Zahl am Anfang des Strings ("0-SNAPSHOT" ergibt 0, "" ergibt 0).
	 */
	private static int parseNumber(String s)
	{
	int n = 0;
	for(int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++)
		n = n * 10 + (s.charAt(i) - '0');

	return n;
	}
}
