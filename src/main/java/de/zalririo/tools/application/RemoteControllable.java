/*
 * Contract for objects driven by numeric commands and keyed values; the constants give the command
 * codes for execute and the key codes for setRCValue and getRCValue.
 */
package de.zalririo.tools.application;

import de.zalririo.tools.MethodFailedException;

public interface RemoteControllable
{
  public static final int COMMAND_NEW    = 1;
  public static final int COMMAND_EDIT   = 2;
  public static final int COMMAND_SAVE   = 3;
  public static final int COMMAND_DELETE = 4;
  
  public static final int VALUE_PRIMARY_KEY = 1;
  
  public boolean execute(int nCommand, Object oParameter) throws MethodFailedException;
  public void setRCValue(int nKey, Object oValue);
  public Object getRCValue(int nKey);
}
