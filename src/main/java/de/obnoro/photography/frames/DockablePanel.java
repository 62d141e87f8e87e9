/*
 * Base for panels shown in a DockableFrame: subclasses supply the settings key, default bounds and
 * titles, and may override init, enter and leave. The ENTER_ and LEAVE_ codes passed to enter and
 * leave give the cause of the call.
 */
package de.obnoro.photography.frames;

import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;

import java.awt.Rectangle;

import javax.swing.JPanel;

public abstract class DockablePanel extends JPanel {
	
	public static final byte ENTER_CREATED					= 1;			// Panel wurde erstellt
	public static final byte ENTER_TAB_CHANGED				= 2;			// Tab wurde gewechselt
	public static final byte ENTER_FRAME_ACTIVATED			= 3;			// Frame wurde aktiviert

	public static final byte LEAVE_TAB_CHANGED				= 12;			// Tab wurde gewechselt
	public static final byte LEAVE_FRAME_DEACTIVATED_INTERN	= 13;			// Frame wurde deaktiviert (intern)
	public static final byte LEAVE_FRAME_DEACTIVATED_DIALOG	= 14;			// Frame wurde deaktiviert (Dialog)
	public static final byte LEAVE_FRAME_DEACTIVATED_EXTERN	= 15;			// Frame wurde deaktiviert (extern)
	public static final byte LEAVE_DESTROY					= 16;			// Frame wurde geschlossen, Panel wurde zerstört
	
	protected boolean bInitialized = false;

	protected boolean bInitError = false;

	protected boolean bActive = false;

	public abstract String getSettingsKeyFrame();
	public abstract Rectangle getDefaultBounds();

	public abstract String getFrameTitle();
	public abstract String getTabTitle();
	
	public boolean isMultipleAllowed() { return true; }
	
	public boolean isActive() { return bActive; }
	
	public boolean isInitError() { return bInitError; }

	/**
	 * Einmalige Initialisierung des Moduls
	 * 
	 * @throws Exception 
	 */
	public void init() throws Exception {
	}

	/**
	 * Marks the panel active and runs init lazily on the first enter; bInitialized is set before
	 * init so a failing init is not retried, and bInitError records the failure before the
	 * exception is rethrown.
	 */
	public void enter(byte nCause) throws Exception {
		bActive = true;
		
		if (!bInitialized && !bInitError) {
			bInitialized = true;
			
			try {
				init();
			}
			catch (Exception ex) {
				bInitError = true;
				throw ex;
			}
		}
	}

	public void leave(byte nCause) throws Exception {
		bActive = false;
	}

	/**
	 * Panels that also implement ShutdownListener are unregistered and shut down here at once; an
	 * exception from shutdown is shown, not thrown.
	 */
	public void destroy() {
		if (this instanceof ShutdownListener) {
			Client.getInstance().removeShutdownListener((ShutdownListener)this);

			try {
				((ShutdownListener)this).shutdown();
			}
			catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}
}
