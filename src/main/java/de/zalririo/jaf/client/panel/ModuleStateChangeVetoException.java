/*
 * Checked exception thrown from changeModuleStateImpending to refuse a state change, naming the
 * panel to go to instead.
 */
package de.zalririo.jaf.client.panel;

public class ModuleStateChangeVetoException extends Exception {

	private ModulePanel redirectPanel;

	public ModuleStateChangeVetoException(ModulePanel redirectPanel) {
		this.redirectPanel = redirectPanel;
	}

	public ModulePanel getRedirectPanel() {
		return redirectPanel;
	}
	public void setRedirectPanel(ModulePanel redirectPanel) {
		this.redirectPanel = redirectPanel;
	}
}
