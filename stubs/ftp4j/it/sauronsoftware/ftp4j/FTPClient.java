/*
 * Stand-in replacement for the ftp4j library (it.sauronsoftware.ftp4j), written over Apache commons-net.
 * Only the parts used by this program are provided, plus the static upload rate limit of the
 * patched ftp4j copy the program was written for.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * FTP client: connects (plain FTP, implicit FTPS or explicit FTPES), logs in, changes the
 * directory and uploads files in binary passive mode. While connected and idle, a NOOP is
 * sent after the auto-NOOP timeout to keep the connection open. All uploads of all clients
 * are limited to the maximum upload rate.
 */
public class FTPClient {

	/** Plain FTP. */
	public static final int SECURITY_FTP = 0;
	/** FTP over implicit TLS (default port 990). */
	public static final int SECURITY_FTPS = 1;
	/** FTP with explicit TLS (AUTH TLS). */
	public static final int SECURITY_FTPES = 2;

	/** Size of the chunks read from the file and reported to the listener. */
	private static final int CHUNK_SIZE = 64 * 1024;

	/** Maximum upload rate in KB (1024 bytes) per second; 0 means unlimited. */
	private static volatile int maxUploadRate = 0;

	private final ReentrantLock lock = new ReentrantLock();
	private org.apache.commons.net.ftp.FTPClient ftp;
	private int security = SECURITY_FTP;
	private SSLSocketFactory sslSocketFactory;
	private String host;
	private long autoNoopTimeout;
	private volatile long lastActivity;
	private Thread nooper;

	/**
	 * Sets the maximum upload rate for all transfers, also for transfers in progress.
	 * Negative values are ignored.
	 *
	 * @param rate The rate in KB per second, 0 for unlimited.
	 */
	public static void setMaxUploadRate(int rate) {
		if (rate >= 0) {
			maxUploadRate = rate;
		}
	}

	/**
	 * @return The maximum upload rate in KB per second, 0 for unlimited.
	 */
	public static int getMaxUploadRate() {
		return maxUploadRate;
	}

	/**
	 * Sets the security of the next connection (SECURITY_FTP, SECURITY_FTPS or SECURITY_FTPES).
	 */
	public void setSecurity(int security) {
		this.security = security;
	}

	/**
	 * Sets the factory for the TLS sockets of FTPS and FTPES connections.
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Sets the idle time after which a NOOP is sent to keep the connection open.
	 *
	 * @param autoNoopTimeout The time in milliseconds, 0 for no NOOP.
	 */
	public void setAutoNoopTimeout(long autoNoopTimeout) {
		this.autoNoopTimeout = autoNoopTimeout;
	}

