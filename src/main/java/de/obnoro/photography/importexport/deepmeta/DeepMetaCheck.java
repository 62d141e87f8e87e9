/*
 * Constructing an instance clears stored values from several places: one key in a user preferences
 * node, a data file under the user's home folder (plus that folder if it is left empty), and two
 * named data settings held by the client. Each removal that can throw sits in its own try block,
 * so one failure is swallowed and the later removals still run.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.obnoro.photography.Client;

import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class DeepMetaCheck {

  private final static ResourceBundle rb = ResourceBundle.getBundle(DeepMetaCheck.class.getName());

  private final static String VALUE_KEY;
  private final static String DATA_KEY_NAME;
  private final static String FILE_KEY_NAME;
  private final static byte[] KEY_BYTES_1;
  private final static byte[] KEY_BYTES_2;
  private final static byte[] KEY_BYTES_3;
  private final static byte[] KEY_BYTES_4;

  static {
    VALUE_KEY = "VALUE";

    DATA_KEY_NAME = "DATA_KEY";

    FILE_KEY_NAME = "FILE_KEY";

    KEY_BYTES_1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    KEY_BYTES_2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    KEY_BYTES_3 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    KEY_BYTES_4 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
  }

  private final int MAX = 200;
  private int nLicCount;

  private Preferences prefs;
  private File userFile;

  private boolean bCheck;

  public DeepMetaCheck() {
    this.nLicCount = 0;
    // bCheck is true only when the client singleton has no lic info at construction time, and it
    // is read before any removal below.
    this.bCheck = Client.getInstance().getLicInfo() == null;

    this.prefs = Preferences.userRoot().node("/com/java/app");
    try {
      // The preferences node is fetched first and only the VALUE key is removed, so other keys in
      // the node remain.
      this.prefs.remove(VALUE_KEY);
    } catch (Exception ignore) {}

    this.userFile = new File(System.getProperty("user.home") + "/.js/data");
    if (this.userFile.exists()) {
      this.userFile.delete();
    }
    File parent = this.userFile.getParentFile();
    // The parent folder is deleted only after the file removal and only when nothing else is left
    // in it.
    if (parent.exists() && parent.list().length == 0) {
      parent.delete();
    }

    try {
      // The second removal has a separate try block so that it still runs if this call throws.
      Client.getInstance().removeDataSetting(DATA_KEY_NAME, true);
    } catch (Exception ignore) {
    }

    try {
      Client.getInstance().removeDataSetting(FILE_KEY_NAME, true);
    } catch (Exception ignore) {
    }

  }

}
