package de.zalririo.tools.application;

import de.zalririo.tools.ui.IconFactory;

import java.awt.Component;

/**
 * Interface declaration for a application adapter. <br>
 * The application adapter connects additional functions and information
 * to the application. <br>
 * The functions may connect to a server and provide access to internal
 * functions.
 */
public interface ApplicationAdapter
{
  public ToolServices getToolServices();
  
  public SessionID getSessionID();

  public void showException(Throwable t, Component parent);

  public IconFactory getIconFactory();
  
  public String getUserSetting(String sSetting);
  
  public void setUserSetting(String sSetting, String sValue);
  
  public Object getValue(String sVarname);
}
