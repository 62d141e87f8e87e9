/*
 * A modal dialog base in which a subclass calls initButtons to place a centred button row at the
 * bottom of the content pane. Each button handler records a result in nResult and hides the
 * dialog. This ends the blocking setVisible(true) call of a modal dialog, so the caller reads
 * getResult afterwards. Only the OK handler sets RESULT_OK.
 */
package de.zalririo.tools.ui.dialog;

import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modaler Dialog mit einer Standard-Buttonleiste (Schließen oder OK/Abbrechen) am unteren Rand.
 * Das Ergebnis (UiUtil.RESULT_OK oder UiUtil.RESULT_CANCEL) liefert getResult().
 */
public class StandardDialog extends JDialog
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(StandardDialog.class.getName());

	/** Buttonleiste mit einem Schließen-Button */
	public static final int BUTTONS_CLOSE = 2;
	/** Buttonleiste mit OK- und Abbrechen-Button */
	public static final int BUTTONS_OK_CANCEL = 3;

	/**
	 * Starts as cancel, so hiding the dialog without pressing OK reports cancel. It is not reset
	 * between showings.
	 */
	protected int nResult = UiUtil.RESULT_CANCEL;

	protected JPanel jButtonPanel;

	public StandardDialog(Frame parent)
	{
		super(parent, true);
	}

	public StandardDialog(Dialog parent)
	{
		super(parent, true);
	}

	/**
	 * Erzeugt die Buttonleiste.
	 *
	 * @param nButtons BUTTONS_CLOSE oder BUTTONS_OK_CANCEL
	 */
	protected void initButtons(int nButtons)
	{
		// Removing the old row lets initButtons be called again to switch button sets without
		// stacking a second panel at PAGE_END.
		if (jButtonPanel != null)
			getContentPane().remove(jButtonPanel);

		// Leaves 40 pixels horizontally between buttons and 5 vertically.
		jButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 40, 5));

		if (nButtons == BUTTONS_OK_CANCEL)
		{
			JButton jOkButton = new JButton(rb.getString("okButton.text"));
			jOkButton.setToolTipText(rb.getString("okButton.toolTipText"));
			jOkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					okButtonActionPerformed(evt);
				}
			});
			jButtonPanel.add(jOkButton);
			// Binds the OK key stroke to this button, so the key acts like clicking OK.
			UiUtil.addKeyStroke(jOkButton, KeyStrokes.getKeyStroke(KeyStrokes.KEYSTROKE_OK));

			JButton jCancelButton = new JButton(rb.getString("cancelButton.text"));
			jCancelButton.setToolTipText(rb.getString("cancelButton.toolTipText"));
			jCancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					cancelButtonActionPerformed(evt);
				}
			});
			jButtonPanel.add(jCancelButton);
			// Uses the same cancel key stroke as the Close button below, so one key dismisses the
			// dialog in either layout.
			UiUtil.addKeyStroke(jCancelButton, KeyStrokes.getKeyStroke(KeyStrokes.KEYSTROKE_CANCEL));
		}
		else if (nButtons == BUTTONS_CLOSE)
		{
			JButton jCloseButton = new JButton(rb.getString("closeButton.text"));
			jCloseButton.setToolTipText(rb.getString("closeButton.toolTipText"));
			jCloseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeButtonActionPerformed(evt);
				}
			});
			jButtonPanel.add(jCloseButton);
			UiUtil.addKeyStroke(jCloseButton, KeyStrokes.getKeyStroke(KeyStrokes.KEYSTROKE_CANCEL));
		}

		// Any other value of nButtons still adds the panel, just with no buttons in it.
		getContentPane().add(jButtonPanel, BorderLayout.PAGE_END);
		// Re-validates because the panel may be added after the dialog has already been laid out.
		getContentPane().validate();
	}

	/**
	 * OK: Ergebnis RESULT_OK, Dialog schließen.
	 */
	protected void okButtonActionPerformed(ActionEvent e)
	{
		nResult = UiUtil.RESULT_OK;
		// Hiding the modal dialog returns control to the code waiting in setVisible(true).
		setVisible(false);
	}

	/**
	 * Abbrechen: Ergebnis RESULT_CANCEL, Dialog schließen.
	 */
	protected void cancelButtonActionPerformed(ActionEvent e)
	{
		nResult = UiUtil.RESULT_CANCEL;
		setVisible(false);
	}

	/**
	 * Schließen: Dialog schließen (Ergebnis RESULT_CANCEL).
	 */
	protected void closeButtonActionPerformed(ActionEvent e)
	{
		nResult = UiUtil.RESULT_CANCEL;
		setVisible(false);
	}

	/**
	 * @return UiUtil.RESULT_OK, wenn der Dialog mit OK geschlossen wurde, sonst UiUtil.RESULT_CANCEL.
	 */
	public int getResult()
	{
		return nResult;
	}
}
