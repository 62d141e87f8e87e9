package de.obnoro.photography.data;

import de.obnoro.photography.modules.images.ReleaseAssignment;
import de.obnoro.photography.modules.images.ReleaseTarget;
import de.obnoro.photography.tools.Util2;

import java.awt.Image;
import java.util.Date;

/**
 * Collects the needed image data during use of the application.
 * 
 */
public class ImageData extends BasicImageData implements ReleaseTarget {
  /**
   * Active image.
   */
  public static final char STATE_ACTIVE = 'A';

  /**
   * Inactive image.
   */
  public static final char STATE_INACTIVE = 'I';

  /**
   * Image of the picture.
   */
  private Image image;

  /**
   * Image data that is depending on the account.
   */
  private final ImageAccount[] accountData;

  /**
   * Image's release data.
   */
  private final ReleaseAssignment ReleaseAssignment;

  /**
   * Image's overall download count.
   */
  private int nDownloadCount;

  /**
   * Image's overall profit.
   */
  private float fProfit;

  /**
   * Date of image's creation.
   */
  private Date dtCreated;

  /**
   * States whether the image is active or not.
   */
  private char cState = STATE_ACTIVE;

  /**
   * States whether the image is new or not.
   */
  private boolean bNew;

  /**
   * Invalid keywords as string from the DB.
   * 
   * @see BasicImageData#invalidKeywordList
   */
  private String[] invalidKeywordArrayDB;

  /**
   * Valid keywords IDs as integer from the DB.
   * 
   * @see BasicImageData#validKeywordList
   */
  private int[] validKeywordArrayDB;

  /**
   * Account, where the image is exclusive.
   */
  private int nExclusiveAccount;

  /**
   * Indicates whether this image is editorial.
   */
  private boolean bEditorial;

  /**
   * Date of the editorial.
   */
  private Date dtEditorialDate;

  /**
   * Country of the editorial.
   */
  private String sEditorialCountry;

  /**
   * Horizontal image resolution in pixels taken from the EXIF data.
   */
  private int nExifWidth;

  /**
   * Vertical image resolution in pixels taken from the EXIF data.
   */
  private int nExifHeight;

  /**
   * Image's file size in bytes.
   */
  private int nFileSize;

  /**
   * Initializes the internal data arrays.
   */
  public ImageData() {
    // create arrays for account and release data
    accountData = new ImageAccount[Accounts.getAccounts().length];
    ReleaseAssignment = new ReleaseAssignment();
    for (int i = 0; i < Accounts.getAccounts().length; i++) {
      accountData[i] = new ImageAccount();
    }
  }

  /**
   * Returns the image of the picture.
   * 
   * @return the image of the picture.
   */
  public Image getImage() {
    return image;
  }

  /**
   * Sets the image of the picture.
   * 
   * @param image
   *          image of the picture.
   */
  public void setImage(Image image) {
    this.image = image;
  }

  /**
   * Returns the image data that is depending on the account.
   * 
   * @param nIndex
   *          account number.
   * @return the image data.
   */
  public ImageAccount getAccountData(int nIndex) {
    return accountData[nIndex];
  }

  /**
   * Returns all account depending image's data.
   * 
   * @return all image's account data.
   */
  public ImageAccount[] getAccountData() {
    return accountData;
  }

  /**
   * Returns the image's state for the account.
   * 
   * @param nIndex
   *          account number.
   * @return the image's state.
   */
  public ImageAccountState getAccountState(int nIndex) {
    return accountData[nIndex].getState();
  }

  /**
   * Sets the image's state for the account.
   * 
   * @param nIndex
   *          account number.
   * @param state
   *          image's new state.
   */
  public void setAccountState(int nIndex, ImageAccountState state) {
    accountData[nIndex].setState(state);
  }

  /**
   * Returns the account's ID for the image.
   * 
   * @param nIndex
   *          account number.
   * @return the account's ID for image as <code>String</code>.
   */
  public String getAccountID(int nIndex) {
    return accountData[nIndex].getID();
  }

  /**
   * Sets the account's ID for the image.
   * 
   * @param nIndex
   *          account number.
   * @param sID
   *          new account's ID for image as <code>String</code>.
   */
  public void setAccountID(int nIndex, String sID) {
    accountData[nIndex].setID(sID);
  }

