/*
 * Edits the metadata of the images selected in the main panel: per-language titles and
 * descriptions, the editorial flag with its date and country, the active state, an exclusive
 * account, and a state and ID per account, with further tabs for keywords and releases. Before
 * loading a new selection, showImageData saves pending edits, takes an OriginalImageData snapshot
 * of each new image, and fills the fields while bDisableListener is set so the listeners do not
 * write back. Afterwards, listeners write user edits straight into currentImageDataArray and
 * refresh the table rows in rows. saveImageData compares the images against their snapshots and
 * writes only changed data through the DB module, and undo copies the snapshots back. Texts and
 * account fields can be edited only with the edit toggle on, the directory not edit-locked, and
 * exactly one image shown.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.textfield.JDateTextField;
import de.zalririo.tools.ui.textfield.MaxLenghtDocumentFilter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.ImageAccount;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.modules.images.keyword.KeywordListPanel;
import de.obnoro.photography.modules.images.keyword.KeywordModel;
import de.obnoro.photography.modules.images.keyword.KeywordTreePanel;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.SpellingChecker;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.tools.Util2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Registers itself as a shutdown listener so that shutdown() can save pending edits. The
 * constructor runs initComponents before init because init adds to the toolbar, panels and tabbed
 * pane that initComponents creates.
 */
