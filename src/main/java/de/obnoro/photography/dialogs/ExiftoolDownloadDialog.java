/*
 * Downloads ExifTool in a modal dialog. The download button starts a background worker built on
 * UpdateDialog.DownloadWorker. The worker reads the current version from the site, recreates a
 * temporary folder, and then branches by OS. On Windows it downloads the 32- or 64-bit ZIP,
 * extracts it, copies the executable to bin/exiftool.exe along with its files folder, and deletes
 * the temp folder. Otherwise it downloads the installer package. When the worker ends, finished()
 * reports the outcome on the event thread, and closing always goes through close(), which hands
 * the worker to cancelOrClose.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.file.FileUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.tools.Util2;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Laedt ExifTool von der ExifTool-Website herunter (Setup, Register "Dateien").
 * <ul>
 * <li>Windows: das ZIP-Archiv wird entpackt, <code>exiftool(-k).exe</code> wird als
 * <code>./bin/exiftool.exe</code> (zusammen mit dem Ordner <code>exiftool_files</code>) abgelegt,
 * dem Vorgabewert des Setups.</li>
 * <li>Mac OS X: das Installationspaket wird heruntergeladen und geoeffnet; es installiert ExifTool
 * nach <code>/usr/local/bin/exiftool</code>, dem Vorgabewert des Setups.</li>
 * </ul>
 */
