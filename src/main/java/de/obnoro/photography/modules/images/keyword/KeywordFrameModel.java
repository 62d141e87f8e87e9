/*
 * Table model over the keywords in the client's keyword map, held in a list sorted by Keyword's
 * natural order so rows can be found by binary search. Columns are name, description, priority,
 * one per additional language, four flags, then one per account. The language and account counts
 * are read once, at construction. A table edit changes the Keyword in place and is then passed to
 * KeywordModel.changeKeyword along with flags saying what changed. addKeyword, changeKeyword and
 * deleteKeyword keep the list and the row events in step with outside changes.
 */
package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class KeywordFrameModel extends AbstractTableModel
{


	/**
	 * Must stay sorted, because addKeyword, changeKeyword and deleteKeyword all locate rows with
	 * binary search.
	 */
	private final List<Keyword> data = new ArrayList<>();
	private final int nTranslationCount;
	private final int nAccountCount;
	private final KeywordModel keywordModel;

	public KeywordFrameModel(KeywordModel keywordModel)
	{
		this.keywordModel = keywordModel;
		
		nTranslationCount = Configuration.getAdditionalLanguages().length;
		nAccountCount = Accounts.getAccounts().length;
		
		Map<Integer, Keyword> keywordMap =
			Client.getInstance().getKeywords().getKeywordMap();
		data.addAll(keywordMap.values());
		Collections.sort(data);
	}

	public Keyword getKeyword(int nRow)
	{
		return data.get(nRow);
	}

	public void addKeyword(Keyword k)
	{
		int nPos = Collections.binarySearch(data, k);
		// When the keyword is absent, binarySearch returns -(insertion point) - 1, so -3 becomes
		// position 2. A keyword that compares equal to one already present is inserted at the
		// position found.
		if (nPos < 0)
			nPos = -(nPos + 1);
		data.add(nPos, k);
		fireTableRowsInserted(nPos, nPos);
	}

	public void changeKeyword(
		Keyword k,
		boolean bNameChanged,
		String sOldName)
	{
		if (bNameChanged)
		{
			// reposition keyword
			String sNewName = k.getName();
			// The old name is put back briefly so the keyword compares as it did when it was
			// placed and deleteKeyword finds its old slot. It is then reinserted under the new
			// name at its new sorted position.
			k.setName(sOldName);
			deleteKeyword(k);
			k.setName(sNewName);
			addKeyword(k);
		}
		else
		{
			int nPos = Collections.binarySearch(data, k);
			fireTableRowsUpdated(nPos, nPos);
		}
	}

	public void deleteKeyword(Keyword k)
	{
		int nPos = Collections.binarySearch(data, k);
		if (nPos >= 0)
		{
			data.remove(nPos);
			fireTableRowsDeleted(nPos, nPos);
		}
	}

	public int getColumnCount()
	{
		// 3 fixed columns, plus the translations, plus 4 flags, plus the accounts: 2 languages and
		// 3 accounts give 12 columns.
		return 3 + nTranslationCount + 4 + nAccountCount;
	}

	public int getRowCount()
	{
		return data.size();
	}

	public boolean isCellEditable(int nRow, int nColumn)
	{
		return true;
	}

	public void setValueAt(Object value, int nRow, int nColumn)
	{
		boolean bNameChanged = false;
		String sOldName = null;
		boolean bSynonymChanged = false;
		boolean bIncludeChanged = false;

		Keyword k = data.get(nRow);
		if (nColumn < 3)
		{
			switch (nColumn)
			{
				case 0 :
					{
						sOldName = k.getName();
						k.setName((String) value);
						bNameChanged = !k.getName().equals(sOldName);
						break;
					}
				case 1 :
					k.setDescription((String) value);
					break;
				case 2 :
					k.setPriority(((Integer) value).intValue());
					break;
			}
		}
		else
		{
			if (nColumn < 3 + nTranslationCount)
			{
				// Translation columns start at 3, so column 3 is translation 0.
				k.getTranslations()[nColumn - 3] = (String) value;
			}
			else
			{
				if (nColumn < 3 + nTranslationCount + 4)
				{
					// Subtracting the translation count maps the four flag columns onto 3 to 6.
					// With 2 languages, column 5 is include and column 8 is include children.
					switch (nColumn - nTranslationCount)
					{
						case 3 :
							{
								boolean bOldValue = k.isInclude();
								k.setInclude(((Boolean) value).booleanValue());
								bIncludeChanged = k.isInclude() != bOldValue;
								break;
							}
						case 4 :
							{
								boolean bOldValue = k.isSynonym();
								k.setSynonym(((Boolean) value).booleanValue());
								bSynonymChanged = k.isSynonym() != bOldValue;
								break;
							}
						case 5 :
							k.setIncludeParents(((Boolean) value).booleanValue());
							break;
						case 6 :
							k.setIncludeChildren(((Boolean) value).booleanValue());
							break;
					}
				}
				else
				{
					// account columns
					Account account = Accounts.getAccounts()[nColumn - (3 + nTranslationCount + 4)];
					// A checked account cell means the account is not excluded. Checking removes
					// the account number from the keyword's exclusions, and unchecking adds it.
					if (((Boolean) value).booleanValue())
						k.removeExcludeAccount(account.getNr());
					else
						k.addExcludeAccount(account.getNr());
				}
			}
		}

		try
		{
			// Passes the edit on together with the change flags; a SQLException is shown to the
			// user rather than thrown.
			keywordModel.changeKeyword(k, bNameChanged, sOldName, bSynonymChanged, bIncludeChanged);
		}
		catch (SQLException ex)
		{
			Client.getInstance().showException(ex);
		}
	}

	public Class<?> getColumnClass(int nColumn)
	{
		// Integer for priority and Boolean for the flag and account columns make JTable use
		// numeric and check-box editing for them.
		if (nColumn == 2)
			return Integer.class;
		if (nColumn >= 3 + nTranslationCount)
			return Boolean.class;
		return super.getColumnClass(nColumn);
	}

	public Object getValueAt(int nRow, int nColumn)
	{
		Keyword k = data.get(nRow);
		if (nColumn < 3)
		{
			switch (nColumn)
			{
				case 0 :
					return k.getName();
				case 1 :
					return k.getDescription();
				case 2 :
					return k.getPriority();
			}
		}
		else
		{
			if (nColumn < 3 + nTranslationCount)
			{
				return k.getTranslations()[nColumn - 3];
			}
			else
			{
				if (nColumn >= 3 + nTranslationCount + 4)
				{
					Account account = Accounts.getAccounts()[nColumn - (3 + nTranslationCount + 4)];
					// Shown as checked when the account is not excluded, the inverse of what
					// setValueAt stores.
					return !k.isAccountExcluded(account.getNr());
				}
				else
				{
					switch (nColumn - nTranslationCount)
					{
						case 3 :
							return k.isInclude();
						case 4 :
							return k.isSynonym();
						case 5 :
							return k.isIncludeParents();
						case 6 :
							return k.isIncludeChildren();
					}
				}
			}
		}
		return null;
	}


}
