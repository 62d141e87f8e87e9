package de.obnoro.photography.tools;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cookie-Speicher der Anwendung.
 * <p>
 * Die Cookies werden im Speicher gehalten; beim Start laedt <code>GeneralDBModule.getCookies</code>
 * die in der Datenbank gespeicherten Cookies ueber {@link #addCookie(URI, HttpCookie)}, beim Beenden
 * speichert <code>GeneralDBModule.setCookies</code> die Cookies aus {@link #getCookieMap()}.
 * <p>
 * Die Cookies werden einer "effektiven" URI (<code>http://host</code>) zugeordnet und zusaetzlich
 * ueber ihre Domain gefunden. Alle Methoden sind synchronisiert, da die Browser-Threads und die
 * WebView gleichzeitig auf den Speicher zugreifen.
 */
public class DBCookieStore implements CookieStore {

	/** Alle Cookies mit dem Zeitpunkt, zu dem sie gespeichert wurden (ms) */
	private final Map<HttpCookie, Long> cookieMap = new LinkedHashMap<HttpCookie, Long>();
	
	/** Cookies je effektiver URI */
	private final Map<URI, List<HttpCookie>> uriIndex = new LinkedHashMap<URI, List<HttpCookie>>();

	/**
	 * Fuegt einen aus der Datenbank gelesenen Cookie hinzu.
	 * 
	 * @param uri		URI (http://host), unter der der Cookie gespeichert war
	 * @param cookie	Cookie, dessen maxAge die verbleibende Lebensdauer enthaelt
	 */
	public void addCookie(URI uri, HttpCookie cookie) {
		
		add(uri, cookie);
	}

	/**
	 * Liefert die noch gueltigen Cookies je URI zum Speichern in der Datenbank.
	 * Das maxAge der gelieferten Cookies ist die verbleibende Lebensdauer in Sekunden
	 * (bei Sitzungs-Cookies unveraendert -1).
	 */
	public synchronized Map<URI, List<HttpCookie>> getCookieMap() {
		
		removeExpiredCookies();
		
		long nNow = System.currentTimeMillis();
		Map<URI, List<HttpCookie>> map = new LinkedHashMap<URI, List<HttpCookie>>();
		for (Map.Entry<URI, List<HttpCookie>> entry : uriIndex.entrySet()) {
			List<HttpCookie> list = new ArrayList<HttpCookie>();
			for (HttpCookie cookie : entry.getValue()) {
				HttpCookie copy = (HttpCookie) cookie.clone();
				if (cookie.getMaxAge() > 0) {
					copy.setMaxAge(getRemainingMaxAge(cookie, nNow));
				}
				list.add(copy);
			}
			if (!list.isEmpty()) {
				map.put(entry.getKey(), list);
			}
		}
		return map;
	}

	public synchronized void add(URI uri, HttpCookie cookie) {
		
		if (cookie == null) {
			throw new NullPointerException("cookie");
		}
		
		// einen gleichen Cookie (Name, Domain, Pfad) ersetzen
		removeCookie(cookie);
		
		// maxAge 0 = Cookie loeschen
		if (cookie.getMaxAge() != 0) {
			cookieMap.put(cookie, Long.valueOf(System.currentTimeMillis()));
			
			URI effectiveURI = getEffectiveURI(uri);
			List<HttpCookie> list = uriIndex.get(effectiveURI);
			if (list == null) {
				list = new ArrayList<HttpCookie>();
				uriIndex.put(effectiveURI, list);
			}
			list.add(cookie);
		}
	}

	public synchronized List<HttpCookie> get(URI uri) {
		
		if (uri == null) {
			throw new NullPointerException("uri");
		}
		
		removeExpiredCookies();
		
		List<HttpCookie> list = new ArrayList<HttpCookie>();
		boolean bSecure = "https".equalsIgnoreCase(uri.getScheme());
		String sHost = uri.getHost();
		
		// Cookies, deren Domain zum Host passt
		if (sHost != null) {
			for (HttpCookie cookie : cookieMap.keySet()) {
				if (cookie.getDomain() != null && domainMatches(cookie, sHost) && (bSecure || !cookie.getSecure())) {
					list.add(cookie);
				}
			}
		}
		
		// Cookies, die unter der URI gespeichert wurden
		List<HttpCookie> uriList = uriIndex.get(getEffectiveURI(uri));
		if (uriList != null) {
			for (HttpCookie cookie : uriList) {
				if (!list.contains(cookie) && (bSecure || !cookie.getSecure())) {
					list.add(cookie);
				}
			}
		}
		
		return list;
	}

	public synchronized List<HttpCookie> getCookies() {
		
		removeExpiredCookies();
		return new ArrayList<HttpCookie>(cookieMap.keySet());
	}

	public synchronized List<URI> getURIs() {
		
		removeExpiredCookies();
		return new ArrayList<URI>(uriIndex.keySet());
	}

	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		
		if (cookie == null) {
			throw new NullPointerException("cookie");
		}
		
		return removeCookie(cookie);
	}

	public synchronized boolean removeAll() {
		
		boolean bRemoved = !cookieMap.isEmpty();
		cookieMap.clear();
		uriIndex.clear();
		return bRemoved;
	}

	/**
	 * Entfernt den Cookie (bzw. einen gleichen Cookie) aus allen Listen.
	 */
	private boolean removeCookie(HttpCookie cookie) {
		
		boolean bRemoved = (cookieMap.remove(cookie) != null);
		for (Iterator<List<HttpCookie>> it = uriIndex.values().iterator(); it.hasNext();) {
			List<HttpCookie> list = it.next();
			list.remove(cookie);
			if (list.isEmpty()) {
				it.remove();
			}
		}
		return bRemoved;
	}

	/**
	 * Entfernt alle abgelaufenen Cookies.
	 */
	private void removeExpiredCookies() {
		
		List<HttpCookie> expiredList = new ArrayList<HttpCookie>();
		for (HttpCookie cookie : cookieMap.keySet()) {
			if (cookie.hasExpired()) {
				expiredList.add(cookie);
			}
		}
		for (HttpCookie cookie : expiredList) {
			removeCookie(cookie);
		}
	}

	/**
	 * @return verbleibende Lebensdauer des Cookies in Sekunden (mindestens 0)
	 */
	private long getRemainingMaxAge(HttpCookie cookie, long nNow) {
		
		Long created = cookieMap.get(cookie);
		if (created == null) {
			return cookie.getMaxAge();
		}
		long nElapsed = (nNow - created.longValue()) / 1000;
		return Math.max(0, cookie.getMaxAge() - nElapsed);
	}

	/**
	 * Prueft, ob die Domain des Cookies zum Host passt. Cookies der Version 0 (Netscape)
	 * passen auch zu allen Subdomains, fuer Version 1 gilt RFC 2965.
	 */
	private static boolean domainMatches(HttpCookie cookie, String sHost) {
		
		String sDomain = cookie.getDomain().toLowerCase(Locale.ENGLISH);
		String sHostLower = sHost.toLowerCase(Locale.ENGLISH);
		
		if (cookie.getVersion() == 0) {
			if (sDomain.startsWith(".")) {
				sDomain = sDomain.substring(1);
			}
			return sHostLower.equals(sDomain) || sHostLower.endsWith("." + sDomain);
		}
		
		return HttpCookie.domainMatches(sDomain, sHostLower);
	}

	/**
	 * @return die URI <code>http://host</code>, unter der die Cookies eines Hosts gespeichert werden
	 */
	private static URI getEffectiveURI(URI uri) {
		
		if (uri == null) {
			return null;
		}
		try {
			return new URI("http", uri.getHost(), null, null, null);
		}
		catch (URISyntaxException ex) {
			return uri;
		}
	}
}
