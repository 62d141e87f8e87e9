/*
 * Shows the first, text-only setup step: a single label with the welcome text from this class's
 * bundle, placed at the top of a BorderLayout, with a title read from the same bundle.
 */
package de.obnoro.photography.setup;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class SetupWelcomePanel extends SetupPanel
{
  private static final ResourceBundle rb = ResourceBundle.getBundle(SetupWelcomePanel.class.getName());
  private JLabel jTextLabel;

  public SetupWelcomePanel(SetupDialog setupDialog)
  {
    super(setupDialog);
  }

  public void init()
  {
    initComponents();
  }

  public String getTitle()
  {
    return rb.getString("panel.title");
  }
  
  /**
   * Erzeugt die Komponenten der Maske
   */
  private void initComponents()
  {
    jTextLabel = new JLabel();

    // PAGE_START keeps the text at the top edge, however tall the dialog is.
    setLayout(new BorderLayout());

    jTextLabel.setText(rb.getString("welcome.text"));
    add(jTextLabel, BorderLayout.PAGE_START);
  }
}
