package de.obnoro.photography.data;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * Data about whether the image has been changed or sold.
 * 
 */
public class ImageEvent implements Comparable<ImageEvent> {
  /**
   * Resource bundle with the string ids and the translated values.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle(ImageEvent.class.getName());

  /**
   * Type state changed.
   */
  public static final byte TYPE_STATE_CHANGED = 1;

  /**
   * Type sale.
   */
  public static final byte TYPE_SALE = 2;

  /**
   * Type of the image event.
   */
  private byte nType;

  /**
   * Number of the account in the access array.
   */
  private int nAccountNr;

  /**
   * Account's image ID.
   */
  private String sID;

  /**
   * Complete directory of the image ID.
   */
  private String sDirectory;

  /**
   * Filename of the image.
   */
  protected String sFilename;

  /**
   * Date of the event.
   */
  private Date dtDate;

  /**
   * Accepted or rejected for the "state changed" event.
   */
  private ImageAccountState state;

  /**
   * Profit for the "sale" event.
   */
  private float fProfit;

  /**
   * Additional information.
   */
  private String sText;

  /**
   * States whether this event was already found in the event storage and thereby doesn't need to be saved separately.
   */
  private boolean bAlreadySaved;

  /**
   * Simple constructor does nothing.
   */
  public ImageEvent() {

  }

  /**
   * Initializes the object to be a sale of a picture.
   * 
   * @param sale
   *          sale from which the data is to be collected.
   */
  public ImageEvent(Sale sale) {
    nType = TYPE_SALE;
    nAccountNr = sale.getAccountNr();
    sID = sale.getID();
    dtDate = sale.getDate();
    fProfit = sale.getProfit();
    state = ImageAccountState.ACCEPTED;
    sText = rb.getString("imageSaled.text");
  }

  /**
   * Initializes the object to be a state change of a picture.
   * 
   * @param info
   *          parser information from which the data is to be collected.
   */
  public ImageEvent(ParserImageInfo info) {
    nType = TYPE_STATE_CHANGED;
    sID = info.getID();
    dtDate = info.getDate();
    state = info.getState();
    sText = state == ImageAccountState.ACCEPTED ? rb.getString("imageAccepted.text") : rb.getString("imageRejected.text");
  }

  /**
   * Returns the type of the image event.
   * 
   * @return type of the image event.
   */
  public byte getType() {
    return nType;
  }

  /**
   * Sets the type of the image event.
   * 
   * @param nType
   *          type of the image event.
   */
  public void setType(byte nType) {
    this.nType = nType;
  }

  /**
   * Returns the number of the account in the access array.
   * 
   * @return the account's number.
   */
  public int getAccountNr() {
    return nAccountNr;
  }

  /**
   * Sets the number of the account in the access array.
   * 
   * @param nAccountNr
   *          number of the account in the access array.
   */
  public void setAccountNr(int nAccountNr) {
    this.nAccountNr = nAccountNr;
  }

  /**
   * Returns the account's image ID.
   * 
   * @return the account's image ID.
   */
  public String getID() {
    return sID;
  }

  /**
   * Sets the account's image ID.
   * 
   * @param sID
   *          account's image ID.
   */
  public void setID(String sID) {
    this.sID = sID;
  }

  /**
   * Returns the complete directory of the image ID.
   * 
   * @return the complete directory of the image ID.
   */
  public String getDirectory() {
    return sDirectory;
  }

  /**
   * Sets the complete directory of the image ID.
   * 
   * @param sDirectory
   *          complete directory of the image ID.
   */
  public void setDirectory(String sDirectory) {
    this.sDirectory = sDirectory;
  }

  /**
   * Returns the filename of the image.
   * 
   * @return the filename of the image.
   */
  public String getFilename() {
    return sFilename;
  }

  /**
   * Sets the filename of the image.
   * 
   * @param sFilename
   *          filename of the image.
   */
  public void setFilename(String sFilename) {
    this.sFilename = sFilename;
  }

  /**
   * Returns the date of the event.
   * 
   * @return the date of the event.
   */
  public Date getDate() {
    return dtDate;
  }

  /**
   * Sets the date of the event.
   * 
   * @param dtDate
   *          date of the event.
   */
  public void setDate(Date dtDate) {
    this.dtDate = dtDate;
  }

  /**
   * Returns accepted or rejected for the "state changed" event.
   * 
   * @return accepted or rejected for the "state changed" event.
   */
  public ImageAccountState getState() {
    return state;
  }

  /**
   * Sets accepted or rejected for the "state changed" event.
   * 
   * @param state
   *          accepted or rejected for the "state changed" event.
   */
  public void setState(ImageAccountState state) {
    this.state = state;
  }

  /**
   * Returns the profit for the "sale" event.
   * 
   * @return the profit for the "sale" event.
   */
  public float getProfit() {
    return fProfit;
  }

  /**
   * Sets the profit for the "sale" event.
   * 
   * @param fProfit
   *          profit for the "sale" event.
   */
  public void setProfit(float fProfit) {
    this.fProfit = fProfit;
  }

  /**
   * Returns the additional information.
   * 
   * @return additional information.
   */
  public String getText() {
    return sText;
  }

  /**
   * Sets the additional information.
   * 
   * @param sText
   *          additional information.
   */
  public void setText(String sText) {
    this.sText = sText;
  }

  /**
   * Returns whether this event was already found in the event storage and thereby doesn't need to be saved separately.
   * 
   * @return whether this event is already saved.
   */
  public boolean isAlreadySaved() {
    return bAlreadySaved;
  }

  /**
   * Sets whether this event was already found in the event storage and thereby doesn't need to be saved separately.
   * 
   * @param bAlreadySaved
   *          whether this event is already saved.
   */
  public void setAlreadySaved(boolean bAlreadySaved) {
    this.bAlreadySaved = bAlreadySaved;
  }

  @Override
  public int compareTo(ImageEvent o) {
    if (dtDate != null && o.dtDate != null) {
      return dtDate.compareTo(o.dtDate);
    } else if (dtDate == null && o.dtDate != null) {
      return -1;
    } else if (dtDate != null && o.dtDate == null) {
      return 1;
    } else {
      return 0;
    }
  }
}
