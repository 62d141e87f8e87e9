/*
 * Holds one account's statistic counts and profit figures, all plain values set through setters.
 * The uploaded count and acceptance rate have no setters; they are computed only by
 * calcOtherValues, so that method must be called after the open, accepted and rejected counts are
 * set. Until then, their getters return 0.
 */
package de.obnoro.photography.modules.statistic;

/**
 * Statistic data for an account
 */
public class Statistic {

  private int nAccountNr;
  private String sAccountName;

  /**
   * Both derived values are written only by calcOtherValues.
   */
  private int nUploadedCount;
  private int nAcceptedCount;
  private int nRejectedCount;
  private float fAcceptanceRate;

  private int nOpenCount;
  /**
   * nUploadCount is set directly and is separate from nUploadedCount; calcOtherValues does not
   * read it.
   */
  private int nUploadCount;
  private int nMissingIDCount;
  private int nDownloadCount;

  private float fProfit;
  private float fProfitDefault;
  private float fSalesTax;
  private float fSalesTaxDefault;

  public int getAccountNr() {
    return nAccountNr;
  }

  public void setAccountNr(int nAccountNr) {
    this.nAccountNr = nAccountNr;
  }

  public String getAccountName() {
    return sAccountName;
  }

  public void setAccountName(String sAccountName) {
    this.sAccountName = sAccountName;
  }

  public int getUploadedCount() {
    return nUploadedCount;
  }

  /**
   * The uploaded count is open + accepted + rejected. The rate is accepted divided by all decided
   * items, that is, accepted plus rejected. For example, open 2, accepted 3 and rejected 1 give 6
   * uploaded and a rate of 3 / 4 = 0.75.
   */
  public void calcOtherValues() {
    this.nUploadedCount = nOpenCount + nAcceptedCount + nRejectedCount;
    int n = nAcceptedCount + nRejectedCount;
    // With no decided items the rate is set to 0 instead of dividing by zero, which would give NaN
    // in float arithmetic.
    if (n > 0) {
      this.fAcceptanceRate = nAcceptedCount / (float) n;
    } else {
      this.fAcceptanceRate = 0.0f;
    }
  }

  public int getAcceptedCount() {
    return nAcceptedCount;
  }

  public void setAcceptedCount(int nAcceptedCount) {
    this.nAcceptedCount = nAcceptedCount;
  }

  public int getRejectedCount() {
    return nRejectedCount;
  }

  public void setRejectedCount(int nRejectedCount) {
    this.nRejectedCount = nRejectedCount;
  }

  public float getAcceptanceRate() {
    return fAcceptanceRate;
  }


  public int getOpenCount() {
    return nOpenCount;
  }

  public void setOpenCount(int nOpenCount) {
    this.nOpenCount = nOpenCount;
  }

  public int getUploadCount() {
    return nUploadCount;
  }

  public void setUploadCount(int nUploadCount) {
    this.nUploadCount = nUploadCount;
  }

  public int getMissingIDCount() {
    return nMissingIDCount;
  }

  public void setMissingIDCount(int nMissingIDCount) {
    this.nMissingIDCount = nMissingIDCount;
  }

  public int getDownloadCount() {
    return nDownloadCount;
  }

  public void setDownloadCount(int nDownloadCount) {
    this.nDownloadCount = nDownloadCount;
  }

  public float getProfit() {
    return fProfit;
  }

  public void setProfit(float fProfit) {
    this.fProfit = fProfit;
  }

  public float getProfitDefault() {
    return fProfitDefault;
  }

  public void setProfitDefault(float fProfitDefault) {
    this.fProfitDefault = fProfitDefault;
  }

  public float getSalesTax() {
    return fSalesTax;
  }

  public void setSalesTax(float fSalesTax) {
    this.fSalesTax = fSalesTax;
  }

  public float getSalesTaxDefault() {
    return fSalesTaxDefault;
  }

  public void setSalesTaxDefault(float fSalesTaxDefault) {
    this.fSalesTaxDefault = fSalesTaxDefault;
  }
}
