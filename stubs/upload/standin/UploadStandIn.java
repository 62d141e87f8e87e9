/*
 * Stand-in for the agencies' FTP servers and the distributor's web server (Tools > Upload), which can't be had.
 * An Apache FtpServer on 127.0.0.1 with one user per agency account (home folder ROOT/<user>, write access) receives
 * the uploads; stubs/hosts points the agencies' FTP host names and the distributor's host at 127.0.0.1. The
 * distributor endpoint (HTTP, any path) answers "uploaded" when the container image.con is in the distributor's
 * FTP folder, like the real server after it has forwarded the images; otherwise it answers "container missing".
 *
 * Run (as root, port 21): stubs/upload/run.sh ROOT [user:password ...]
 * (the FTP user "distributor" gets the folder the HTTP endpoint on port 8021 looks at). The tests start it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class UploadStandIn implements AutoCloseable {

	public static final int FTP_PORT = 21;
	public static final int HTTP_PORT = 8021;
	public static final String DISTRIBUTOR_USER = "distributor";
	public static final String CONTAINER = "image.con";

	private final File root;
	private final UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
	private final FtpServer ftpServer;
	private HttpServer httpServer;

	/**
	 * Starts the FTP server on 127.0.0.1.
	 *
	 * @param root folder with one folder per user
	 */
	public UploadStandIn(File root, int ftpPort) throws FtpException {
		this.root = root;
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(ftpPort);
		serverFactory.addListener("default", listenerFactory.createListener());
		serverFactory.setUserManager(userManager);
		ftpServer = serverFactory.createServer();
		ftpServer.start();
	}

	/**
	 * Adds an FTP user with write access to ROOT/name.
	 *
	 * @return the user's folder
	 */
	public File addUser(String name, String password) throws FtpException {
		File home = new File(root, name);
		home.mkdirs();
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		userManager.save(user);
		return home;
	}

	/**
	 * Starts the distributor's HTTP endpoint, which looks for the container in the given folder.
	 */
	public void startDistributor(int httpPort, File folder) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		httpServer.createContext("/", exchange -> {
			System.out.println("distributor call: " + exchange.getRequestURI());
			byte[] answer = (new File(folder, CONTAINER).isFile() ? "uploaded" : "container missing")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		httpServer.start();
	}

	@Override
	public void close() {
		if (httpServer != null) {
			httpServer.stop(0);
		}
		ftpServer.stop();
	}

	public static void main(String[] args) throws Exception {
		File root = new File(args[0]);
		UploadStandIn standIn = new UploadStandIn(root, FTP_PORT);
		for (int i = 1; i < args.length; i++) {
			String[] userPassword = args[i].split(":", 2);
			standIn.addUser(userPassword[0], userPassword[1]);
		}
		standIn.startDistributor(HTTP_PORT, new File(root, DISTRIBUTOR_USER));
		System.out.println("FTP on 127.0.0.1:" + FTP_PORT + ", distributor on http://127.0.0.1:" + HTTP_PORT
				+ "/, folders in " + root.getAbsolutePath());
	}
}
