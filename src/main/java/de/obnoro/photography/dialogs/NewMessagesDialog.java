/*
 * Shows the messages from a language-specific web page whose numbers are above the last number
 * already handled, filtered per message by rules about the running version. The constructor only
 * builds the Swing widgets; init() must be called afterwards to install the HTML view, download
 * and filter the page, and size and center the dialog. checkVersion decides for each heading
 * whether that heading's block is shown. Closing by button or by the window's title bar runs
 * close(), which stores the newest number under a data setting when the checkbox is ticked.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Version;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.AppConstants;
import de.obnoro.photography.Client;
import de.obnoro.photography.tools.Util2;
import de.obnoro.photography.web.ParserUtil;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialogfenster für die Anzeige von neuen Nachrichten von der Stock Photo Manager Website.
 */
@SuppressWarnings("serial")
public class NewMessagesDialog extends JDialog {

    /**
     * Message pages for German and for every other language; init() picks one through
     * Util2.isLangGerman().
     */
    public final static String MESSAGE_URL_DE = AppConstants.SPM_URL + "/downloads/spm/messages.html";
    public final static String MESSAGE_URL_EN = AppConstants.SPM_URL + "/downloads/spm/messages-en.html";

    /**
     * Texts for the title, checkbox and button, loaded from a bundle named after this class.
     */
    private final static ResourceBundle rb = ResourceBundle.getBundle(NewMessagesDialog.class.getName());

    /**
     * Highest message number already handled; in init() a heading with an id at or below it ends
     * the reading.
     */
    private final int nLastMessageNr;
    /**
     * Number written to the ignore setting when the dialog closes with the checkbox ticked.
     */
    private final int nNewestMessageNr;

    private JPanel jButtonPanel;
    private JButton jCloseButton;
    private JCheckBox jDisplayCheckBox;
    private JTextPane jTextPane;
    private JScrollPane jTextScrollPane;

    /**
     * Modal to parent. Only builds the widgets; the text pane stays empty until init() is called.
     */
    public NewMessagesDialog(Frame parent, int nLastMessageNr, int nNewestMessageNr) {
        super(parent, true);
        this.nLastMessageNr = nLastMessageNr;
        this.nNewestMessageNr = nNewestMessageNr;
        initComponents();
    }

