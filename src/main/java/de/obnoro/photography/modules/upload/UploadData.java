/*
 * Holds the totals and timing of an upload run and announces each change as an UploadDataEvent
 * whose mask names the values that moved. Events go to the worker once setUploadWorker has
 * supplied one, and to the listener otherwise. setBytesTransferred is the per-chunk entry point:
 * it adds to the total, refreshes the runtime, and derives the data rate and remaining time.
 * setUploadStartTime and setTotalSize must therefore be set first for those figures to mean
 * anything.
 */
package de.obnoro.photography.modules.upload;

public class UploadData
	{
	private final UploadDataListener	listener;
	private UploadWorker		worker;
	private long				nUploadStartTime;
	private long				nRuntime;
	private long				nRemainingTime;
	private long				nTotalSize;
	private long				nTotalTransfered;
	private double				dDataRate;
	private int					nFtpCount;
	private int					nLocalCount	= 0;
	private int					nFileCount;

	public UploadData(UploadDataListener listener)
		{
		this.listener = listener;
		}
	public void setUploadWorker(UploadWorker worker)
		{
		this.worker = worker;
		}
	public long getUploadStartTime()
		{
		return nUploadStartTime;
		}
	public void setUploadStartTime(long nUploadStartTime)
		{
		this.nUploadStartTime = nUploadStartTime;
		}
	public long getRuntime()
		{
		return nRuntime;
		}
	public void updateRuntime()
		{
		// Milliseconds since nUploadStartTime, announced on its own event before
		// setBytesTransferred sends its combined one.
		nRuntime = System.currentTimeMillis() - nUploadStartTime;
		publishEvent(new UploadDataEvent(UploadDataEvent.TYPE_RUNTIME));
		}
	public long getRemainingTime()
		{
		return nRemainingTime;
		}
	public long getTotalSize()
		{
		return nTotalSize;
		}
	public void setTotalSize(long nTotalSize)
		{
		this.nTotalSize = nTotalSize;
		publishEvent(new UploadDataEvent(UploadDataEvent.TYPE_TOTAL_SIZE));
		}
	public long getTotalTransfered()
		{
		return nTotalTransfered;
		}
	public void setTotalTransfered(long nTotalTransfered)
		{
		this.nTotalTransfered = nTotalTransfered;
		publishEvent(new UploadDataEvent(UploadDataEvent.TYPE_TOTAL_TRANSFERED));
		}
	public int getFtpCount()
		{
		return nFtpCount;
		}
	public void setFtpCount(int nFtpCount)
		{
		this.nFtpCount = nFtpCount;
		publishEvent(new UploadDataEvent(UploadDataEvent.TYPE_FTP_COUNT));
		}
	public int getLocalCount()
		{
		return nLocalCount;
		}
	/**
	 * Unlike the other setters, this one announces nothing.
	 */
	public void setLocalCount(int nLocalCount)
		{
		this.nLocalCount = nLocalCount;
		}
	public int getFileCount()
		{
		return nFileCount;
		}
	public void setFileCount(int nFileCount)
		{
		this.nFileCount = nFileCount;
		publishEvent(new UploadDataEvent(UploadDataEvent.TYPE_FILE_COUNT));
		}
	public double getDataRate()
		{
		return dDataRate;
		}
	public void setBytesTransferred(long length)
	   {
	   // Flags accumulate through setEvent, so listeners get one event covering total, rate and
	   // remaining time.
	   UploadDataEvent event = new UploadDataEvent();
		nTotalTransfered += length;
		event.setEvent(UploadDataEvent.TYPE_TOTAL_TRANSFERED);
		updateRuntime();
		// Update data rate etc
		dDataRate = (nTotalTransfered/1024.0)/((double)nRuntime/1000.0);
		event.setEvent(UploadDataEvent.TYPE_DATA_RATE);
		// Seconds left at the current rate. With a 10,240,000-byte total at 500 KiB/s after
		// 2,048,000 bytes, 8000 KiB remain, giving 16. A zero rate gives Long.MAX_VALUE.
		nRemainingTime = dDataRate != 0 ? (long)((double)(nTotalSize-nTotalTransfered)/1024.0/dDataRate) : Long.MAX_VALUE;
		event.setEvent(UploadDataEvent.TYPE_REMAINING_TIME);
		publishEvent(event);
		}
	public void reset()
	   {
	   UploadDataEvent event = new UploadDataEvent();
		// -1 marks runtime and remaining time as unknown. nTotalSize and the start time are kept,
		// and nLocalCount, which has no event type, is cleared silently.
		nRuntime = -1;
		event.setEvent(UploadDataEvent.TYPE_RUNTIME);
		nRemainingTime = -1;
		event.setEvent(UploadDataEvent.TYPE_REMAINING_TIME);
		dDataRate = 0.0;
		event.setEvent(UploadDataEvent.TYPE_DATA_RATE);
		nTotalTransfered = 0;
		event.setEvent(UploadDataEvent.TYPE_TOTAL_TRANSFERED);
		nFtpCount = 0;
		event.setEvent(UploadDataEvent.TYPE_FTP_COUNT);
		nLocalCount = 0;
		nFileCount = 0;
		event.setEvent(UploadDataEvent.TYPE_FILE_COUNT);
		publishEvent(event);
		}
	
	/*** Helper *******************************/
	
	private void publishEvent(UploadDataEvent event)
		{
		// Each event goes to exactly one receiver, chosen by whether a worker is set.
		if (worker != null)
			worker.publishEvent(event);
		else
			listener.valueChanged(event);
		}
	}
