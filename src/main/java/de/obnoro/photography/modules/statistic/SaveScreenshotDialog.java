/*
 * Renders a JFreeChart into an RGB image of a chosen size and writes it as a JPG or PNG file into
 * a "screenshots" folder under the configured TMP_DIR. The caller supplies the original chart
 * size, a filename and the chart through setters, either before or after init, because
 * setSizeState reads the stored sizes again. The size radio buttons decide whether the width and
 * height fields are locked to the original size or left editable. The format radio buttons rewrite
 * the filename's extension. SizeFocusListener keeps the two size fields in the original aspect
 * ratio, and Save commits both fields, draws the chart, writes the file and hides the dialog.
 */
package de.obnoro.photography.modules.statistic;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import org.jfree.chart.JFreeChart;

public class SaveScreenshotDialog extends AbstractDialog {

  /**
   * The bundle is looked up under the fully qualified class name, and every visible text in
   * initComponents comes from it.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle(SaveScreenshotDialog.class.getName());

  /**
   * These limits are enforced only in SizeFocusListener.calc, when a size field loses focus.
   */
  private static final int MAX_WIDTH = 5000;
  private static final int MAX_HEIGHT = 5000;

  private static final String SETTINGS_KEY_DIALOG = "SAVE_SCREENSHOT_DIALOG";
  /**
   * Returned by getDefaultBounds; it is 430 wide under the Mac look and feel, 360 otherwise, and
   * 192 high.
   */
  private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, UiUtil2.isMacLookAndFeel() ? 430 : 360, 192);

  /**
   * The original chart size fills the fields in Original mode, and its proportion drives the
   * aspect-ratio calculation in SizeFocusListener.
   */
  private int nOriginalWidth;
  private int nOriginalHeight;
  /**
   * This is the chart drawn on Save, so it has to be set through setChart before the Save button
   * is pressed.
   */
  private JFreeChart chart;

  private ButtonGroup formatButtonGroup;
  private JPanel jButtonPanel;
  private JButton jCancelButton;
  private JRadioButton jCustomRadioButton;
  private JLabel jFilenameLabel;
  private JTextField jFilenameTextField;
  private JLabel jFormatLabel;
  private JPanel jFormatPanel;
  private JFormattedTextField jHeightFormattedTextField;
  private JLabel jHeightLabel;
  private JRadioButton jJpgRadioButton;
  private JRadioButton jOriginalRadioButton;
  private JRadioButton jPngRadioButton;
  private JButton jSaveButton;
  private JLabel jSizeLabel;
  private JPanel jSizePanel;
  private JFormattedTextField jWidthFormattedTextField;
  private JLabel jWidthLabel;
  private ButtonGroup sizeButtonGroup;

  /** Creates new form SaveScreenshotDialog */
  public SaveScreenshotDialog(Frame parent) {
    super(parent);
    initComponents();
  }

  /**
   * Original and JPG are selected before setSizeState runs, so the size fields start filled with
   * the original size and read-only. The fields are sized for five characters, which is enough for
   * the 5000 limit, and the base class init runs last.
   */
  @Override
  public void init() {
    jOriginalRadioButton.setSelected(true);
    jJpgRadioButton.setSelected(true);

    setSizeState();

    FocusListener focusListener = new SizeFocusListener();
    jWidthFormattedTextField.addFocusListener(focusListener);
    jHeightFormattedTextField.addFocusListener(focusListener);

    UiUtil2.setComponentSizeForChars(jWidthFormattedTextField, 5.0f);
    UiUtil2.setComponentSizeForChars(jHeightFormattedTextField, 5.0f);

    super.init();
  }

  @Override
  public String getSettingsKeyDialogBounds() {
    return SETTINGS_KEY_DIALOG;
  }

  @Override
  public Rectangle getDefaultBounds() {
    return DEFAULT_BOUNDS;
  }

  /**
   * The value is copied into the field only while Original is selected, so a custom width the user
   * typed is not overwritten.
   */
  public void setOriginalWidth(int nOriginalWidth) {
    this.nOriginalWidth = nOriginalWidth;
    if (jOriginalRadioButton.isSelected()) {
      jWidthFormattedTextField.setValue(nOriginalWidth);
    }
  }

  public void setOriginalHeight(int nOriginalHeight) {
    this.nOriginalHeight = nOriginalHeight;
    if (jOriginalRadioButton.isSelected()) {
      jHeightFormattedTextField.setValue(nOriginalHeight);
    }
  }

  /**
   * The extension is normalized straight away, so "chart.PNG" with JPG selected becomes
   * "chart.jpg".
   */
  public void setFilename(String sFilename) {
    jFilenameTextField.setText(sFilename);
    setFileExtension();
  }

  public void setChart(JFreeChart chart) {
    this.chart = chart;
  }

  /**
   * Original mode copies the stored original size into both fields and locks them. Custom mode
   * only unlocks the fields and keeps whatever values they hold.
   */
  private void setSizeState() {
    if (jOriginalRadioButton.isSelected()) {
      jWidthFormattedTextField.setValue(nOriginalWidth);
      jHeightFormattedTextField.setValue(nOriginalHeight);
      jWidthFormattedTextField.setEditable(false);
      jHeightFormattedTextField.setEditable(false);
    } else {
      jWidthFormattedTextField.setEditable(true);
      jHeightFormattedTextField.setEditable(true);
    }
  }

  /**
   * At most one trailing ".jpg" or ".png" is removed, checked case-insensitively, and the
   * extension of the selected format is appended. For example, "stats.Png" with JPG selected
   * becomes "stats.jpg". Running this again gives the same name, so it can be called both on
   * format changes and before saving.
   */
  private void setFileExtension() {
    String sFilename = jFilenameTextField.getText();
    String s = sFilename.toLowerCase();
    if (s.endsWith(".jpg") || s.endsWith(".png")) {
      sFilename = sFilename.substring(0, sFilename.length() - 4);
    }
    if (jJpgRadioButton.isSelected()) {
      sFilename = sFilename + ".jpg";
    } else if (jPngRadioButton.isSelected()) {
      sFilename = sFilename + ".png";
    }
    jFilenameTextField.setText(sFilename);
  }

  /**
   * The dialog is laid out as a GridBagLayout with one row each for size mode, width/height,
   * format, filename and buttons, and pack sizes it to that content.
   */
  private void initComponents() { // GEN-BEGIN:initComponents
    formatButtonGroup = new javax.swing.ButtonGroup();
    sizeButtonGroup = new javax.swing.ButtonGroup();
    jSizeLabel = new javax.swing.JLabel();
    jSizePanel = new javax.swing.JPanel();
    jOriginalRadioButton = new javax.swing.JRadioButton();
    jCustomRadioButton = new javax.swing.JRadioButton();
    jWidthLabel = new javax.swing.JLabel();
    jWidthFormattedTextField = new javax.swing.JFormattedTextField();
    jHeightLabel = new javax.swing.JLabel();
    jHeightFormattedTextField = new javax.swing.JFormattedTextField();
    jFormatLabel = new javax.swing.JLabel();
    jFormatPanel = new javax.swing.JPanel();
    jJpgRadioButton = new javax.swing.JRadioButton();
    jPngRadioButton = new javax.swing.JRadioButton();
    jFilenameLabel = new javax.swing.JLabel();
    jFilenameTextField = new javax.swing.JTextField();
    jButtonPanel = new javax.swing.JPanel();
    jSaveButton = new javax.swing.JButton();
    jCancelButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(rb.getString("dialog.title")); // NOI18N
    getContentPane().setLayout(new java.awt.GridBagLayout());

    jSizeLabel.setText(rb.getString("size.label")); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jSizeLabel, gridBagConstraints);

    jSizePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

    sizeButtonGroup.add(jOriginalRadioButton);
    jOriginalRadioButton.setText(rb.getString("originalSize.text")); // NOI18N
    jOriginalRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jOriginalRadioButtonActionPerformed(evt);
      }
    });
    jSizePanel.add(jOriginalRadioButton);

    sizeButtonGroup.add(jCustomRadioButton);
    jCustomRadioButton.setText(rb.getString("customSize.text")); // NOI18N
    jCustomRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCustomRadioButtonActionPerformed(evt);
      }
    });
    jSizePanel.add(jCustomRadioButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    getContentPane().add(jSizePanel, gridBagConstraints);

    jWidthLabel.setText(rb.getString("width.label")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jWidthLabel, gridBagConstraints);

    // The "#0" pattern shows whole numbers without grouping separators, so 5000 appears as "5000"
    // and getValue yields a Number.
    jWidthFormattedTextField.setFormatterFactory(new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat("#0"))));
    jWidthFormattedTextField.setToolTipText(rb.getString("width.toolTipText")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jWidthFormattedTextField, gridBagConstraints);

    jHeightLabel.setText(rb.getString("height.label")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jHeightLabel, gridBagConstraints);

    jHeightFormattedTextField.setFormatterFactory(new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat("#0"))));
    jHeightFormattedTextField.setToolTipText(rb.getString("height.toolTipText")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jHeightFormattedTextField, gridBagConstraints);

    jFormatLabel.setText(rb.getString("format.label")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jFormatLabel, gridBagConstraints);

    jFormatPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

    formatButtonGroup.add(jJpgRadioButton);
    jJpgRadioButton.setText(rb.getString("jpg.text")); // NOI18N
    jJpgRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jJpgRadioButtonActionPerformed(evt);
      }
    });
    jFormatPanel.add(jJpgRadioButton);

    formatButtonGroup.add(jPngRadioButton);
    jPngRadioButton.setText(rb.getString("png.text")); // NOI18N
    jPngRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jPngRadioButtonActionPerformed(evt);
      }
    });
    jFormatPanel.add(jPngRadioButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    getContentPane().add(jFormatPanel, gridBagConstraints);

    jFilenameLabel.setText(rb.getString("filename.label")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    getContentPane().add(jFilenameLabel, gridBagConstraints);

    jFilenameTextField.setToolTipText(rb.getString("filename.label")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 10.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
    // The weightx value lets the filename field take up any extra horizontal space when the dialog
    // is widened.
    getContentPane().add(jFilenameTextField, gridBagConstraints);

    jButtonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 20, 5));

    jSaveButton.setText(rb.getString("save.text")); // NOI18N
    jSaveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jSaveButtonActionPerformed(evt);
      }
    });
    jButtonPanel.add(jSaveButton);

    jCancelButton.setText(rb.getString("cancel.text")); // NOI18N
    jCancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCancelButtonActionPerformed(evt);
      }
    });
    jButtonPanel.add(jCancelButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    getContentPane().add(jButtonPanel, gridBagConstraints);

    pack();
  }// GEN-END:initComponents

  /**
   * commitEdit throws a ParseException when a size field holds text that is not a number. The
   * catch block then reports it, and the dialog stays open.
   */
  private void jSaveButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jSaveButtonActionPerformed
    try {
      jWidthFormattedTextField.commitEdit();
      jHeightFormattedTextField.commitEdit();

      int nWidth = ((Number) jWidthFormattedTextField.getValue()).intValue();
      int nHeight = ((Number) jHeightFormattedTextField.getValue()).intValue();

      // create image
      BufferedImage image = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
      // The chart is drawn to fill the whole image area. TYPE_INT_RGB has no alpha channel, so the
      // same pixels are used for both JPG and PNG.
      chart.draw((Graphics2D) image.getGraphics(), new Rectangle(nWidth, nHeight));

      // The folder is built from the TMP_DIR property plus "/screenshots" and is created,
      // including any parent folders, if it does not exist.
      File screenshotsDir = new File(Configuration.getProperty("TMP_DIR") + "/screenshots");
      if (!screenshotsDir.exists()) {
        screenshotsDir.mkdirs();
      }
      // The extension is applied again right before writing, so the file name always matches the
      // format passed to saveImage.
      setFileExtension();
      ImageUtil.saveImage(new File(screenshotsDir, jFilenameTextField.getText().trim()), image, 1.0f,
              jJpgRadioButton.isSelected() ? "jpg" : "png");

      // The dialog is hidden only after the image has been written without an exception.
      setVisible(false);

    } catch (Exception ex) {
      // Any failure, including a bad number, a missing chart or a write error, is shown with this
      // dialog as parent, and the dialog stays visible.
      Client.getInstance().showException(ex, this);
    }
  }// GEN-LAST:event_jSaveButtonActionPerformed

  /**
   * The dialog is hidden without writing anything; DISPOSE_ON_CLOSE applies only to closing the
   * window.
   */
  private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCancelButtonActionPerformed
    setVisible(false);
  }// GEN-LAST:event_jCancelButtonActionPerformed

  /**
   * Switching back to Original puts the original size into both fields and discards any custom
   * values.
   */
  private void jOriginalRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jOriginalRadioButtonActionPerformed
    setSizeState();
  }// GEN-LAST:event_jOriginalRadioButtonActionPerformed

  private void jCustomRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCustomRadioButtonActionPerformed
    setSizeState();
  }// GEN-LAST:event_jCustomRadioButtonActionPerformed

  /**
   * The filename is rewritten as soon as the format changes, so the user sees the final name
   * before saving.
   */
  private void jJpgRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jJpgRadioButtonActionPerformed
    setFileExtension();
  }// GEN-LAST:event_jJpgRadioButtonActionPerformed

  private void jPngRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jPngRadioButtonActionPerformed
    setFileExtension();
  }// GEN-LAST:event_jPngRadioButtonActionPerformed

  /**
   * One instance is shared by both size fields. It tells the fields apart by comparing the event
   * source against each field.
   */
  private class SizeFocusListener implements FocusListener {

    @Override
    public void focusGained(FocusEvent e) {
      // selectAll is queued to run after the current focus event has been fully processed, so the
      // focus handling of the formatted field does not undo the selection.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          ((JTextComponent) e.getComponent()).selectAll();
        }
      });
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Editing the width sets the height, and editing the height sets the width. This also runs
      // in Original mode, where it reproduces the original values, for example 800 gives round(800
      // * 0.75) = 600 for an 800x600 chart.
      if (e.getComponent() == jWidthFormattedTextField) {
        calc(jWidthFormattedTextField, jHeightFormattedTextField, MAX_WIDTH, nOriginalHeight / (float) nOriginalWidth);
      } else if (e.getComponent() == jHeightFormattedTextField) {
        calc(jHeightFormattedTextField, jWidthFormattedTextField, MAX_HEIGHT, nOriginalWidth / (float) nOriginalHeight);
      }
    }

    /**
     * The committed value of jField1 is capped at nMaxValue and multiplied by fRatio to give
     * jField2's value. For example, with an 800x600 original, typing 6000 as the width becomes
     * 5000, and the height becomes round(5000 * 0.75) = 3750.
     */
    private void calc(JFormattedTextField jField1, JFormattedTextField jField2, int nMaxValue, float fRatio) {
      try {
        jField1.commitEdit();
        Object o = jField1.getValue();
        if (o != null && o instanceof Number) {
          int nValue = ((Number) o).intValue();
          if (nValue > nMaxValue) {
            nValue = nMaxValue;
            jField1.setValue(nValue);
          }
          // Math.round rounds to the nearest pixel, so a width of 1001 at ratio 0.75 gives 750.75,
          // which becomes 751.
          int nOtherValue = Math.round(nValue * fRatio);
          jField2.setValue(nOtherValue);
        }
      } catch (ParseException e) {
        // nothing to do
      }
    }
  }
}
