/*
 * Manages the application's module panels as closable tabs, any of which can be dragged out into
 * its own DockableFrame and dropped back onto a tab to re-dock. Tab selection changes and frame
 * activation or deactivation become leave and enter calls on the affected panel, with a numeric
 * cause. When leave throws MethodFailedException, the previous tab or frame is brought back. A
 * background DockThread waits while a dragged frame hovers over a tab, then re-docks it on the
 * event thread. openAsFrameMap remembers, per panel class, whether the next open should create a
 * frame or a tab.
 */
package de.obnoro.photography;

import de.zalririo.jaf.client.panel.ModulePanel;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.panel.PanelState;
import de.obnoro.photography.frames.DockableFrame;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.modules.images.MainPanel;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class ModuleContainer extends JTabbedPane {

	/**
	 * Supplies the dialog texts and the close-button tooltip by key.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(ModuleContainer.class.getName());
	private DockThread dockThread;
	private Border dockingBorder;
	/**
	 * Coordinates of the last mouse press on the pane; -1 means no press is pending, so a drag
	 * cannot undock.
	 */
	private int nTabbedPaneX = -1;
	private int nTabbedPaneY = -1;
	/**
	 * The frame from the previous re-docking, kept until the next DockThread is created and then
	 * disposed.
	 */
	private DockableFrame oldDockableFrame;
	/**
	 * The tab panel most recently entered through a selection change; it is the one left on the
	 * next change and the one the main frame's events act on.
	 */
	private DockablePanel lastDockablePanel;
	/**
	 * Panels currently shown in their own frames rather than as tabs.
	 */
	private final List<DockableFrame> frameList = new ArrayList<DockableFrame>();
	/**
	 * Unterdrückt Frame-Events, während ein Frame wieder nach vorne geholt wird,
	 * damit die Events nicht zwischen den Frames hin und her gereicht werden.
	 */
	private boolean bIgnoreFrameEvents = false;
	/**
	 * Panel classes with true open in a frame; set when a tab is dragged out and set to false when
	 * its frame is docked again.
	 */
	private final Map<Class, Boolean> openAsFrameMap = new HashMap<Class, Boolean>();
	/**
	 * Sperrt jStateChanged, während zu einem Panel zurück gewechselt wird,
	 * das nicht verlassen werden durfte (leave).
	 */
	boolean bDisableStateChanged = false;

	/**
	 * Returns true when the panel is not a ModulePanel or has no unsaved changes. Otherwise a
	 * three-way dialog decides: result 0 saves first and refuses only if saving fails, result 2
	 * refuses, and any other result allows closing without saving.
	 */
	public static boolean isPanelDestroyAllowed(Component parent, DockablePanel panel) {
		if (panel instanceof ModulePanel) {
			ModulePanel mp = (ModulePanel) panel;
			if (mp.getInfo().getPanelState().isDirty()) {
				byte nResult = UiUtil.showYesNoCancelDialog(parent, rb.getString("changeDialog.title"), rb.getString("changeDialog.text"));
				if (nResult == 0) {
					try {
						mp.saveBeforeDispose();
					} catch (MethodFailedException ex) {
						Client.getInstance().showException(ex);
						return false;
					}
				} else if (nResult == 2) {
					return false;
				}
			}
		}
		return true;
	}

	public ModuleContainer() {
		addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				jStateChanged(e);
			}
		});
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				jMousePressed(e);
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				jMouseDragged(e);
			}
		});
	}

	public void openDockablePanel(DockablePanel panel) {
		openDockablePanel(panel, getTabCount());
	}

	/**
	 * For panels that do not allow multiple instances, an existing instance of the exact same
	 * class is reused: an open tab is selected, or a frame is entered with cause 3 if inactive and
	 * shown. Only when none exists is the panel added, as a frame or a tab at nIndex depending on
	 * openAsFrameMap.
	 */
	public void openDockablePanel(DockablePanel panel, int nIndex) {
		boolean bFound = false;
		if (!panel.isMultipleAllowed()) {
			for (int i = 0; i < getTabCount(); i++) {
				if (panel.getClass() == getComponentAt(i).getClass()) {
					setSelectedIndex(i);
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				for (DockableFrame frame : frameList) {
					if (frame.getPanel().getClass() == panel.getClass()) {
						try {
							if (!frame.getPanel().isActive()) {
								frame.getPanel().enter((byte) 3);
							}
						} catch (Exception ex) {
							Client.getInstance().showException(ex);
						}
						UiUtil2.showFrame(frame);
						bFound = true;
						break;
					}
				}
			}
		}
		if (!bFound) {
			Boolean b = openAsFrameMap.get(panel.getClass());
			if (b != null && b) {
				DockableFrame dockableFrame = new DockableFrame(panel);
				try {
					panel.enter((byte) 1);
				} catch (Exception ex) {
					Client.getInstance().showException(ex);
				}
				dockableFrame.setVisible(true);
				frameList.add(dockableFrame);
			} else {
				// The tab must be added and titled before ButtonTabComponent is built, because
				// that component reads its title and icon from this index.
				add(panel, nIndex);
				setTitleAt(nIndex, panel.getTabTitle());
				setTabComponentAt(nIndex, new ButtonTabComponent(panel, nIndex));
				// Statt den normalen Ablauf zu nehmen und
				// die Auswahl selbst vorzunehmen, wird
				// jetzt die Auswahl direkt gesetzt
				// und damit jStateChanged aufgerufen
				setSelectedIndex(nIndex);
			}
		}
	}

	/**
	 * Leaves the previously selected panel with cause 12 and enters the newly selected one with
	 * cause 2. The previous panel is only left if it is still active and still a tab here.
	 */
	private void jStateChanged(ChangeEvent e) {
		if (bDisableStateChanged) {
			return;
		}
		try {
			if (lastDockablePanel != null && lastDockablePanel.isActive() && indexOfComponent(lastDockablePanel) >= 0) {
				try {
					lastDockablePanel.leave((byte) 12);
				} catch (MethodFailedException ex) {
					// Zum alten Panel zurück wechseln, wenn es nicht verlassen werden durfte
					bDisableStateChanged = true;
					setSelectedComponent(lastDockablePanel);
					bDisableStateChanged = false;
					return;
				}
			}
			Component c = getSelectedComponent();
			if (c != null && c instanceof DockablePanel) {
				lastDockablePanel = (DockablePanel) c;
				// Panels that failed to initialise are never entered.
				if (!lastDockablePanel.isActive() && !lastDockablePanel.isInitError()) {
					lastDockablePanel.enter((byte) 2);
				}
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}

	/**
	 * Liefert das Panel, das zum übergebenen Frame gehört.
	 */
	private DockablePanel getFramePanel(JFrame frame) {
		// Frame panels come from the DockableFrame, and the main frame maps to the last selected
		// tab; any other frame has no panel.
		if (frame instanceof DockableFrame) {
			return ((DockableFrame) frame).getPanel();
		} else if (frame instanceof MainFrame) {
			// Im Hauptfenster gehört das zuletzt gewählte Tab zum Frame
			return lastDockablePanel;
		} else {
			return null;
		}
	}

	/**
	 * Aktiviert das Panel des Frames, sofern es noch nicht aktiv ist.
	 */
	public void frameActivated(JFrame frame, WindowEvent evt) throws Exception {
		if (bIgnoreFrameEvents) {
			return;
		}
		DockablePanel panel = getFramePanel(frame);
		if (panel != null && !panel.isActive() && !panel.isInitError()) {
			panel.enter((byte) 3);
		}
	}

	/**
	 * Verlässt das Panel des Frames; darf es nicht verlassen werden, wird der Frame wieder nach vorne geholt.
	 */
	public void frameDeactivated(JFrame frame, WindowEvent evt) throws Exception {
		if (bIgnoreFrameEvents) {
			return;
		}
		DockablePanel panel = getFramePanel(frame);
		if (panel != null && panel.isActive()) {
			try {
				byte nCause;
				// Grund der Deaktivierung aus dem Gegenfenster bestimmen
				if (evt.getOppositeWindow() instanceof JDialog) {
					// The cause depends on which window takes the focus: a dialog gives 14, any
					// other window gives 13, and no window gives 15.
					nCause = 14;
				} else if (evt.getOppositeWindow() != null) {
					nCause = 13;
				} else {
					nCause = 15;
				}
				panel.leave(nCause);
			} catch (MethodFailedException ex) {
				// The flag stops the events caused by toFront from calling enter or leave on the
				// panels again.
				bIgnoreFrameEvents = true;
				frame.toFront();
				bIgnoreFrameEvents = false;
			}
		}
	}

	/**
	 * Compares the pointer and each tab component in screen coordinates. When the pointer is over
	 * tab i, the pane gets a blue highlight border and a DockThread is started. If one is already
	 * running it is interrupted, which restarts its 400 ms wait. When the pointer leaves every
	 * tab, the border is removed and the thread is stopped and joined before it is dropped.
	 */
	public void checkDocking(DockableFrame frame) {
		Point m = MouseInfo.getPointerInfo().getLocation();
		int nTabIndex = -1;
		for (int i = 0; i < getTabCount(); i++) {
			Component c = getTabComponentAt(i);
			if (c != null) {
				Point p = c.getLocationOnScreen();
				if (p.x <= m.x && m.x <= p.x + c.getWidth() && p.y <= m.y && m.y <= p.y + c.getHeight()) {
					nTabIndex = i;
					break;
				}
			}
		}
		if (nTabIndex >= 0) {
			if (dockingBorder == null) {
				dockingBorder = BorderFactory.createLineBorder(new Color(140, 140, 255), 2);
			}
			setBorder(dockingBorder);
			if (dockThread == null) {
				dockThread = new DockThread(frame);
				dockThread.start();
			} else {
				dockThread.interrupt();
			}
			// Set after the thread starts; the index is read only once the 400 ms wait ends, so
			// the latest hovered tab wins.
			dockThread.setTabIndex(nTabIndex);
		} else {
			setBorder(null);
			if (dockThread != null) {
				dockThread.stopThread();
				dockThread.interrupt();
				try {
					dockThread.join();
				} catch (InterruptedException e) { /* Absichtlich */ }
				dockThread = null;
			}
		}
	}

	public void removeFrame(DockableFrame frame) {
		frameList.remove(frame);
	}

	public boolean isDirty() {
		// Checks tabs and framed panels for unsaved ModulePanel state and stops at the first dirty
		// one.
		for (int i = 0; i < getTabCount(); i++) {
			Component c = getComponentAt(i);
			if (c instanceof ModulePanel && ((ModulePanel) c).getInfo().getPanelState().isDirty()) {
				return true;
			}
			for (DockableFrame frame : frameList) {
				c = frame.getPanel();
				if (c instanceof ModulePanel && ((ModulePanel) c).getInfo().getPanelState().isDirty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Saves each dirty ModulePanel, tabs first and then frames. The first MethodFailedException
	 * stops the loop and is passed on to the caller.
	 */
	public void saveBeforeDispose() throws MethodFailedException {
		for (int i = 0; i < getTabCount(); i++) {
			saveBeforeDispose(getComponentAt(i));
		}
		for (DockableFrame frame : frameList) {
			saveBeforeDispose(frame.getPanel());
		}
	}

	private void saveBeforeDispose(Component c) throws MethodFailedException {
		if (c instanceof ModulePanel) {
			ModulePanel panel = (ModulePanel) c;
			PanelState panelState = panel.getInfo().getPanelState();
			// A missing panel state counts as clean.
			if (panelState != null && panelState.isDirty()) {
				panel.saveBeforeDispose();
			}
		}
	}

	private void jMousePressed(MouseEvent e) {
		nTabbedPaneX = e.getX();
		nTabbedPaneY = e.getY();
	}

	/**
	 * Undocks the selected tab when the mouse moves more than 5 pixels horizontally or 3
	 * vertically from the press while still inside that tab's component. For example, a press at
	 * (100,10) dragged to (104,14) has dy 4 > 3 and triggers. Index 0 is never undocked.
	 */
	private void jMouseDragged(MouseEvent e) {
		if (nTabbedPaneX >= 0 && nTabbedPaneY >= 0) {
			int x = e.getX();
			int y = e.getY();
			// Wenn sich der Cursor wirklich deutlich bewegt hat
			if (Math.abs(x - nTabbedPaneX) > 5 || Math.abs(y - nTabbedPaneY) > 3) {
				int nIndex = getSelectedIndex();
				if (nIndex > 0) {
					Component c = getTabComponentAt(nIndex);
					if (c != null) {
						Point p = c.getLocation();
						// Wenn sich die Maus innerhalb des Tab-Buttons befindet
						if (p.x <= x && x <= p.x + c.getWidth() && p.y <= y && y <= p.y + c.getHeight()) {
							// Clearing this means the main frame's events no longer act on the
							// panel that is moving into its own frame.
							lastDockablePanel = null;
							DockablePanel panel = (DockablePanel) getComponentAt(nIndex);
							DockableFrame dockableFrame = new DockableFrame(panel);
							Point p2 = getLocationOnScreen();
							dockableFrame.setLocation(x + p2.x, y + p2.y);
							dockableFrame.setVisible(true);
							frameList.add(dockableFrame);
							openAsFrameMap.put(panel.getClass(), true);
						}
					}
				}
				// Reset after any clear movement, so one press can undock at most once.
				nTabbedPaneX = -1;
				nTabbedPaneY = -1;
			}
		}
	}

	/**
	 * Waits 400 ms and then docks the frame, unless stopThread or a new interrupt comes first. An
	 * interrupt only restarts the wait while bRunning is still true.
	 */
	private class DockThread extends Thread {

		private boolean bRunning = true;
		private final DockableFrame frame;
		private int nTabIndex;

		public DockThread(DockableFrame frame) {
			this.frame = frame;
			// Disposing here means a docked frame stays alive until the next docking attempt
			// begins.
			if (oldDockableFrame != null) {
				oldDockableFrame.dispose();
				oldDockableFrame = null;
			}
		}

		@Override
		public void run() {
			while (bRunning) {
				try {
					sleep(400);
					// So ist es eine Aktion, egal ob es dazu kommt, dass der Thread beendet wird weil die Maus
					// außerhalb des Tabs ist, oder wirklich eine Aktion durchgeführt wird
					bRunning = false;
					// Andocken im Event-Thread, der auch die Tabs und Frames verwaltet
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							openAsFrameMap.put(frame.getPanel().getClass(), false);
							frame.destroy(false);
							// Inserting at nTabIndex + 1 puts the panel just after the tab it was
							// dropped on, for example after tab 2 at index 3.
							openDockablePanel(frame.getPanel(), nTabIndex + 1);
							setBorder(null);
							// Der alte Frame wird erst beim nächsten Andocken entsorgt
							oldDockableFrame = frame;
						}
					});
				} catch (InterruptedException e) { }
			}
		}

		public void stopThread() {
			bRunning = false;
		}

		public void setTabIndex(int nTabIndex) {
			this.nTabIndex = nTabIndex;
		}
	}

	/**
	 * The tab header: a label with the tab's title and icon, plus a close button except on
	 * MainPanel tabs, which also get no right padding.
	 */
	private class ButtonTabComponent extends JPanel {

		private final DockablePanel panel;

		public ButtonTabComponent(DockablePanel panel, int nIndex) {
			//unset default FlowLayout' gaps
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			this.panel = panel;
			setOpaque(false);

			JLabel label = new JLabel(getTitleAt(nIndex), getIconAt(nIndex), JLabel.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, panel instanceof MainPanel ? 0 : 4));

			add(label);
			//tab button
			if (!(panel instanceof MainPanel)) {
				JButton button = new TabButton(panel);
				add(button);
				//add more space to the top of the component
				setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
			}
		}

		private class TabButton extends JButton {

			public TabButton(DockablePanel panel) {
				//Make the button look the same for all Laf's
				setPreferredSize(new Dimension(17, 17));
				setToolTipText(rb.getString("closeTab.toolTipText"));
				setUI(new BasicButtonUI());
				//Make it transparent
				setContentAreaFilled(false);
				//No need to be focusable
				setFocusable(false);
				setBorder(BorderFactory.createEtchedBorder());
				setBorderPainted(false);

				addMouseListener(new MouseAdapter() {

					@Override
					public void mouseEntered(MouseEvent e) {
						Component component = e.getComponent();
						if (component instanceof AbstractButton) {
							AbstractButton button = (AbstractButton) component;
							button.setBorderPainted(true);
						}
					}

					@Override
					public void mouseExited(MouseEvent e) {
						Component component = e.getComponent();
						if (component instanceof AbstractButton) {
							AbstractButton button = (AbstractButton) component;
							button.setBorderPainted(false);
						}
					}
				});
				setRolloverEnabled(true);
				//Close the proper tab by clicking the button
				addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Closing needs the unsaved-changes check to pass and then leave with
						// cause 16. A MethodFailedException keeps the tab open, while any other
						// exception is shown and the panel is still removed and destroyed.
						if (!isPanelDestroyAllowed(ModuleContainer.this, panel)) {
							return;
						}
						if (panel.isActive()) {
							try {
								panel.leave((byte) 16);
							} catch (MethodFailedException ex) {
								// Wenn das Panel nicht verlassen wurde
								// wird es auch nicht aus dem Container entfernt
								return;
							} catch (Exception ex) {
								Client.getInstance().showException(ex);
							}
						}
						ModuleContainer.this.remove(panel);
						panel.destroy();
					}
				});
			}

			/**
			 * Left empty so that a look-and-feel change does not replace the BasicButtonUI set in
			 * the constructor.
			 */
			@Override
			public void updateUI() {
			}

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				//shift the image for pressed buttons
				if (getModel().isPressed()) {
					g2.translate(1, 1);
				}
				g2.setStroke(new BasicStroke(2));
				g2.setColor(Color.BLACK);
				if (getModel().isRollover()) {
					g2.setColor(Color.RED);
				}
				// Draws an X inset by 6 pixels; on the 17 by 17 button the lines run from (6,6) to
				// (10,10) and from (10,6) to (6,10), in red while the mouse is over the button.
				final int delta = 6;
				g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
				g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
				g2.dispose();
			}
		}
	}
}
