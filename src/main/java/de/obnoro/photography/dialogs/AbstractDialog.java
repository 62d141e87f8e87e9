package de.obnoro.photography.dialogs;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;

/**
 * Basisklasse der modalen Dialoge der Anwendung.
 * <p>
 * Die Groesse und Position des Dialogs werden (wie bei <code>DockableFrame</code>) in den
 * UI-Einstellungen unter {@link #getSettingsKeyDialogBounds()} gespeichert, sofern
 * <code>bStoreSize</code> gesetzt ist. Der Dialog meldet sich in {@link #init()} als
 * <code>ShutdownListener</code> an, damit die Groesse auch beim Beenden des Programms
 * gespeichert wird, solange der Dialog noch existiert.
 */
public abstract class AbstractDialog extends JDialog implements ShutdownListener {

	/** Groesse und Position des Dialogs in den UI-Einstellungen speichern */
	protected boolean bStoreSize = true;

	public AbstractDialog(Frame parent) {
		super(parent, true);
	}

	public AbstractDialog(Dialog parent) {
		super(parent, true);
	}

	/**
	 * Initialisiert den Dialog nach dem Erzeugen der Komponenten:
	 * Icon, Anmeldung als ShutdownListener, Groesse und Position.
	 */
	public void init() {
		Client client = Client.getInstance();
		this.setIconImage(client.getWindowImage());
		client.addShutdownListener(this);

		Rectangle bounds = null;
		if (bStoreSize) {
			String s = client.getUISetting(getSettingsKeyDialogBounds());
			if (s != null) {
				bounds = Util.string2Rectangle(s);
			}
		}

		if (bounds != null) {
			this.setBounds(bounds);
		}
		else {
			Rectangle defaultBounds = getDefaultBounds();
			if (defaultBounds != null) {
				this.setBounds(defaultBounds);
			}
			else {
				this.pack();
			}
			UiUtil.centerComponent(this);
		}
	}

	/**
	 * @return Schluessel, unter dem die Groesse des Dialogs in den UI-Einstellungen gespeichert wird
	 */
	public abstract String getSettingsKeyDialogBounds();

	/**
	 * @return Groesse des Dialogs, wenn noch keine gespeichert wurde; <code>null</code> = <code>pack()</code>
	 */
	public abstract Rectangle getDefaultBounds();

	public void shutdown() throws Exception {
		if (bStoreSize) {
			Client.getInstance().setUISetting(getSettingsKeyDialogBounds(), Util.rectangle2String(this.getBounds()));
		}
	}

	/**
	 * Speichert die Einstellungen, meldet den Dialog als ShutdownListener ab und gibt ihn frei.
	 */
	public void destroy() {
		try {
			shutdown();
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex, this);
		}

		Client.getInstance().removeShutdownListener(this);
		this.dispose();
	}
}
