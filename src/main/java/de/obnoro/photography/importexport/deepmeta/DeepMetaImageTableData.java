/*
 * Wraps one DeepMetaImage as a table row, together with its selection flag, loaded image, finished
 * flag and collected messages. Rows sort by image id in descending order.
 */
package de.obnoro.photography.importexport.deepmeta;

import java.awt.Image;

public class DeepMetaImageTableData implements Comparable<DeepMetaImageTableData> {

  private boolean bSelected;
  private Image image;
  private DeepMetaImage deepMetaImage;
  private StringBuilder message;
  private boolean bFinished;

  public DeepMetaImageTableData(DeepMetaImage deepMetaImage) {
    this.deepMetaImage = deepMetaImage;
  }

  public boolean isSelected() {
    return bSelected;
  }

  public void setSelected(boolean bSelected) {
    this.bSelected = bSelected;
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public DeepMetaImage getDeepMetaImage() {
    return deepMetaImage;
  }

  public void setDeepMetaImage(DeepMetaImage deepMetaImage) {
    this.deepMetaImage = deepMetaImage;
  }

  @Override
  public int compareTo(DeepMetaImageTableData o) {
    // Returns the other id minus this id. For ids 5 and 9, comparing 5 to 9 gives 4, so 9 sorts
    // before 5.
    return o.deepMetaImage.nID - deepMetaImage.nID;
  }

  public StringBuilder getMessage() {
    return message;
  }

  public void setMessage(StringBuilder message) {
    this.message = message;
  }

  /**
   * The builder is created on first use, and a newline goes between entries but not before the
   * first one: appending "a" then "b" gives "a\nb".
   */
  public void appendMessage(String sMessage) {
    if (message == null) {
      message = new StringBuilder();
    }
    if (message.length() > 0) {
      message.append("\n");
    }
    message.append(sMessage);
  }

  public boolean isFinished() {
    return bFinished;
  }

  public void setFinished(boolean bFinished) {
    this.bFinished = bFinished;
  }
}
