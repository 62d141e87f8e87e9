/*
 * A Swing dialog for creating or editing a Keyword: its name, description and priority, one
 * translation per additional configured language, the include, synonym, parent and child flags,
 * and the accounts it applies to. The constructor builds the fixed grid, and init() then inserts
 * one translation row per language, shifts the lower rows down and fills the accounts panel.
 * setKeyword copies a Keyword into the controls. OK runs checkData and writes the controls back
 * into that same Keyword object, then hides the dialog so the caller can read isOkClicked and the
 * change queries. translationTextFields and accountCheckboxes are indexed by position in
 * Configuration.getAdditionalLanguages() and Accounts.getAccounts().
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.textfield.MaxLenghtDocumentFilter;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.SpellingChecker;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

/**
 * init() has to run after construction and before setKeyword, because setKeyword and the OK
 * handler index into the arrays that init() builds.
 */
public final class KeywordDialog extends AbstractDialog {

    /**
     * Returned by getSettingsKeyDialogBounds as the key under which the base dialog stores its
     * bounds.
     */
    private final static String SETTINGS_KEY_DIALOG = "KEYWORD_DIALOG";
    /**
     * The bundle's base name is the fully qualified class name, so it is loaded from a properties
     * file in this class's package. All labels, tooltips, titles and warning texts come from it.
     */
    private final static ResourceBundle rb = ResourceBundle.getBundle(KeywordDialog.class.getName());

    /**
     * Holds one field per additional language, in the order of
     * Configuration.getAdditionalLanguages(). It stays null when no additional language is
     * configured.
     */
    private JTextField[] translationTextFields;
    /**
     * Indexed by position in Accounts.getAccounts(). A checked box means the keyword is not
     * excluded for that account.
     */
    private JCheckBox[] accountCheckboxes;
    /**
     * The object passed to setKeyword. OK writes the edited values straight into it.
     */
    private Keyword keyword;
    /**
     * Set only when an existing keyword is loaded. isNameChanged and getOldName use it.
     */
    private String sOldName;
    /**
     * Snapshot taken when an existing keyword is loaded. isSynonymChanged compares the current
     * checkbox against it.
     */
    private boolean bOldSynonym;
    private boolean bOldInclude;
    /**
     * When true, setCheckBoxState keeps the assign-to-images checkbox disabled.
     */
    private boolean bForceAssignToImages;
    /**
     * setKeyword and Cancel reset it to false. It becomes true only after OK passes checkData.
     */
    private boolean bOkClicked;

    /**
     * Only the fixed components are built here. init() still adds the language rows, the account
     * checkboxes and the listeners.
     */
    public KeywordDialog(Frame parent) {
        super(parent);
        initComponents();
    }

    public KeywordDialog(final Dialog parent) {
        super(parent);
        initComponents();
    }


