package de.obnoro.photography.tools;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust-Manager der Anwendung fuer die SSL-Verbindungen zu den Agenturen (HTTPS, FTPS).
 * <p>
 * Er prueft die Server-Zertifikate wie der Standard-Trust-Manager der Java-Laufzeit (Trust-Store
 * <code>javax.net.ssl.trustStore</code> oder die Zertifikate der Java-Installation).
 */
public class ClientX509TrustManager implements X509TrustManager {

	private final X509TrustManager defaultTrustManager;

	public ClientX509TrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		
		return defaultTrustManager.getAcceptedIssuers();
	}
}
