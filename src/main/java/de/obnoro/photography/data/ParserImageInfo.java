package de.obnoro.photography.data;

import java.util.Date;

/**
 * Additional image information for the parser.
 * 
 */
public class ParserImageInfo extends ImageAccount {
  /**
   * Filename of the image.
   */
  private String sFilename;

  /**
   * Old state in the DB.
   */
  private ImageAccountState stateDB;

  /**
   * Indicates whether this image's state in the DB was updated.
   */
  private boolean bUpdated;

  /**
   * Date of the state change.
   */
  private Date dtDate;

  /**
   * Returns the filename of the image.
   * 
   * @return image's filename.
   */
  public String getFilename() {
    return sFilename;
  }

  /**
   * Sets the filename of the image.
   * 
   * @param sFilename
   *          image's filename.
   */
  public void setFilename(String sFilename) {
    this.sFilename = sFilename;
  }

  /**
   * Returns the old state in the DB.
   * 
   * @return the old state in the DB.
   */
  public ImageAccountState getStateDB() {
    return stateDB;
  }

  /**
   * Sets the old state in the DB.
   * 
   * @param stateDB
   *          old state in the DB.
   */
  public void setStateDB(ImageAccountState stateDB) {
    this.stateDB = stateDB;
  }

  /**
   * Returns whether this image's state in the DB was updated.
   * 
   * @return <code>true</code> if the image is updated, else <code>false</code>.
   */
  public boolean isUpdated() {
    return bUpdated;
  }

  /**
   * Sets whether this image's state in the DB was updated.
   * 
   * @param bUpdated
   *          whether this image was updated.
   */
  public void setUpdated(boolean bUpdated) {
    this.bUpdated = bUpdated;
  }

  /**
   * Returns the date of the state change.
   * 
   * @return the date of the state change.
   */
  public Date getDate() {
    return dtDate;
  }

  /**
   * Sets the date of the state change.
   * 
   * @param dtDate
   *          date of the state change.
   */
  public void setDate(Date dtDate) {
    this.dtDate = dtDate;
  }
}
