/*
 * Runs one step of the setup dialog in which the user enters a password twice. The fields are
 * created in init, which must run before check, finish or getUserKey, because until then they are
 * null. check shows a warning and throws MethodFailedException on the first rule that fails.
 * finish stores the text of the first field in Configuration, and getUserKey returns that same
 * text as bytes.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Configuration;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class SetupPasswordPanel extends SetupPanel
{
  /**
   * Titles, labels, tooltips and warning texts come from a bundle named after this class.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle(SetupPasswordPanel.class.getName());
  private JLabel jDescriptionLabel;
  private JLabel jDummyLabel;
  private JPasswordField jPasswordField1;
  private JPasswordField jPasswordField2;
  private JLabel jPasswordLabel1;
  private JLabel jPasswordLabel2;
  
  public SetupPasswordPanel(SetupDialog setupDialog)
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
   * Tests three rules in order, each showing a warning and refocusing the first field: not empty,
   * at most 16 bytes, and equal to the repeat field, so the empty case reports "missing" rather
   * than "different".
   */
  public void check() throws MethodFailedException
  {
    if
    (
      jPasswordField1.getPassword().length == 0
    )
    {
      UiUtil.showWarningMessageBox(this, rb.getString("userPasswordMissing.text"));
      jPasswordField1.requestFocusInWindow();
      throw new MethodFailedException();
    }
    // The limit is on encoded bytes in the platform default charset, not on characters; under
    // UTF-8, nine "ä" characters give 18 bytes and are rejected though only nine are typed.
    if
    (
      new String(jPasswordField1.getPassword()).getBytes().length > 16
    )
    {
      UiUtil.showWarningMessageBox(this, rb.getString("userPasswordTooLong.text"));
      jPasswordField1.requestFocusInWindow();
      throw new MethodFailedException();
    }
    // The raw char arrays are compared; on a mismatch both fields are cleared so the user retypes
    // both.
    if
    (
      !Arrays.equals(jPasswordField1.getPassword(), jPasswordField2.getPassword())
    )
    {
      UiUtil.showWarningMessageBox(this, rb.getString("userPasswordDifferent.text"));
      jPasswordField1.setText(null);
      jPasswordField2.setText(null);
      jPasswordField1.requestFocusInWindow();
      throw new MethodFailedException();
    }
  }

  /**
   * Only the first field is read; the repeat field matters only to check.
   */
  public void finish() throws Exception
  {
    Configuration.setUserPassword(new String(jPasswordField1.getPassword()));
  }
  
  /**
   * Uses the same default-charset encoding as the length test in check, so after check passes the
   * result holds 1 to 16 bytes.
   */
  public byte[] getUserKey()
  {
    return new String(jPasswordField1.getPassword()).getBytes();
  }
  
  /**
   * Erzeugt die Komponenten der Maske
   */
  private void initComponents()
  {
    jDescriptionLabel = new JLabel();
    jPasswordLabel1 = new JLabel();
    jPasswordField1 = new JPasswordField();
    jPasswordLabel2 = new JLabel();
    jPasswordField2 = new JPasswordField();
    jDummyLabel = new JLabel();

    // Grid: row 0 holds the description across both columns, rows 1 and 2 hold a right-aligned
    // label beside a 130x20 field, and row 3 holds a filler.
    setLayout(new GridBagLayout());

    jDescriptionLabel.setText(rb.getString("passwordDescription.text"));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 10.0;
    add(jDescriptionLabel, gridBagConstraints);

    jPasswordLabel1.setText(rb.getString("userPassword1.label"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    add(jPasswordLabel1, gridBagConstraints);

    jPasswordField1.setToolTipText(rb.getString("userPassword1.toolTipText"));
    jPasswordField1.setMinimumSize(new Dimension(130, 20));
    jPasswordField1.setPreferredSize(new Dimension(130, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 0, 0);
    add(jPasswordField1, gridBagConstraints);

    jPasswordLabel2.setText(rb.getString("userPassword2.label"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    add(jPasswordLabel2, gridBagConstraints);

    jPasswordField2.setToolTipText(rb.getString("userPassword2.toolTipText"));
    jPasswordField2.setMinimumSize(new Dimension(130, 20));
    jPasswordField2.setPreferredSize(new Dimension(130, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 0, 0);
    add(jPasswordField2, gridBagConstraints);

    // The empty label takes all spare weight in both directions, so the rows above stay packed at
    // the top.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 10.0;
    gridBagConstraints.weighty = 10.0;
    add(jDummyLabel, gridBagConstraints);
  }
}
