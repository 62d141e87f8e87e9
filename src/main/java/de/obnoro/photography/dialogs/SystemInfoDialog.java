/*
 * Builds a read-only plain-text report about the program, the Java runtime, the operating system,
 * the database, the configured languages, currencies and accounts, and the license state, and
 * shows it in a scrolling text area. The constructor only lays out the components. The report is
 * assembled by createInfoText when init runs, section by section through appendHeader and
 * appendLine, from the Client singleton, Configuration, system properties and the Runtime. The
 * copy button puts the whole text on the system clipboard, and a Ctrl double-click on the text
 * asks the main frame to show its DB tool menu item.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.Version;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.server.DBManager;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Zeigt Informationen ueber das Programm, die Java-Laufzeit, das System, die Datenbank,
 * die konfigurierten Verzeichnisse, die Konten und die Lizenz an (Hilfe / Info).
 * Die Informationen koennen fuer Support-Anfragen in die Zwischenablage kopiert werden.
 */
@SuppressWarnings("serial")
public class SystemInfoDialog extends AbstractDialog {

	/**
	 * Resource bundle named after the class; it supplies the title, every section header and
	 * label, and the yes/no and status words used in the report.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(SystemInfoDialog.class.getName());

	private static final String SETTINGS_KEY_DIALOG = "SYSTEM_INFO_DIALOG";
	/**
	 * Size returned by getDefaultBounds: 600 by 550 pixels at the origin.
	 */
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 600, 550);

	/**
	 * Bytes per megabyte for the memory line; the divisions are integer, so 1.5 MB (1572864 bytes)
	 * is shown as 1.
	 */
	private static final long MBYTE = 1024L * 1024L;

	public SystemInfoDialog(Frame parent) {
		super(parent);
		initComponents();
	}

	@Override
	public void init() {
		super.init();
		jTextArea.setText(createInfoText());
		jTextArea.setCaretPosition(0);
		// Escape triggers the close button through UiUtil.addKeyStroke.
		UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));
		// The focus request is queued on the event thread so it runs after the events already
		// pending, such as those from showing the dialog; made directly, the request may come
		// before the button can take focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jCloseButton.requestFocusInWindow();
			}
		});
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
	 * Sections appear in a fixed order: program, Java, system, database, data, license. Values
	 * that may be missing go through appendLine, which prints null as empty, or getPath, which
	 * prints a not-set text.
	 */
	private String createInfoText() {
		StringBuilder sb = new StringBuilder();
		Client client = Client.getInstance();

		// Programm
		appendHeader(sb, rb.getString("program.header"));
		appendLine(sb, rb.getString("version.label"), Version.getVersion());
		// getParent drops the trailing "." of the absolute path, so a working directory of
		// /opt/app shows as /opt/app rather than /opt/app/.
		appendLine(sb, rb.getString("workingDir.label"), new File(".").getAbsoluteFile().getParent());
		appendLine(sb, rb.getString("logDir.label"), new File(Client.LOG_DIR).getAbsolutePath());
		appendLine(sb, rb.getString("tmpDir.label"), getPath(Configuration.getProperty("TMP_DIR")));
		appendLine(sb, rb.getString("exiftool.label"), getPath(Configuration.getProperty("EXIFTOOL")));
		appendLine(sb, rb.getString("emailFile.label"), getPath(Configuration.getProperty("EMAIL_FILE")));
		appendLine(sb, rb.getString("debugMode.label"), rb.getString(client.isDebugMode() ? "yes" : "no"));

		// Java
		appendHeader(sb, rb.getString("java.header"));
		appendLine(sb, rb.getString("javaVersion.label"), System.getProperty("java.version"));
		appendLine(sb, rb.getString("javaVendor.label"), System.getProperty("java.vendor"));
		appendLine(sb, rb.getString("javaHome.label"), System.getProperty("java.home"));
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free heap; for example, a total of 256 MB with 100 MB free
		// gives 156 MB used, shown together with the total of 256 and the max heap limit.
		appendLine(sb, rb.getString("memory.label"), Util.getLocalizedMessage(rb, "memory.text",
				(runtime.totalMemory() - runtime.freeMemory()) / MBYTE, runtime.totalMemory() / MBYTE, runtime.maxMemory() / MBYTE));

		// System
		appendHeader(sb, rb.getString("system.header"));
		appendLine(sb, rb.getString("os.label"), System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
		appendLine(sb, rb.getString("processors.label"), String.valueOf(runtime.availableProcessors()));
		appendLine(sb, rb.getString("locale.label"), java.util.Locale.getDefault().toString());

		// Datenbank
		appendHeader(sb, rb.getString("database.header"));
		DBManager dbManager = client.getDatabaseManager();
		// HSQLDB is tested first, then MySQL; any other driver is shown by its configured DB_CLASS
		// property.
		String sType = dbManager.isHSQLDB() ? "HSQLDB" : dbManager.isMySQL() ? "MySQL" : Configuration.getProperty("DB_CLASS");
		appendLine(sb, rb.getString("dbType.label"), sType);
		appendLine(sb, rb.getString("dbUrl.label"), Configuration.getProperty("DB_URL"));
		appendLine(sb, rb.getString("dbConnection.label"), rb.getString(client.isDBConnectionValid() ? "dbConnectionValid.text" : "dbConnectionInvalid.text"));
		String sImageCount;
		// Counting images queries the database and can fail, for example with the connection
		// reported invalid above; the exception is logged and the unknown text is shown, so the
		// dialog still opens.
		try {
			sImageCount = String.valueOf(client.getGeneralDBModule().getImageCount());
		}
		catch (Exception ex) {
			client.getLog().logException(ex);
			sImageCount = rb.getString("unknown.text");
		}
		appendLine(sb, rb.getString("imageCount.label"), sImageCount);

		// Sprachen, Waehrungen, Konten
		appendHeader(sb, rb.getString("data.header"));
		// One builder is reused for both comma lists and cleared with setLength(0) in between. The
		// separator goes only before the second and later names, so languages A, B, C give "A, B,
		// C" and an empty list gives an empty value.
		StringBuilder sbList = new StringBuilder();
		for (Language language : Configuration.getAllLanguages()) {
			if (sbList.length() > 0) sbList.append(", ");
			sbList.append(language.getName());
		}
		appendLine(sb, rb.getString("languages.label"), sbList.toString());
		sbList.setLength(0);
		for (Currency currency : Configuration.getCurrencies()) {
			if (sbList.length() > 0) sbList.append(", ");
			sbList.append(currency.getName());
		}
		appendLine(sb, rb.getString("currencies.label"), sbList.toString());
		Account[] accounts = Accounts.getAccounts();
		// The count line is followed by one line per account, indented four spaces, with the
		// account's agency name in parentheses.
		appendLine(sb, rb.getString("accounts.label"), String.valueOf(accounts.length));
		for (Account account : accounts) {
			sb.append("    ").append(account.getName()).append(" (").append(account.getAgency().getName()).append(")\n");
		}

		// Lizenz
		appendHeader(sb, rb.getString("license.header"));
		Map<String, String> licInfo = client.getLicInfo();
		// Without license info only the unlicensed state is printed; the license account and image
		// lines below are printed in both cases.
		if (licInfo == null) {
			appendLine(sb, rb.getString("licenseState.label"), rb.getString("unlicensed.text"));
		}
		else {
			appendLine(sb, rb.getString("licenseState.label"), rb.getString("licensed.text"));
			appendLine(sb, rb.getString("licenseName.label"), licInfo.get("NA"));
			appendLine(sb, rb.getString("licenseNumber.label"), licInfo.get("LN"));
			appendLine(sb, rb.getString("licenseDate.label"), licInfo.get("LD"));
			appendLine(sb, rb.getString("licenseVersion.label"), licInfo.get("VE"));
		}
		appendLine(sb, rb.getString("licenseAccounts.label"), String.valueOf(client.getLicAccounts()));
		appendLine(sb, rb.getString("licenseImages.label"), String.valueOf(client.getLicImages()));

		return sb.toString();
	}

	/**
	 * Shows a configured path as written plus its absolute form: "tmp" with /opt/app as working
	 * directory becomes "tmp (/opt/app/tmp)". Null or empty gives the not-set text.
	 */
	private static String getPath(String s) {
		if (s == null || s.length() == 0) {
			return rb.getString("notSet.text");
		}
		return s + " (" + new File(s).getAbsolutePath() + ")";
	}

	/**
	 * Each section is separated from the previous one by a blank line; the first header gets none
	 * because the builder is still empty.
	 */
	private static void appendHeader(StringBuilder sb, String sHeader) {
		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(sHeader).append("\n");
	}

	/**
	 * Each entry is indented two spaces under its header; a null value becomes an empty string
	 * instead of the word null.
	 */
	private static void appendLine(StringBuilder sb, String sLabel, String sValue) {
		sb.append("  ").append(sLabel).append(" ").append(sValue != null ? sValue : "").append("\n");
	}

	private void initComponents() {
		jScrollPane = new JScrollPane();
		jTextArea = new JTextArea();
		jButtonPanel = new JPanel();
		jCopyButton = new JButton();
		jCloseButton = new JButton();

		// Closing the window only hides the dialog.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		getContentPane().setLayout(new GridBagLayout());

		jTextArea.setEditable(false);
		// Keeps the current font size but switches to a monospaced face.
		jTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, jTextArea.getFont().getSize()));
		// verstecktes DB-Tool (Support): Strg + Doppelklick blendet "Datei / DB-Tool" ein
		jTextArea.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Only a double click with Ctrl held reaches the main frame; single clicks and
				// plain double clicks are ignored.
				if (evt.getClickCount() == 2 && evt.isControlDown()) {
					Client.getInstance().getMainFrame().showDBToolMenuItem();
				}
			}
		});
		jScrollPane.setViewportView(jTextArea);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The scroll pane takes all extra width and height; the button row below keeps its
		// preferred size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jScrollPane, gridBagConstraints);

		jCopyButton.setText(rb.getString("copy.text"));
		jCopyButton.setToolTipText(rb.getString("copy.toolTipText"));
		jCopyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Copies the text area content, which is the report built by init, to the system
				// clipboard; no ownership callback is needed, so the owner is null.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(jTextArea.getText()), null);
			}
		});
		jButtonPanel.add(jCopyButton);

		jCloseButton.setText(rb.getString("close.text"));
		jCloseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		jButtonPanel.add(jCloseButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	private JPanel jButtonPanel;
	private JButton jCloseButton;
	private JButton jCopyButton;
	private JScrollPane jScrollPane;
	private JTextArea jTextArea;
}
