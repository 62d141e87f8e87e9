/*
 * Holds the account array in static state and indexes it by account number, both to the account
 * and to its array position; registered listeners are notified in registration order when
 * fireAccountChanged is called.
 */
package de.obnoro.photography.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statische Klasse zur Verwaltung der Nutzeraccounts
 */
public class Accounts
{
	private static Account[] accounts;
	private static final Map<Integer, Account> accountMap = new HashMap<>();
	private static final Map<Integer, Integer> accountIndicesMap = new HashMap<>();

	private static final List<AccountChangeListener> changeListener = new ArrayList<>();

	public static void setAccounts(Account[] accountArray)
	{
		accounts = accountArray;
		int n = 0;
		for(Account account : accounts)
		{
			accountMap.put(account.getNr(), account);
			// With duplicate numbers the later account wins in both maps, e.g. numbers 5, 7, 5
			// give index 2 for 5.
			accountIndicesMap.put(account.getNr(), n++);
		}
	}
	
	public static Account[] getAccounts()
	{
		return accounts;
	}
	
	public static Account getAccount(int nNr)
	{
		return accountMap.get(nNr);
	}

	public static int getAccountIndex(int nNr)
	{
		Integer index = accountIndicesMap.get(nNr);
		// Unknown numbers, or lookups before setAccounts, yield -1.
		return index != null ? index : -1;
	}
	
	public static void addAccountChangeListener(AccountChangeListener listener)
	{
		changeListener.add(listener);
	}

	public static void removeAccountChangeListener(AccountChangeListener listener)
	{
		changeListener.remove(listener);
	}

	public static void fireAccountChanged(Account changedAccount, int nValues)
	{
		// Adding or removing a listener from inside accountChanged breaks this loop.
		for(AccountChangeListener listener : changeListener)
		{
			listener.accountChanged(changedAccount, nValues);
		}
	}
}
