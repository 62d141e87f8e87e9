/*
 * Stand-in agency server (see AgencyServer): one HTTP request as the sites see it, with the query and form
 * parameters (url-encoded or multipart), the cookies, and the answers the sites give.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {
	private final HttpExchange exchange;
	private final String host;
	private final boolean https;
	private final Map<String, String> params = new HashMap<>();

	Request(HttpExchange exchange, String host, boolean https) throws IOException {
		this.exchange = exchange;
		this.host = host;
		this.https = https;
		parseUrlEncoded(exchange.getRequestURI().getRawQuery());
		if (isPost()) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parseUrlEncoded(body);
			}
		}
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int n = pair.indexOf('=');
			String key = n >= 0 ? pair.substring(0, n) : pair;
			String value = n >= 0 ? pair.substring(n + 1) : "";
			params.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException ex) {
			return s;
		}
	}

	private void parseMultipart(String body, String boundary) {
		for (String part : body.split("--" + boundary)) {
			int nName = part.indexOf("name=\"");
			int nValue = part.indexOf("\r\n\r\n");
			if (nName >= 0 && nValue > nName) {
				String name = part.substring(nName + 6, part.indexOf('"', nName + 6));
				String value = part.substring(nValue + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				params.put(name, value);
			}
		}
	}

	public String host() {
		return host;
	}

	public boolean isHttps() {
		return https;
	}

	public boolean isPost() {
		return "POST".equals(exchange.getRequestMethod());
	}

	/** The path without the query, e.g. "/de/login/"; a path that begins with "//" keeps it (read as an authority). */
	public String path() {
		java.net.URI uri = exchange.getRequestURI();
		return uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
	}

	/** A query or form parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int nDefault) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (RuntimeException ex) {
			return nDefault;
		}
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public String cookie(String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String c : header.split(";")) {
				int n = c.indexOf('=');
				if (n > 0 && c.substring(0, n).trim().equals(name)) {
					return c.substring(n + 1).trim().replace("\"", "");
				}
			}
		}
		return null;
	}

	public void addHeader(String name, String value) {
		exchange.getResponseHeaders().add(name, value);
	}

	/** Answers 200 with an HTML page. */
	public void html(String page) throws IOException {
		send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Answers 200 with a Location header, as the agencies' login exchanges do: a 3xx would be followed by
	 * HttpURLConnection without the program seeing where it leads.
	 */
	public void htmlWithLocation(String page, String location) throws IOException {
		addHeader("Location", location);
		html(page);
	}

	/** Answers 302 (a redirect, as a browser follows it; the WebView logins end with one). */
	public void redirect(String location) throws IOException {
		addHeader("Location", location);
		send(302, "text/html; charset=UTF-8", new byte[0]);
	}

	public void send(int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void notFound() throws IOException {
		send(404, "text/html; charset=UTF-8", ("<html><body>Not found: " + path() + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
