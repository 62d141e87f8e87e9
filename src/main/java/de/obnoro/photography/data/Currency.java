package de.obnoro.photography.data;

import java.text.NumberFormat;

/**
 * Contains data about a currency.
 * 
 */
public class Currency {
  /**
   * Number format for currency exchange.
   */
  private static final NumberFormat numberFormat = NumberFormat.getInstance();

  // initializing number format for currency conversion
  static {
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);
  }

  /**
   * Number of the currency in the database.
   */
  private int nNr;

  /**
   * Name of the currency.
   */
  private String sName;

  /**
   * Shortcut of the currency.
   */
  private String sShortcut;

  /**
   * Indicates whether to show the shortcut right of the number or not.
   */
  private boolean bShortcutRight = true;

  /**
   * Exchange ratio of the currency.
   */
  private float fExchangeRatio = 1.0f;

  /**
   * Returns the number of the currency in the database.
   * 
   * @return number of the currency.
   */
  public int getNr() {
    return nNr;
  }

  /**
   * Sets the number of the currency in the database.
   * 
   * @param nNr
   *          new number of the currency.
   */
  public void setNr(int nNr) {
    this.nNr = nNr;
  }

  /**
   * Returns the name of the currency.
   * 
   * @return the currency's name.
   */
  public String getName() {
    return sName;
  }

  /**
   * Sets the name of the currency.
   * 
   * @param sName
   *          name of the currency.
   */
  public void setName(String sName) {
    this.sName = sName;
  }

  /**
   * Returns the shortcut of the currency.
   * 
   * @return the currency's shortcut.
   */
  public String getShortcut() {
    return sShortcut;
  }

  /**
   * Sets the shortcut of the currency.
   * 
   * @param sShortcut
   *          shortcut of the currency.
   */
  public void setShortcut(String sShortcut) {
    this.sShortcut = sShortcut;
  }

  /**
   * Returns whether to show the shortcut right of the number or not.
   * 
   * @return <code>true</code> if the shortcut is to be shown right of the number, <code>false</code> if the shortcut is to be shown left of the number.
   */
  public boolean isShortcutRight() {
    return bShortcutRight;
  }

  /**
   * Sets whether to show the shortcut right of the number or not.
   * 
   * @param bShortcutRight
   *          whether to show the shortcut right of the number or not.
   */
  public void setShortcutRight(boolean bShortcutRight) {
    this.bShortcutRight = bShortcutRight;
  }

  /**
   * Returns the exchange ratio of the currency.
   * 
   * @return exchange ratio.
   */
  public float getExchangeRatio() {
    return fExchangeRatio;
  }

  /**
   * Sets the exchange ratio of the currency.
   * 
   * @param fExchangeRatio
   *          exchange ratio.
   */
  public void setExchangeRation(float fExchangeRatio) {
    this.fExchangeRatio = fExchangeRatio;
  }

  /**
   * Formats the number using the currency's shortcut and the currency's number of digits.
   * 
   * @param d
   *          number to format.
   * @return formatted currency value.
   */
  public String format(double d) {
    if (bShortcutRight) {
      return numberFormat.format(d) + " " + sShortcut;
    } else {
      return sShortcut + " " + numberFormat.format(d);
    }
  }

  /**
   * Converts the given currency value using the exchange ratio.
   * 
   * @param d
   *          currency value.
   * @return converted value.
   */
  public double convert(double d) {
    return d * fExchangeRatio;
  }

  public String toString() {
    return sName;
  }
}