@SuppressWarnings("serial")
public class ExiftoolDownloadDialog extends JDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(ExiftoolDownloadDialog.class.getName());

	private static final String EXIFTOOL_URL = "https://exiftool.org/";
	private static final String VERSION_URL = EXIFTOOL_URL + "ver.txt";
	private static final String WINDOWS_EXE = "exiftool(-k).exe";
	private static final String WINDOWS_FILES_DIR = "exiftool_files";
	/**
	 * A relative path, so it resolves against the working directory.
	 */
	private static final File BIN_DIR = new File("bin");

	/**
	 * Stays null until the first download starts. close() passes it to cancelOrClose, which can
	 * then cancel a running download.
	 */
	private SwingWorker<File, Void> worker;

	public ExiftoolDownloadDialog(Dialog parent) {
		super(parent, true);
		initComponents();
		setIconImage(Client.getInstance().getWindowImage());
		setSize(Math.max(getWidth(), 480), getHeight());
		UiUtil.centerComponent(this);
	}

	private void startDownload() {
		// Disabling the button keeps one worker running at a time. The close button reads "cancel"
		// while downloading, and finished() restores both.
		jDownloadButton.setEnabled(false);
		jCloseButton.setText(rb.getString("cancel.text"));
		// Captured as finals so the background code and done() see the same OS decision and temp
		// folder.
		final boolean bWindows = Util2.isOSWindows();
		final File tmpDir = new File(FileUtil.getTmpDir(), "spm-exiftool");

		worker = new UpdateDialog.DownloadWorker(jProgressBar, jStatusLabel) {
			@Override
			protected File doInBackground() throws Exception {
				publishStatus(rb.getString("status.version"));
				String sVersion = readFirstLine(VERSION_URL);
				// An empty first line counts as a missing version and takes the failure path in
				// finished().
				if (sVersion.length() == 0) {
					throw new FileNotFoundException(VERSION_URL);
				}
				// Earlier contents are deleted so the recursive search below cannot pick up an
				// executable left from a previous run.
				if (tmpDir.exists()) {
					FileUtil.deleteDirectory(tmpDir);
				}
				tmpDir.mkdirs();

				if (bWindows) {
					String sArchitecture = System.getProperty("os.arch", "");
					// The name is built from the version and os.arch. For example, version "13.0"
					// with arch "amd64" gives "exiftool-13.0_64.zip", and an arch without "64"
					// gives the "_32" file.
					String sFile = "exiftool-" + sVersion + (sArchitecture.contains("64") ? "_64" : "_32") + ".zip";
					File zipFile = new File(tmpDir, sFile);
					publishStatus(Util.getLocalizedMessage(rb, "status.download", EXIFTOOL_URL + sFile));
					download(EXIFTOOL_URL + sFile, zipFile);

					publishStatus(rb.getString("status.extract"));
					File extractDir = new File(tmpDir, "extract");
					FileUtil.extractZipFile(extractDir, zipFile);
					File exe = findFile(extractDir, WINDOWS_EXE);
					if (exe == null) {
						throw new FileNotFoundException(WINDOWS_EXE);
					}
					BIN_DIR.mkdirs();
					File destFile = new File(BIN_DIR, "exiftool.exe");
					FileUtil.copyFile(exe, destFile, true, true);
					// The files folder is looked for beside the executable's own folder, wherever
					// the search found it, and is copied only if it exists.
					File filesDir = new File(exe.getParentFile(), WINDOWS_FILES_DIR);
					if (filesDir.isDirectory()) {
						FileUtil.copyDirectory(filesDir, new File(BIN_DIR, WINDOWS_FILES_DIR), true, true, null);
					}
					FileUtil.deleteDirectory(tmpDir);
					return destFile;
				}
				else {
					String sFile = "ExifTool-" + sVersion + ".pkg";
					File pkgFile = new File(tmpDir, sFile);
					publishStatus(Util.getLocalizedMessage(rb, "status.download", EXIFTOOL_URL + sFile));
					download(EXIFTOOL_URL + sFile, pkgFile);
					// The package is left in the temp folder because finished() opens it from
					// there.
					return pkgFile;
				}
			}

			@Override
			protected void done() {
				// done() runs on the event thread after success, an exception or cancellation, and
				// finished() tells these apart through get().
				finished(this, bWindows, tmpDir);
			}
		};
		worker.execute();
	}

	/**
	 * Sucht eine Datei in einem Verzeichnis und seinen Unterverzeichnissen.
	 */
	private static File findFile(File dir, String sName) {
		// listFiles returns null for a non-directory or an I/O error, and that yields null here.
		// The search is depth-first, the name compare ignores case, and the first match in listing
		// order wins.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					File found = findFile(file, sName);
					if (found != null) {
						return found;
					}
				}
				else if (file.getName().equalsIgnoreCase(sName)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Wird nach dem Ende des Downloads im EDT aufgerufen.
	 */
	private void finished(SwingWorker<File, Void> finishedWorker, boolean bWindows, File tmpDir) {
		jCloseButton.setText(rb.getString("close.text"));
		try {
			// get() rethrows a cancellation as CancellationException and a failure of
			// doInBackground as ExecutionException wrapping its cause.
			File file = finishedWorker.get();
			jProgressBar.setValue(100);
			if (bWindows) {
				jStatusLabel.setText(rb.getString("status.finished"));
				UiUtil.showInfoMessageBox(this, Util.getLocalizedMessage(rb, "finishedWindows.text", file.getPath()));
				// On Windows the work is complete, so the dialog closes. On other systems it stays
				// open while the installer is launched.
				close();
			}
			else {
				jStatusLabel.setText(rb.getString("status.installer"));
				UiUtil.showInfoMessageBox(this, rb.getString("finishedMac.text"));
				// Opens the package with the system's default handler. A failure here falls into
				// the generic catch.
				Desktop.getDesktop().open(file);
			}
		}
		catch (CancellationException ex) {
			// A cancelled run leaves partial files, so they are removed and the button is
			// re-enabled for a retry.
			FileUtil.deleteDirectory(tmpDir);
			jStatusLabel.setText(rb.getString("status.cancelled"));
			jDownloadButton.setEnabled(true);
		}
		catch (ExecutionException ex) {
			FileUtil.deleteDirectory(tmpDir);
			jStatusLabel.setText(rb.getString("status.failed"));
			jDownloadButton.setEnabled(true);
			Client.getInstance().getLog().logException(ex.getCause());
			// The warning shows the cause's message and the ExifTool site address.
			UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "failed.text", ex.getCause().getLocalizedMessage(), EXIFTOOL_URL));
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}
	}

	private void close() {
		UpdateDialog.DownloadWorker.cancelOrClose(worker, this);
	}

	private void initComponents() {
		jTextLabel = new JLabel();
		jProgressBar = new JProgressBar(0, 100);
		jStatusLabel = new JLabel();
		jButtonPanel = new JPanel();
		jDownloadButton = new JButton();
		jCloseButton = new JButton();

		// Closing by the window button does nothing by itself. The listener below routes it
		// through close(), so a running worker can be cancelled instead of being orphaned.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				close();
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		// The description is chosen by the same OS test that picks the branch in startDownload().
		jTextLabel.setText(rb.getString(Util2.isOSWindows() ? "descriptionWindows.label" : "descriptionMac.label"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jTextLabel, gridBagConstraints);

		jProgressBar.setStringPainted(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(jProgressBar, gridBagConstraints);

		jStatusLabel.setText(" ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jStatusLabel, gridBagConstraints);

		jDownloadButton.setText(rb.getString("download.text"));
		jDownloadButton.setToolTipText(rb.getString("download.toolTipText"));
		jDownloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				startDownload();
			}
		});
		jButtonPanel.add(jDownloadButton);

		jCloseButton.setText(rb.getString("close.text"));
		jCloseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		jButtonPanel.add(jCloseButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(10, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	private JPanel jButtonPanel;
	private JButton jCloseButton;
	private JButton jDownloadButton;
	private JProgressBar jProgressBar;
	private JLabel jStatusLabel;
	private JLabel jTextLabel;
}
