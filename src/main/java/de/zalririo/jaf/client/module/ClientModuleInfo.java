/*
 * Carries what a module reports about itself through ClientModule.getInfo: title, tooltip, Swing
 * icon, view mode and a system-module flag, as plain properties without validation.
 */
package de.zalririo.jaf.client.module;

import javax.swing.Icon;

/**
 * JAF: information about ClientModule
 */

public class ClientModuleInfo {
	private String
			sTitle,
			sToolTipText;
	private javax.swing.Icon
			icon;
	/**
	 * Uses a byte like the view mode constants of ClientModuleDefinition; the setter accepts any
	 * byte, and the default 0 matches none of those constants.
	 */
	private byte
			nViewMode;
	private boolean
			bSystemModule;

	public ClientModuleInfo() {
	}

	public String getTitle() {
		return sTitle;
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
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

	public byte getViewMode() {
		return nViewMode;
	}

	public void setViewMode(byte nViewMode) {
		this.nViewMode = nViewMode;
	}

	public boolean isSystemModule() {
		return bSystemModule;
	}

	public void setSystemModule(boolean bSystemModule) {
		this.bSystemModule = bSystemModule;
	}
}