  /**
   * Clears all accounts data.
   */
  public void clearAccountData() {
    for (ImageAccount data : accountData) {
      data.clear();
    }
  }

  /**
   * Sets the account's old state to the current state for all accounts. Can be used to check whether the state is changed between two actions. If the method is called before the first action and after the second action <code>isStateChanged()</code> of each account indicates whether the state is changed in the meantime.
   * 
   * @see ImageAccount#isStateChanged()
   */
  public void setOldState() {
    for (ImageAccount data : accountData) {
      data.setOldState();
    }
  }

  /**
   * Returns the image creation date.
   * 
   * @return the image's creation date.
   */
  public Date getCreatedDate() {
    return dtCreated;
  }

  /**
   * Sets the image creation date.
   * 
   * @param dtCreated
   *          the image's creation date.
   */
  public void setCreatedDate(Date dtCreated) {
    this.dtCreated = dtCreated;
  }

  /**
   * Returns the image's state.
   * 
   * @return 'A' if the image is active, 'I' if the image is inactive.
   */
  public char getState() {
    return cState;
  }

  /**
   * Sets the image's state.
   * 
   * @param cState
   *          'A' for active picture, 'I' for inactive picture.
   */
  public void setState(char cState) {
    this.cState = cState;
  }

  /**
   * @return <code>true</code> if the picture is active, else <code>false</code>.
   */
  public boolean isActive() {
    return cState == STATE_ACTIVE;
  }

  /**
   * @return <code>true</code> if the picture is new, else <code>false</code>.
   */
  public boolean isNew() {
    return bNew;
  }

  /**
   * Sets whether the picture is new.
   * 
   * @param bNew
   *          whether the picture is new.
   */
  public void setNew(boolean bNew) {
    this.bNew = bNew;
  }

  /**
   * Returns the image's download count.
   * 
   * @return the image's download count.
   */
  public int getDownloadCount() {
    return nDownloadCount;
  }

  /**
   * Sets the image's download count.
   * 
   * @param nDownloadCount
   *          new image's download count.
   */
  public void setDownloadCount(int nDownloadCount) {
    this.nDownloadCount = nDownloadCount;
  }

  /**
   * Returns the exclusive account for this image.
   * 
   * @return the exclusive account for this image or <code>0</code> if there is no exclusive account for this image.
   */
  public int getExclusiveAccount() {
    return nExclusiveAccount;
  }

  /**
   * Sets the exclusive account for this image.
   * 
   * @param nExclusiveAccount
   *          the exclusive account for this image or <code>0</code> if there isn't any exclusive account for this image.
   */
  public void setExclusiveAccount(int nExclusiveAccount) {
    this.nExclusiveAccount = nExclusiveAccount;
  }

  /**
   * Returns whether this image is editorial.
   * 
   * @return <code>true</code> if this image is editorial, else <code>false</code>.
   */
  public boolean isEditorial() {
    return bEditorial;
  }

  /**
   * Sets whether this image is editorial.
   * 
   * @param bEditorial
   *          whether this image is editorial.
   */
  public void setEditorial(boolean bEditorial) {
    this.bEditorial = bEditorial;
  }

  /**
   * Returns the editorial date for this image.
   * 
   * @return the editorial date for this image.
   */
  public Date getEditorialDate() {
    return dtEditorialDate;
  }

  /**
   * Sets the editorial date for this image.
   * 
   * @param dtEditorialDate
   *          the editorial date for this image.
   */
  public void setEditorialDate(Date dtEditorialDate) {
    this.dtEditorialDate = dtEditorialDate;
  }

  /**
   * Returns the editorial country for this image.
   * 
   * @return the editorial country for this image.
   */
  public String getEditorialCountry() {
    return sEditorialCountry;
  }

  /**
   * Sets the editorial country for this image.
   * 
   * @param sEditorialCountry
   *          the editorial country for this image.
   */
  public void setEditorialCountry(String sEditorialCountry) {
    this.sEditorialCountry = sEditorialCountry;
  }

  /**
   * Returns the image's overall profit in the default currency.
   * 
   * @return the image's overall profit in the default currency.
   */
  public float getProfit() {
    return fProfit;
  }

