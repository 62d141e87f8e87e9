package de.obnoro.photography.web;

import de.obnoro.photography.data.ImageAccountState;

import java.util.Date;

/**
 * This class is used to return data while parsing an image overview page of an agency.
 *
 */
public class AgencyImageParsingInfo {
	private String sID;
	private String sID2;
	private String sURL;
	private ImageAccountState accountState = ImageAccountState.DEFAULT;
	private Date uploadDate;
	private Date ratedDate;
	private boolean bValid = true;
	
	/**
	 * @return the id
	 */
	public String getID() {
		return sID;
	}
	/**
	 * @param id the id to set
	 */
	public void setID(String id) {
		this.sID = id;
	}
	/**
	 * @return the id2
	 */
	public String getID2() {
		return sID2;
	}
	/**
	 * @param id2 the id2 to set
	 */
	public void setID2(String id2) {
		this.sID2 = id2;
	}
	/**
	 * @return the url
	 */
	public String getURL() {
		return sURL;
	}
	/**
	 * @param url the url to set
	 */
	public void setURL(String url) {
		this.sURL = url;
	}
	/**
	 * @return the state
	 */
	public ImageAccountState getAccountState() {
		return accountState;
	}
	/**
	 * @param state the state to set
	 */
	public void setAccountState(ImageAccountState state) {
		this.accountState = state;
	}
	/**
	 * @return the date
	 */
	public Date getUploadDate() {
		return uploadDate;
	}
	/**
	 * @param date the date to set
	 */
	public void setUploadDate(Date date) {
		this.uploadDate = date;
	}
	/**
	 * @return the ratedDate
	 */
	public Date getRatedDate() {
		return ratedDate;
	}
	/**
	 * @param ratedDate the ratedDate to set
	 */
	public void setRatedDate(Date ratedDate) {
		this.ratedDate = ratedDate;
	}
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return bValid;
	}
	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.bValid = valid;
	}
	
}
