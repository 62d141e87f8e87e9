/*
 * Callback for account changes; nValues reports what changed using the VALUE_ codes, which are
 * distinct bits.
 */
package de.obnoro.photography.data;

public interface AccountChangeListener
{
	public static final int VALUE_UPLOAD_ENABLED = 1;
	public static final int VALUE_COLOR = 2;
	
	public void accountChanged(Account changedAccount, int nValues);
}