    @Override
    public void init() {
        // With select-all on focus, typing replaces the whole value instead of appending to it.
        UiUtil2.addSelectAllFocusListener(jKeywordTextField);
        UiUtil2.addSelectAllFocusListener(jDescriptionTextField);
        UiUtil2.addSelectAllFocusListener(jPriorityTextField);
        // The cast works because a JTextField's default document is a PlainDocument, which extends
        // AbstractDocument. The filters cap the name at 64 and the description at 128 characters.
        AbstractDocument doc = (AbstractDocument) jKeywordTextField.getDocument();
        doc.setDocumentFilter(new MaxLenghtDocumentFilter(64));
        doc = (AbstractDocument) jDescriptionTextField.getDocument();
        doc.setDocumentFilter(new MaxLenghtDocumentFilter(128));
        // Enter in any text field clicks OK, so validation and saving follow the same path as the
        // button.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jOkButton.doClick();
            }
        };
        jKeywordTextField.addActionListener(actionListener);
        jDescriptionTextField.addActionListener(actionListener);
        jPriorityTextField.addActionListener(actionListener);
        // The arrow keys step the priority value, as handled in jPriorityTextFieldKeyPressed.
        jPriorityTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                jPriorityTextFieldKeyPressed(e);
            }
        });
        // spell checker
        SpellingChecker.addSpellingChecker(jKeywordTextField, Configuration.getDefaultLanguage());
        SpellingChecker.addSpellingChecker(jDescriptionTextField, Configuration.getDefaultLanguage());
        // Additional languages
        Language[] languages = Configuration.getAdditionalLanguages();
        if (languages.length > 0) {
            // Additional fields for translations
            translationTextFields = new JTextField[languages.length];
            // Every translation row gets a square edit button of this size.
            Dimension buttonDim = new Dimension(24, 24);
            for (int i = 0; i < languages.length; i++) {
                final Language lang = languages[i];
                // Label
                JLabel jLabel = new JLabel(Util.getLocalizedMessage(rb, "translation.label", lang.getName()));
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridx = 0;
                // Translation rows begin at grid row 3, the row the include checkbox starts in.
                // With two languages they take rows 3 and 4.
                constraints.gridy = 3 + i;
                constraints.anchor = GridBagConstraints.EAST;
                constraints.insets = new Insets(5, 5, 0, 0);
                getContentPane().add(jLabel, constraints);
                // TextField
                translationTextFields[i] = new JTextField();
                translationTextFields[i].setToolTipText(Util.getLocalizedMessage(rb, "translation.toolTipText", lang.getName()));
                doc = (AbstractDocument) translationTextFields[i].getDocument();
                // The same 128-character limit is enforced again in TranslationActionListener on
                // text that comes back from the translation dialog.
                doc.setDocumentFilter(new MaxLenghtDocumentFilter(128));
                UiUtil2.addSelectAllFocusListener(translationTextFields[i]);
                translationTextFields[i].addActionListener(actionListener);
                // This field is spell-checked in its own language, not the default one.
                SpellingChecker.addSpellingChecker(translationTextFields[i], lang);
                constraints = new GridBagConstraints();
                constraints.gridx = 1;
                constraints.gridy = 3 + i;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 10;
                constraints.insets = new Insets(5, 5, 0, 0);
                getContentPane().add(translationTextFields[i], constraints);
                // Button
                JButton jButton = new JButton();
                jButton.setToolTipText(rb.getString("editTranslation.toolTipText"));
                UiUtil2.setSize(jButton, buttonDim);
                jButton.setIcon(new ImageIcon(KeywordDialog.class.getClassLoader().getResource("toolbarButtonGraphics/general/Edit16.gif")));
                // Each button gets its own listener, which remembers the language and the row
                // index into translationTextFields.
                jButton.addActionListener(new TranslationActionListener(lang, i));
                constraints = new GridBagConstraints();
                constraints.gridx = 2;
                constraints.gridy = 3 + i;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.insets = new Insets(5, 5, 0, 0);
                getContentPane().add(jButton, constraints);
            }
        }
        // Fix-up vertical positions
        if (languages.length > 0) {
            moveComponentDown(jIncludeCheckBox, languages.length);
            moveComponentDown(jSynonymCheckBox, languages.length);
            moveComponentDown(jIncludeParentsCheckBox, languages.length);
            moveComponentDown(jIncludeChildrenCheckBox, languages.length);
            moveComponentDown(jAssignToImagesCheckBox, languages.length);
            moveComponentDown(jButtonPanel, languages.length);
        }
        // Accounts checkboxes
        accountCheckboxes = KeywordTools.addAccountCheckboxex(jAccountsPanel, true);
        KeywordTools.adaptPanelSize(jAccountsPanel, jAccountsScrollPane);
        // The scroll pane spans rows 1 to 7. Its height grows by the number of languages so it
        // still covers every inserted row, for example 7 + 2 = 9 rows with two languages.
        GridBagLayout layout = (GridBagLayout) getContentPane().getLayout();
        GridBagConstraints constraints = layout.getConstraints(jAccountsScrollPane);
        constraints.gridheight += languages.length;
        layout.setConstraints(jAccountsScrollPane, constraints);
        // Fix-up size
        UiUtil2.setComponentSizeForChars(jKeywordTextField, 15);
        UiUtil2.setComponentSizeForChars(jPriorityTextField, 4);
        // Escape activates the cancel button.
        UiUtil.addKeyStroke(jCancelButton, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

        // The policy is created here, after translationTextFields exists, so the translation
        // fields are part of the Tab order.
        getContentPane().setFocusCycleRoot(true);
        getContentPane().setFocusTraversalPolicy(new MyFocusTraversalPolicy());

        // The base init runs last, once every row and listener is in place.
        super.init();
    }


    /**
     * GridBagLayout.getConstraints returns a copy, so the changed row is written back with
     * setConstraints. Without that, the move would have no effect.
     */
    private void moveComponentDown(Component c, int nRows) {
        GridBagLayout layout = (GridBagLayout) getContentPane().getLayout();
        GridBagConstraints constraints = layout.getConstraints(c);
        constraints.gridy += nRows;
        layout.setConstraints(c, constraints);
    }


    @Override
    public String getSettingsKeyDialogBounds() {
        return SETTINGS_KEY_DIALOG;
    }


    @Override
    public Rectangle getDefaultBounds() {
        // No default bounds are supplied.
        return null;
    }


    /**
     * @param keyword         The keyword being edited.
     * @param parentKeyword The parent node of the selected node. May be null if the selected node is the root node. Only relevant for new nodes.
     */
    public void setKeywordNode(Keyword keyword, Keyword parentKeyword) {
        // Same as setKeyword, with the assign-to-images checkbox left changeable.
        setKeyword(keyword, parentKeyword, false);
    }


    /**
     * @param keyword               The keyword being edited.
     * @param parentKeyword       The parent node of the selected node. May be null if the selected node is the root node. Only relevant for new nodes.
     * @param bForceAssignToImages If true the checkbox "Assign to selected images" cannot be changed.
     */
    public void setKeyword(Keyword keyword, Keyword parentKeyword, boolean bForceAssignToImages) {
        this.keyword = keyword;
        this.bForceAssignToImages = bForceAssignToImages;
        bOkClicked = false;
        // A number of zero or less marks a new keyword. Its title names the parent if there is
        // one, and include and assign-to-images start checked.
        if (keyword.getNr() <= 0) { // new keyword
            if (parentKeyword != null) {
                setTitle(Util.getLocalizedMessage(rb, "dialog.titleNew", parentKeyword.getName()));
            }
            else {
                setTitle(rb.getString("dialog.titleNew2"));
            }
            jIncludeCheckBox.setSelected(true);
            jSynonymCheckBox.setSelected(false);
            jIncludeParentsCheckBox.setSelected(false);
            jIncludeChildrenCheckBox.setSelected(false);
            jAssignToImagesCheckBox.setSelected(true);
        }
        else { // existing keyword
            setTitle(Util.getLocalizedMessage(rb, "dialog.titleEdit", keyword.getName()));
            jIncludeCheckBox.setSelected(keyword.isInclude());
            jSynonymCheckBox.setSelected(keyword.isSynonym());
            jIncludeParentsCheckBox.setSelected(keyword.isIncludeParents());
            jIncludeChildrenCheckBox.setSelected(keyword.isIncludeChildren());
            jAssignToImagesCheckBox.setSelected(false);
            sOldName = keyword.getName();
            bOldSynonym = keyword.isSynonym();
            bOldInclude = keyword.isInclude();
        }
        // Both cases fill the text fields from the keyword. A new keyword therefore shows whatever
        // name, description and priority the caller put into it.
        jKeywordTextField.setText(keyword.getName());
        jDescriptionTextField.setText(keyword.getDescription());
        jPriorityTextField.setText(String.valueOf(keyword.getPriority()));
        Language[] languages = Configuration.getAdditionalLanguages();
        // The keyword's translations array has to hold at least one entry per additional language.
        // With no languages the loop does not run, so the null field array is never touched.
        for (int i = 0; i < languages.length; i++) {
            translationTextFields[i].setText(keyword.getTranslations()[i]);
        }
        // This runs after the checkboxes are set, so a keyword with include off has its dependent
        // boxes cleared and disabled.
        setCheckBoxState();
        // Accounts
        Account[] accounts = Accounts.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // A box is checked unless the keyword excludes that account's number.
            accountCheckboxes[i].setSelected(!keyword.isAccountExcluded(account.getNr()));
        }
        // The focus request is deferred to the event queue, so it runs after the events already
        // waiting there instead of immediately inside setKeyword.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jKeywordTextField.requestFocusInWindow();
            }
        });
    }


    public boolean isOkClicked() {
        return bOkClicked;
    }


    /**
     * Returns true if the name has changed. This methods makes sense only if the original keyword had a name that was not empty.
     */
    public boolean isNameChanged() {
        // Compares the keyword's current name, which OK updates, with the snapshot. If no existing
        // keyword was ever loaded, sOldName is null, equals(null) is false, and the method returns
        // true.
        return !keyword.getName().equals(sOldName);
    }


    /**
     * This methods only makes sense of the original keyword had a name that was not empty.
     */
    public String getOldName() {
        return sOldName;
    }


    /**
     * Returns true if the synonym checkbox has been checked/unchecked during the dialog. This only can be the case for existing keywords.
     */
    public boolean isSynonymChanged() {
        // Compares the snapshot with the checkbox, not with the keyword, so the result reflects
        // the dialog's state even after Cancel.
        return bOldSynonym != jSynonymCheckBox.isSelected();
    }


    /**
     * Returns true if the include checkbox has been checked/unchecked during the dialog. This only can be the case for existing keywords.
     */
    public boolean isIncludeChanged() {
        // Reads the checkbox directly against bOldInclude, in the same way as isSynonymChanged.
        return bOldInclude != jIncludeCheckBox.isSelected();
    }


    /**
     * Only relevant for new keywords. Returns true if the keyword should be assigned to the currently selected image/images.
     */
    public boolean isAssignToImages() {
        // Reads the checkbox directly. setCheckBoxState clears it whenever include is off.
        return jAssignToImagesCheckBox.isSelected();
    }


    /**
     * Also sets the focus to the component that caused the problem.
     */
    private boolean checkData() {
        // A name made only of spaces counts as empty. Only the first failing check is reported: it
        // warns, focuses the offending field and returns false.
        if (jKeywordTextField.getText().trim().length() == 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("keywordEmpty.error"));
            jKeywordTextField.requestFocusInWindow();
            return false;
        }
        try {
            // The trimmed text has to be a decimal int. " 5 " passes, while "" or "5.0" fail. OK
            // parses the same trimmed text again, which is safe only after this check.
            Integer.parseInt(jPriorityTextField.getText().trim());
        }
        catch (NumberFormatException ex) {
            UiUtil.showWarningMessageBox(this, rb.getString("priorityInvalid.error"));
            jPriorityTextField.requestFocusInWindow();
            return false;
        }
        // Check translations
        if (translationTextFields != null) {
            Language[] languages = Configuration.getAdditionalLanguages();
            for (int i = 0; i < languages.length; i++) {
                try {
                    // KeywordTranslation decides what is valid. Its exception message is shown
                    // after the language's label.
                    KeywordTranslation.checkTranslation(translationTextFields[i].getText());
                }
                catch (MethodFailedException ex) {
                    final Language lang = languages[i];
                    final String sTranslation = Util.getLocalizedMessage(rb, "translation.label", lang.getName());
                    UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "translation.label", lang.getName()) + " " + ex.getMessage());
                    translationTextFields[i].requestFocusInWindow();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Up/down arrow keys change the priority by one, with Shift by ten.
     */
    private void jPriorityTextFieldKeyPressed(KeyEvent e) {
        // Up adds 1 and Down subtracts 1, and Shift multiplies the step by ten. Any other key
        // leaves nOffset at 0 and does nothing. For example, "12" with Shift+Down becomes "2".
        int nOffset = 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                nOffset = 1;
                break;
            case KeyEvent.VK_DOWN:
                nOffset = -1;
                break;
        }
        if (nOffset != 0) {
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                nOffset *= 10;
            }
            int nValue;
            try {
                nValue = Integer.parseInt(jPriorityTextField.getText().trim());
            }
            catch (NumberFormatException ex) {
                return;
            }
            nValue += nOffset;
            jPriorityTextField.setText(String.valueOf(nValue));
            // The new value is selected so that typing replaces it.
            jPriorityTextField.selectAll();
        }
    }


    /**
     * Unchecking include clears and disables the synonym, parents, children and assign boxes.
     * Checking it again re-enables them but does not restore their old values.
     */
    private void setCheckBoxState() {
        if (!jIncludeCheckBox.isSelected()) {
            jSynonymCheckBox.setSelected(false);
            jIncludeParentsCheckBox.setSelected(false);
            jIncludeChildrenCheckBox.setSelected(false);
            jAssignToImagesCheckBox.setSelected(false);
        }
        jSynonymCheckBox.setEnabled(jIncludeCheckBox.isSelected());
        jIncludeParentsCheckBox.setEnabled(jIncludeCheckBox.isSelected());
        jIncludeChildrenCheckBox.setEnabled(jIncludeCheckBox.isSelected());
        // The assign-to-images box is enabled only with include on, the assignment not forced, and
        // a keyword number of exactly 0. An existing keyword numbered 7, for example, keeps it
        // disabled.
        jAssignToImagesCheckBox.setEnabled(jIncludeCheckBox.isSelected()
                && !bForceAssignToImages && keyword.getNr() == 0);
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">

    private void initComponents() {
        this.jKeywordLabel = new JLabel();
        this.jKeywordTextField = new JTextField();
        this.jDescriptionLabel = new JLabel();
        this.jDescriptionTextField = new JTextField();
        this.jPriorityLabel = new JLabel();
        this.jPriorityTextField = new JTextField();
        this.jIncludeCheckBox = new JCheckBox();
        this.jSynonymCheckBox = new JCheckBox();
        this.jIncludeParentsCheckBox = new JCheckBox();
        this.jIncludeChildrenCheckBox = new JCheckBox();
        this.jAssignToImagesCheckBox = new JCheckBox();
        this.jButtonPanel = new JPanel();
        this.jOkButton = new JButton();
        this.jCancelButton = new JButton();
        this.jAccountsLabel = new JLabel();
        this.jAccountsScrollPane = new JScrollPane();
        this.jAccountsPanel = new JPanel();

        // The fixed grid uses column 0 for labels and column 1 for fields. Rows 0 to 2 hold name,
        // description and priority, rows 3 to 7 the checkboxes across two columns, and row 8 the
        // buttons. Column 3 holds the accounts label in row 0 and its scroll pane in rows 1 to 7.
        this.getContentPane().setLayout(new GridBagLayout());

        this.jKeywordLabel.setText(rb.getString("keyword.label"));
        // gridx and gridy keep their RELATIVE defaults for row 0, so the name label and field fall
        // into columns 0 and 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jKeywordLabel, gridBagConstraints);

        this.jKeywordTextField.setToolTipText(rb.getString("keyword.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jKeywordTextField, gridBagConstraints);

        this.jDescriptionLabel.setText(rb.getString("description.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jDescriptionLabel, gridBagConstraints);

        this.jDescriptionTextField.setToolTipText(rb.getString("description.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The weight makes the description column take any extra width.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jDescriptionTextField, gridBagConstraints);

        this.jPriorityLabel.setText(rb.getString("priority.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jPriorityLabel, gridBagConstraints);

        this.jPriorityTextField.setToolTipText(rb.getString("priority.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jPriorityTextField, gridBagConstraints);

        this.jIncludeCheckBox.setText(rb.getString("include.text"));
        this.jIncludeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jIncludeCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jIncludeCheckBox, gridBagConstraints);

        this.jSynonymCheckBox.setText(rb.getString("synonym.text"));
        this.jSynonymCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jSynonymCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The top inset is 0, unlike the include row, so the dependent checkboxes sit close under
        // include.
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.getContentPane().add(this.jSynonymCheckBox, gridBagConstraints);

        this.jIncludeParentsCheckBox.setText(rb.getString("includeParents.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.getContentPane().add(this.jIncludeParentsCheckBox, gridBagConstraints);

        this.jIncludeChildrenCheckBox.setText(rb.getString("includeChildren.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.getContentPane().add(this.jIncludeChildrenCheckBox, gridBagConstraints);

        this.jAssignToImagesCheckBox.setText(rb.getString("assignToImages.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.getContentPane().add(this.jAssignToImagesCheckBox, gridBagConstraints);

        this.jButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        this.jOkButton.setText(rb.getString("okButton.text"));
        this.jOkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jOkButtonActionPerformed(evt);
            }
        });
        this.jButtonPanel.add(this.jOkButton);

        this.jCancelButton.setText(rb.getString("cancelButton.text"));
        this.jCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });
        this.jButtonPanel.add(this.jCancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        // The width of four columns centres the buttons under both field columns and the accounts
        // column.
        gridBagConstraints.gridwidth = 4;
        this.getContentPane().add(this.jButtonPanel, gridBagConstraints);

        this.jAccountsLabel.setText(rb.getString("accounts.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.getContentPane().add(this.jAccountsLabel, gridBagConstraints);

        // The accounts pane can shrink to 23 pixels high, and its weighty of 10 below lets it take
        // extra height.
        this.jAccountsScrollPane.setMinimumSize(new Dimension(150, 23));
        this.jAccountsScrollPane.setPreferredSize(new Dimension(150, 100));
        this.jAccountsPanel.setLayout(new GridBagLayout());

        this.jAccountsScrollPane.setViewportView(this.jAccountsPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 7;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        this.getContentPane().add(this.jAccountsScrollPane, gridBagConstraints);

        // Packing here sizes the dialog for the fixed components only, before init() adds its
        // rows.
        this.pack();
    }

    private void jOkButtonActionPerformed(ActionEvent evt) {
        // Nothing is written unless every check passes, so a rejected OK leaves the keyword
        // untouched and the dialog open.
        if (checkData()) {
            // Put data into the keyword
            keyword.setName(jKeywordTextField.getText().trim());
            keyword.setDescription(jDescriptionTextField.getText().trim());
            keyword.setPriority(Integer.parseInt(jPriorityTextField.getText().trim()));
            keyword.setInclude(jIncludeCheckBox.isSelected());
            keyword.setSynonym(jSynonymCheckBox.isSelected());
            keyword.setIncludeParents(jIncludeParentsCheckBox.isSelected());
            keyword.setIncludeChildren(jIncludeChildrenCheckBox.isSelected());
            // Translations
            Language[] languages = Configuration.getAdditionalLanguages();
            for (int i = 0; i < languages.length; i++) {
                // Each entry is written through the array returned by getTranslations(), at the
                // position of its language.
                keyword.getTranslations()[i] = translationTextFields[i].getText();
            }
            // Accounts
            keyword.clearExcludeAccounts();
            Account[] accounts = Accounts.getAccounts();
            for (int i = 0; i < accounts.length; i++) {
                if (!accountCheckboxes[i].isSelected()) {
                    final Account account = accounts[i];
                    keyword.addExcludeAccount(account.getNr());
                }
            }

            // The flag is set before hiding, so it is already true when the caller reads
            // isOkClicked.
            bOkClicked = true;
            setVisible(false);
        }
    }

    private void jCancelButtonActionPerformed(ActionEvent evt) {
        // Cancel changes nothing in the keyword.
        bOkClicked = false;
        setVisible(false);
    }

    /**
     * Toggling include reapplies the rule that ties the dependent checkboxes to it.
     */
    private void jIncludeCheckBoxActionPerformed(ActionEvent evt) {
        setCheckBoxState();
    }

    private void jSynonymCheckBoxActionPerformed(ActionEvent evt) {
        // Checking synonym also checks include-parents. Unchecking synonym leaves include-parents
        // as it is.
        if (jSynonymCheckBox.isSelected()) {
            jIncludeParentsCheckBox.setSelected(true);
        }
    }

    /**
     * Fields for the fixed controls that initComponents creates and init() and setKeyword later
     * configure.
     */
    private JPanel jButtonPanel;
    private JButton jCancelButton;
    private JLabel jDescriptionLabel;
    private JTextField jDescriptionTextField;
    private JCheckBox jIncludeCheckBox;
    private JCheckBox jIncludeChildrenCheckBox;
    private JCheckBox jIncludeParentsCheckBox;
    private JLabel jKeywordLabel;
    private JTextField jKeywordTextField;
    private JButton jOkButton;
    private JLabel jPriorityLabel;
    private JTextField jPriorityTextField;
    private JCheckBox jSynonymCheckBox;
    private JLabel jAccountsLabel;
    private JScrollPane jAccountsScrollPane;
    private JPanel jAccountsPanel;
    private JCheckBox jAssignToImagesCheckBox;
    //</editor-fold>


    private class TranslationActionListener implements ActionListener {
        /**
         * Created on the first click and then reused for every later click on this row's button.
         */
        private TranslationDialog translationDialog;
        /**
         * Current language for which this object edits the translation.
         */
        private final Language language;
        /**
         * The row in translationTextFields that this button reads and updates.
         */
        private final int nIndex;

        /**
         * @param language The Language for which the new translation should be editted.
         */
        public TranslationActionListener(Language language, int nIndex) {
            this.language = language;
            this.nIndex = nIndex;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if (translationDialog == null) {
                    translationDialog = new TranslationDialog(KeywordDialog.this, language);
                    translationDialog.init();
                }
                // The dialog starts from the row's current trimmed text. Its result is read right
                // after setVisible(true) returns, so this flow relies on that call blocking until
                // the translation dialog closes.
                translationDialog.setTranslations(translationTextFields[nIndex].getText().trim());
                translationDialog.setVisible(true);
                final String sTranslations = translationDialog.getTranslations();
                // A null result leaves the field as it was. A result over 128 characters, the
                // limit of the field's filter, is rejected with a warning and the field keeps its
                // old text.
                if (sTranslations != null) {
                    if (sTranslations.length() <= 128) {
                        translationTextFields[nIndex].setText(sTranslations);
                    }
                    else {
                        UiUtil.showWarningMessageBox(KeywordDialog.this, rb.getString("translationTooLong.error"));
                    }
                }
            }
            catch (MethodFailedException ex) {
                // A MethodFailedException thrown while the translation dialog is created, filled
                // or read is shown as a warning with its message.
                UiUtil.showWarningMessageBox(KeywordDialog.this, ex.getMessage());
            }
        }
    }

    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        /**
         * The Tab order is name, description, priority, any translation fields, the five
         * checkboxes, OK and Cancel. The translation edit buttons and account checkboxes are not
         * in it.
         */
        private final List<JComponent> components = new ArrayList<JComponent>();

        private MyFocusTraversalPolicy() {
            components.add(jKeywordTextField);
            components.add(jDescriptionTextField);
            components.add(jPriorityTextField);
            if (translationTextFields != null) {
                for (JComponent c : translationTextFields) {
                    components.add(c);
                }
            }
            components.add(jIncludeCheckBox);
            components.add(jSynonymCheckBox);
            components.add(jIncludeParentsCheckBox);
            components.add(jIncludeChildrenCheckBox);
            components.add(jAssignToImagesCheckBox);
            components.add(jOkButton);
            components.add(jCancelButton);
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return components.get(0);
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            return components.get(components.size() - 1);
        }

        @Override
        public Component getComponentAfter(Container focusCycleRoot, Component currentComponent) {
            // If the current component is not in the list, indexOf gives -1 and the search starts
            // at index 0. Disabled components are skipped, so with include off, Tab from include
            // jumps past the four disabled boxes to OK.
            int n = components.indexOf(currentComponent);
            JComponent c = null;
            do {
                n = (n + 1) % components.size();
                c = components.get(n);
            } while (!c.isEnabled());
            return c;
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot, Component currentComponent) {
            int n = components.indexOf(currentComponent);
            JComponent c = null;
            do {
                // Adding the size before the modulo wraps backwards, so from index 0 the search
                // continues at the last entry, Cancel.
                n = (n - 1 + components.size()) % components.size();
                c = components.get(n);
            } while (!c.isEnabled());
            return c;
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            // Both the default and the initial focus go to the name field, the same field
            // setKeyword focuses.
            return components.get(0);
        }

        @Override
        public Component getInitialComponent(Window window) {
            return components.get(0);
        }
    }
}
