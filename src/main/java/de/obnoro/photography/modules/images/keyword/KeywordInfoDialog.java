/*
 * A Swing dialog that lists the translated keywords of one ImageData for the account picked in a
 * combo box, and also shows them as one read-only text joined by a chosen separator. init must run
 * before setImageData, because init creates the list model and fills the account combo box; it
 * also restores the split-pane divider from a UI setting. setImageData stores the image and calls
 * showKeywords, which fetches the keywords, fills the list and the count label, and then calls
 * setKeywordText to build the joined text from the shared keywords array. A new account choice
 * reruns showKeywords, a new separator choice reruns only setKeywordText, and shutdown saves the
 * divider position.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.dialogs.AbstractDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeywordInfoDialog extends AbstractDialog {
    
    /**
     * Bundle looked up by the class's fully qualified name; it supplies the title, label and
     * button texts used in initComponents.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordInfoDialog.class.getName());
    private static final String SETTINGS_KEY_DIALOG = "KEYWORD_INFO_DIALOG";
    private static final String SETTINGS_KEY_DIVIDER = "KEYWORD_INFO_DIALOG_DIVIDER";
    /**
     * Size returned by getDefaultBounds: 380 wide and 700 high at the origin.
     */
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 380, 700);
    
    private DefaultListModel listModel;
    private ImageData imageData;
    /**
     * Keywords last fetched for the current image and account; null when either is missing, which
     * tells setKeywordText to leave the text area empty.
     */
    private String[] keywords;
    
    /** Creates new form KeywordInfoDialog */
    public KeywordInfoDialog(final Frame parent) {
        super(parent);
        initComponents();
    }
    
    @Override
    public void init() {
        super.init();
        // The model must exist before the accounts are added below, because adding the first item
        // to an empty combo box selects it and fires an action event that runs showKeywords.
        listModel = new DefaultListModel<>();
        jList.setModel(listModel);
 
        final Account[] accounts = Accounts.getAccounts();
        for (Account account : accounts) {
            jAccountComboBox.addItem(account);
        }
 
        // The divider position is stored by shutdown as a decimal string; a missing or unparsable
        // value such as "abc" falls back to 380 pixels.
        final String s = Client.getInstance().getUISetting(SETTINGS_KEY_DIVIDER);
        if (s != null) {
            try {
                jSplitPane.setDividerLocation(Integer.parseInt(s));
            } catch (NumberFormatException ex) {
                jSplitPane.setDividerLocation(380);
            }
        } else {
            jSplitPane.setDividerLocation(380);
        }
        
        
        FontUtil.setFontToBold(jCountVarLabel);

        UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));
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
     * Refreshes at once; passing null clears the list and sets the count to 0.
     */
    public void setImageData(final ImageData imageData) throws MethodFailedException {
        this.imageData = imageData;
        showKeywords();
    }

    /**
     * Zeigt die Schlagworte für das gewählte Konto und das ImageData Objekt in der
     * Liste an.
     */
    private void showKeywords() throws MethodFailedException {
        // Clearing first means no entry from the previous image or account stays in the list.
        listModel.removeAllElements();
        jCountVarLabel.setText("0");
        
        final Account account = (Account) jAccountComboBox.getSelectedItem();
        
        // Covers an empty account list as well as a null image.
        if (imageData == null || account == null) {
        	jCountVarLabel.setText("0");
        	keywords = null;
        } else {
        	// A MethodFailedException from this call propagates to the caller; the account combo
        	// handler catches it and shows it through Client.
        	keywords = Client.getInstance().getKeywords().getTranslatedKeywords(imageData, account);
        	for (String s : keywords) {
        		listModel.addElement(s);
        	}
        	// The label shows the array length, so three keywords display as "3".
        	jCountVarLabel.setText(String.valueOf(keywords.length));
        }

        setKeywordText();
        
        // The reset is deferred so it runs after the pending layout of the new text, leaving the
        // view at the first line.
        SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				final JScrollBar jScrollBar = jTextScrollPane.getVerticalScrollBar();
				if (jScrollBar != null) {
					jScrollBar.setValue(0);
				}
			}
		});
    }
 
    /**
     * Joins the keywords into one string with the separator of the selected radio button, for
     * example ["sea", "sun"] with comma gives "sea, sun".
     */
    private void setKeywordText() {
    	jTextArea.setText(null);

    	if (keywords == null) {
    		return;
    	}

    	final StringBuilder sb = new StringBuilder();
    	for (String s : keywords) {
    		sb.append(s);
     		// Every keyword, the last one included, gets a separator appended here; the surplus at
     		// the end is removed after the loop.
     		if (jSpaceRadioButton.isSelected()) {
				sb.append(" ");
			} else if (jCommaRadioButton.isSelected()) {
				sb.append(", ");
			} else if (jSemicolonRadioButton.isSelected()) {
				sb.append("; ");
			}
     	}
    	
    	// A space separator adds one character and the others add two, so the trim matches that:
    	// "sea, sun, " loses its last two characters to become "sea, sun". An empty array leaves
    	// the builder empty and skips the trim.
    	if (sb.length() > 0) {
    		if (jSpaceRadioButton.isSelected()) {
        		sb.deleteCharAt(sb.length() - 1);
			} else {
	    		sb.delete(sb.length() - 2, sb.length());
			}
    	}
    	jTextArea.setText(sb.toString());
    }

    @Override
    public void shutdown() throws Exception {
        super.shutdown();
        // Written as a decimal string so init can parse it back on the next start.
        Client.getInstance().setUISetting(SETTINGS_KEY_DIVIDER, String.valueOf(jSplitPane.getDividerLocation()));
    }
 
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Generated form code: builds every component, wires the listeners and places them in a
        // GridBagLayout.
        separatorButtonGroup = new ButtonGroup();
        jAccountLabel = new JLabel();
        jAccountComboBox = new JComboBox<>();
        jCountLabel = new JLabel();
        jCountVarLabel = new JLabel();
        jButtonPanel = new JPanel();
        jCloseButton = new JButton();
        jSplitPane = new JSplitPane();
        jListScrollPane = new JScrollPane();
        jList = new JList<>();
        jBottomPanel = new JPanel();
        jSeparatorPanel = new JPanel();
        jSpaceRadioButton = new JRadioButton();
        jCommaRadioButton = new JRadioButton();
        jSemicolonRadioButton = new JRadioButton();
        jTextScrollPane = new JScrollPane();
        jTextArea = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title"));
        getContentPane().setLayout(new GridBagLayout());

        jAccountLabel.setText(rb.getString("account.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jAccountLabel, gridBagConstraints);

        jAccountComboBox.setMaximumRowCount(15);
        // Any change of account selection reloads the keywords through showKeywords.
        jAccountComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jAccountComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jAccountComboBox, gridBagConstraints);

        jCountLabel.setText(rb.getString("count.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jCountLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jCountVarLabel, gridBagConstraints);

        jCloseButton.setText(rb.getString("closeButton.text"));
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jCloseButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 3 puts the button panel below the split pane, which sits in row 2 across both
        // columns.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(jButtonPanel, gridBagConstraints);

        // With a vertical split the left component is the top pane (the keyword list) and the
        // right component is the bottom pane (separator choice and joined text).
        jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jListScrollPane.setViewportView(jList);

        jSplitPane.setLeftComponent(jListScrollPane);

        jBottomPanel.setLayout(new GridBagLayout());

        // The group keeps the three separators mutually exclusive, and selecting space here means
        // one separator is selected from the start.
        separatorButtonGroup.add(jSpaceRadioButton);
        jSpaceRadioButton.setSelected(true);
        jSpaceRadioButton.setText(rb.getString("spaceSeparator.text"));
        jSpaceRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSpaceRadioButtonActionPerformed(evt);
            }
        });
        jSeparatorPanel.add(jSpaceRadioButton);

        separatorButtonGroup.add(jCommaRadioButton);
        jCommaRadioButton.setText(rb.getString("commaSeparator.text"));
        jCommaRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCommaRadioButtonActionPerformed(evt);
            }
        });
        jSeparatorPanel.add(jCommaRadioButton);

        separatorButtonGroup.add(jSemicolonRadioButton);
        jSemicolonRadioButton.setText(rb.getString("semicolonSeparator.text"));
        jSemicolonRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSemicolonRadioButtonActionPerformed(evt);
            }
        });
        jSeparatorPanel.add(jSemicolonRadioButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jBottomPanel.add(jSeparatorPanel, gridBagConstraints);

        jTextScrollPane.setMinimumSize(new Dimension(23, 130));
        jTextScrollPane.setPreferredSize(new Dimension(166, 130));

        // The joined text is read-only and wraps at word boundaries.
        jTextArea.setEditable(false);
        jTextArea.setColumns(20);
        jTextArea.setLineWrap(true);
        jTextArea.setRows(5);
        jTextArea.setWrapStyleWord(true);
        jTextScrollPane.setViewportView(jTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        jBottomPanel.add(jTextScrollPane, gridBagConstraints);

        jSplitPane.setRightComponent(jBottomPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // These weights give the split pane all extra space when the dialog is resized, since no
        // other cell has a weight.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jSplitPane, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

/**
 * Only hides the dialog; it is not disposed here.
 */
private void jCloseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCloseButtonActionPerformed
    setVisible(false);
}//GEN-LAST:event_jCloseButtonActionPerformed

/**
 * Event handlers cannot throw checked exceptions, so failures from showKeywords are reported
 * through Client instead.
 */
private void jAccountComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jAccountComboBoxActionPerformed
    try {
        showKeywords();
    } catch (Exception ex) {
        Client.getInstance().showException(ex);
    }
}//GEN-LAST:event_jAccountComboBoxActionPerformed

/**
 * Each separator button rebuilds only the joined text from the stored keywords; the list is not
 * fetched again.
 */
private void jSpaceRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jSpaceRadioButtonActionPerformed
    setKeywordText();
}//GEN-LAST:event_jSpaceRadioButtonActionPerformed

private void jCommaRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCommaRadioButtonActionPerformed
    setKeywordText();
}//GEN-LAST:event_jCommaRadioButtonActionPerformed

private void jSemicolonRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jSemicolonRadioButtonActionPerformed
    setKeywordText();
}//GEN-LAST:event_jSemicolonRadioButtonActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox jAccountComboBox;
    private JLabel jAccountLabel;
    private JPanel jBottomPanel;
    private JPanel jButtonPanel;
    private JButton jCloseButton;
    private JRadioButton jCommaRadioButton;
    private JLabel jCountLabel;
    private JLabel jCountVarLabel;
    private JList jList;
    private JScrollPane jListScrollPane;
    private JRadioButton jSemicolonRadioButton;
    private JPanel jSeparatorPanel;
    private JRadioButton jSpaceRadioButton;
    private JSplitPane jSplitPane;
    private JTextArea jTextArea;
    private JScrollPane jTextScrollPane;
    private ButtonGroup separatorButtonGroup;
    // End of variables declaration//GEN-END:variables
    
}