    public void init() {
        jTextPane.setContentType("text/html");
        jTextPane.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        jTextPane.setEditable(false);

        // Opens activated links in the system browser; when the desktop API is unsupported a click
        // does nothing, and URI or browser failures are only logged.
        jTextPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (Desktop.isDesktopSupported()) {
                        try {
                            Desktop.getDesktop().browse(e.getURL().toURI());
                        } catch (URISyntaxException ex) {
                            Client.getInstance().getLog().logException(ex);
                        } catch (IOException ex) {
                            Client.getInstance().getLog().logException(ex);
                        }
                    }
                }
            }
        });

        // Both handles start null so the finally block can tell how far opening got.
        InputStream inStream = null;
        BufferedReader in = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The inline style removes heading margins and keeps a 6px gap below paragraphs, so
            // the fetched fragment reads compactly.
            sb.append("<html>");
            sb.append("<style type=\"text/css\">");
            sb.append("h3 {");
            sb.append("    margin: 0px;");
            sb.append("}");
            sb.append("p {");
            sb.append("    margin: 0px 0px 6px 0px;");
            sb.append("}");
            sb.append("</style>");
            sb.append("<body>");
            URL url = new URL((Util2.isLangGerman()) ? MESSAGE_URL_DE : MESSAGE_URL_EN);
            URLConnection urlConnection = url.openConnection();
            inStream = urlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));
            String sLine;
            // Starts true so lines before the first heading are kept; after that each heading sets
            // it for its own block.
            boolean bShowMessage = true;
            while ((sLine = in.readLine()) != null) {
                // Headings carry the message number in id and optional version rules. A missing id
                // counts as 0, so it stops reading whenever nLastMessageNr is 0 or more; a
                // non-numeric id throws NumberFormatException, which the IOException handler below
                // does not catch.
                if (sLine.startsWith("<h3")) {
                    String sNr = ParserUtil.getValue(sLine, "id=\"", '\"');
                    int nNr = 0;
                    if (sNr != null) nNr = Integer.parseInt(sNr);
                    // Reading ends at the first old heading: with nLastMessageNr 12 and ids 14,
                    // 13, 12 in that order, 14 and 13 are shown and nothing after 12 is read,
                    // whatever follows.
                    if (nNr <= nLastMessageNr) {
                        break;
                    }
                    // The result covers this heading line and every line up to the next heading.
                    bShowMessage = checkVersion(sLine);
                }
                if (bShowMessage) {
                    sb.append(sLine).append("\n");
                }
            }
            sb.append("</body></html>");

            // Reached only when the whole page was read; on IOException no fetched text is set and
            // the error is logged.
            jTextPane.setText(sb.toString());
        } catch (IOException ex) {
            Client.getInstance().getLog().logException(ex);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        // Deferred to the event queue so it runs after the new document is in place, leaving the
        // view at the first message.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (jTextScrollPane.getVerticalScrollBar() != null) {
                    jTextScrollPane.getVerticalScrollBar().setValue(0);
                }
            }
        });

        // Overrides the size chosen by pack() in initComponents.
        setSize(600, 500);
        UiUtil.centerComponent(this);
    }

    /**
     * Reads the heading's version attribute as ;-separated rules that must all hold; evaluation
     * stops at the first failing rule. Each rule compares Version.getVersion() with its value
     * through Version.compareVersion and tests the sign the operator names; e.g. ">=2.0;<3.0"
     * needs a result of zero or more against 2.0 and below zero against 3.0. A bare value means
     * equality. No attribute, or an empty one, shows the message.
     */
    private boolean checkVersion(String sLine) {
        String sLocalVersion = Version.getVersion();
        boolean bShowMessage = true;
        String sVersion = ParserUtil.getValue(sLine, "version=\"", '\"');
        if (sVersion != null && sVersion.length() > 0) {
            StringTokenizer st = new StringTokenizer(sVersion, ";");
            while (bShowMessage && st.hasMoreTokens()) {
                String sToken = st.nextToken();
                // Two-character operators are tested before their one-character prefixes;
                // otherwise "<=" would be taken as "<" with a value starting with "=".
                if (sToken.startsWith("<=")) {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken.substring(2)) <= 0);
                } else if (sToken.startsWith("<")) {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken.substring(1)) < 0);
                } else if (sToken.startsWith("=")) {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken.substring(1)) == 0);
                } else if (sToken.startsWith(">=")) {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken.substring(2)) >= 0);
                } else if (sToken.startsWith(">")) {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken.substring(1)) > 0);
                } else {
                    bShowMessage = (Version.compareVersion(sLocalVersion, sToken) == 0);
                }
            }
        }
        return bShowMessage;
    }

    /**
     * Shared by the close button and the window-close path; a failure storing the setting is shown
     * to the user and does not stop the close.
     */
    private void close() {
        try {
            if (jDisplayCheckBox.isSelected()) {
                // Nachricht ignorieren -> letzte gespeicherte Nummer ändern
                Client.getInstance().setDataSetting("CHECK_MESSAGES_IGNORE", String.valueOf(nNewestMessageNr), true);
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Rows 3 to 5 hold the checkbox, the text area and the buttons; only the scroll pane has
     * weights, so it takes all extra space when the dialog is resized.
     */
    private void initComponents() {
        jDisplayCheckBox = new JCheckBox();
        jButtonPanel = new JPanel();
        jCloseButton = new JButton();
        jTextScrollPane = new JScrollPane();
        jTextPane = new JTextPane();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title"));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        jDisplayCheckBox.setText(rb.getString("display.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jDisplayCheckBox, gridBagConstraints);

        jCloseButton.setText(rb.getString("close.text"));
        jCloseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jCloseButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        getContentPane().add(jButtonPanel, gridBagConstraints);

        jTextScrollPane.setViewportView(jTextPane);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jTextScrollPane, gridBagConstraints);

        pack();
    }

    /**
     * Hides and disposes explicitly, since a button press does not trigger the DISPOSE_ON_CLOSE
     * default.
     */
    private void jCloseButtonActionPerformed(ActionEvent evt) {
        close();
        setVisible(false);
        dispose();
    }

    /**
     * No dispose here: DISPOSE_ON_CLOSE does it after this listener returns.
     */
    private void formWindowClosing(WindowEvent evt) {
        close();
    }
}
