package de.obnoro.photography.tools;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Cookie-Manager der Anwendung (<code>CookieHandler.getDefault()</code>) fuer die Verbindungen
 * zu den Agenturen (<code>HttpURLConnection</code> und WebView). Die Cookies liegen im
 * {@link DBCookieStore}, der beim Start aus der Datenbank geladen und beim Beenden dort
 * gespeichert wird.
 */
public class DBCookieManager extends CookieManager {

	/**
	 * @param cookieStore	Cookie-Speicher, der in der Datenbank gesichert wird
	 * @param policy		Regel, welche Cookies angenommen werden
	 */
	public DBCookieManager(DBCookieStore cookieStore, CookiePolicy policy) {
		super(cookieStore, policy);
	}
}
