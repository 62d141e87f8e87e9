/*
 * Downloads a release archive for a given version, unpacks it into the temporary directory and
 * tells the user where the files are. update builds the archive name and target paths, starts a
 * DownloadWorker and then shows the modal dialog, which blocks the caller until the dialog is
 * disposed. The worker reports progress and status through property changes that update the
 * progress bar and status label. When it ends, done calls finished on the event thread, which
 * handles success, cancellation or failure. The cancel button and window closing both go through
 * close, which cancels a running worker and otherwise disposes the dialog.
 */
package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.file.FileUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.AppConstants;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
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
 * Laedt eine neue Programmversion von der Website herunter und entpackt sie in ein Verzeichnis
 * im temporaeren Ordner. Da die laufenden Programmdateien nicht ersetzt werden koennen, wird der
 * Benutzer anschliessend aufgefordert, das Programm zu beenden, die Dateien in das
 * Installationsverzeichnis zu kopieren und das Programm neu zu starten.
 */
@SuppressWarnings("serial")
public class UpdateDialog extends JDialog {

	private static final ResourceBundle rb = ResourceBundle.getBundle(UpdateDialog.class.getName());

	/**
	 * Base URL; the archive name is appended to it, so version 2.1 on Windows is fetched as
	 * DOWNLOAD_URL + "spm-2.1.zip".
	 */
	private static final String DOWNLOAD_URL = AppConstants.SPM_URL + "/downloads/spm/";

	/**
	 * Set by update; close uses it to decide between cancelling and disposing.
	 */
	private SwingWorker<File, Void> worker;

	public UpdateDialog(Dialog parent) {
		super(parent, true);
		initComponents();
		setIconImage(Client.getInstance().getWindowImage());
		// Widens the packed dialog to at least 450 pixels and keeps the packed height.
		setSize(Math.max(getWidth(), 450), getHeight());
		UiUtil.centerComponent(this);
	}

	/**
	 * Laedt die Version herunter, entpackt sie und zeigt den Fortschritt an.
	 * Die Methode kehrt zurueck, wenn der Dialog geschlossen wurde.
	 * 
	 * @param sVersion	Version, die geladen wird
	 */
	public void update(final String sVersion) throws Exception {
		// Windows gets a zip, other systems a tar.gz. For version 2.1 this gives spm-2.1.zip or
		// spm-2.1.tar.gz, unpacked into spm-2.1 inside the configured TMP_DIR or, when that is
		// unset, the system temp directory.
		final String sArchive = "spm-" + sVersion + (Util2.isOSWindows() ? ".zip" : ".tar.gz");
		String sTmpDir = Configuration.getProperty("TMP_DIR");
		final File tmpDir = new File(sTmpDir != null ? sTmpDir : FileUtil.getTmpDir());
		final File archiveFile = new File(tmpDir, sArchive);
		final File destDir = new File(tmpDir, "spm-" + sVersion);

		jTextLabel.setText(Util.getLocalizedMessage(rb, "download.text", sVersion));
		jStatusLabel.setText(Util.getLocalizedMessage(rb, "status.download", DOWNLOAD_URL + sArchive));

		// Runs off the event thread; its only UI updates go through setProgress and publishStatus.
		worker = new DownloadWorker(jProgressBar, jStatusLabel) {
			@Override
			protected File doInBackground() throws Exception {
				download(DOWNLOAD_URL + sArchive, archiveFile);
				publishStatus(rb.getString("status.extract"));
				// A folder left from an earlier attempt is removed first so its files do not mix
				// with the new release.
				if (destDir.exists()) {
					FileUtil.deleteDirectory(destDir);
				}
				if (Util2.isOSWindows()) {
					FileUtil.extractZipFile(destDir, archiveFile);
				}
				else {
					FileUtil.extractTarFile(destDir, archiveFile);
				}
				// The archive is deleted here only after a successful extraction; after a failure
				// or cancel, finished deletes it instead.
				archiveFile.delete();
				return destDir;
			}

			@Override
			protected void done() {
				finished(this, sVersion, archiveFile);
			}
		};
		// The worker is started before setVisible, because the modal setVisible call does not
		// return until the dialog is closed.
		worker.execute();
		setVisible(true);
	}

