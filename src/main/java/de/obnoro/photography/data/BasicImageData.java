/*
 * Base data of an image: number, file, per-language titles and descriptions, and keywords split
 * into two lists. Resolved keywords are kept as numbers in validKeywordList, in descending
 * priority. All others are strings in invalidKeywordList with a '-' or '+' prefix, '-' entries
 * first and each block alphabetical. setKeywords builds both lists, the add and delete methods
 * edit them while keeping that order, and checkKeywords re-resolves entries, setting flags that
 * stay set until resetChangedFlags.
 */
package de.obnoro.photography.data;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.Keywords;
import de.obnoro.photography.modules.images.keyword.Keyword;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

public class BasicImageData
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(BasicImageData.class.getName());

	/**
	 * A null array gives null; a null element gives 0 at its index, e.g. images 5 and null give
	 * {5, 0}.
	 */
	public static int[] getImageNumbersArray(BasicImageData[] imageData)
	{
		if(imageData != null)
		{
			int[] imageNumbers = new int[imageData.length];
			for(int i = 0; i < imageData.length; i++)
			{
				imageNumbers[i] = imageData[i] != null ? imageData[i].nImageNr : 0;
			}
			return imageNumbers;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Joins the numbers with commas and drops the trailing comma, e.g. images 3 and 7 give "3,7";
	 * an empty array gives an empty string.
	 */
	public static String getImageNumbersList(BasicImageData[] imageData)
	{
		if(imageData != null)
		{
			StringBuilder sb = new StringBuilder();
			for(BasicImageData data : imageData)
			{
				sb.append(data.nImageNr).append(',');
			}
			if(sb.length() > 0)
			{
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
		else
		{
			return null;
		}
	}
	
	protected int nImageNr;
	protected String[] titles;
	protected String[] descriptions;
	protected List<String> invalidKeywordList;
	protected List<Integer> validKeywordList;
	protected File file;
	protected String sFilename;
	
	protected boolean bInvalidKeywordsChanged;
	protected boolean bValidKeywordsChanged;

	/**
	 * One title and one description slot per entry of Configuration.getAllLanguages(), all null at
	 * first.
	 */
	public BasicImageData()
	{
		titles = new String[Configuration.getAllLanguages().length];
		descriptions = new String[Configuration.getAllLanguages().length];
	}
	
	public int getImageNr()
	{
		return nImageNr;
	}
	
	public void setImageNr(int nImageNr)
	{
		this.nImageNr = nImageNr;
	}

	public String[] getTitles()
	{
		return titles;
	}

	public void setTitles(String[] titles)
	{
		this.titles = titles;
	}
	
	public String[] getDescriptions()
	{
		return descriptions;
	}
	
	public void setDescriptions(String[] descriptions)
	{
		this.descriptions = descriptions;
	}
	
	public List<String> getInvalidKeywords()
	{
		return invalidKeywordList;
	}
	
	public void setInvalidKeywords(List<String> invalidKeywordList)
	{
		this.invalidKeywordList = invalidKeywordList;
	}
	
	public List<Integer> getValidKeywords()
	{
		return validKeywordList;
	}
	
	public void setValidKeyword(List<Integer> validKeywordList)
	{
		this.validKeywordList = validKeywordList;
	}
	
	public String getFilename()
	{
		return sFilename;
	}
	
	public void setFilename(String sFilename)
	{
		this.sFilename = sFilename;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Also sets the filename from the file, so file must not be null.
	 */
	public void setFile(File file)
	{
		this.file = file;
		setFilename(file.getName());
	}
	
	public boolean isInvalidKeywordsChanged()
	{
		return bInvalidKeywordsChanged;
	}
	
	public boolean isValidKeywordsChanged()
	{
		return bValidKeywordsChanged;
	}

	public void resetChangedFlags()
	{
		bInvalidKeywordsChanged = false;
		bValidKeywordsChanged = false;
	}
	
	/**
	 * Reuses or creates both lists and empties them, so a null or empty array leaves two empty
	 * lists; the change flags are not touched.
	 */
	public void setKeywords(String[] keywordArray)
	{
		if(invalidKeywordList == null)
		{
			invalidKeywordList = new ArrayList<String>();
		}
		else
		{
			invalidKeywordList.clear();
		}
		if(validKeywordList == null)
		{
			validKeywordList = new ArrayList<Integer>();
		}
		else
		{
			validKeywordList.clear();
		}
		if(keywordArray != null && keywordArray.length > 0)
		{
			Keywords keywords = Client.getInstance().getKeywords();
			List<Keyword> validList = new ArrayList<Keyword>();
			for(String sKeyword : keywordArray)
			{
				sKeyword = sKeyword.trim();
				// An entry holding commas is split further, e.g. " a, b " and "c" give a, b and c.
				if(sKeyword.indexOf(',') >= 0)
				{
					String[] splittedKeywords = sKeyword.split(",");
					for(String s : splittedKeywords)
					{
						addSingleKeyword(keywords, validList, s.trim());
					}
				}
				else
				{
					addSingleKeyword(keywords, validList, sKeyword);
				}
			}
			sortInvalidKeywordList(invalidKeywordList);
			// Valid keywords are sorted as objects by priority first; only then are their numbers
			// stored.
			sortValidKeywordList(validList);
			for(Keyword keyword : validList)
			{
				validKeywordList.add(keyword.getNr());
			}
		}
	}

	/**
	 * Empty strings are skipped. The lookup result picks the list: null adds '-' plus the text, a
	 * Keyword goes to validList, and any other object adds '+' plus the text.
	 */
	private void addSingleKeyword(Keywords keywords, List<Keyword> validList, String sKeyword)
	{
		if(sKeyword.length() > 0)
		{
			Object o = keywords.getKeyword(sKeyword);
			if(o == null)
			{
				invalidKeywordList.add('-' + sKeyword);
			}
			else if(o instanceof Keyword)
			{
				validList.add((Keyword) o);
			}
			else
			{
				invalidKeywordList.add('+' + sKeyword);
			}
		}
	}

	public static void sortInvalidKeywordList(List<String> list)
	{
		// -keywords, dann +keywords, in jedem Block Sortierung alphabetisch
		if(list != null && list.size() > 1)
		{
			// Entries with the same first char compare alphabetically ignoring case; otherwise the
			// '-' entry comes first, e.g. "+b", "-z", "-a" sorts to "-a", "-z", "+b". Entries must
			// be non-empty.
			Collections.sort(list, new Comparator<String>()
			{
				@Override
				public int compare(String s1, String s2)
				{
					if(s1.charAt(0) == s2.charAt(0))
					{
						return s1.compareToIgnoreCase(s2);
					}
					else
					{
						return s1.charAt(0) == '-' ? - 1 : 1;
					}
				}
			});
		}
	}

	private void sortValidKeywordList(List<Keyword> list)
	{
		// Sortierung nach Prioritäten
		if(list != null && list.size() > 1)
		{
			Collections.sort(list, new Comparator<Keyword>()
			{
				@Override
				public int compare(Keyword n1, Keyword n2)
				{
					// Higher priority comes first: priorities 5 and 2 give 2 - 5 = -3, so the 5
					// sorts before the 2.
					return n2.getPriority() - n1.getPriority();
				}
			});
		}
	}

	public void addKeyword(Keyword keyword)
	{
		if(keyword != null)
		{
			// Only keywords of type 3 enter validKeywordList, which must already exist; any other
			// type goes through addInvalidKeyword with its DB name.
			if(keyword.getType() == 3)
			{
				if(!validKeywordList.contains(keyword.getNr()))
				{
					Keywords keywords = Client.getInstance().getKeywords();
					int i;
					// Stops at the first listed keyword of lower priority, so the new one goes
					// after all of equal or higher priority; numbers that no longer resolve are
					// passed over.
					for(i = 0; i < validKeywordList.size(); i++)
					{
						Keyword kw = keywords.getKeyword(validKeywordList.get(i).intValue());
						if(kw != null && keyword.getPriority() > kw.getPriority())
						{
							break;
						}
					}
					validKeywordList.add(i, keyword.getNr());
				}
			}
			else
			{
				addInvalidKeyword(keyword.getDBName());
			}
		}
	}

	public void addInvalidKeyword(String sKeyword)
	{
		// Needs a prefix plus at least one char; an exact duplicate is ignored, and a missing '+'
		// or '-' prefix throws IllegalArgumentException.
		if(sKeyword != null && sKeyword.length() > 1 && !invalidKeywordList.contains(sKeyword))
		{
			char c1 = sKeyword.charAt(0);
			if(c1 != '+' && c1 != '-')
			{
				throw new IllegalArgumentException(rb.getString("invalidKeywordChar.exception"));
			}
			int i;
			for(i = 0; i < invalidKeywordList.size(); i++)
			{
				String s = invalidKeywordList.get(i);
				if(s.length() > 0)
				{
					char c2 = s.charAt(0);
					// Inserts before the first same-prefix entry that sorts after it, or before
					// the first '+' entry when adding a '-' one; e.g. adding "-kiwi" to "-apple",
					// "-pear", "+dog" lands at index 1.
					if((c1 == c2 && sKeyword.compareToIgnoreCase(s) < 0) || (c1 == '-' && c2 == '+'))
					{
						break;
					}
				}
			}
			invalidKeywordList.add(i, sKeyword);
		}
	}
	
	public void deleteKeyword(Keyword keyword)
	{
		if(keyword.getType() == 3)
		{
			// Boxing to Integer makes this remove(Object), which removes the keyword number
			// instead of the entry at that index.
			validKeywordList.remove(new Integer(keyword.getNr()));
		}
		else
		{
			invalidKeywordList.remove(keyword.getDBName());
		}
	}

	public boolean checkKeywords()
	{
		Keywords keywords = Client.getInstance().getKeywords();
		if(invalidKeywordList != null && invalidKeywordList.size() > 0)
		{
			// Iterates over a copy because entries are removed from and re-added to the live list
			// inside the loop.
			String[] array = new String[invalidKeywordList.size()];
			array = invalidKeywordList.toArray(array);
			for(String s : array)
			{
				if(s != null && s.length() > 0)
				{
					char c = s.charAt(0);
					String sKeyword = s.substring(1);
					Object o = keywords.getKeyword(sKeyword);
					// Re-prefixes each entry by a fresh lookup: unknown text becomes '-', a
					// non-Keyword result becomes '+', and a Keyword is handed to addKeyword.
					// Entries whose prefix already fits stay unchanged.
					if(o == null)
					{
						if(c != '-')
						{
							invalidKeywordList.remove(s);
							addInvalidKeyword('-' + sKeyword);
							bInvalidKeywordsChanged = true;
						}
					}
					else if(o instanceof Keyword)
					{
						invalidKeywordList.remove(s);
						addKeyword((Keyword) o);
						bInvalidKeywordsChanged = true;
						bValidKeywordsChanged = true;
					}
					else if(c != '+')
					{
						invalidKeywordList.remove(s);
						addInvalidKeyword('+' + sKeyword);
						bInvalidKeywordsChanged = true;
					}
				}
				else
				{
					invalidKeywordList.remove(s);
				}
			}
		}
		if(validKeywordList != null && validKeywordList.size() > 0)
		{
			Integer[] array = new Integer[validKeywordList.size()];
			array = validKeywordList.toArray(array);
			for(Integer nr : array)
			{
				// Numbers no longer found in the keyword store are dropped with a logged warning.
				if(keywords.getKeyword(nr.intValue()) == null)
				{
					Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "keywordNotFound.info", nr));
					validKeywordList.remove(nr);
					bValidKeywordsChanged = true;
				}
			}
		}
		// The flags accumulate since the last resetChangedFlags, so true can also come from
		// earlier calls.
		return bValidKeywordsChanged || bInvalidKeywordsChanged;
	}
}
