package de.obnoro.photography.data;

import de.zalririo.tools.string.StringUtil;

/**
 * Contains data about an image that is depending on the account.
 * 
 */
public class ImageAccount {
  /**
   * Account's ID of the image.
   */
  protected String sID;

  /**
   * Current state of the image.
   */
  protected ImageAccountState state = ImageAccountState.DEFAULT;

  /**
   * Old state for checking whether the state of the image was changed.
   */
  protected ImageAccountState oldState = ImageAccountState.DEFAULT;

  /**
   * Old ID for checking whether the ID of the image was changed.
   */
  protected String sOldID;

  /**
   * Account's downloads of the image.
   */
  private int nDownloadCount;

  /**
   * Account's profit of the image.
   */
  private float fProfit;

  /**
   * Returns the account's ID of the image.
   * 
   * @return the account's image ID.
   */
  public String getID() {
    return sID;
  }

  /**
   * Sets the account's ID of the image.
   * 
   * @param sID
   *          new account's image ID.
   */
  public void setID(String sID) {
    this.sID = sID;
  }

  /**
   * Returns the current state of the image.
   * 
   * @return the image's current state.
   */
  public ImageAccountState getState() {
    return state;
  }

  /**
   * Sets the current state of the image.
   * 
   * @param state
   *          new image's current state.
   */
  public void setState(ImageAccountState state) {
    this.state = state;
  }

  /**
   * Returns the old state of the image.
   * 
   * @return the image's old state.
   * @see ImageAccount#isStateChanged()
   */
  public ImageAccountState getOldState() {
    return oldState;
  }

  /**
   * Sets the old state of the image.
   * 
   * @param oldState
   *          new image's old state.
   * @see ImageAccount#isStateChanged()
   */
  public void setOldState(ImageAccountState oldState) {
    this.oldState = oldState;
  }

  /**
   * Returns the account's download count of the image.
   * 
   * @return the account's download count of the image.
   */
  public int getDownloadCount() {
    return nDownloadCount;
  }

  /**
   * Sets the account's download count of the image.
   * 
   * @param nSaleCount
   *          new account's download count of the image.
   */
  public void setDownloadCount(int nSaleCount) {
    this.nDownloadCount = nSaleCount;
  }

  /**
   * Returns the account's profit of the image.
   * 
   * @return the account's profit of the image.
   */
  public float getProfit() {
    return fProfit;
  }

  /**
   * Sets the account's profit of the image.
   * 
   * @param fProfit
   *          new account's profit of the image.
   */
  public void setProfit(float fProfit) {
    this.fProfit = fProfit;
  }

  /**
   * Removes all data from the object.
   */
  public void clear() {
    state = ImageAccountState.DEFAULT;
    oldState = ImageAccountState.DEFAULT;
    sID = null;
  }

  /**
   * Indicates whether a new state can follow the current one.
   * 
   * @param newState
   *          new state to check.
   * @return <code>true</code> if the new state can follow the current state, else <code>false</code>.
   */
  public boolean isNextStateAllowed(ImageAccountState newState) {
    switch (state) {
    case DEFAULT :
      return newState == ImageAccountState.UPLOAD || newState == ImageAccountState.DISABLED;

    case UPLOAD :
      return newState == ImageAccountState.OPEN;

    case OPEN :
      return newState == ImageAccountState.ACCEPTED || newState == ImageAccountState.REJECTED;

    case ACCEPTED :
    case REJECTED :
    case DISABLED :
      return false;
    }
    return newState == ImageAccountState.UPLOAD;
  }

  /**
   * Sets the old state of the image to its current state. Can be used to check whether the state is changed between two actions. If the method is called before the first action and after the second action <code>isStateChanged()</code> indicates whether the state was changed in the meantime.
   * 
   * @see ImageAccount#isStateChanged()
   */
  public void setOldState() {
    oldState = state;
    sOldID = sID;
  }

  /**
   * Indicates whether the current state is different to the old state.
   * 
   * @return <code>true</code> if the current state is different to the old state, else <code>false</code>.
   */
  public boolean isStateChanged() {
    return oldState != state;
  }

  /**
   * Indicates whether the current ID is different to the ID at the last call of <code>setOldState()</code>.
   * 
   * @return <code>true</code> if the ID was changed, else <code>false</code>.
   */
  public boolean isIDChanged() {
    return !StringUtil.isEqual(sOldID, sID);
  }
}
