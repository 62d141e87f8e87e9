/*
 * Tells the user that another application version is offered, showing the local and web version
 * numbers and the changelog entries above the local version. Unlike the message dialog, the
 * constructor does everything: it builds the widgets, fills the labels, downloads the
 * language-specific changelog and cuts out the part between its first version heading and the
 * local version's heading. Three buttons open the download page in the browser, start an
 * UpdateDialog for the web version, or close. Closing by button or window runs close(), which
 * stores the web version under a data setting when the checkbox is ticked.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.AppConstants;
import de.obnoro.photography.Client;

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
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Dialogfenster für die Anzeige der neuen Applikationsversion.
 */
@SuppressWarnings("serial")
public class NewVersionDialog extends JDialog {

    /**
     * Changelog pages; the German one is used when the default locale's language is "de", the
     * other for every other language.
     */
    private static final String CHANGELOG_URL_DE = AppConstants.SPM_URL + "/downloads/stock-photo-manager/aenderungsdokumentation.html";
    private static final String CHANGELOG_URL_EN = AppConstants.SPM_URL + "/downloads/stock-photo-manager-en/changelog.html";

    private final static ResourceBundle rb = ResourceBundle.getBundle(NewVersionDialog.class.getName());

    /**
     * Offered version: shown in a label, passed to the update dialog and stored when the user
     * ignores it.
     */
    private String sWebVersion;

    private JPanel jButtonPanel;
    private JButton jCloseButton;
    private JCheckBox jDisplayCheckBox;
    private JLabel jLocalLabel;
    private JLabel jLocalVarLabel;
    private JLabel jTextLabel;
    private JTextPane jTextPane;
    private JScrollPane jTextScrollPane;
    private JButton jUpdateButton;
    private JLabel jWebLabel;
    private JLabel jWebVarLabel;
    private JButton jWebsiteButton;

    /**
     * initComponents must run first because the label and pane fields are null until it creates
     * them; the placeholder texts it sets are replaced right after.
     */
    public NewVersionDialog(Frame parent, String sLocalVersion, String sWebVersion) {
        super(parent, true);
        this.sWebVersion = sWebVersion;
        initComponents();
        jLocalVarLabel.setText(sLocalVersion);
        jWebVarLabel.setText(sWebVersion);

        jTextPane.setContentType("text/html");
        InputStream inStream = null;
        BufferedReader in = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append("<style type=\"text/css\">");
            // The style gives h2 a top margin only and indents lists by 15px.
            sb.append("h2 {");
            sb.append("    margin: 10px 0 0 0;");
            sb.append("}");
            sb.append("ul {");
            sb.append("    margin: 0px 0px 0px 15px;");
            sb.append("}");
            sb.append("</style>");
            sb.append("<body>");
            URL url = new URL((Locale.getDefault().getLanguage().equals("de")) ? CHANGELOG_URL_DE : CHANGELOG_URL_EN);
            URLConnection urlConnection = url.openConnection();
            inStream = urlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));
            String sLine;
            // 0 = before the first <h2>, 1 = copying, 2 = done. The loop tests the state before
            // readLine, so no line is read once the end is found.
            byte nState = 0;
            while ((nState < 2) && (sLine = in.readLine()) != null) {
                // Trimmed so indented markup still matches the startsWith checks.
                sLine = sLine.trim();
                switch (nState) {
                    case 0:
                        // The heading that switches to state 1 is itself copied, since the append
                        // check comes after the switch.
                        if (sLine.startsWith("<h2>")) {
                            nState = 1;
                        }
                        break;
                    case 1:
                        // Stops at the local version's heading or at a closing div, whichever
                        // comes first, and that line is not copied. E.g. local 1.4 with headings
                        // V1.6, V1.5, V1.4 shows the V1.6 and V1.5 sections. If neither appears,
                        // copying runs to the end of the page.
                        if (sLine.startsWith("<h2>V" + sLocalVersion) || sLine.startsWith("</div>")) {
                            nState = 2;
                        }
                        break;
                }
                if (nState == 1) {
                    sb.append(sLine).append("\n");
                }
            }
            sb.append("</body></html>");

            // Reached only without an IOException; otherwise the pane gets no changelog text and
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
        // Queued on the event thread so the view is reset to the top after the document is in
        // place.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (jTextScrollPane.getVerticalScrollBar() != null) {
                    jTextScrollPane.getVerticalScrollBar().setValue(0);
                }
            }
        });

        // Bolds the heading text and both version values to set them off from their captions.
        FontUtil.setFontToBold(jTextLabel);
        FontUtil.setFontToBold(jLocalVarLabel);
        FontUtil.setFontToBold(jWebVarLabel);

        // Replaces the packed size from initComponents.
        setSize(600, 500);
        UiUtil.centerComponent(this);
    }

    /**
     * Runs for both the close button and the window-close path; a failure storing the setting is
     * shown, not thrown.
     */
    private void close() {
        try {
            if (jDisplayCheckBox.isSelected()) {
                Client.getInstance().setDataSetting("CHECK_VERSION_IGNORE", sWebVersion, true);
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Grid: the heading text comes first and, placed by the relative defaults, sits top-left
     * across two columns; rows 1 and 2 are caption/value pairs for the local and web versions, row
     * 3 the checkbox, row 4 the changelog and row 5 the buttons. Only the scroll pane has weights,
     * so it gets the extra space.
     */
    private void initComponents() {
        jTextLabel = new JLabel();
        jLocalLabel = new JLabel();
        jLocalVarLabel = new JLabel();
        jWebLabel = new JLabel();
        jWebVarLabel = new JLabel();
        jDisplayCheckBox = new JCheckBox();
        jButtonPanel = new JPanel();
        jWebsiteButton = new JButton();
        jUpdateButton = new JButton();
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

        jTextLabel.setText(rb.getString("test.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTextLabel, gridBagConstraints);

        jLocalLabel.setText(rb.getString("local.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jLocalLabel, gridBagConstraints);

        jLocalVarLabel.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jLocalVarLabel, gridBagConstraints);

        jWebLabel.setText(rb.getString("web.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jWebLabel, gridBagConstraints);

        jWebVarLabel.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jWebVarLabel, gridBagConstraints);

        jDisplayCheckBox.setText(rb.getString("display.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jDisplayCheckBox, gridBagConstraints);

        jWebsiteButton.setText(rb.getString("website.text"));
        jWebsiteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jWebsiteButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jWebsiteButton);

        jUpdateButton.setText(rb.getString("update.text"));
        jUpdateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jUpdateButtonActionPerformed(evt);
            }
        });
        jButtonPanel.add(jUpdateButton);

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
     * Hides and disposes itself; the window's DISPOSE_ON_CLOSE only applies to the title-bar
     * close.
     */
    private void jCloseButtonActionPerformed(ActionEvent evt) {
        close();
        setVisible(false);
        dispose();
    }

    /**
     * Desktop.getDesktop throws when the desktop API is unsupported; that and any browse failure
     * are shown to the user.
     */
    private void jWebsiteButtonActionPerformed(ActionEvent evt) {
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(URI.create(AppConstants.SPM_URL + "/downloads/stock-photo-manager.html"));
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Disposal follows from DISPOSE_ON_CLOSE after this returns.
     */
    private void formWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Opens an UpdateDialog owned by this dialog and hands it the web version; any exception from
     * creating or running it is shown to the user.
     */
    private void jUpdateButtonActionPerformed(ActionEvent evt) {
        try {
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.update(sWebVersion);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }
}
