/*
 * Mutable holder for a module panel's display data: ID, name, icon, tooltip and panel state.
 * DefaultModulePanel fills the first four from a PanelDefinition; the state stays null until
 * setPanelState is called.
 */
package de.zalririo.jaf.client.panel;

import de.zalririo.tools.ui.panel.PanelState;

import javax.swing.Icon;

public class ModulePanelInfo {

	private String sID;
	private String sName;
	private Icon icon;
	private String sToolTipText;
	private PanelState panelState;

	public String getID() {
		return sID;
	}
	public void setID(String sID) {
		this.sID = sID;
	}
	
	public String getName() {
		return sName;
	}
	public void setName(String sName) {
		this.sName = sName;
	}
	
	public Icon getIcon() {
		return icon;
	}
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	
	public String getToolTipText() {
		return sToolTipText;
	}
	public void setToolTipText(String sToolTipText) {
		this.sToolTipText = sToolTipText;
	}
	
	public PanelState getPanelState() {
		return panelState;
	}
	public void setPanelState(PanelState panelState) {
		this.panelState = panelState;
	}
}