public class ImageDataPanel extends JPanel implements ShutdownListener
  {
    /**
     * Resource bundle named after this class, from which every label, tooltip, tab title and
     * warning text here is read.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(ImageDataPanel.class.getName());
    /**
     * Passed with true to the ReleasesPanel constructor in init.
     */
    private static final String SETTINGS_KEY_RP_TABLE_COLUMNS = "IMAGE_DATA_PANEL_RP_TABLE_COLUMNS";
    /**
     * Title limit enforced per language by the MaxLenghtDocumentFilter installed on each title
     * field's document.
     */
    private static final int MAX_TITLE_LENGTH = 256;
    /**
     * Description limit enforced the same way on each description area.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 4096;

    private final MainPanel mainPanel;
    /**
     * Images currently shown, or null when nothing is shown. Title, description, account ID,
     * account state, editorial date and country edits go into element 0 only, while the state
     * radio buttons, the editorial check box and the exclusive combo box write into every element.
     */
    private ImageData[] currentImageDataArray;
    /**
     * One snapshot per entry of currentImageDataArray, in the same order, or null when no image is
     * shown. It is the basis for change detection in saveImageData and for restoring values in
     * undo.
     */
    private OriginalImageData[] originalImageData;
    // UI components
    private JTextField[] jTitleTextFields;
    /**
     * One count label per language, at the same index as jTitleTextFields,
     * Configuration.getAllLanguages() and ImageData.getTitles().
     */
    private JLabel[] jTitleCountLabels;
    /**
     * Description areas, at the same language index as jDescriptionCountLabels and
     * ImageData.getDescriptions().
     */
    private JTextArea[] jDescriptionTextAreas;
    private JLabel[] jDescriptionCountLabels;
    /**
     * One state combo box per account, at the same index as Accounts.getAccounts() and the image's
     * account data.
     */
    private JComboBox[] jAccountStateComboBoxes;
    /**
     * One ID field per account, at the same index as jAccountStateComboBoxes.
     */
    private JTextField[] jAccountIDTextFields;
    /**
     * Releases tab, loaded with the whole selection in showImageData.
     */
    private ReleasesPanel releasesPanel;
    // action
    private Action copyAction;
    private Action pasteAction;
    private Action undoAction;
    // flags and indexes
    private boolean bDisableListener;
    /** Die selektierten Zeilen im Tabellenmodell. */
    private int[] rows;
    // copy/paste attributes
    private CopyDialog copyDialog;
    /**
     * Stays null until the first copy, and pasteAction is enabled only once it is set. A null
     * entry means that language's title was not chosen in the copy dialog, so paste leaves it
     * untouched.
     */
    private String[] copiedTitles;
    /**
     * Allocated together with copiedTitles. Null entries likewise mark descriptions that paste
     * skips.
     */
    private String[] copiedDescriptions;
    /**
     * Cleared on every copy and filled only when keywords were chosen. If both keyword lists are
     * empty, paste leaves the target's keywords alone.
     */
    private final List<String> copiedInvalidKeywords = new ArrayList<>();
    /**
     * Valid keywords copied from element 0, kept as integers as ImageData.getValidKeywords()
     * delivers them.
     */
    private final List<Integer> copiedValidKeywords = new ArrayList<>();
    // keywords attributes
    private KeywordModel keywordModel;
    /**
     * Tree and list panels share keywordModel, so an edit in one tab is seen by the other.
     */
    private KeywordTreePanel keywordTreePanel;
    private KeywordListPanel keywordListPanel;
    /**
     * True while the "mixed" entry sits at index 1 of jExclusiveComboBox. The index 1 checks in
     * getExclusiveAccountNr and the insert and remove calls in showExclusivity depend on it.
     */
    private boolean bExclusiveMixed;
    /**
     * Combo box index to fall back to when jExclusiveComboBoxActionPerformed rejects a new
     * exclusive account.
     */
    private int nLastExclusiveItemIndex;
    // other attributes
    private boolean bDirEditLocked;

    /**
     * Component creation must come first, because init adds the edit button, actions, language
     * panels and tabs into containers built by initComponents.
     */
    public ImageDataPanel(MainPanel mainPanel) throws Exception
      {
        this.mainPanel = mainPanel;
        initComponents();
        init();
      }

    /**
     * Initialisiert das Panel.
     */
    private void init() throws Exception
      {
        // Makes the client call shutdown() on exit, which saves edits still held only in memory.
        Client.getInstance().addShutdownListener(this);

        // edit-button
        Icon icon = new ImageIcon(ImageDataPanel.class.getClassLoader()
                .getResource("toolbarButtonGraphics/general/Edit24.gif"));
        // Created here rather than in initComponents, even though it is declared among the
        // designer variables. As a toggle, its selected state is the edit mode that
        // setComponentState reads.
        editButton = new JToggleButton(icon);
        // Binds the "EDIT" keystroke to the toggle and shows the same keystroke in the tooltip
        // text.
        KeyStroke ks = KeyStrokes.getKeyStroke("EDIT");
        UiUtil.addKeyStroke(editButton, ks);
        editButton.setToolTipText(rb.getString("editAction.toolTipText")
                + " (" + KeyStrokes.getKeyStrokeString(ks) + ")");
        // The listener runs after the toggle has already changed, so editButtonActionPerformed
        // sees the new selected state.
        editButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
            {
              editButtonActionPerformed();
            }
        });
        // Added before the three actions, so the toolbar order is edit, copy, paste, undo.
        jToolBar.add(editButton);

        // copy, paste, undo actions
        copyAction = new CopyAction();
        // Each action is added right after it is created, which fixes its toolbar position.
        UiUtil.addToolBarAction(jToolBar, copyAction);
        pasteAction = new PasteAction();
        UiUtil.addToolBarAction(jToolBar, pasteAction);
        undoAction = new UndoAction();
        UiUtil.addToolBarAction(jToolBar, undoAction);

        // language specific texts and keywords
        Language[] languages = Configuration.getAllLanguages();
        // The four per-language arrays are sized by the configured languages. Index i must match
        // the language index in ImageData's title and description arrays, because showData and
        // MyDocumentListener use it directly.
        jTitleTextFields = new JTextField[languages.length];
        jTitleCountLabels = new JLabel[languages.length];
        jDescriptionTextAreas = new JTextArea[languages.length];
        jDescriptionCountLabels = new JLabel[languages.length];

        // title and description
        Insets insetsLabel = new Insets(2, 4, 0, 0); // top, left, bottom right
        // Insets are shared by every cell of the same column, so labels, fields and counters line
        // up across all language panels.
        Insets insetsField = new Insets(2, 5, 0, 2);
        Insets insetsCounter = new Insets(2, 2, 0, 0);
        // Each language gets its own titled panel: title row 0 and description row 1, with the
        // label in column 0, the input in column 1 and the counter in column 2.
        for (int i = 0; i < languages.length; i++)
          {
            Language language = languages[i];
            // The language name is shown as the panel's border title as it stands.
            String sLanguage = language.getName(); // do not localize!
            // language panel
            JPanel jPanel = new JPanel(new GridBagLayout());
            jPanel.setBorder(new TitledBorder(sLanguage));
            // title
            JLabel jLabel = new JLabel(rb.getString("title.text"));
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = insetsLabel;
            jPanel.add(jLabel, constraints);
            // Not selecting on focus keeps the caret where the user clicks. The document listener
            // stores edits and updates the counter.
            jTitleTextFields[i] = new JTextField();
            jTitleTextFields[i].addFocusListener(new MyFocusListener(false));
            jTitleTextFields[i].getDocument().addDocumentListener(
                    new MyDocumentListener(MyDocumentListener.FIELD_TITLE, i));
            // The filter caps the title at MAX_TITLE_LENGTH characters, so the document never
            // holds more than that.
            AbstractDocument doc = (AbstractDocument) jTitleTextFields[i].getDocument();
            doc.setDocumentFilter(new MaxLenghtDocumentFilter(MAX_TITLE_LENGTH));
            // Spelling is checked against this panel's language, not one global language.
            SpellingChecker.addSpellingChecker(jTitleTextFields[i], language);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // A positive weightx lets the title field take the extra width, while the label and
            // counter keep their preferred sizes.
            constraints.weightx = 10.0;
            constraints.insets = insetsField;
            jPanel.add(jTitleTextFields[i], constraints);
            // The count starts at "0" and is rewritten on every document change, even while
            // loading. Its width is sized for the text "000".
            jTitleCountLabels[i] = new JLabel("0");
            jTitleCountLabels[i].setForeground(Color.GRAY);
            jTitleCountLabels[i].setHorizontalAlignment(SwingConstants.RIGHT);
            UiUtil2.setComponentSizeForText(jTitleCountLabels[i], "000");
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = insetsCounter;
            jPanel.add(jTitleCountLabels[i], constraints);
            // description
            jLabel = new JLabel(rb.getString("description.text"));
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = insetsLabel;
            jPanel.add(jLabel, constraints);
            // Description area with the same focus and document listeners as the title, using
            // FIELD_DESCRIPTION and the same language index.
            jDescriptionTextAreas[i] = new JTextArea();
            jDescriptionTextAreas[i].addFocusListener(new MyFocusListener(false));
            jDescriptionTextAreas[i].getDocument().addDocumentListener(
                    new MyDocumentListener(MyDocumentListener.FIELD_DESCRIPTION, i));
            // The filter caps descriptions at MAX_DESCRIPTION_LENGTH characters.
            doc = (AbstractDocument) jDescriptionTextAreas[i].getDocument();
            doc.setDocumentFilter(new MaxLenghtDocumentFilter(MAX_DESCRIPTION_LENGTH));
            // Word wrapping means long descriptions grow downwards in the scroll pane instead of
            // widening the panel.
            jDescriptionTextAreas[i].setLineWrap(true);
            jDescriptionTextAreas[i].setWrapStyleWord(true);
            SpellingChecker.addSpellingChecker(jDescriptionTextAreas[i], language);
            JScrollPane jScrollPane = new JScrollPane(jDescriptionTextAreas[i]);
            // Minimum and preferred height fit five text lines of the area, so the description
            // stays usable when the panel is small.
            Dimension dimension = new Dimension(100, UiUtil2.
                    getComponentHeightForText(jDescriptionTextAreas[i], 5));
            jScrollPane.setMinimumSize(dimension);
            jScrollPane.setPreferredSize(dimension);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 10.0;
            constraints.insets = insetsField;
            jPanel.add(jScrollPane, constraints);
            jDescriptionCountLabels[i] = new JLabel("0");
            jDescriptionCountLabels[i].setForeground(Color.GRAY);
            jDescriptionCountLabels[i].setHorizontalAlignment(SwingConstants.RIGHT);
            UiUtil2.setComponentSizeForText(jDescriptionCountLabels[i], "000");
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 1;
            // NORTHEAST keeps the description counter level with the first text line rather than
            // centred beside the tall area.
            constraints.anchor = GridBagConstraints.NORTHEAST;
            constraints.insets = insetsCounter;
            jPanel.add(jDescriptionCountLabels[i], constraints);
            // language panel
            constraints = new GridBagConstraints();
            // Language panels take rows 1 to languages.length of jIPTCDataPanel, right below the
            // toolbar in row 0. For two languages that is rows 1 and 2, spanning all three
            // columns.
            constraints.gridy = i + 1;
            constraints.gridwidth = 3;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 10.0;
            jIPTCDataPanel.add(jPanel, constraints);
          }

        // Counter visibility comes from the SHOW_CHAR_COUNT setting and defaults to true.
        setCharCountVisible(Configuration.getBooleanProperty(
                "SHOW_CHAR_COUNT", true));

        // exclusive
        jExclusiveComboBox.addItem("");
        Account[] accounts = Accounts.getAccounts();
        for (Account account : accounts)
          {
            // Only accounts whose agency allows exclusive images can be chosen as the exclusive
            // account.
            if (account.getAgency().isExclusiveImages())
                jExclusiveComboBox.addItem(account);
          }

        // editorial country
        jEditorialCountryTextField.getDocument().addDocumentListener(
                new MyDocumentListener(MyDocumentListener.FIELD_EDITORIAL_COUNTRY, 0));
        // The type value is handed to JDateTextField as is.
        jEditorialDateTextField.setType((byte) 1);
        // The editorial date is written back only when the field loses focus, not on every
        // keystroke, and always into element 0. Then the table rows are refreshed and undo is
        // enabled.
        jEditorialDateTextField.addFocusListener(new FocusAdapter()
        {
          @Override
          public void focusLost(FocusEvent e)
            {
              currentImageDataArray[0].setEditorialDate(jEditorialDateTextField.getDate());
              mainPanel.getImagesPanel().refreshRows(rows);
              undoAction.setEnabled(true);
            }
        });

        // move components in iptc panel
        UiUtil2.moveComponentDown(jIPTCDataPanel, jExclusiveLabel, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jExclusiveComboBox, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jEditorialLabel, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jEditorialPanel, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jStateLabel, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jActiveStateRadioButton, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jInactiveStateRadioButton, languages.length);
        UiUtil2.moveComponentDown(jIPTCDataPanel, jDummyLabel, languages.length);

        // accounts
        GridBagConstraints constraints = new GridBagConstraints();
        // Both arrays are sized by Accounts.getAccounts(), so index i of each row matches the
        // image's account index used in showData and the listeners.
        jAccountStateComboBoxes = new JComboBox[accounts.length];
        jAccountIDTextFields = new JTextField[accounts.length];
        // One GridBagConstraints object is reused for every account row. Values set earlier, such
        // as the WEST anchor, carry over, and each cell overrides only gridx and insets.
        for (int i = 0; i < accounts.length; i++)
          {
            JLabel jLabel = new JLabel(accounts[i].getName() + ":");
            constraints.gridx = 0;
            constraints.gridy = i;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = insetsLabel;
            jAccountsPanel.add(jLabel, constraints);
            // Filled with the ImageAccountState items. The listener carries the row index so it
            // can update the matching account of element 0.
            jAccountStateComboBoxes[i] = new JComboBox<>();
            jAccountStateComboBoxes[i].setBackground(Color.WHITE);
            ImageAccountState.addComboBoxItems(jAccountStateComboBoxes[i]);
            jAccountStateComboBoxes[i].addActionListener(
                    new AccountStateActionListener(i));
            constraints.gridx = 1;
            constraints.insets = insetsField;
            jAccountsPanel.add(jAccountStateComboBoxes[i], constraints);
            jLabel = new JLabel(rb.getString("id.label"));
            constraints.gridx = 2;
            constraints.insets = insetsLabel;
            jAccountsPanel.add(jLabel, constraints);
            jAccountIDTextFields[i] = new JTextField();
            // Selecting all text on focus lets a new ID be typed straight over the old one.
            jAccountIDTextFields[i].addFocusListener(new MyFocusListener(true));
            jAccountIDTextFields[i].getDocument().addDocumentListener(
                    new MyDocumentListener(MyDocumentListener.FIELD_ACCOUNT_ID, i));
            // Preferred width fits about twelve characters, which keeps the ID column from
            // stretching.
            UiUtil2.setComponentSizeForChars(jAccountIDTextFields[i], 12.0f);
            constraints.gridx = 3;
            constraints.insets = insetsField;
            jAccountsPanel.add(jAccountIDTextFields[i], constraints);
          }
        // An empty filler in the last row with weights of 10 and fill BOTH takes the leftover
        // space, pushing the account rows to the top.
        JLabel jLabel = new JLabel();
        constraints.gridx = 0;
        constraints.gridy = accounts.length;
        constraints.gridwidth = 4;
        constraints.weightx = 10.0;
        constraints.weighty = 10.0;
        constraints.fill = GridBagConstraints.BOTH;
        jAccountsPanel.add(jLabel, constraints);

        // keywords
        keywordModel = new KeywordModel();
        // Both keyword panels wrap the same model. The list panel is also registered with the
        // model, so the model can reach it directly.
        keywordTreePanel = new KeywordTreePanel(keywordModel);
        jTabbedPane.addTab(rb.getString("tabKeywordTree.text"), keywordTreePanel);
        keywordListPanel = new KeywordListPanel(keywordModel);
        jTabbedPane.addTab(rb.getString("tabKeywordList.text"), keywordListPanel);
        keywordModel.setKeywordListPanel(keywordListPanel);

        // releases
        releasesPanel = new ReleasesPanel(true, SETTINGS_KEY_RP_TABLE_COLUMNS);
        // Third added tab after the tree and list, behind the IPTC and agencies tabs from
        // initComponents.
        jTabbedPane.addTab(rb.getString("tabReleases.text"), releasesPanel);

        // Sets the country field to about fifteen characters wide inside the editorial flow panel.
        UiUtil2.setComponentSizeForChars(jEditorialCountryTextField, 15.0f);

        UiUtil2.correctLayout(this);
        // Starts with nothing shown. With originalImageData still null, the save step writes no
        // image data, only keywordModel.saveImageKeywordData, and the fields are cleared and
        // disabled.
        showImageData(null);
      }

    /*-------------------------------------------------------------------------
     * public methods
     *-----------------------------------------------------------------------*/
    /**
     * Handle enabling/disabling of the editButton if the directory edit state
     * changed.
     *
     * @param dir the directory
     */
    public void directoryEditStateChanged(Directory dir)
      {
        // A null directory counts as locked. When locked, the toggle is cleared in code;
        // setSelected fires no ActionEvent, so setComponentState has to be called here. When
        // unlocked, edit mode stays off until the user toggles it.
        bDirEditLocked = dir == null || dir.isLockEdit();
        if (bDirEditLocked)
          {
            editButton.setSelected(false);
            setComponentState();
          }
      }

    /**
     * Laedt die Daten des angegebenen Bildes, speichert die aktuellen Daten
     * des aktuellen Bildes und speichert die Daten in die Datenbank, falls
     * veraendert.
     *
     * @param imageDataArray Ein Array mit den Daten der anzuzeigenden Bilder.
     */
    public final void showImageData(ImageData[] imageDataArray) throws Exception
      {
        // save old image data
        saveImageData();
        // load new image data
        currentImageDataArray = imageDataArray;
        // The selected model rows are captured once per load, and every later refreshRows call
        // redraws exactly these rows.
        rows = mainPanel.getImagesPanel().getSelectedModelRows();

        // create arrays for original data
        if (imageDataArray != null && imageDataArray.length > 0)
          {
            // Snapshots are taken before any field is filled, and only after saveImageData has
            // compared the previous images with the previous snapshots. Swapping the order would
            // lose or misattribute pending edits.
            originalImageData = new OriginalImageData[imageDataArray.length];
            for (int i = 0; i < imageDataArray.length; i++)
                originalImageData[i] = new OriginalImageData(imageDataArray[i]);
          }
        else
            originalImageData = null;

        // show data
        bDisableListener = true;
        // While bDisableListener is set, the setText and setSelected calls below still fire the
        // listeners. Document listeners only update the counters, and the combo listeners return
        // early. The finally block clears the flag even if loading throws.
        try
          {
            // save old state
            if (imageDataArray != null && imageDataArray.length == 1) // set old state only if one image available
                imageDataArray[0].setOldState();

            // show image data
            showData();
            // Runs before setComponentState, which decides the final enabled state of the
            // exclusive combo box.
            showExclusivity();
            releasesPanel.showReleases(imageDataArray);
            setComponentState();
          }
        finally
          {
            bDisableListener = false;
          }
        // Paste needs earlier copied data and at least one shown image.
        pasteAction.setEnabled(copiedTitles != null
                && imageDataArray != null && imageDataArray.length > 0);
        // Nothing has been edited yet for the new selection, so there is nothing to undo.
        undoAction.setEnabled(false);

        // correct invalid keywords and save the corrected ones
        if (imageDataArray != null)
          {
            // Every image is checked, with no stop at the first correction, so all of them are
            // corrected. If any image changed, the whole array's keywords are written in one call
            // and each image's changed flags are reset.
            boolean bCorrected = false;
            for (ImageData imageData : imageDataArray)
              {
                if (imageData.checkKeywords()) // if keywords have been corrected
                    bCorrected = true;
              }
            if (bCorrected)
              {
                Client.getInstance().getLog().logInfo(rb.getString("correctedKeywordsSave.log"));
                mainPanel.getDBModule().changeImageKeywords(imageDataArray);
                for (ImageData imageData : imageDataArray) // reset changed flags
                    imageData.resetChangedFlags();
              }
          }
        // The model is loaded first, then the list and tree panels, which both read from that
        // model.
        keywordModel.showImageData(imageDataArray, true);
        keywordListPanel.showImageData(imageDataArray);
        keywordTreePanel.showImageData(imageDataArray);
      } // end showImageData()

    /**
     * Zeigt die Daten fuer das oder die akutellen Bilder an.
     */
    private void showData()
      {
        // Only a single image fills the fields. Null, empty and multiple selections all clear the
        // texts, editorial fields and account rows, so several images are never shown as one.
        if (currentImageDataArray != null
                && currentImageDataArray.length == 1)
          {
            String[] titles = currentImageDataArray[0].getTitles();
            String[] descriptions = currentImageDataArray[0].getDescriptions();
            for (int i = 0; i < jTitleTextFields.length; i++)
              {
                // The image's title and description arrays need at least one entry per language,
                // since they are indexed by the field index.
                jTitleTextFields[i].setText(titles[i]);
                jDescriptionTextAreas[i].setText(descriptions[i]);
              }
            jEditorialCheckBox.setSelected(currentImageDataArray[0].isEditorial());
            jEditorialDateTextField.setDate(currentImageDataArray[0].getEditorialDate());
            jEditorialCountryTextField.setText(currentImageDataArray[0].getEditorialCountry());
            // 'A' selects the active button; any other state character selects the inactive one.
            if (currentImageDataArray[0].getState() == 'A')
                jActiveStateRadioButton.setSelected(true);
            else
                jInactiveStateRadioButton.setSelected(true);
            // Account row i shows the image's state and ID for account i.
            for (int i = 0; i < Accounts.getAccounts().length; i++)
              {
                jAccountStateComboBoxes[i].setSelectedItem(
                        currentImageDataArray[0].getAccountState(i));
                jAccountIDTextFields[i].setText(
                        currentImageDataArray[0].getAccountID(i));
              }
          }
        else
          {
            // clear data
            for (int i = 0; i < jTitleTextFields.length; i++)
              {
                jTitleTextFields[i].setText(null);
                jDescriptionTextAreas[i].setText(null);
              }
            jEditorialCheckBox.setSelected(false);
            jEditorialDateTextField.setDate(null);
            jEditorialCountryTextField.setText(null);
            Account[] accounts = Accounts.getAccounts();
            for (int i = 0; i < accounts.length; i++)
              {
                // Without a single image, each account row falls back to ImageAccountState.DEFAULT
                // and an empty ID.
                jAccountStateComboBoxes[i].setSelectedItem(ImageAccountState.DEFAULT);
                jAccountIDTextFields[i].setText(null);
              }
          }
      } // end showData()

    /**
     * Zeigt die Exklusivitaet der angezeigten Bilder an.
     */
    private void showExclusivity()
      {
        // Finds the exclusive account all shown images share, or -1 when they differ. Example:
        // images with 3, 3 and 5 give -1 at the third image, so "mixed" is shown. Images with 4
        // and 4 select the Account numbered 4.
        if (currentImageDataArray != null && currentImageDataArray.length > 0)
          {
            jExclusiveComboBox.setEnabled(true);
            // get exclusive account number
            int nExclusivAccountNr = currentImageDataArray[0].getExclusiveAccount();
            for (int i = 1; i < currentImageDataArray.length; i++)
              {
                if (nExclusivAccountNr != currentImageDataArray[i].getExclusiveAccount())
                  {
                    nExclusivAccountNr = -1;
                    break;
                  }
              }
            // set combo box item
            if (nExclusivAccountNr == -1)
              {
                if (!bExclusiveMixed)
                  {
                    // The "mixed" entry goes in at index 1, after the empty entry and before the
                    // accounts. The flag makes sure it is inserted only once.
                    jExclusiveComboBox.insertItemAt(rb.getString("exlusiveMixed.text"), 1);
                    bExclusiveMixed = true;
                  }
                jExclusiveComboBox.setSelectedIndex(1);
              }
            else
              {
                if (bExclusiveMixed)
                  {
                    // The "mixed" entry must be removed before accounts are searched, so the
                    // loop's indexes and getExclusiveAccountNr refer to real accounts again.
                    jExclusiveComboBox.removeItemAt(1);
                    bExclusiveMixed = false;
                  }
                if (nExclusivAccountNr == 0)
                    jExclusiveComboBox.setSelectedIndex(0);
                else
                  {
                    // Starts at 1 to skip the empty entry. If no Account has the number, the
                    // previous selection stays.
                    for (int i = 1; i < jExclusiveComboBox.getItemCount(); i++)
                      {
                        Object o = jExclusiveComboBox.getItemAt(i);
                        if (o instanceof Account
                                && ((Account) o).getNr() == nExclusivAccountNr)
                          {
                            jExclusiveComboBox.setSelectedIndex(i);
                            break;
                          }
                      }
                  }
              }
          }
        else // no data
          {
            // With no image, the combo box is reset to the empty entry and disabled, and any
            // "mixed" entry is removed first.
            if (bExclusiveMixed)
              {
                jExclusiveComboBox.removeItemAt(1);
                bExclusiveMixed = false;
              }
            jExclusiveComboBox.setSelectedIndex(0);
            jExclusiveComboBox.setEnabled(false);
          }
        // Stores the shown selection as the fallback for a rejected user change.
        nLastExclusiveItemIndex = jExclusiveComboBox.getSelectedIndex();
      } // end showExclusivity()

    /**
     * Set the state of the components and the actions based on the current data.
     */
    private void setComponentState()
      {
        // Text, editorial, state and exclusive controls need exactly one image, the edit toggle on
        // and no directory edit lock. Copy follows the same rule, since it reads element 0 and the
        // single-image fields.
        boolean bEnabled = currentImageDataArray != null
                && currentImageDataArray.length == 1
                && editButton.isSelected() && !bDirEditLocked;
        copyAction.setEnabled(bEnabled);

        // iptc
        for (int i = 0; i < jTitleTextFields.length; i++)
          {
            jTitleTextFields[i].setEditable(bEnabled);
            jDescriptionTextAreas[i].setEditable(bEnabled);
            // Description areas stay enabled but not editable, so their background is swapped by
            // hand between the UIManager text area color and the inactive text field color.
            jDescriptionTextAreas[i].setBackground(
                    UIManager.getDefaults().getColor(bEnabled
                                    ? "TextArea.background"
                                    : "TextField.inactiveBackground"));
          }
        jEditorialCheckBox.setEnabled(bEnabled);
        jEditorialDateTextField.setEnabled(bEnabled);
        jEditorialCountryTextField.setEnabled(bEnabled);
        // This overrides the enabling done in showExclusivity.
        jExclusiveComboBox.setEnabled(bEnabled);
        jActiveStateRadioButton.setEnabled(bEnabled);
        jInactiveStateRadioButton.setEnabled(bEnabled);

        // agencies
        updateAccountFieldState();

        // keywords
        keywordTreePanel.setEnabled(editButton.isSelected());
        keywordListPanel.setEnabled(editButton.isSelected());

        // releases
        releasesPanel.setEnabled(editButton.isSelected());
      } // end setComponentState


    /**
     * Update the state of the agencies data fields based on the current data.
     */
    private void updateAccountFieldState()
      {
        // With one image and the toggle on, an account row is usable only if the image has no
        // exclusive account (0) or the row's account is the exclusive one. Example: with exclusive
        // account number 7, only the row whose account number is 7 stays enabled.
        Account[] accounts = Accounts.getAccounts();
        if (currentImageDataArray != null
                && currentImageDataArray.length == 1 && editButton.isSelected())
          {
            int nExAccountNr = currentImageDataArray[0].getExclusiveAccount();
            for (int i = 0; i < accounts.length; i++)
              {
                if (nExAccountNr == 0 || nExAccountNr == accounts[i].getNr())
                  {
                    jAccountStateComboBoxes[i].setEnabled(true);
                    ImageAccountState state = currentImageDataArray[0].getAccountState(i);
                    // An ID can be typed only for the OPEN, ACCEPTED and REJECTED states. This
                    // matches the states for which MyDocumentListener stores the ID.
                    jAccountIDTextFields[i].setEditable(state == ImageAccountState.OPEN
                            || state == ImageAccountState.ACCEPTED
                            || state == ImageAccountState.REJECTED);
                  }
                else
                  {
                    jAccountStateComboBoxes[i].setEnabled(false);
                    jAccountIDTextFields[i].setEditable(false);
                  }

              }
          }
        else
          {
            for (int i = 0; i < accounts.length; i++)
              {
                jAccountStateComboBoxes[i].setEnabled(false);
                jAccountIDTextFields[i].setEditable(false);
              }
          }
      } // end updateAccountFieldState


    /**
     * Handle the toggled states of the edit button.
     */
    private void editButtonActionPerformed()
      {
        // A user click that turns editing on while the directory is locked is undone at once and
        // explained with a warning.
        if (bDirEditLocked && editButton.isSelected())
          {
            editButton.setSelected(false);
            UiUtil.showWarningMessageBox(this, rb.getString("directoryEditLocked.text"));
          }
        setComponentState();
      } // end editButtonActionPerformed

    /**
     * Refreshes the keyword tree model.
     */
    public void refreshKeywordTreeModel()
      {
        // Reloads the tree panel's model, for instance after the keyword set changes elsewhere.
        keywordTreePanel.refreshTreeModel();
      }

    public ReleasesPanel getReleasesPanel()
      {
        return releasesPanel;
      }

    /**
     * Shows or hides every title and description counter together.
     */
    public void setCharCountVisible(boolean bVisible)
      {
        for (JLabel jLabel : jTitleCountLabels)
            jLabel.setVisible(bVisible);
        for (JLabel jLabel : jDescriptionCountLabels)
            jLabel.setVisible(bVisible);
      }

    /**
     * Speichert die Daten des aktuellen Bildes, wenn sich diese geaendert
     * haben.
     */
    public void saveImageData() throws Exception
      {
        // save data
        boolean bDataChanged = false;
        // Both flags are gathered over all snapshots without stopping early, since either may be
        // set by a different image.
        boolean bExclusivityChanged = false;
        if (originalImageData != null)
          {
            for (OriginalImageData oid : originalImageData)
              {
                if (oid.isDataChanged())
                    bDataChanged = true;
                if (oid.isExclusivityChanged())
                    bExclusivityChanged = true;
              }
          }
        // With one image, the whole image is written through changeImage. With several images,
        // only exclusive accounts are written, and only if they changed. Afterwards every snapshot
        // is refreshed, so the same change is not written again and undo goes back to the saved
        // values.
        if (bDataChanged)
          {
            if (currentImageDataArray != null
                    && currentImageDataArray.length == 1)
                mainPanel.getDBModule().changeImage(currentImageDataArray[0]);
            if (bExclusivityChanged && currentImageDataArray != null
                    && currentImageDataArray.length > 1)
                mainPanel.getDBModule().changeImageExclusiveAccounts(
                        currentImageDataArray);
            for (OriginalImageData oid : originalImageData)
                oid.updateData();
          }
        // Keyword data is saved on every call, whether or not the fields above changed.
        keywordModel.saveImageKeywordData();
      }

    /**
     * Returns the account number of the in the exclusive combo box selected
     * account.
     *
     * @return the account number, or 0 if none is selected and
     *     -1 if "mixed" is selected
     */
    private int getExclusiveAccountNr()
      {
        // Index 1 means "mixed" only while that entry exists. Example: "mixed" selected gives -1,
        // the empty entry gives 0, and an Account gives its number.
        if (!bExclusiveMixed || jExclusiveComboBox.getSelectedIndex() != 1)
          {
            int nExclusivAccountNr = 0;
            Object o = jExclusiveComboBox.getSelectedItem();
            if (o != null && o instanceof Account)
              nExclusivAccountNr = ((Account) o).getNr();
            return nExclusivAccountNr;
          }
        else // mixed selected
            return -1;
      }

    /*-------------------------------------------------------------------------
     * ShutdownListener Members
     *-----------------------------------------------------------------------*/
    @Override
    public void shutdown() throws Exception
      {
        // Saving on shutdown keeps edits that have not yet been written when the selection
        // changed.
        saveImageData();
      }

    /*-------------------------------------------------------------------------
     * Inner Classes
     *-----------------------------------------------------------------------*/
    /**
     * This class stores original data of an image.
     */
    private final class OriginalImageData
      {
        /**
         * The image whose values are snapshotted, and also the target that restoreData and
         * restoreExclusiveAccountNr write back into.
         */
        private final ImageData imageData;
        private final String[] titles;
        private final String[] descriptions;
        private int nExclusiveAccount;
        private boolean bEditorial;
        private Date dtEditorialDate;
        private String sEditorialCountry;
        private char cState;
        private final String[] accountIDs;
        private final ImageAccountState[] accountStates;

        /*---------------------------------------------------------------------
         * Constructor
         *---------------------------------------------------------------------*/
        public OriginalImageData(ImageData imageData)
          {
            this.imageData = imageData;
            // The snapshot arrays are sized from the image once. updateData and restoreData copy
            // that many entries, so the image's arrays must stay at least this long.
            titles = new String[imageData.getTitles().length];
            descriptions = new String[imageData.getDescriptions().length];
            ImageAccount[] accountData = imageData.getAccountData();
            accountIDs = new String[accountData.length];
            accountStates = new ImageAccountState[accountData.length];
            // Fills the snapshot right away, so a new snapshot starts out equal to its image.
            updateData();
          }

        /*---------------------------------------------------------------------
         * Other Methods
         *---------------------------------------------------------------------*/
        /**
         * Updates the original data with current data of the original image data.
         */
        public final void updateData()
          {
            // Entries are copied into separate arrays, so later writes into the image's own title
            // and description arrays do not change the snapshot.
            System.arraycopy(imageData.getTitles(), 0, titles, 0, titles.length);
            System.arraycopy(imageData.getDescriptions(), 0, descriptions, 0, descriptions.length);
            nExclusiveAccount = imageData.getExclusiveAccount();
            bEditorial = imageData.isEditorial();
            dtEditorialDate = imageData.getEditorialDate();
            sEditorialCountry = imageData.getEditorialCountry();
            cState = imageData.getState();
            ImageAccount[] accountData = imageData.getAccountData();
            // The loop runs over the image's current account data, which must not have more
            // entries than the snapshot arrays.
            for (int i = 0; i < accountData.length; i++)
              {
                accountIDs[i] = accountData[i].getID();
                accountStates[i] = accountData[i].getState();
              }
          }

        /**
         * Gibt zurueck, ob sich die Daten zum Original veraendert haben.
         *
         * @return <code>true</code>, wenn sich die Daten veraendert haben.
         */
        private boolean isDataChanged()
          {
            // Compares each snapshot value with the image's current value and returns true at the
            // first difference. The titles are checked first and the account IDs and states last.
            if (!isArrayEqual(titles, imageData.getTitles()))
                return true;
            if (!isArrayEqual(descriptions, imageData.getDescriptions()))
                return true;
            if (nExclusiveAccount != imageData.getExclusiveAccount())
                return true;
            if (bEditorial != imageData.isEditorial())
                return true;
            if (!Util.isEqual(dtEditorialDate, imageData.getEditorialDate()))
                return true;
            if (!StringUtil.isEqual(sEditorialCountry, imageData.getEditorialCountry()))
                return true;
            if (cState != imageData.getState())
                return true;
            ImageAccount[] accountData = imageData.getAccountData();
            for (int i = 0; i < accountData.length; i++)
              {
                if (!StringUtil.isEqual(accountIDs[i], accountData[i].getID()))
                    return true;
                if (accountStates[i] != accountData[i].getState())
                    return true;
              }
            return false;
          }

        /**
         * Gibt zurueck, ob sich die Exklsuivitaet zum Original veraendert hat.
         *
         * @return <code>true</code>, wenn sich die Exklsuivitaet veraendert hat.
         */
        public boolean isExclusivityChanged()
          {
            // Only the exclusive account is compared. saveImageData uses this to decide on the
            // multi-image exclusivity write.
            return (nExclusiveAccount != imageData.getExclusiveAccount());
          }

        /**
         * Vergleicht die beiden Arrays.
         *
         * @param s1 Ein Array.
         * @param s2 Ein Array.
         * @return <code>true</code>, wenn die Arrays gleich sind.
         */
        private boolean isArrayEqual(String[] s1, String[] s2)
          {
            // Only s1.length entries are compared, so s2 must be at least that long.
            for (int i = 0; i < s1.length; i++)
              {
                if (!StringUtil.isEqual(s1[i], s2[i]))
                    return false;
              }
            return true;
          }

        /**
         * Set the copied exclusive account nr to the image data.
         */
        public void restoreExclusiveAccountNr()
          {
            // Used when "mixed" is chosen, so each image gets back its own exclusive account
            // instead of one shared value.
            imageData.setExclusiveAccount(nExclusiveAccount);
          }

        /**
         * Setzt die Orginaldaten in das uebergebene Bild.
         */
        public final void restoreData()
          {
            // Writes the values back into the image's existing arrays and account objects, so code
            // holding those arrays sees the restored values.
            System.arraycopy(titles, 0, imageData.getTitles(), 0, titles.length);
            System.arraycopy(descriptions, 0, imageData.getDescriptions(), 0, descriptions.length);
            imageData.setExclusiveAccount(nExclusiveAccount);
            imageData.setEditorial(bEditorial);
            imageData.setEditorialDate(dtEditorialDate);
            imageData.setEditorialCountry(sEditorialCountry);
            imageData.setState(cState);
            ImageAccount[] accountData = imageData.getAccountData();
            for (int i = 0; i < accountData.length; i++)
              {
                accountData[i].setID(accountIDs[i]);
                accountData[i].setState(accountStates[i]);
              }
          }

      } // end class OriginalImageData

    /**
     * Focus listener that optionally selects the whole text when the field
     * gains the focus.
     */
    private final class MyFocusListener implements FocusListener
      {
        /**
         * True only for the account ID fields.
         */
        private final boolean bSelectText;

        /*---------------------------------------------------------------------
         * Constructor
         *---------------------------------------------------------------------*/
        public MyFocusListener(boolean bSelectText)
          {
            this.bSelectText = bSelectText;
          }

        /*---------------------------------------------------------------------
         * FocusListener Members
         *---------------------------------------------------------------------*/
        @Override
        public void focusGained(FocusEvent e)
          {
            // The cast relies on this listener being attached only to text components, which holds
            // for every use in init.
            if (bSelectText)
                ((JTextComponent) e.getComponent()).selectAll();
          }

        @Override
        public void focusLost(FocusEvent e)
          {
          }

      } // class MyFocusListener

    /**
     * Document listener to insert new text to the image data.
     */
    private final class MyDocumentListener implements DocumentListener
      {
        /**
         * Field codes choose which value update() writes. nIndex is a language index for titles
         * and descriptions, an account index for IDs, and 0 for the editorial country.
         */
        private static final byte FIELD_TITLE = 1;
        private static final byte FIELD_DESCRIPTION = 2;
        private static final byte FIELD_ACCOUNT_ID = 3;
        private static final byte FIELD_EDITORIAL_COUNTRY = 4;
        private final byte nField;
        private final int nIndex;

        /*---------------------------------------------------------------------
         * Constructor
         *---------------------------------------------------------------------*/
        public MyDocumentListener(byte nField, int nIndex)
          {
            this.nField = nField;
            this.nIndex = nIndex;
          }

        /*---------------------------------------------------------------------
         * DocumentListener Members
         *---------------------------------------------------------------------*/
        @Override
        public void insertUpdate(DocumentEvent e)
          {
            update();
          }

        @Override
        public void removeUpdate(DocumentEvent e)
          {
            update();
          }

        @Override
        public void changedUpdate(DocumentEvent e)
          {
            update();
          }

        /*---------------------------------------------------------------------
         * Other Methods
         *---------------------------------------------------------------------*/
        private void update()
          {
            // Counters are refreshed even while bDisableListener is set, so they also follow text
            // loaded by showData. The count uses the trimmed length: "  Sunset " shows 6.
            switch (nField)
              {
                case (FIELD_TITLE):
                  jTitleCountLabels[nIndex].setText(String.valueOf(jTitleTextFields[nIndex].getText().trim().length()));
                  break;
                case (FIELD_DESCRIPTION):
                  jDescriptionCountLabels[nIndex].setText(String.valueOf(jDescriptionTextAreas[nIndex].getText().trim().length()));
                  break;
              }
            // While loading, nothing is written back, so showing an image neither changes it nor
            // enables undo.
            if (bDisableListener)
                return;
            switch (nField)
              {
                case (FIELD_TITLE):
                  // Writes into element 0 only; the single-image rule in setComponentState is what
                  // keeps other images untouched. The image stores the trimmed text while the
                  // field keeps what was typed.
                  currentImageDataArray[0].getTitles()[nIndex] = jTitleTextFields[nIndex].getText().trim();
                  break;
                case (FIELD_DESCRIPTION):
                  currentImageDataArray[0].getDescriptions()[nIndex] = jDescriptionTextAreas[nIndex].getText().trim();
                  break;
                case (FIELD_ACCOUNT_ID):
                  // The ID is stored only while the row's state allows one. Otherwise an empty
                  // string is stored whatever the field holds.
                  ImageAccountState state = (ImageAccountState) jAccountStateComboBoxes[nIndex].getSelectedItem();
                  if (state == ImageAccountState.OPEN
                          || state == ImageAccountState.ACCEPTED
                          || state == ImageAccountState.REJECTED)
                      currentImageDataArray[0].setAccountID(nIndex,
                            jAccountIDTextFields[nIndex].getText().trim());
                  else
                      currentImageDataArray[0].setAccountID(nIndex, "");
                  break;
                case (FIELD_EDITORIAL_COUNTRY):
                  currentImageDataArray[0].setEditorialCountry(jEditorialCountryTextField.getText().trim());
                  break;
              }
            // Every stored edit redraws the captured rows and makes undo available.
            mainPanel.getImagesPanel().refreshRows(rows);
            undoAction.setEnabled(true);
          }

      } // end class MyDocumentListener

    /**
     * ActionListener for the account state combobox items.
     */
    private final class AccountStateActionListener implements ActionListener
      {
        private final int nIndex;

        /*---------------------------------------------------------------------
         * Constructor
         *---------------------------------------------------------------------*/
        public AccountStateActionListener(int nIndex)
          {
            this.nIndex = nIndex;
          }

        /*---------------------------------------------------------------------
         * ActionListener Members
         *---------------------------------------------------------------------*/
        @Override
        public void actionPerformed(ActionEvent e)
          {
            // Ignores the programmatic selections made during loading and anything outside
            // single-image mode.
            if (bDisableListener || currentImageDataArray == null
                    || currentImageDataArray.length != 1)
                return;
            ImageAccountState state = (ImageAccountState) jAccountStateComboBoxes[nIndex].getSelectedItem();
            // A refused state puts the image's stored state back into the combo box. That
            // re-enters this listener, which sets the stored state again.
            if (isStateChangeAllowed(currentImageDataArray[0], state,
                    Accounts.getAccounts()[nIndex].getAgency()))
              {
              currentImageDataArray[0].setAccountState(nIndex, state);
              // DEFAULT, UPLOAD and DISABLED carry no ID. Clearing the field also fires its
              // document listener, which already sees the new state and stores an empty string
              // too.
              if (state == ImageAccountState.DEFAULT
                      || state == ImageAccountState.UPLOAD
                      || state == ImageAccountState.DISABLED)
                {
                jAccountIDTextFields[nIndex].setText("");
                currentImageDataArray[0].setAccountID(nIndex, "");
                jAccountIDTextFields[nIndex].setEditable(false);
                }
              else
                  jAccountIDTextFields[nIndex].setEditable(true);
              mainPanel.getImagesPanel().refreshRows(rows);
              undoAction.setEnabled(true);
            }
            else // no value set
                jAccountStateComboBoxes[nIndex].setSelectedItem(
                        currentImageDataArray[0].getAccountState(nIndex));
          } // end actionPerformed()

        /**
         * Checks if the state of a changed account is edited, if it is allowed
         * for that agency.
         *
         * @param imageData the image data of the field to change
         * @param state the state to check
         * @param agency the potential target agency
         * @return true, if the change is allowed
         */
        private boolean isStateChangeAllowed(ImageData imageData,
                ImageAccountState state, Agency agency)
          {
            // Only UPLOAD is checked; every other state is allowed. The megapixels must lie within
            // the agency's min and max, equal values passing, and the file size in MB must not
            // exceed the agency limit. Example: with a minimum of 4.0, an image of 3.5 megapixels
            // is refused with a warning.
            if (state == ImageAccountState.UPLOAD)
              {
                float fImageSize = imageData.getMegaPixel();
                if (fImageSize < agency.getMinImageSize())
                  {
                    UiUtil.showWarningMessageBox(mainPanel, Util.getLocalizedMessage(rb,
                            "imageSizeTooSmall.text", Util2.formatNumber(fImageSize),
                            Util2.formatNumber(agency.getMinImageSize())));
                    return false;
                  }
                if (fImageSize > agency.getMaxImageSize())
                  {
                    UiUtil.showWarningMessageBox(mainPanel, Util.getLocalizedMessage(rb,
                            "imageSizeTooBig.text", Util2.formatNumber(fImageSize),
                            Util2.formatNumber(agency.getMaxImageSize())));
                    return false;
                  }
                if (imageData.getFileSizeMByte() > agency.getMaxImageFileSize())
                  {
                    UiUtil.showWarningMessageBox(mainPanel, Util.getLocalizedMessage(rb,
                            "imageFileSizeTooBig.text", Util2.formatNumber(imageData.getFileSizeMByte()),
                            Util2.formatNumber(agency.getMaxImageFileSize())));
                    return false;
                  }
              }
            return true;
          }

      } // end class AccountStateActionListener

    /**
     * This class implements the copy action for this panel.
     */
    private final class CopyAction extends CommandAction
      {
        public CopyAction()
          {
            // Sets the tooltip, toolbar icon and the "control shift C" keystroke for the copy
            // action.
            super.init(null, rb.getString("copyAction.toolTipText"), null,
                    "toolbarButtonGraphics/general/Copy24.gif",
                    "control shift C");
          }

        @Override
        public void actionPerformed(ActionEvent e)
          {
            try
              {
                // The dialog is created on first use and reused for later copies.
                if (copyDialog == null)
                    copyDialog = new CopyDialog(Client.getInstance().getMainFrame());
                copyDialog.setVisible(true);
                if (copyDialog.isCopyClicked())
                  {
                    int nCount = Configuration.getAllLanguages().length;
                    // Both arrays are allocated once with one entry per language, then overwritten
                    // on each copy.
                    if (copiedTitles == null)
                      {
                        copiedTitles = new String[nCount];
                        copiedDescriptions = new String[nCount];
                      }
                    for (int i = 0; i < nCount; i++)
                      {
                        // Copies the text as it stands in the fields, untrimmed. Languages not
                        // chosen become null and are skipped by paste.
                        copiedTitles[i] = copyDialog.isTitleSelected(i)
                                ? jTitleTextFields[i].getText() : null;
                        copiedDescriptions[i] = copyDialog.isDescriptionSelected(i)
                                ? jDescriptionTextAreas[i].getText() : null;
                      }
                    // copy keywords
                    copiedInvalidKeywords.clear();
                    // Keywords are cleared on every copy, so a copy without keywords also stops a
                    // later paste from replacing keywords.
                    copiedValidKeywords.clear();
                    if (copyDialog.isKeywordsSelected())
                      {
                        // Saving the model first makes element 0's keyword lists include edits
                        // still held in the keyword panels.
                        keywordModel.saveImageKeywordData();
                        copiedInvalidKeywords.addAll(
                                currentImageDataArray[0].getInvalidKeywords());
                        copiedValidKeywords.addAll(
                                currentImageDataArray[0].getValidKeywords());
                      }
                  }
              }
            catch (Exception ex)
              {
                Client.getInstance().showException(ex);
              }
          }

      } // end class CopyAction

    /**
     * This class implements the paste action for this panel.
     */
    private final class PasteAction extends CommandAction
      {
        public PasteAction()
          {
            super.init(null, rb.getString("pasteAction.toolTipText"), null,
                    "toolbarButtonGraphics/general/Paste24.gif",
                    "control shift V");
          }

        @Override
        public void actionPerformed(ActionEvent e)
          {
            try
              {
                // Targets the images held by keywordModel rather than currentImageDataArray.
                if (copiedTitles != null)
                  {
                    int nLanguageCount = Configuration.getAllLanguages().length;
                    ImageData[] imageDataArray = keywordModel.getImageDataArray();
                    // check if data exist
                    boolean bDataExist = false;
                    // Existing data counts only for the parts that will be pasted. Example: if
                    // only the language 0 title was copied, an existing language 0 description
                    // does not trigger the overwrite question.
                    for (ImageData imageData : imageDataArray)
                      {
                        for (int i = 0; i < nLanguageCount && !bDataExist; i++)
                          {
                            if (copiedTitles[i] != null
                                    && imageData.getTitles()[i] != null
                                    && imageData.getTitles()[i].length() > 0)
                              {
                                bDataExist = true;
                                break;
                              }
                            if (copiedDescriptions[i] != null
                                    && imageData.getDescriptions()[i] != null
                                    && imageData.getDescriptions()[i].length() > 0)
                              {
                                bDataExist = true;
                                break;
                              }
                          }
                        if ((copiedInvalidKeywords.size() > 0 || copiedValidKeywords.size() > 0)
                                && (imageData.getInvalidKeywords().size() > 0
                                    || imageData.getValidKeywords().size() > 0))
                          {
                            bDataExist = true;
                            break;
                          }
                      }
                    if (bDataExist)
                      {
                        // A dialog result of 0 clears the flag and lets the paste overwrite; any
                        // other result cancels the whole paste.
                        if (UiUtil.showYesNoDialog(ImageDataPanel.this,
                                rb.getString("overwriteDataDialog.title"),
                                rb.getString("overwriteDataDialog.text")) == 0)
                            bDataExist = false;
                      }
                    if (!bDataExist)
                      {
                        // Copied values replace entries in each image's own arrays; null entries
                        // leave the image's text unchanged.
                        for (ImageData imageData : imageDataArray)
                          {
                            for (int i = 0; i < nLanguageCount; i++)
                              {
                                if (copiedTitles[i] != null)
                                    imageData.getTitles()[i] = copiedTitles[i];
                                if (copiedDescriptions[i] != null)
                                    imageData.getDescriptions()[i] = copiedDescriptions[i];
                              }
                            // set keywords
                            if (copiedInvalidKeywords.size() > 0 || copiedValidKeywords.size() > 0)
                              {
                                // Both keyword lists are replaced, the model is reloaded with
                                // false and marked dirty so it is saved later, and both panels are
                                // refreshed from the model's images.
                                imageData.getInvalidKeywords().clear();
                                imageData.getInvalidKeywords().addAll(copiedInvalidKeywords);
                                imageData.getValidKeywords().clear();
                                imageData.getValidKeywords().addAll(copiedValidKeywords);
                                keywordModel.showImageData(imageDataArray, false);
                                keywordModel.setDirty(true);
                                keywordListPanel.showImageData(keywordModel.getImageDataArray());
                                keywordTreePanel.showImageData(keywordModel.getImageDataArray());
                              }
                          }
                        // set actual fields if one image available
                        if (imageDataArray.length == 1)
                          {
                            // With one image, the texts go through the fields. Their document
                            // listeners store the trimmed values in element 0, and saveImageData
                            // then writes the changed image.
                            for (int i = 0; i < nLanguageCount; i++)
                              {
                                if (copiedTitles[i] != null)
                                    jTitleTextFields[i].setText(copiedTitles[i]);
                                if (copiedDescriptions[i] != null)
                                    jDescriptionTextAreas[i].setText(copiedDescriptions[i]);
                              }
                            // Saving right away also refreshes the snapshots, so undo returns to
                            // the pasted state rather than the old one.
                            saveImageData(); // save data
                          }
                        else // save texts in database
                          {
                            // With several images, the texts are written in one call and the whole
                            // table is refreshed, since rows may not cover the images paste
                            // targeted.
                            mainPanel.getDBModule().changeImageTexts(imageDataArray);
                            mainPanel.getImagesPanel().refreshTable();
                          }
                      }
                  }
              }
            catch (Exception ex)
              {
                Client.getInstance().showException(ex);
              }
          }

      } // end class PasteAction

    /**
     * Undoes every edit since the last load or save, using the snapshots.
     */
    private final class UndoAction extends CommandAction
      {
        public UndoAction()
          {
            super.init(null, rb.getString("undoAction.toolTipText"), null,
                    "toolbarButtonGraphics/general/Undo24.gif", null);
          }

        @Override
        public void actionPerformed(ActionEvent e)
          {
            try
              {
                // Every image in the snapshot list gets its titles, descriptions, editorial,
                // state, exclusivity and account values back. Keywords and releases are not part
                // of the snapshots.
                for (OriginalImageData oid : originalImageData)
                    oid.restoreData();
                // Redisplays without bDisableListener, so the field and combo box listeners fire
                // and write the restored values back through their normal path.
                showData();
                showExclusivity();
                mainPanel.getImagesPanel().refreshRows(rows);
                // Disabled again after restoring; the next edit turns it back on.
                undoAction.setEnabled(false);
              }
            catch (Exception ex)
              {
                Client.getInstance().showException(ex);
              }
          }

    } // end class UndoAction

    /*-------------------------------------------------------------------------
     * Generated Code
     *-----------------------------------------------------------------------*/
    private void initComponents()
      {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        stateButtonGroup = new ButtonGroup();
        jTabbedPane = new JTabbedPane();
        jIPTCDataPanel = new JPanel();
        jToolBar = new JToolBar();
        jExclusiveLabel = new JLabel();
        jExclusiveComboBox = new JComboBox<>();
        jEditorialLabel = new JLabel();
        jEditorialPanel = new JPanel();
        jEditorialCheckBox = new JCheckBox();
        jEditorialDateLabel = new JLabel();
        jEditorialDateTextField = new JDateTextField();
        jEditorialCountryLabel = new JLabel();
        jEditorialCountryTextField = new JTextField();
        jStateLabel = new JLabel();
        jActiveStateRadioButton = new JRadioButton();
        jInactiveStateRadioButton = new JRadioButton();
        jDummyLabel = new JLabel();
        jAccountsPanel = new JPanel();

        //======== this ========
        setLayout(new BorderLayout());

        //======== jIPTCDataPanel ========
        {
          jIPTCDataPanel.setLayout(new GridBagLayout());

          //======== jToolBar ========
          {
            jToolBar.setFloatable(false);
            jToolBar.setRollover(true);
          }
          // The toolbar spans all three columns of row 0, above where the language panels go.
          jIPTCDataPanel.add(jToolBar, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

          //---- jExclusiveLabel ----
          jExclusiveLabel.setText(rb.getString("exclusice.label"));
          // The designer rows are editorial 1, exclusive 2, state 3 and filler 4; init moves them
          // below the language panels.
          jIPTCDataPanel.add(jExclusiveLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(2, 10, 0, 0), 0, 0));

          //---- jExclusiveComboBox ----
          jExclusiveComboBox.setMaximumRowCount(20);
          // Fires for user choices and for programmatic selection changes, which is why the
          // handler checks bDisableListener.
          jExclusiveComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              jExclusiveComboBoxActionPerformed(e);
            }
          });
          jIPTCDataPanel.add(jExclusiveComboBox, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            new Insets(2, 5, 0, 0), 0, 0));

          //---- jEditorialLabel ----
          jEditorialLabel.setText(rb.getString("editorial.label"));
          jIPTCDataPanel.add(jEditorialLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 10, 0, 0), 0, 0));

          //======== jEditorialPanel ========
          {
            // Check box, date and country sit in one flow row that shares the editorial grid row.
            jEditorialPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 5));

            //---- jEditorialCheckBox ----
            jEditorialCheckBox.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                jEditorialCheckBoxActionPerformed(e);
              }
            });
            jEditorialPanel.add(jEditorialCheckBox);

            //---- jEditorialDateLabel ----
            jEditorialDateLabel.setText(rb.getString("editorialDate.label"));
            jEditorialPanel.add(jEditorialDateLabel);
            jEditorialPanel.add(jEditorialDateTextField);

            //---- jEditorialCountryLabel ----
            jEditorialCountryLabel.setText(rb.getString("editorialCountry.label"));
            jEditorialCountryLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            jEditorialCountryLabel.setInheritsPopupMenu(false);
            jEditorialPanel.add(jEditorialCountryLabel);
            jEditorialPanel.add(jEditorialCountryTextField);
          }
          jIPTCDataPanel.add(jEditorialPanel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            new Insets(3, 0, 0, 0), 0, 0));

          //---- jStateLabel ----
          jStateLabel.setText(rb.getString("state.label"));
          jIPTCDataPanel.add(jStateLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(2, 10, 0, 0), 0, 0));

          //---- jActiveStateRadioButton ----
          stateButtonGroup.add(jActiveStateRadioButton);
          // The shared button group lets only one state radio button be selected.
          jActiveStateRadioButton.setText(rb.getString("active.text"));
          jActiveStateRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              jActiveStateRadioButtonActionPerformed(e);
            }
          });
          jIPTCDataPanel.add(jActiveStateRadioButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 0, 0, 0), 0, 0));

          //---- jInactiveStateRadioButton ----
          stateButtonGroup.add(jInactiveStateRadioButton);
          jInactiveStateRadioButton.setText(rb.getString("inactive.text"));
          jInactiveStateRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              jInactiveStateRadioButtonActionPerformed(e);
            }
          });
          jIPTCDataPanel.add(jInactiveStateRadioButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 0, 0, 0), 0, 0));
          // The filler takes all leftover space, with weights of 10 and fill BOTH, so the fields
          // stay at the top.
          jIPTCDataPanel.add(jDummyLabel, new GridBagConstraints(0, 4, 3, 1, 10.0, 10.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        }
        // Tab order is IPTC, then agencies; init adds the keyword tree, keyword list and releases
        // tabs after them.
        jTabbedPane.addTab(rb.getString("tabIPTC.text"), jIPTCDataPanel);

        //======== jAccountsPanel ========
        {
          jAccountsPanel.setLayout(new GridBagLayout());
        }
        jTabbedPane.addTab(rb.getString("tabAgencies.text"), jAccountsPanel);
        add(jTabbedPane, BorderLayout.CENTER);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
      }

    private void jActiveStateRadioButtonActionPerformed(ActionEvent e)
      {
        setState();
      }

    private void jInactiveStateRadioButtonActionPerformed(ActionEvent e)
      {
        setState();
      }

    /**
     * Applies the chosen state to every shown image, not just the first, as 'A' for active and 'I'
     * otherwise.
     */
    private void setState()
      {
        for (ImageData imageData : currentImageDataArray)
          {
            imageData.setState(jActiveStateRadioButton.isSelected()
                ? 'A' : 'I');
          }
        undoAction.setEnabled(true);
        mainPanel.getImagesPanel().refreshRows(rows);
      }

    /**
     * Ignores selections made while loading or with no images shown.
     */
    private void jExclusiveComboBoxActionPerformed(ActionEvent evt)
      {
        if (bDisableListener || currentImageDataArray == null)
            return;
        int nExclusiveAccountNr = getExclusiveAccountNr();
        // A specific exclusive account is refused if any image has a non-DEFAULT state for a
        // different account. Example: an image in UPLOAD for account 2 refuses exclusive account
        // 5. The earlier index is restored, which fires this handler again with that value, and a
        // warning is shown.
        if (nExclusiveAccountNr > 0)
          {
            Account[] accounts = Accounts.getAccounts();
            for (ImageData imageData : currentImageDataArray)
              {
                for (int i = 0; i < accounts.length; i++)
                  {
                    ImageAccount imageAccount = imageData.getAccountData(i);
                    if (imageAccount.getState() != ImageAccountState.DEFAULT
                            && accounts[i].getNr() != nExclusiveAccountNr)
                      {
                        jExclusiveComboBox.setSelectedIndex(nLastExclusiveItemIndex);
                        jExclusiveComboBox.hidePopup();
                        UiUtil.showWarningMessageBox(Client.getInstance().getMainFrame(),
                            rb.getString("exclusiveAccountChange.text"));
                        return;
                      }
                  }
              }
          }
        // The empty entry (0) or an account number is applied to all images. "Mixed" (-1) instead
        // restores each image's own snapshot value.
        if (nExclusiveAccountNr >= 0)
          {
            for (ImageData imageData : currentImageDataArray)
              {
                imageData.setExclusiveAccount(nExclusiveAccountNr);
              }
            undoAction.setEnabled(true);
          }
        else
          {
            for (OriginalImageData oid : originalImageData)
              {
                oid.restoreExclusiveAccountNr();
              }
          }
        // The new selection becomes the fallback, and the account rows are re-enabled to match the
        // new exclusivity.
        nLastExclusiveItemIndex = jExclusiveComboBox.getSelectedIndex();
        updateAccountFieldState();
        mainPanel.getImagesPanel().refreshRows(rows);
      }

    /**
     * Applies to every shown image. Unchecking also clears the date and country in the fields and
     * in each image; the data setters run after the field updates, so they override whatever the
     * country listener stores.
     */
    private void jEditorialCheckBoxActionPerformed(ActionEvent evt)
      {
        for (ImageData imageData : currentImageDataArray)
          {
            imageData.setEditorial(jEditorialCheckBox.isSelected());
            if (!jEditorialCheckBox.isSelected())
              {
                jEditorialDateTextField.setDate(null);
                jEditorialCountryTextField.setText(null);
                imageData.setEditorialDate(null);
                imageData.setEditorialCountry(null);
              }
          }
        undoAction.setEnabled(true);
        mainPanel.getImagesPanel().refreshRows(rows);
      }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private ButtonGroup stateButtonGroup;
    private JTabbedPane jTabbedPane;
    private JPanel jIPTCDataPanel;
    private JToolBar jToolBar;
    private JLabel jExclusiveLabel;
    /**
     * Holds mixed items: the empty string, the optional "mixed" text at index 1, and Account
     * objects.
     */
    private JComboBox<Object> jExclusiveComboBox;
    private JLabel jEditorialLabel;
    private JPanel jEditorialPanel;
    private JCheckBox jEditorialCheckBox;
    private JLabel jEditorialDateLabel;
    private JDateTextField jEditorialDateTextField;
    private JLabel jEditorialCountryLabel;
    private JTextField jEditorialCountryTextField;
    private JLabel jStateLabel;
    private JRadioButton jActiveStateRadioButton;
    private JRadioButton jInactiveStateRadioButton;
    private JLabel jDummyLabel;
    private JPanel jAccountsPanel;
    /**
     * Declared here but created in init together with its icon and keystroke.
     */
    private JToggleButton editButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

  }
