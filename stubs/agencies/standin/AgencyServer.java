/*
 * Stand-in for the agencies' web sites (and other web sites the program reads), for runs and tests without the
 * internet. One local HTTP (port 80) and HTTPS (port 443) server that chooses the site by the request's Host
 * header; the program reaches it through its own host names when the JVM gets
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=<dir>/trust.p12 -Djavax.net.ssl.trustStorePassword=standin
 * The HTTPS certificate (one key, all the sites' host names) is made at the server's start and written with a
 * trust store into <dir>. Each site is a small class (a Site, listed in Sites) that computes its pages from the
 * data file (see StandInData).
 *
 * Start: java -cp <classes> standin.AgencyServer [--data stubs/agencies/data.txt] [--dir /tmp/standin-agencies]
 *        [--http 80] [--https 443] [--log]
 * Ports below 1024 need root (or CAP_NET_BIND_SERVICE).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class AgencyServer {
	public static final String STORE_PASSWORD = "standin";

	private final Map<String, Site> hostMap = new HashMap<>();
	private final Path dir;
	private HttpServer httpServer;
	private HttpsServer httpsServer;
	private ExecutorService executor;
	private boolean bLog;

	/**
	 * @param dataFile  the data file (see StandInData)
	 * @param dir  the folder for the key store and the trust store
	 */
	public AgencyServer(Path dataFile, Path dir) {
		this.dir = dir;
		StandInData data = new StandInData(dataFile);
		for (Site site : Sites.all()) {
			site.setData(data);
			for (String host : site.hosts()) {
				hostMap.put(host, site);
			}
		}
	}

	public void setLog(boolean bLog) {
		this.bLog = bLog;
	}

	/** Makes the certificate and starts both servers on 127.0.0.1. */
	public void start(int nHttpPort, int nHttpsPort) throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(makeKeyStore(), STORE_PASSWORD.toCharArray());
		context.init(kmf.getKeyManagers(), null, null);

		executor = Executors.newCachedThreadPool();
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", nHttpPort), 50);
		httpServer.createContext("/", ex -> handle(ex, false));
		httpServer.setExecutor(executor);
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", nHttpsPort), 50);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
		httpsServer.createContext("/", ex -> handle(ex, true));
		httpsServer.setExecutor(executor);
		httpServer.start();
		httpsServer.start();
	}

	public void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
			httpsServer.stop(0);
			executor.shutdownNow();
		}
	}

	/** The trust store (PKCS12, password STORE_PASSWORD) that holds the server's certificate. */
	public Path getTrustStore() {
		return dir.resolve("trust.p12");
	}

	/** A socket factory that trusts the server's certificate, for HTTPS clients in the same JVM. */
	public SSLSocketFactory getClientSocketFactory() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(getTrustStore().toFile())) {
			trust.load(in, STORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	/** Makes a new key and certificate for all the sites' host names (keytool), and the trust store for it. */
	private KeyStore makeKeyStore() throws Exception {
		Files.createDirectories(dir);
		Path keyStore = dir.resolve("server.p12");
		Files.deleteIfExists(keyStore);
		Set<String> hosts = new LinkedHashSet<>(hostMap.keySet());
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : hosts) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		}
		// Unlike the real sites, whose certificates come from public authorities that the JVM's
		// default trust store accepts, this key and certificate are self-signed by keytool.
		// Clients therefore accept them only through trust.p12, via -Djavax.net.ssl.trustStore or
		// getClientSocketFactory. Each start makes a new key, so a trust store from an earlier
		// start no longer matches.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in agencies", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException("keytool: " + output);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("standin", ks.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(getTrustStore().toFile())) {
			trust.store(out, STORE_PASSWORD.toCharArray());
		}
		return ks;
	}

	private void handle(HttpExchange ex, boolean https) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":[0-9]+$", "").toLowerCase();
			Request r = new Request(ex, host, https);
			Site site = hostMap.get(host);
			if (site == null) {
				r.notFound();
			} else {
				site.handle(r);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignore) {
			}
		} finally {
			if (bLog) {
				System.out.println(ex.getRequestMethod() + " " + (https ? "https://" : "http://")
						+ ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + ex.getResponseCode());
			}
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		Path data = Paths.get("stubs/agencies/data.txt");
		Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "standin-agencies");
		int nHttp = 80, nHttps = 443;
		boolean bLog = false;
		List<String> list = List.of(args);
		for (int i = 0; i < list.size(); i++) {
			switch (list.get(i)) {
			case "--data" -> data = Paths.get(list.get(++i));
			case "--dir" -> dir = Paths.get(list.get(++i));
			case "--http" -> nHttp = Integer.parseInt(list.get(++i));
			case "--https" -> nHttps = Integer.parseInt(list.get(++i));
			case "--log" -> bLog = true;
			default -> throw new IllegalArgumentException(list.get(i));
			}
		}
		AgencyServer server = new AgencyServer(data.toAbsolutePath(), dir.toAbsolutePath());
		server.setLog(bLog);
		server.start(nHttp, nHttps);
		System.out.println("Stand-in agency server on http :" + nHttp + " and https :" + nHttps + ", data "
				+ data.toAbsolutePath() + "; start the program with");
		System.out.println("  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=" + server.getTrustStore()
				+ " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
	}
}
