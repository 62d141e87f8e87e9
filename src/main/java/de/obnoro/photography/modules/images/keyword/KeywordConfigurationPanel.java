/*
 * A Swing panel whose three check boxes choose which extra details (description, priority,
 * translations) appear beside keyword names. init must run first: it stores the change listener
 * and the setting key, restores the boxes from the client's saved setting string, and enables the
 * translations box only when additional languages exist. A click on any box goes through
 * fireChangeEvent, which notifies the listener and then writes all three states back under the
 * same key. getAdditionalKeywordInfo builds one keyword's suffix text from the current box states.
 */
package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class KeywordConfigurationPanel extends JPanel {
  private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordConfigurationPanel.class.getName());

  /**
   * These short keys name the three boxes inside the comma-separated setting string that is saved
   * and parsed.
   */
  private static final String KEY_DESCRIPTION = "DESC";
  private static final String KEY_PRIORITY = "PRIO";
  private static final String KEY_TRANSLATIONS = "TRAN";

  private ChangeListener changeListener;
  private String sUIKey;

  public KeywordConfigurationPanel() {
    initComponents();
  }

  public void init(ChangeListener changeListener, String sUIKey) {
    this.changeListener = changeListener;
    this.sUIKey = sUIKey;

    // Load the configuration settings.
    // The settings string should be some like "DESC=Y,PRIO=N,TRAN=Y".
    String s = Client.getInstance().getUISetting(sUIKey);
    // When nothing has been saved yet, every box keeps its initial unchecked state.
    if (s != null) {
      StringTokenizer st = new StringTokenizer(s, ",");
      while (st.hasMoreTokens()) {
        String sToken = st.nextToken();
        int n = sToken.indexOf('=');
        // A token with no '=' or with '=' in first position is skipped, as is an empty value or an
        // unknown key. Any value other than "Y" unchecks the box, so "DESC=Y,PRIO=x" checks
        // descriptions, unchecks priorities and leaves translations untouched.
        if (n > 0) {
          String sKey = sToken.substring(0, n);
          String sValue = sToken.substring(n + 1);
          if (sValue.length() > 0) {
            if (sKey.equals(KEY_DESCRIPTION)) {
              jDisplayDescriptionsCheckBox.setSelected(sValue.equals("Y"));
            } else if (sKey.equals(KEY_PRIORITY)) {
              jDisplayPrioritiesCheckBox.setSelected(sValue.equals("Y"));
            } else if (sKey.equals(KEY_TRANSLATIONS)) {
              jDisplayTranslationsCheckBox.setSelected(sValue.equals("Y"));
            }
          }
        }
      }
    }
    // Only the enabled state depends on the language count, so a box restored as selected stays
    // selected while disabled and is still read by getAdditionalKeywordInfo.
    jDisplayTranslationsCheckBox.setEnabled(Configuration.getAdditionalLanguages().length > 0);
  }

  /**
   * Returns an empty string unless the keyword is included. With all boxes checked, description
   * "bird", priority 2 and translation "Vogel" give " (bird) - 2 - Vogel". The translations loop
   * expects getTranslations to return an array.
   */
  public String getAdditionalKeywordInfo(Keyword keyword) {
    StringBuilder sb = new StringBuilder();
    if (keyword.isInclude()) {
      if (jDisplayDescriptionsCheckBox.isSelected()) {
        if (keyword.getDescription() != null && keyword.getDescription().length() > 0) {
          sb.append(" (")
              .append(keyword.getDescription())
              .append(")");
        }
      }
      if (jDisplayPrioritiesCheckBox.isSelected()) {
        sb.append(" - ").append(keyword.getPriority());
      }

      if (jDisplayTranslationsCheckBox.isSelected()) {
        for (String s : keyword.getTranslations()) {
          if (s != null && s.length() > 0) {
            sb.append(" - ").append(s);
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * The listener is passed a null event, so it must not rely on a source. The saved string always
   * carries all three keys, such as "DESC=Y,PRIO=N,TRAN=N", which init parses back.
   */
  private void fireChangeEvent() {
    changeListener.stateChanged(null);

    StringBuilder sb = new StringBuilder();
    sb.append(KEY_DESCRIPTION).append("=").append((jDisplayDescriptionsCheckBox.isSelected()) ? "Y" : "N").append(",");
    sb.append(KEY_PRIORITY).append("=").append((jDisplayPrioritiesCheckBox.isSelected()) ? "Y" : "N").append(",");
    sb.append(KEY_TRANSLATIONS).append("=").append(jDisplayTranslationsCheckBox.isSelected() ? "Y" : "N");

    Client.getInstance().setUISetting(sUIKey, sb.toString());
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jDisplayLabel = new JLabel();
    jDisplayDescriptionsCheckBox = new JCheckBox();
    jDisplayPrioritiesCheckBox = new JCheckBox();
    jDisplayTranslationsCheckBox = new JCheckBox();

    // Left-aligned flow layout places the label and then the boxes in the order they are added.
    setLayout(new FlowLayout(FlowLayout.LEFT));

    jDisplayLabel.setText(rb.getString("display.label"));
    add(jDisplayLabel);

    jDisplayDescriptionsCheckBox.setText(rb.getString("showDescription.text"));
    jDisplayDescriptionsCheckBox.setToolTipText(rb.getString("showDescription.toolTipText"));
    // Action events come from user clicks; setSelected in init does not fire them, so restoring
    // the saved settings does not save them again or notify the listener.
    jDisplayDescriptionsCheckBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        jDisplayDescriptionsCheckBoxActionPerformed(evt);
      }
    });

    add(jDisplayDescriptionsCheckBox);

    jDisplayPrioritiesCheckBox.setText(rb.getString("showPriority.text"));
    jDisplayPrioritiesCheckBox.setToolTipText(rb.getString("showPriority.toolTipText"));
    jDisplayPrioritiesCheckBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        jDisplayPrioritiesCheckBoxActionPerformed(evt);
      }
    });

    add(jDisplayPrioritiesCheckBox);

    jDisplayTranslationsCheckBox.setText(rb.getString("showTranslations.text"));
    jDisplayTranslationsCheckBox.setToolTipText(rb.getString("showTranslations.toolTipText"));
    jDisplayTranslationsCheckBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        jDisplayTranslationsCheckBoxActionPerformed(evt);
      }
    });

    add(jDisplayTranslationsCheckBox);

  } // </editor-fold>//GEN-END:initComponents

  private void jDisplayDescriptionsCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDisplayDescriptionsCheckBoxActionPerformed
    fireChangeEvent();
  }//GEN-LAST:event_jDisplayDescriptionsCheckBoxActionPerformed

  private void jDisplayPrioritiesCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDisplayPrioritiesCheckBoxActionPerformed
    fireChangeEvent();
  }//GEN-LAST:event_jDisplayPrioritiesCheckBoxActionPerformed

  private void jDisplayTranslationsCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDisplayTranslationsCheckBoxActionPerformed
    fireChangeEvent();
  }//GEN-LAST:event_jDisplayTranslationsCheckBoxActionPerformed
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JLabel jDisplayLabel;
  private JCheckBox jDisplayDescriptionsCheckBox;
  private JCheckBox jDisplayPrioritiesCheckBox;
  private JCheckBox jDisplayTranslationsCheckBox;
// End of variables declaration//GEN-END:variables
}
