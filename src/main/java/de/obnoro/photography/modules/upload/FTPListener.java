/*
 * Receives ftp4j transfer callbacks for one image upload and mirrors them into the image's table
 * row, the worker's message log and the shared upload totals. started records the time that
 * completed later uses to report elapsed seconds. transferred counts bytes for this file and also
 * feeds each chunk to the shared totals. completed marks the image uploaded in the database, while
 * aborted and failed only set a status. Every callback ends by asking the worker to refresh row
 * nRow.
 */
package de.obnoro.photography.modules.upload;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.sql.SQLException;
import java.util.ResourceBundle;

public class FTPListener implements FTPDataTransferListener
	{
	private final static ResourceBundle	rb	= ResourceBundle.getBundle(FTPListener.class.getName());

	private final UploadWorker			worker;
	private final UploadData			uploadData;
	private final Account				account;
	private final UploadImageData		data;
	private final int					nRow;
	/**
	 * Running byte count for this file only; transferred passes each chunk, not this sum, to
	 * UploadData, which keeps its own total.
	 */
	private long						nTransfered	= 0;
	/**
	 * Set by started; if started never ran it stays zero, and completed would report seconds since
	 * the epoch.
	 */
	private long						nTime1;

	public FTPListener(UploadWorker worker, UploadData uploadData, Account account, UploadImageData data, int nRow)
		{
		this.worker = worker;
		this.uploadData = uploadData;
		this.account = account;
		this.data = data;
		this.nRow = nRow;
		}
	@Override
    public void started()
		{
		nTime1 = System.currentTimeMillis();
		worker.publishMessage(Util.getLocalizedMessage(rb, "start.text", data.getFilename(), account.getName())); //$NON-NLS-1$
		data.setStatus(rb.getString("stateUpload")); //$NON-NLS-1$
		worker.publishRowUpdated(nRow);
		}
	@Override
    public void transferred(int length)
		{
		nTransfered += length;
		data.setTransferedBytes(nTransfered);
		worker.publishRowUpdated(nRow);
		uploadData.setBytesTransferred(length);
		}
	@Override
    public void completed()
		{
		// Integer division truncates to whole seconds, so 2750 ms is reported as 2.
		worker.publishMessage(" " + Util.getLocalizedMessage(rb, "time.text", Long.valueOf((System.currentTimeMillis()-nTime1)/1000)), false); //$NON-NLS-1$ //$NON-NLS-2$
		data.setStatus(rb.getString("stateUploaded")); //$NON-NLS-1$
		try	{
			// The cast expects the module registered under UploadDBModule.ID to be an
			// UploadDBModule. A database failure is logged and shown as the row status instead of
			// propagating into ftp4j.
			UploadDBModule dbModule = (UploadDBModule)Client.getInstance().getDatabaseModule(UploadDBModule.ID);
			dbModule.markImageUploaded(data.getImageNr(), account);
			}
		catch(SQLException ex)
			{
			data.setStatus(rb.getString("stateDBError")); //$NON-NLS-1$
			Client.getInstance().getLog().logException(ex);
			}
		worker.publishRowUpdated(nRow);
		}
	@Override
    public void aborted()
		{
		worker.publishMessage(Util.getLocalizedMessage(rb, "abort.text", data.getFilename())); //$NON-NLS-1$
		data.setStatus(rb.getString("stateAborted")); //$NON-NLS-1$
		worker.publishRowUpdated(nRow);
		}
	@Override
    public void failed()
		{
		worker.publishMessage(Util.getLocalizedMessage(rb, "failed.text", data.getFilename())); //$NON-NLS-1$
		data.setStatus(rb.getString("stateFailed")); //$NON-NLS-1$
		worker.publishRowUpdated(nRow);
		}
	}
