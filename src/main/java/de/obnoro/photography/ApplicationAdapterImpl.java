/*
 * Connects the tool library's ApplicationAdapter interface to the Client singleton. The
 * constructor fetches the TOOLS database module once and keeps it in a field, while exception
 * display and icon lookup are passed on to Client at each call.
 */
package de.obnoro.photography;

import de.zalririo.tools.application.ApplicationAdapter;
import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.application.ToolServices;
import de.zalririo.tools.ui.IconFactory;

import java.awt.Component;

public class ApplicationAdapterImpl implements ApplicationAdapter
{
	protected ToolServices toolServices;
	
	public ApplicationAdapterImpl() {
		// The cast expects Client to return a ToolServices for the key TOOLS; any other type there
		// throws ClassCastException when the adapter is constructed.
		this.toolServices = (ToolServices)Client.getInstance().getDatabaseModule("TOOLS");
	}
	
	public ToolServices getToolServices() {
		return this.toolServices;
	}
	
	public SessionID getSessionID() {
		return null;
	}
	
	public void showException(Throwable ex, Component parent) {
		Client.getInstance().showException(ex, parent);
	}
	
	public IconFactory getIconFactory() {
		return Client.getInstance().getIconFactory();
	}

	/**
	 * User settings are only echoed to standard output, so reads here and in getValue always
	 * return null.
	 */
	public String getUserSetting( String sKey ) {
		System.out.println("ApplicationAdapterImpl.getUserSetting: " + sKey);
		return null;
	}

	public void setUserSetting( String sKey, String sValue ) {
		System.out.println("ApplicationAdapterImpl.setUserSetting: " + sKey + " " + sValue);
	}

	public Object getValue( String sKey ) {
		System.out.println("ApplicationAdapterImpl.getValue: " + sKey);
		return null;
	}
}
