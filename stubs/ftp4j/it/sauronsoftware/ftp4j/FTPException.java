/*
 * Stand-in replacement for the ftp4j library (it.sauronsoftware.ftp4j), written over Apache commons-net.
 * Only the parts used by this program are provided.
 */
package it.sauronsoftware.ftp4j;

/**
 * Thrown when the FTP server answers a command with an error reply.
 */
public class FTPException extends Exception {

	private final int code;

	/**
	 * @param code The reply code of the server.
	 * @param message The reply text of the server.
	 */
	public FTPException(int code, String message) {
		// Unlike ftp4j's FTPException, whose toString shows the code and the message, this stub
		// keeps Throwable's toString, which shows only the class name and the message.
		super(message);
		this.code = code;
	}

	/**
	 * @return The reply code of the server.
	 */
	public int getCode() {
		return code;
	}
}
