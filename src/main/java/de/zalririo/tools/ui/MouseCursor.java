package de.zalririo.tools.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 *
 * Helper class for switching between the wait cursor and the default cursor.
 */
public class MouseCursor
// ----------------------------------------------------------------------------
{
    /**
     * Sets the wait cursor or the default cursor.
     * @param comp Component for which the cursor is to be set.
     * @param bWaitOn {@code true} if the wait cursor shall be set, otherwise false.
     */
    public static void setWaitCursor(final Component comp, final boolean bWaitOn)
	// ------------------------------------------------------------------------
    {
        if (comp != null)
        {
            // Cursor setzen
            boolean bCursorSet = false;

            JRootPane jRootPane = null;
            if (comp instanceof JComponent)
            {
                jRootPane = ((JComponent)comp).getRootPane();
            }
            else if (comp instanceof JFrame)
            {
                jRootPane = ((JFrame)comp).getRootPane();
            }

            if (jRootPane != null)
            {
                Component glassPane = jRootPane.getGlassPane();
                if (glassPane != null)
                {
                    if (bWaitOn)
                    {
                        glassPane.setVisible(true);
                        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                    else
                    {
                        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        glassPane.setVisible(false);
                    }

                    bCursorSet = true;
                }
            }

            if (!bCursorSet)
            {
                comp.setCursor(Cursor.getPredefinedCursor(bWaitOn ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
            }
        } // if (comp != null)
    }
	// ------------------------------------------------------------------------




	/**
     * Sets the wait cursor or the default cursor later in GUI thread.
	 * */
    public static void setWaitCursorLater(final Component component, final boolean waitOn)
	// ------------------------------------------------------------------------
	{
		EventQueue.invokeLater(new MouseCursorSetter(component, waitOn));
	}
	// ------------------------------------------------------------------------




    /**
     * Helper class for the cursor setting task run in GUI event dispatching thread.
     */
	private static final class MouseCursorSetter
    // ------------------------------------------------------------------------
	implements Runnable
	{
		/** Component for which the cursor should be set. */
		private final Component component;
		/** {@code true} if the hourglass shall be set, otherwise false. */
		private final boolean waitOn;

		public MouseCursorSetter(final Component component, final boolean waitOn)
		// ------------------------------------------------------------------------
        {
			this.component = component;
			this.waitOn    = waitOn;
		}
		// ------------------------------------------------------------------------

		@Override
		public void run()
		// ------------------------------------------------------------------------
        {
			setWaitCursor(component, waitOn);
		}
		// ------------------------------------------------------------------------
	}
	// ------------------------------------------------------------------------
}
