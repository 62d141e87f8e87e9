/*
 * Describes a change in upload progress as a bit mask of TYPE_ flags, plus an optional message
 * with a new-line flag and an integer value. Each constant is a distinct power of two, so several
 * can be combined with setEvent and tested with isEvent.
 */
package de.obnoro.photography.modules.upload;

public class UploadDataEvent
	{
	public static final int	TYPE_MESSAGE			= 1;
	public static final int	TYPE_SCROLL_ROW_TO_VISIBLE	= 2;
	public static final int	TYPE_ROW_UPDATED		= 4;
	public static final int TYPE_UPLOAD_FINISHED	= 8;
	public static final int TYPE_RUNTIME			= 16;
	public static final int TYPE_TOTAL_SIZE			= 32;
	public static final int TYPE_TOTAL_TRANSFERED	= 64;
	public static final int TYPE_FTP_COUNT			= 128;
	public static final int TYPE_FILE_COUNT			= 256;
	public static final int TYPE_DATA_RATE			= 512;
	public static final int TYPE_REMAINING_TIME		= 1024;

	private int				nMask;
	private String			sMessage;
	/**
	 * Message events start a new line unless the two-argument message constructor passes false.
	 */
	private boolean			bNewLine	= true;
	private int				nValue;

	/**
	 * The mask starts at 0, so isEvent is false for every type until setEvent adds one.
	 */
	public UploadDataEvent()
		{
		}
	public UploadDataEvent(int nMask)
		{
		this.nMask = nMask;
		}
	public UploadDataEvent(int nMask, int nValue)
		{
		this.nMask = nMask; this.nValue = nValue;
		}
	public UploadDataEvent(String sMessage)
		{
		nMask = TYPE_MESSAGE;
		this.sMessage = sMessage;
		}
	public UploadDataEvent(String sMessage, boolean bNewLine)
		{
		nMask = TYPE_MESSAGE;
		this.sMessage = sMessage;
		this.bNewLine = bNewLine;
		}
	public int getMask()
		{
		return nMask;
		}
	/**
	 * Adds flags by OR and never clears any; for example, RUNTIME (16) plus DATA_RATE (512) gives
	 * mask 528.
	 */
	public void setEvent(int nEvent)
		{
		nMask |= nEvent;
		}
	public boolean isEvent(int nEvent)
		{
		return (nMask & nEvent) != 0;
		}
	public String getMessage()
		{
		return sMessage;
		}
	public boolean isNewLine()
		{
		return bNewLine;
		}
	public int getValue()
		{
		return nValue;
		}
	}