	/**
	 * Connects to the server on the default port of the security mode, or on the port given as "host:port".
	 *
	 * @param host The host name.
	 * @return The welcome message of the server.
	 */
	public String[] connect(String host) throws IOException, FTPException {
		stopNooper();
		lock.lock();
		try {
			if (security == SECURITY_FTP) {
				ftp = new org.apache.commons.net.ftp.FTPClient();
			} else {
				ftp = new FTPSClient(security == SECURITY_FTPS,
						sslSocketFactory != null ? new FactorySSLContext(sslSocketFactory) : null);
			}
			ftp.setBufferSize(CHUNK_SIZE);
			int colon = host.lastIndexOf(':');
			if (colon > 0) {
				ftp.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
			} else {
				ftp.connect(host);
			}
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				FTPException ex = replyException();
				ftp.disconnect();
				throw ex;
			}
			this.host = host;
			ftp.enterLocalPassiveMode();
			startNooper();
			return ftp.getReplyStrings();
		} finally {
			touch();
		}
	}

	/**
	 * Logs in and prepares binary transfers (and protected data connections for FTPS/FTPES).
	 */
	public void login(String user, String password) throws IOException, FTPException {
		lock.lock();
		try {
			if (!ftp.login(user, password)) {
				throw replyException();
			}
			if (ftp instanceof FTPSClient) {
				((FTPSClient) ftp).execPBSZ(0);
				((FTPSClient) ftp).execPROT("P");
			}
			if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw replyException();
			}
		} finally {
			touch();
		}
	}

	/**
	 * Changes the current directory on the server.
	 */
	public void changeDirectory(String path) throws IOException, FTPException {
		lock.lock();
		try {
			if (!ftp.changeWorkingDirectory(path)) {
				throw replyException();
			}
		} finally {
			touch();
		}
	}

	/**
	 * Deletes a file in the current directory on the server.
	 */
	public void deleteFile(String path) throws IOException, FTPException {
		lock.lock();
		try {
			if (!ftp.deleteFile(path)) {
				throw replyException();
			}
		} finally {
			touch();
		}
	}

	/**
	 * Uploads a file into the current directory under its own name, limited to the maximum upload rate.
	 * The listener (may be null) gets started, transferred per chunk, then completed, or
	 * aborted (thread interrupted) or failed.
	 */
	public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
		lock.lock();
		try (InputStream in = new RateLimitedInputStream(new FileInputStream(file), listener)) {
			if (listener != null) {
				listener.started();
			}
			boolean ok;
			try {
				ok = ftp.storeFile(file.getName(), in);
			} catch (IOException ex) {
				if (Thread.currentThread().isInterrupted()) {
					// read the server's reply to the cut transfer, so that the connection stays usable
					try {
						ftp.completePendingCommand();
					} catch (IOException ex2) {
						// the connection is broken; the next command will report it
					}
					if (listener != null) {
						listener.aborted();
					}
				} else if (listener != null) {
					listener.failed();
				}
				throw ex;
			}
			if (!ok) {
				if (listener != null) {
					listener.failed();
				}
				throw replyException();
			}
			if (listener != null) {
				listener.completed();
			}
		} finally {
			touch();
		}
	}

	/**
	 * @return true, if the client is connected to a server.
	 */
	public boolean isConnected() {
		return ftp != null && ftp.isConnected();
	}

	/**
	 * @return The host of the current connection, as given to {@link #connect(String)}.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Closes the connection.
	 *
	 * @param sendQuit true, to send QUIT before closing.
	 */
	public void disconnect(boolean sendQuit) throws IOException {
		stopNooper();
		lock.lock();
		try {
			if (sendQuit) {
				ftp.logout();
			}
		} finally {
			ftp.disconnect();
			lock.unlock();
		}
	}

	private FTPException replyException() {
		return new FTPException(ftp.getReplyCode(), ftp.getReplyString().trim());
	}

	/** Ends a command: notes the time of the last activity and releases the lock. */
	private void touch() {
		lastActivity = System.currentTimeMillis();
		lock.unlock();
	}

	private void startNooper() {
		if (autoNoopTimeout > 0) {
			nooper = new Thread("FTP auto noop " + host) {
				public void run() {
					try {
						while (!isInterrupted() && ftp.isConnected()) {
							long wait = lastActivity + autoNoopTimeout - System.currentTimeMillis();
							if (wait > 0) {
								sleep(wait);
							} else {
								lock.lock();
								try {
									if (System.currentTimeMillis() - lastActivity >= autoNoopTimeout) {
										ftp.sendNoOp();
									}
								} catch (IOException ex) {
									// the connection is broken; the next command will report it
								} finally {
									touch();
								}
							}
						}
					} catch (InterruptedException ex) {
						// disconnected
					}
				}
			};
			nooper.setDaemon(true);
			nooper.start();
		}
	}

	private void stopNooper() {
		if (nooper != null) {
			nooper.interrupt();
			nooper = null;
		}
	}

	/**
	 * Input stream of the uploaded file: reports the chunks to the listener and
	 * sleeps as long as needed to keep to the maximum upload rate.
	 */
	private static class RateLimitedInputStream extends FilterInputStream {
		private final FTPDataTransferListener listener;
		private int rate;
		private long startTime;
		private long bytes;

		RateLimitedInputStream(InputStream in, FTPDataTransferListener listener) {
			super(in);
			this.listener = listener;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int currentRate = maxUploadRate;
			if (currentRate != rate || bytes == 0) {
				// (re)start measuring with the current rate
				rate = currentRate;
				startTime = System.currentTimeMillis();
				bytes = 0;
			}
			if (rate > 0) {
				// at most a tenth of a second's worth of data at once
				len = Math.min(len, Math.max(1, rate * 1024 / 10));
			}
			int n = super.read(b, off, Math.min(len, CHUNK_SIZE));
			if (n > 0) {
				bytes += n;
				if (rate > 0) {
					long wait = startTime + bytes * 1000 / (rate * 1024L) - System.currentTimeMillis();
					if (wait > 0) {
						try {
							Thread.sleep(wait);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
							throw new InterruptedIOException("upload interrupted");
						}
					}
				}
				if (listener != null) {
					listener.transferred(n);
				}
			}
			return n;
		}
	}

	/**
	 * SSL context which hands out a given socket factory, so that commons-net's FTPS client
	 * uses the application's factory for the control and data connections.
	 */
	private static class FactorySSLContext extends SSLContext {
		FactorySSLContext(final SSLSocketFactory factory) {
			super(new SSLContextSpi() {
				@Override
				protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
				}

				@Override
				protected SSLSocketFactory engineGetSocketFactory() {
					return factory;
				}

				@Override
				protected SSLServerSocketFactory engineGetServerSocketFactory() {
					throw new UnsupportedOperationException();
				}

				@Override
				protected SSLEngine engineCreateSSLEngine() {
					throw new UnsupportedOperationException();
				}

				@Override
				protected SSLEngine engineCreateSSLEngine(String host, int port) {
					throw new UnsupportedOperationException();
				}

				@Override
				protected SSLSessionContext engineGetServerSessionContext() {
					throw new UnsupportedOperationException();
				}

				@Override
				protected SSLSessionContext engineGetClientSessionContext() {
					throw new UnsupportedOperationException();
				}
			}, null, "TLS");
		}
	}
}
