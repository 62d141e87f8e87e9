/*
 * A modal-style dialog that asks which per-language titles and descriptions, and whether keywords,
 * should be copied. The constructor first builds the fixed widgets (select-all box, keywords box,
 * OK/Cancel panel), then init() adds two checkboxes for each configured language below the
 * select-all box. After the dialog is hidden, callers read isCopyClicked() and then query the
 * title, description and keyword boxes by language index. The select-all box drives every other
 * checkbox, and setVisible(true) clears the previous result each time the dialog is shown.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CopyDialog extends AbstractDialog {

    private static final ResourceBundle rb = ResourceBundle.getBundle(CopyDialog.class.getName());

    private static final String SETTINGS_KEY_DIALOG = "COPY_DIALOG";
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 225, 280);

    /**
     * True only after the OK button hid the dialog; cancelling or closing the window leaves it
     * false because each showing starts from false.
     */
    private boolean isCopyClicked;
    /**
     * Two entries per language in Configuration.getAllLanguages() order: the title box at 2*i and
     * the description box at 2*i+1.
     */
    private JCheckBox[] jCheckboxes;
    private JPanel jButtonPanel;
    private JButton jCancelButton;
    private JCheckBox jKeywordsCheckBox;
    private JButton jOkButton;
    private JCheckBox jSelectAllCheckBox;

    /**
     * initComponents must run before init, because init selects and repositions widgets that
     * initComponents creates.
     */
    public CopyDialog(Frame parent) {
        super(parent);
        initComponents();
        init();
    }

    @Override
    public void init() {
        super.init();
        // create the checkboxes
        Language[] languages = Configuration.getAllLanguages();
        // With 3 languages this holds 6 boxes; language 1 uses index 2 for its title and index 3
        // for its description.
        jCheckboxes = new JCheckBox[languages.length * 2];
        Insets insetsLabel = new Insets(4, 4, 0, 0);
        for (int i = 0; i < languages.length; i++) {
            // title
            String sLanguage = languages[i].getName();
            JCheckBox jCheckbox = new JCheckBox(Util.getLocalizedMessage(rb, "title.text", sLanguage));
            jCheckbox.setSelected(true);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            // Row 0 is the select-all box, so language i's title sits in row 2*i+1 and its
            // description in row 2*i+2; with 3 languages the language rows span 1 to 6.
            gridBagConstraints.gridy = i * 2 + 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = insetsLabel;

            getContentPane().add(jCheckbox, gridBagConstraints);
            jCheckboxes[i * 2] = jCheckbox;

            // description
            jCheckbox = new JCheckBox(Util.getLocalizedMessage(rb, "description.text", sLanguage));
            jCheckbox.setSelected(true);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i * 2 + 2;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = insetsLabel;

            getContentPane().add(jCheckbox, gridBagConstraints);
            jCheckboxes[i * 2 + 1] = jCheckbox;
        }
        jSelectAllCheckBox.setSelected(true);
        jKeywordsCheckBox.setSelected(true);

        // The keywords box (row 1) and button panel (row 2) were placed in rows the language boxes
        // now occupy, so both are passed to moveComponentDown with the number of language boxes.
        UiUtil2.moveComponentDown(getContentPane(), jKeywordsCheckBox, jCheckboxes.length);
        UiUtil2.moveComponentDown(getContentPane(), jButtonPanel, jCheckboxes.length);

        jSelectAllCheckBox.setMnemonic('a');
        // ENTER is bound to OK and ESCAPE to Cancel, so the keyboard leads to the same result
        // handlers as the buttons.
        UiUtil.addKeyStroke(jOkButton, KeyStroke.getKeyStroke("ENTER"));
        UiUtil.addKeyStroke(jCancelButton, KeyStroke.getKeyStroke("ESCAPE"));
    }

    @Override
    public String getSettingsKeyDialogBounds() {
        return SETTINGS_KEY_DIALOG;
    }

    @Override
    public Rectangle getDefaultBounds() {
        return DEFAULT_BOUNDS;
    }

    public boolean isCopyClicked() {
        return isCopyClicked;
    }

    /**
     * nIndex is the language's position in Configuration.getAllLanguages(); an index outside that
     * range throws ArrayIndexOutOfBoundsException.
     */
    public boolean isTitleSelected(int nIndex) {
        return jCheckboxes[nIndex * 2].isSelected();
    }

    public boolean isDescriptionSelected(int nIndex) {
        return jCheckboxes[nIndex * 2 + 1].isSelected();
    }

    public boolean isKeywordsSelected() {
        return jKeywordsCheckBox.isSelected();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Clears the result left over from an earlier showing, so a window closed without
            // pressing a button reads as not copied.
            isCopyClicked = false;

            // The focus request is queued on the event thread so it runs after super.setVisible
            // has displayed the window; focus cannot be requested before that.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    jOkButton.requestFocusInWindow();
                }
            });
        }
        super.setVisible(visible);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jSelectAllCheckBox = new JCheckBox();
        jKeywordsCheckBox = new JCheckBox();
        jButtonPanel = new JPanel();
        jOkButton = new JButton();
        jCancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title")); // NOI18N
        getContentPane().setLayout(new GridBagLayout());

        jSelectAllCheckBox.setText(rb.getString("selectAll.text")); // NOI18N
        jSelectAllCheckBox.setToolTipText(rb.getString("selectAll.toolTipText")); // NOI18N
        jSelectAllCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jSelectAllCheckBoxActionPerformed(evt);
                }
            });
        // With relative grid position, this first component added ends up in row 0, column 0,
        // above the language boxes.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        getContentPane().add(jSelectAllCheckBox, gridBagConstraints);

        jKeywordsCheckBox.setText(rb.getString("keywords.text")); // NOI18N
        jKeywordsCheckBox.setToolTipText(rb.getString("keywords.toolTipText")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        getContentPane().add(jKeywordsCheckBox, gridBagConstraints);

        jOkButton.setText(rb.getString("copy.text")); // NOI18N
        jOkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jOkButtonActionPerformed(evt);
                }
            });
        jButtonPanel.add(jOkButton);

        jCancelButton.setText(rb.getString("cancel.text")); // NOI18N
        jCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jCancelButtonActionPerformed(evt);
                }
            });
        jButtonPanel.add(jCancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        getContentPane().add(jButtonPanel, gridBagConstraints);

        pack();
    }

    private void jOkButtonActionPerformed(ActionEvent evt) {
        isCopyClicked = true;
        setVisible(false);
    }

    private void jCancelButtonActionPerformed(ActionEvent evt) {
        isCopyClicked = false;
        setVisible(false);
    }

    private void jSelectAllCheckBoxActionPerformed(ActionEvent evt) {
        // Checking select-all checks every language box and keywords; unchecking it clears all of
        // them, overriding individual choices.
        for (JCheckBox jCheckBox : jCheckboxes) {
            jCheckBox.setSelected(jSelectAllCheckBox.isSelected());
        }
        jKeywordsCheckBox.setSelected(jSelectAllCheckBox.isSelected());
    }
}