	/**
	 * Wird nach dem Ende des Downloads im EDT aufgerufen.
	 */
	private void finished(SwingWorker<File, Void> finishedWorker, String sVersion, File archiveFile) {
		// Once the worker has ended, the button closes instead of cancelling, which matches close:
		// it disposes the dialog when the worker is done.
		jCancelButton.setText(rb.getString("close.text"));
		try {
			// get rethrows the outcome: a CancellationException after cancel, or an
			// ExecutionException wrapping whatever doInBackground threw, such as an IOException
			// from the download.
			File destDir = finishedWorker.get();
			jProgressBar.setValue(100);
			jStatusLabel.setText(rb.getString("status.finished"));
			UiUtil.showInfoMessageBox(this, Util.getLocalizedMessage(rb, "finished.text", sVersion,
					destDir.getCanonicalPath(), new File(".").getCanonicalPath()));
			// The worker is done at this point, so close disposes the dialog before the folder is
			// opened.
			close();
			if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().open(destDir);
				}
				catch (IOException ex) {
					// kein Dateimanager: der Ordner steht in der Meldung
					Client.getInstance().getLog().logException(ex);
				}
			}
		}
		catch (CancellationException ex) {
			archiveFile.delete();
			jStatusLabel.setText(rb.getString("status.cancelled"));
		}
		catch (ExecutionException ex) {
			archiveFile.delete();
			jStatusLabel.setText(rb.getString("status.failed"));
			Client.getInstance().getLog().logException(ex.getCause());
			UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "failed.text", ex.getCause().getLocalizedMessage()));
		}
		catch (Exception ex) {
			// Catches the remaining cases, such as an IOException from getCanonicalPath.
			Client.getInstance().showException(ex, this);
		}
	}

	private void close() {
		DownloadWorker.cancelOrClose(worker, this);
	}

	private void initComponents() {
		jTextLabel = new JLabel();
		jProgressBar = new JProgressBar(0, 100);
		jStatusLabel = new JLabel();
		jButtonPanel = new JPanel();
		jCancelButton = new JButton();

		// Closing the window is routed to close, so the first close during a download only cancels
		// it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				close();
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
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

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jStatusLabel, gridBagConstraints);

		jCancelButton.setText(rb.getString("cancel.text"));
		jCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		jButtonPanel.add(jCancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(10, 0, 5, 0);
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	private JPanel jButtonPanel;
	private JButton jCancelButton;
	private JProgressBar jProgressBar;
	private JLabel jStatusLabel;
	private JLabel jTextLabel;

	/**
	 * Hintergrundprozess, der eine Datei herunterlaedt und den Fortschritt in einem
	 * <code>JProgressBar</code> anzeigt (auch von <code>ExiftoolDownloadDialog</code> verwendet).
	 */
	abstract static class DownloadWorker extends SwingWorker<File, Void> {

		/**
		 * SwingWorker fires its property changes on the event thread, so the listener can set the
		 * bar and label directly.
		 */
		DownloadWorker(final JProgressBar jProgressBar, final JLabel jStatusLabel) {
			addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("progress".equals(evt.getPropertyName())) {
						jProgressBar.setValue(((Integer) evt.getNewValue()).intValue());
					}
					else if ("status".equals(evt.getPropertyName())) {
						jStatusLabel.setText((String) evt.getNewValue());
					}
				}
			});
		}

		/**
		 * Bricht einen laufenden Download ab, sonst wird der Dialog geschlossen.
		 */
		static void cancelOrClose(SwingWorker<File, Void> worker, JDialog dialog) {
			// A null or finished worker leaves nothing to cancel, so the dialog is hidden and
			// disposed. Otherwise cancel(true) interrupts the background thread and the dialog
			// stays open to show the outcome.
			if (worker != null && !worker.isDone()) {
				worker.cancel(true);
				return;
			}
			dialog.setVisible(false);
			dialog.dispose();
		}

		/**
		 * Meldet einen Statustext aus dem Hintergrundprozess; er wird im EDT im Statusfeld angezeigt.
		 */
		protected void publishStatus(String sText) {
			// With null as the old value every call fires, even when the same text is published
			// twice in a row.
			firePropertyChange("status", null, sText);
		}

		/**
		 * Liest die erste Zeile einer URL.
		 */
		protected String readFirstLine(String sURL) throws IOException {
			URLConnection connection = new URL(sURL).openConnection();
			InputStream in = connection.getInputStream();
			try {
				StringBuilder sb = new StringBuilder();
				int c;
				// Stops at the first line break or at end of stream and casts each byte to a char;
				// surrounding whitespace is trimmed.
				while ((c = in.read()) >= 0 && c != '\n' && c != '\r') {
					sb.append((char) c);
				}
				return sb.toString().trim();
			}
			finally {
				in.close();
			}
		}

		/**
		 * Laedt die URL in die Datei; der Fortschritt wird in Prozent gemeldet.
		 */
		protected void download(String sURL, File file) throws IOException {
			// Creates missing parent directories so that FileOutputStream can create the file.
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			setProgress(0);
			URLConnection connection = new URL(sURL).openConnection();
			// The content length is -1 when the server sends none; then no intermediate progress
			// is reported, only 0 and the final 100.
			long nLength = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[16384];
				long nRead = 0;
				int n;
				while ((n = in.read(buf)) >= 0) {
					// Cancellation is checked after each block. The exception ends the loop, the
					// finally block closes both streams, and finished deletes the partial file.
					if (isCancelled()) {
						throw new InterruptedIOException();
					}
					out.write(buf, 0, n);
					nRead += n;
					if (nLength > 0) {
						// Percent from bytes read so far: 8 MB of 20 MB gives 40. The cap keeps
						// setProgress within its allowed 0 to 100 if more bytes arrive than
						// announced.
						setProgress((int) Math.min(100, nRead * 100 / nLength));
					}
				}
			}
			finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			setProgress(100);
		}
	}
}
