package de.obnoro.photography.web.istockphoto;

/**
 * Contains information about direct and partner sale count.
 * 
 */
public final class SaleCountInfo {
	/**
	 * Holds the sale counts for one ID; the ID is null and both counts are 0 until set.
	 */
	private String sID;
	private int nDirectCount;
	private int nPartnerCount;

	/**
	 * Returns the ID.
	 * 
	 * @return ID.
	 */
	public String getID() {
		return sID;
	}

	/**
	 * Sets the ID.
	 * 
	 * @param sID
	 *            ID to set.
	 */
	public void setID(String sID) {
		this.sID = sID;
	}

	/**
	 * Returns the direct sales count.
	 * 
	 * @return sales count.
	 */
	public int getDirectCount() {
		return nDirectCount;
	}

	/**
	 * Sets the direct sales count.
	 * 
	 * @param nDirectCount
	 *            value to set.
	 */
	public void setDirectCount(int nDirectCount) {
		this.nDirectCount = nDirectCount;
	}

	/**
	 * Returns the partner sales count.
	 * 
	 * @return sales count.
	 */
	public int getPartnerCount() {
		return nPartnerCount;
	}

	/**
	 * Sets the partner sales count.
	 * 
	 * @param nPartnerCount
	 *            value to set.
	 */
	public void setPartnerCount(int nPartnerCount) {
		this.nPartnerCount = nPartnerCount;
	}
}
