/*
 * Holds a login name and password only in encrypted form and decrypts them with the configured
 * master key each time a getter is called, so the fields never hold plain values.
 */
package de.obnoro.photography.data;

import de.zalririo.tools.CryptUtil;
import de.obnoro.photography.Configuration;

public class AccessData
{
	private String sEncryptedName;
	private String sEncryptedPassword;
	
	public AccessData()
	{
	}

	public void setEncryptedName(String sEncryptedName)
	{
		this.sEncryptedName = sEncryptedName;
	}
	
	public void setEncryptedPassword(String sEncryptedPassword)
	{
		this.sEncryptedPassword = sEncryptedPassword;
	}
	
	public String getName() throws Exception
	{
		// Decryption runs again on every call; a null field returns null without using the key.
		if(sEncryptedName != null)
		{
			return CryptUtil.decryptString(sEncryptedName, Configuration.getMasterKey());
		}
		else
		{
			return null;
		}
	}
	
	public String getPassword() throws Exception
	{
		if(sEncryptedPassword != null)
		{
			return CryptUtil.decryptString(sEncryptedPassword, Configuration.getMasterKey());
		}
		else
		{
			return null;
		}
	}
	
	public boolean isEmpty()
	{
		// True when either value is null or empty, so both must be set for this to return false.
		return (sEncryptedName == null) || (sEncryptedName.length() == 0) || (sEncryptedPassword == null) || (sEncryptedPassword.length() == 0);
	}
}
