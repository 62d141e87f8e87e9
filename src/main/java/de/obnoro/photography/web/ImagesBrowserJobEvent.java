/*
 * Browser job event that reports how many new images a parsed page produced.
 */
package de.obnoro.photography.web;

public final class ImagesBrowserJobEvent
  extends BrowserJobEvent
{
  public static final byte TYPE_PAGE_PARSED = 10;

  private int nNewImages;

  public int getNewImages()
  {
    return nNewImages;
  }

  public void setNewImages(int nNewImages)
  {
    this.nNewImages = nNewImages;
  }
}