  /**
   * Sets the image's overall profit in the default currency.
   * 
   * @param fProfit
   *          new overall image's profit in the default currency.
   */
  public void setProfit(float fProfit) {
    this.fProfit = fProfit;
  }

  /**
   * Returns the image's horizontal image resolution in pixels taken from the EXIF data.
   * 
   * @return the horizontal image resolution in pixels taken from the EXIF data.
   */
  public int getExifWidth() {
    return nExifWidth;
  }

  /**
   * Sets the image's horizontal image resolution in pixels taken from the EXIF data.
   * 
   * @param nExifWidth
   *          horizontal image resolution in pixels taken from the EXIF data.
   */
  public void setExifWidth(int nExifWidth) {
    this.nExifWidth = nExifWidth;
  }

  /**
   * Returns the image's vertical image resolution in pixels taken from the EXIF data.
   * 
   * @return the vertical image resolution in pixels taken from the EXIF data.
   */
  public int getExifHeight() {
    return nExifHeight;
  }

  /**
   * Sets the image's vertical image resolution in pixels taken from the EXIF data.
   * 
   * @param nExifHeight
   *          vertical image resolution in pixels taken from the EXIF data.
   */
  public void setExifHeight(int nExifHeight) {
    this.nExifHeight = nExifHeight;
  }

  /**
   * Returns the image in megapixels.
   * 
   * @return image resolution in megapixels.
   */
  public float getMegaPixel() {
    return (nExifWidth * nExifHeight) / 1000000f;
  }

  /**
   * Returns the image's file size in bytes.
   * 
   * @return the image's file size in bytes.
   */
  public int getFileSize() {
    return nFileSize;
  }

  /**
   * Sets the image's file size in bytes.
   * 
   * @param nFileSize
   *          image's file size in bytes.
   */
  public void setFileSize(int nFileSize) {
    this.nFileSize = nFileSize;
  }

  /**
   * Returns the file size in megabytes.
   * 
   * @return the file size in megabytes.
   */
  public float getFileSizeMByte() {
    return nFileSize / 1000000f;
  }

  /**
   * Calculates the overall sales from the individual account's sales.
   */
  public void calcSales() {
    // initialize data
    nDownloadCount = 0;
    fProfit = 0;

    // collect data
    for (ImageAccount id : accountData) {
      nDownloadCount += id.getDownloadCount();
      fProfit += id.getProfit();
    }
  }

  /**
   * Stores the new keyword state.
   */
  public void storeKeywordState() {
    // store invalid keywords
    invalidKeywordArrayDB = Util2.list2StringArray(invalidKeywordList);

    // store valid keywords
    validKeywordArrayDB = new int[validKeywordList.size()];
    for (int i = 0; i < validKeywordArrayDB.length; i++) {
      validKeywordArrayDB[i] = validKeywordList.get(i);
    }

    // data unchanged
    bInvalidKeywordsChanged = false;
    bValidKeywordsChanged = false;
  }

  /**
   * Checks whether the keyword data where changed.
   */
  public boolean isKeywordDataChanged() {
    bInvalidKeywordsChanged = false;

    // check invalid keywords for changes
    if (invalidKeywordArrayDB.length == invalidKeywordList.size()) {
      for (int i = 0; i < invalidKeywordArrayDB.length; i++) {
        if (!invalidKeywordArrayDB[i].equals(invalidKeywordList.get(i))) {
          bInvalidKeywordsChanged = true;
          break;
        }
      }
    } else {
      bInvalidKeywordsChanged = true;
    }

    bValidKeywordsChanged = false;

    // check valid keywords for changes
    if (validKeywordArrayDB.length == validKeywordList.size()) {
      for (int i = 0; i < validKeywordArrayDB.length; i++) {
        if (validKeywordArrayDB[i] != validKeywordList.get(i).intValue()) {
          bValidKeywordsChanged = true;
          break;
        }
      }
    } else {
      bValidKeywordsChanged = true;
    }

    return bInvalidKeywordsChanged || bValidKeywordsChanged;
  }

  @Override
  public ReleaseAssignment getReleaseAssignment() {
    return ReleaseAssignment;
  }

  @Override
  public int getTargetNr() {
    return nImageNr;
  }
}
