/*
 * Runs a DeepMetaImport on a background thread while a modal dialog shows its progress. Making the
 * dialog visible starts the thread. The importer reports through progress, which hands label and
 * bar updates to the event thread. When readData returns or throws, the thread queues dispose,
 * which ends the modal wait. An exception from the import is kept so the caller can read it with
 * getImportException once setVisible(true) returns.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.ui.UiUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DeepMetaProgressDialog extends JDialog implements DeepMetaImportListener {
	private static final ResourceBundle rb = ResourceBundle.getBundle(DeepMetaProgressDialog.class.getName());

	/**
	 * Worker that performs the import and then closes the dialog. It closes the dialog after an
	 * exception as well, so the blocking modal setVisible call returns.
	 */
	private class ImportThread extends Thread {
		@Override
		public void run() {
			try {
				importer.readData();
			}
			catch (Exception ex) {
				// The exception is stored rather than rethrown, because nothing on this thread
				// could report it to the caller.
				importException = ex;
			}

			SwingUtilities.invokeLater(
					new Runnable() {
						@Override
						public void run() {
							dispose();
						}
					});
		}
	}

	private final DeepMetaImport importer;
	private JLabel jLabel;
	private JProgressBar jProgressBar;
	private Exception importException;

	public DeepMetaProgressDialog(JDialog parent, DeepMetaImport importer) {
		super(parent, true);
		this.importer = importer;
		// Registers this dialog as the importer's listener before any thread starts, so the first
		// progress report already has a target.
		importer.setListener(this);
		initComponents();
		setSize(250, 100);
	}

	public Exception getImportException() {
		return importException;
	}

	@Override
	public void setVisible(boolean bVisible) {
		if (bVisible) {
			UiUtil.centerComponent(this);
			// The thread is started before super.setVisible, because for a modal dialog that call
			// blocks until dispose runs.
			new ImportThread().start();
		}
		super.setVisible(bVisible);
	}

	/**
	 * Called from the import thread. The message and value are captured in a Runnable so that the
	 * label and progress bar are only touched on the event thread.
	 */
	public void progress(final String sMessage, final int nProgress) {
		SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						jLabel.setText(sMessage);
						jProgressBar.setValue(nProgress);
					}
				});
	}

	private void initComponents() {
		jProgressBar = new JProgressBar();
		jLabel = new JLabel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(rb.getString("dialog.title"));
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The horizontal weight and fill let the progress bar stretch across the dialog's width.
		gridBagConstraints.weightx = 10.0D;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(jProgressBar, gridBagConstraints);
		getContentPane().add(jLabel, new GridBagConstraints());
		pack();
	}
}
