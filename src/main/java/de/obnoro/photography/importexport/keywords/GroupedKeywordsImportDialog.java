/*
 * Lets the user pick a text file of grouped keywords, its charset and the priority settings, and
 * passes them to the keywords database module for import. init fills the charset list and the
 * default values before the base class initialisation. The file button only fills the path field,
 * using a file chooser created on first use. The import button checks the path and both numbers in
 * turn, runs the import under a wait cursor, then reloads the client's keywords and refreshes the
 * keyword tree of the main window. The dialog hides itself after a successful import and stays
 * open after any error.
 */
package de.obnoro.photography.importexport.keywords;

import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Import von gruppierten Schlagworten aus einer Textdatei.
 * <p>
 * Die Datei besteht aus Zeilenpaaren: eine Zeile mit dem Namen der Gruppe (wird als nicht
 * zuweisbares Schlagwort unterhalb der Wurzel angelegt bzw. wiederverwendet) und eine Zeile
 * mit den durch Komma getrennten Schlagworten der Gruppe. Die Schlagworte erhalten die
 * Priorität "erste Priorität" und jedes weitere die um die "Prioritätsdifferenz" geänderte.
 * Den Import selbst macht {@link KeywordsDBModule#importGroupedKeywords}.
 */
public class GroupedKeywordsImportDialog extends AbstractDialog {

    /**
     * Bundle with the title, labels, tooltips, the format description and all warning and result
     * messages.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(GroupedKeywordsImportDialog.class.getName());

    private static final String SETTINGS_KEY_DIALOG = "GROUPED_KEYWORDS_IMPORT_DIALOG";

    /**
     * Values put into the priority fields by init; with a first priority of 100 and a difference
     * of -1, a group's keywords get 100, 99, 98 and so on.
     */
    private static final int DEFAULT_FIRST_PRIORITY = 100;
    private static final int DEFAULT_PRIORITY_DIFFERENCE = -1;

    /**
     * Created on the first use of the file button and then reused, so it reopens in the folder
     * last browsed.
     */
    private JFileChooser jFileChooser;

    private JLabel jFileLabel;
    private JTextField jFileTextField;
    private JButton jFileButton;
    private JLabel jCharsetLabel;
    /**
     * Holds charset names as strings; the import reads the selected one with a String cast.
     */
    private JComboBox jCharsetComboBox;
    private JLabel jFirstPriorityLabel;
    private JTextField jFirstPriorityTextField;
    private JLabel jPriorityDifferenceLabel;
    private JTextField jPriorityDifferenceTextField;
    private JLabel jFormatLabel;
    private JPanel jButtonPanel;
    private JButton jImportButton;
    private JButton jCloseButton;

    public GroupedKeywordsImportDialog(Frame parent) {
        super(parent);
        initComponents();
    }

    @Override
    public void init() {
        // Lists every charset name the runtime offers and preselects the platform default, so a
        // file in the system encoding needs no change.
        for (String sCharset : Charset.availableCharsets().keySet()) {
            jCharsetComboBox.addItem(sCharset);
        }
        jCharsetComboBox.setSelectedItem(Charset.defaultCharset().name());

        jFirstPriorityTextField.setText(String.valueOf(DEFAULT_FIRST_PRIORITY));
        jPriorityDifferenceTextField.setText(String.valueOf(DEFAULT_PRIORITY_DIFFERENCE));

        // Field widths in characters: about 30 for the path and 5 for each priority.
        UiUtil2.setComponentSizeForChars(jFileTextField, 30f);
        UiUtil2.setComponentSizeForChars(jFirstPriorityTextField, 5f);
        UiUtil2.setComponentSizeForChars(jPriorityDifferenceTextField, 5f);
        // Selecting all on focus lets a typed number replace the default instead of being appended
        // to it.
        UiUtil2.addSelectAllFocusListener(jFirstPriorityTextField);
        UiUtil2.addSelectAllFocusListener(jPriorityDifferenceTextField);

        // Called last, after the fields are filled and sized.
        super.init();
    }

    @Override
    public String getSettingsKeyDialogBounds() {
        return SETTINGS_KEY_DIALOG;
    }

    @Override
    public Rectangle getDefaultBounds() {
        // No fixed default bounds are given for this dialog.
        return null;
    }

    private void initComponents() {
        jFileLabel = new JLabel();
        jFileTextField = new JTextField();
        jFileButton = new JButton();
        jCharsetLabel = new JLabel();
        jCharsetComboBox = new JComboBox();
        jFirstPriorityLabel = new JLabel();
        jFirstPriorityTextField = new JTextField();
        jPriorityDifferenceLabel = new JLabel();
        jPriorityDifferenceTextField = new JTextField();
        jFormatLabel = new JLabel();
        jButtonPanel = new JPanel();
        jImportButton = new JButton();
        jCloseButton = new JButton();

        // Closing the window disposes the dialog, while the close and import buttons only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title"));
        getContentPane().setLayout(new GridBagLayout());

        jFileLabel.setText(rb.getString("file.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jFileLabel, gridBagConstraints);

        jFileTextField.setToolTipText(rb.getString("file.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The path field takes the extra width when the dialog is wider than its packed size.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jFileTextField, gridBagConstraints);

        jFileButton.setText("...");
        jFileButton.setToolTipText(rb.getString("fileButton.toolTipText"));
        jFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jFileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jFileButton, gridBagConstraints);

        jCharsetLabel.setText(rb.getString("charset.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jCharsetLabel, gridBagConstraints);

        jCharsetComboBox.setToolTipText(rb.getString("charset.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jCharsetComboBox, gridBagConstraints);

        jFirstPriorityLabel.setText(rb.getString("firstPriority.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jFirstPriorityLabel, gridBagConstraints);

        jFirstPriorityTextField.setToolTipText(rb.getString("firstPriority.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jFirstPriorityTextField, gridBagConstraints);

        jPriorityDifferenceLabel.setText(rb.getString("priorityDifference.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jPriorityDifferenceLabel, gridBagConstraints);

        jPriorityDifferenceTextField.setToolTipText(rb.getString("priorityDifference.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jPriorityDifferenceTextField, gridBagConstraints);

        jFormatLabel.setText(rb.getString("format.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // The format description and the button row both span all three columns.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        getContentPane().add(jFormatLabel, gridBagConstraints);

        jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        jImportButton.setText(rb.getString("import.text"));
        jImportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jImportButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jImportButton);

        jCloseButton.setText(rb.getString("close.text"));
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jCloseButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        getContentPane().add(jButtonPanel, gridBagConstraints);

        pack();
    }

    private void jFileButtonActionPerformed(ActionEvent evt) {
        if (jFileChooser == null) {
            // Starts in the working directory. Only files can be chosen, and the filter shows
            // folders for navigation plus files ending in .txt in any letter case.
            jFileChooser = new JFileChooser(".");
            jFileChooser.setApproveButtonText(rb.getString("ok.text"));
            jFileChooser.setDialogTitle(rb.getString("fileChooser.title"));
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jFileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
                }

                public String getDescription() {
                    return rb.getString("textfiles");
                }
            });
        }
        // Cancelling the chooser leaves the field unchanged; the path can also be typed, since the
        // import reads only the field.
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jFileTextField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void jImportButtonActionPerformed(ActionEvent evt) {
        String sFilename = jFileTextField.getText().trim();
        // Checks run in order: file, first priority, difference. The first failing check shows a
        // warning, moves focus to its field and stops, so nothing is imported.
        if (!new File(sFilename).isFile()) {
            UiUtil.showWarningMessageBox(this, rb.getString("fileMissing.text"));
            jFileTextField.requestFocusInWindow();
            return;
        }
        int nFirstPriority;
        int nPriorityDifference;
        try {
            // The text is trimmed before parsing, so " 50 " is accepted; "1.5", an empty field or
            // a value beyond the int range throws NumberFormatException.
            nFirstPriority = Integer.parseInt(jFirstPriorityTextField.getText().trim());
        } catch (NumberFormatException ex) {
            UiUtil.showWarningMessageBox(this, rb.getString("priorityInvalid.text"));
            jFirstPriorityTextField.requestFocusInWindow();
            return;
        }
        try {
            nPriorityDifference = Integer.parseInt(jPriorityDifferenceTextField.getText().trim());
        } catch (NumberFormatException ex) {
            UiUtil.showWarningMessageBox(this, rb.getString("priorityInvalid.text"));
            jPriorityDifferenceTextField.requestFocusInWindow();
            return;
        }

        // The previous cursor is saved so that the finally block restores it whether the import
        // succeeds or throws.
        Cursor cursor = getCursor();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Looked up by its module key and cast; the same module instance is passed to
            // readKeywords afterwards.
            KeywordsDBModule dbModule = (KeywordsDBModule) Client.getInstance().getDatabaseModule("KEYWORDS");
            // Receives the client's keyword collection, the trimmed path, the selected charset
            // name and both priorities.
            dbModule.importGroupedKeywords(Client.getInstance().getKeywords(), sFilename,
                    (String) jCharsetComboBox.getSelectedItem(), nFirstPriority, nPriorityDifference);

            // Schlagworte neu laden und den Schlagwortbaum neu aufbauen
            Client.getInstance().getKeywords().readKeywords(dbModule);
            // Runs after readKeywords; an exception in the import, the reload or this refresh
            // skips the success message and goes to the catch.
            Client.getInstance().getMainFrame().getMainPanel().getImageDataPanel().refreshKeywordTreeModel();

            UiUtil.showInfoMessageBox(this, rb.getString("importFinished.text"));
            // The dialog is hidden only on success; on an exception the catch shows it, and the
            // entered values remain for another try.
            setVisible(false);
        } catch (Exception ex) {
            Client.getInstance().showException(ex, this);
        } finally {
            setCursor(cursor);
        }
    }

    private void jCloseButtonActionPerformed(ActionEvent evt) {
        // Only hides the dialog; it is not disposed here.
        setVisible(false);
    }
}
