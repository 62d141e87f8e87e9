/*
 * Holds the per-account data of one image that can differ from the agency upload: two IDs, an
 * account state, upload and rating dates, and a three-level int fingerprint. It is filled either
 * by setters or by copying from an AgencyImageParsingInfo. The fingerprint can be read or written
 * as a hex string through ImageUtil.
 */
package de.obnoro.photography.data;

import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.web.AgencyImageParsingInfo;

import java.util.Date;

/**
 * Daten zu einem Bild, der von einem Agenturupload abweichen
 */
public class AccountImageData
{
	/**
	 * Single-char state codes; the accountState field itself uses the ImageAccountState type, not
	 * these chars.
	 */
	public static final char STATE_ASSIGNED = 'A';
	public static final char STATE_UNASSIGNED = 'U';
	public static final char STATE_DEACTIVATED = 'D';
	public static final char STATE_SECOND_ID_ASSIGNED = 'S';

	private String sID;
	private String sID2;
	/**
	 * Starts as DEFAULT rather than null, so getAccountState returns a value before any set call.
	 */
	private ImageAccountState accountState = ImageAccountState.DEFAULT;
	private Date uploadDate;
	private Date ratedDate;
	private int[][][] fingerprint;

	public AccountImageData()
	{
	}
	
	/**
	 * Copies the IDs, state and dates from the parsed info; the fingerprint stays null and has to
	 * be set separately.
	 */
	public AccountImageData(AgencyImageParsingInfo info)
	{
		sID = info.getID();
		sID2 = info.getID2();
		accountState = info.getAccountState();
		uploadDate = info.getUploadDate();
		ratedDate = info.getRatedDate();
	}
	
	public String getID()
	{
		return sID;
	}
	
	public void setID(String sID)
	{
		this.sID = sID;
	}
	
	public String getID2()
	{
		return sID2;
	}
	
	public void setID2(String sID2)
	{
		this.sID2 = sID2;
	}
	
	public ImageAccountState getAccountState()
	{
		return accountState;
	}
	
	public void setAccountState(ImageAccountState accountState)
	{
		this.accountState = accountState;
	}

	public Date getUploadDate()
	{
		return uploadDate;
	}
	
	public void setUploadDate(Date uploadDate)
	{
		this.uploadDate = uploadDate;
	}
	
	public Date getRatedDate()
	{
		return ratedDate;
	}
	
	public void setRatedDate(Date ratedDate)
	{
		this.ratedDate = ratedDate;
	}

	public int[][][] getFingerprint()
	{
		return fingerprint;
	}
	
	public String getFingerprintHexstring()
	{
		return ImageUtil.fingerprintToHexstring(fingerprint);
	}

	public void setFingerprint(int[][][] fingerprint)
	{
		this.fingerprint = fingerprint;
	}
	
	public void setFingerprint(String sFingerprint)
	{
		fingerprint = ImageUtil.hexstringToFingerprint(sFingerprint);
	}
}
