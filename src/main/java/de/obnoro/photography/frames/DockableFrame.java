/*
 * Hosts one DockablePanel in a window with a close button beneath it, restoring the window's
 * bounds from a UI setting named by the panel and writing them back on shutdown. The frame
 * registers as a shutdown listener when built and unregisters in destroy. Activation, deactivation
 * and move events go to the main frame's module container, which handles docking and panel
 * activation. Closing by button, Escape or the window control all lead to destroy(true), which the
 * container or the panel itself can refuse.
 */
package de.obnoro.photography.frames;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ModuleContainer;
import de.obnoro.photography.ShutdownListener;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class DockableFrame extends JFrame implements ShutdownListener {

	private static final ResourceBundle rb = ResourceBundle.getBundle(DockableFrame.class.getName());
	
	private final DockablePanel panel;
	
	/**
	 * Counts move events seen while visible; the first five only raise this counter, and from the
	 * sixth on every move asks the container to check docking. It is never reset.
	 */
	private int nCount = 0;
	
	public DockableFrame(DockablePanel panel) {
		this.panel = panel;
		// initComponents must run first, because init binds Escape to jCloseButton, which only
		// exists afterwards.
		initComponents();
		init();
	}
	
	private void init() {
		this.getContentPane().add(panel,BorderLayout.CENTER);
		Client.getInstance().addShutdownListener(this);

		this.setIconImage(Client.getInstance().getWindowImage());
		this.setTitle(panel.getFrameTitle());

		// A stored value is parsed back into bounds; with none, the panel's default bounds are
		// used and the window is centered.
		String s = Client.getInstance().getUISetting(panel.getSettingsKeyFrame());
		if (s!=null) {
			this.setBounds(Util.string2Rectangle(s));
		}
		else {
			this.setBounds(panel.getDefaultBounds());
			UiUtil.centerComponent(this);
		}
		
		UiUtil.addKeyStroke(jCloseButton,KeyStroke.getKeyStroke("ESCAPE"));
	}
	
	public DockablePanel getPanel() {
		return this.panel;
	}
	
	/**
	 * @param bDestroyPanel Panel zerstören
	 */
	public void destroy(boolean bDestroyPanel) {
		// When the panel is to be destroyed, the module container may veto, and the frame is then
		// left open and untouched.
		if (bDestroyPanel && !ModuleContainer.isPanelDestroyAllowed(this,this.panel)) return;
		
		if (bDestroyPanel) {
			try {
				// Only an active panel is asked to leave; a MethodFailedException from leave
				// aborts the whole destroy, while any other exception is shown and destruction
				// goes on.
				if (panel.isActive()) {
					try {
						panel.leave(DockablePanel.LEAVE_DESTROY);
					}
					catch (MethodFailedException ex) {
						return;				// Verlassen des Panels nicht erlaubt
					}
				}
			}
			catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
			
			panel.destroy();
		}
		
		// With false the panel is not destroyed, only taken out of this frame's content pane.
		Client.getInstance().removeShutdownListener(this);
		this.getContentPane().remove(panel);
		
		try {
			// Called directly because the listener was just removed; it stores the current bounds
			// under the panel's key.
			shutdown();
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
		
		Client.getInstance().getMainFrame().getModuleContainer().removeFrame(this);
		this.setVisible(false);
	}

	public void shutdown() throws Exception {
		Client.getInstance().setUISetting(panel.getSettingsKeyFrame(),Util.rectangle2String(this.getBounds()));
	}
	
	private void initComponents() {

		jButtonPanel = new javax.swing.JPanel();
		jCloseButton = new javax.swing.JButton();

		// Closing is left to formWindowClosing so that destroy(true) can refuse it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(java.awt.event.WindowEvent evt) {
				formWindowActivated(evt);
			}
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
			public void windowDeactivated(java.awt.event.WindowEvent evt) {
				formWindowDeactivated(evt);
			}
		});
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentMoved(java.awt.event.ComponentEvent evt) {
				formComponentMoved(evt);
			}
		});

		jCloseButton.setText(rb.getString("close.text"));
		jCloseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCloseButtonActionPerformed(evt);
			}
		});

		jButtonPanel.add(jCloseButton);

		getContentPane().add(jButtonPanel, BorderLayout.PAGE_END);

		pack();
	}

	private void jCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		destroy(true);
	}
	
	private void formComponentMoved(java.awt.event.ComponentEvent evt) {
		if (this.isVisible()) {
			if (nCount<5) {
				nCount++;
			}
			else {
				Client.getInstance().getMainFrame().getModuleContainer().checkDocking(this);
			}
		}
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		destroy(true);
	}

	private void formWindowActivated(java.awt.event.WindowEvent evt) {
		try {
			Client.getInstance().getMainFrame().getModuleContainer().frameActivated(this,evt);
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}

	private void formWindowDeactivated(java.awt.event.WindowEvent evt) {
		try {
			Client.getInstance().getMainFrame().getModuleContainer().frameDeactivated(this,evt);
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}

	private javax.swing.JPanel jButtonPanel;
	private javax.swing.JButton jCloseButton;
}
