package de.obnoro.photography.data;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * Possible values for the image state in an account.
 * 
 */
public enum ImageAccountState {
  DEFAULT(' ', Color.WHITE), UPLOAD('U', new Color(224, 224, 224)), OPEN('O', new Color(192, 192, 192)), ACCEPTED('Y', new Color(100, 217, 100)), REJECTED('N', new Color(217, 100, 100)), DISABLED('D', new Color(128, 128, 128));

  /**
   * Resource bundle with the translated values.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle(ImageAccountState.class.getName());

  // initializing translations
  static {
    DEFAULT.sName = "";
    UPLOAD.sName = rb.getString("upload");
    OPEN.sName = rb.getString("open");
    ACCEPTED.sName = rb.getString("accepted");
    REJECTED.sName = rb.getString("rejected");
    DISABLED.sName = rb.getString("disabled");
  }

  /**
   * Adds all enumeration elements to the given <code>JComboBox</code>.
   * 
   * @param jComboBox
   *          combo box to which the items are to add.
   */
  public static void addComboBoxItems(JComboBox jComboBox) {
    for (ImageAccountState state : ImageAccountState.values()) {
      jComboBox.addItem(state);
    }
  }

  /**
   * Returns the object with the given state out of the DB.
   * 
   * @param cState
   *          state of the object.
   * @return correct object or <code>DEFAULT</code>.
   */
  public static ImageAccountState getState(char cState) {
    for (ImageAccountState state : ImageAccountState.values()) {
      if (state.cState == cState) {
        return state;
      }
    }
    return DEFAULT;
  }

  /**
   * Returns the object with the given state out of the DB.
   * 
   * @param sState
   *          state of the object as string.
   * @return correct object or <code>DEFAULT</code>.
   */
  public static ImageAccountState getState(String sState) {
    if (sState != null && sState.length() > 0) {
      return getState(sState.charAt(0));
    } else {
      return DEFAULT;
    }
  }

  /**
   * Char that is saved in the database.
   */
  private final char cState;

  /**
   * Translated name of the state.
   */
  private String sName;

  /**
   * Default color of this state.
   */
  private final Color color;

  ImageAccountState(char cState, Color color) {
    this.cState = cState;
    this.color = color;
  }

  /**
   * Returns the character that is saved in the database for this state.
   * 
   * @return state's database character.
   */
  public char getDBState() {
    return cState;
  }

  /**
   * Returns the default color of this state.
   * 
   * @return state's default color.
   */
  public Color getColor() {
    return color;
  }

  public String toString() {
    return sName;
  }
}
