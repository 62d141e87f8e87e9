/*
 * Event for a visibility change between module panels, carrying a state code and the panels being
 * left and entered. All three are set through setters after construction, so the state reads 0,
 * which matches none of the four constants, until setState runs.
 */
package de.zalririo.jaf.client.panel;

import java.util.EventObject;

public class ModuleStateChangeEvent extends EventObject {

	public final static byte VISIBLE_STATE_PANEL_ENTER = 1;
	public final static byte VISIBLE_STATE_PANEL_LEAVE = 2;
	public final static byte VISIBLE_STATE_MODULE_ENTER = 3;
	public final static byte VISIBLE_STATE_MODULE_LEAVE = 4;

	private byte nState;
	private ModulePanel oldPanel;
	private ModulePanel newPanel;

	public ModuleStateChangeEvent(Object source) {
		super(source);
	}
	
	public byte getState() {
		return nState;
	}
	public void setState(byte nState) {
		this.nState = nState;
	}
	
	public ModulePanel getOldPanel() {
		return oldPanel;
	}
	public void setOldPanel(ModulePanel oldPanel) {
		this.oldPanel = oldPanel;
	}
	
	public ModulePanel getNewPanel() {
		return newPanel;
	}
	public void setNewPanel(ModulePanel newPanel) {
		this.newPanel = newPanel;
	}
}
