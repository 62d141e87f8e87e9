package de.obnoro.photography.tools;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust-Manager der Anwendung fuer die SSL-Verbindungen zu den Agenturen (HTTPS, FTPS).
 * <p>
 * Wie der Host-Name-Verifier in <code>Client.getSSLSocketFactory()</code> ("All hosts valid")
 * akzeptiert er jedes Server-Zertifikat.
 */
public class ClientX509TrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		
		return new X509Certificate[0];
	}
}
