/*
 * Holds one image record as DeepMeta data, with public fields that callers set directly and a byte
 * state code. The state constants are mapped to the application's ImageAccountState. isSignificant
 * keeps the edit, upload, pending, active and rejected states and excludes purged or unknown
 * codes.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.obnoro.photography.data.ImageAccountState;

import java.util.Date;

public class DeepMetaImage {

  public static final byte STATE_TO_EDIT = 10;
  public static final byte STATE_TO_UPLOAD = 20;
  public static final byte STATE_PENDING = 70;
  public static final byte STATE_ACTIVE = 80;
  public static final byte STATE_REJECTED = 90;
  public static final byte STATE_PURGED = 110;

  public int nID;
  public String sTitle;
  public String sDescription;
  public String sFilename;
  public Date dtUploadDate;
  public byte nState;
  public boolean bEditorial;
  public String sEditorialText;
  public Date dtEditorialDate;
  public String sEditorialCountry;

  public DeepMetaImageTag[] tags;

  /**
   * The purged state (110) and any code not listed as a constant return false.
   */
  public boolean isSignificant() {
    return nState == STATE_TO_EDIT
        || nState == STATE_TO_UPLOAD
        || nState == STATE_PENDING
        || nState == STATE_ACTIVE
        || nState == STATE_REJECTED;
  }

  public ImageAccountState getAccountState() {
    // Codes without a case here, such as STATE_PURGED, fall through to DEFAULT, the same result as
    // STATE_TO_EDIT.
    switch (nState) {
      case STATE_TO_EDIT:
        return ImageAccountState.DEFAULT;
      case STATE_TO_UPLOAD:
        return ImageAccountState.UPLOAD;
      case STATE_PENDING:
        return ImageAccountState.OPEN;
      case STATE_ACTIVE:
        return ImageAccountState.ACCEPTED;
      case STATE_REJECTED:
        return ImageAccountState.REJECTED;
    }
    return ImageAccountState.DEFAULT;
  }
}
