/*
 * Stand-in replacement for the ftp4j library (it.sauronsoftware.ftp4j), written over Apache commons-net.
 * Only the parts used by this program are provided.
 */
package it.sauronsoftware.ftp4j;

/**
 * Gets informed about the progress of a data transfer of the {@link FTPClient}.
 */
public interface FTPDataTransferListener {

	/**
	 * The transfer has started.
	 */
	public void started();

	/**
	 * A chunk of data has been transferred.
	 *
	 * @param length The number of bytes of the chunk.
	 */
	public void transferred(int length);

	/**
	 * The transfer has been completed successfully.
	 */
	public void completed();

	/**
	 * The transfer has been aborted (the transferring thread was interrupted).
	 */
	public void aborted();

	/**
	 * The transfer has failed.
	 */
	public void failed();
}
