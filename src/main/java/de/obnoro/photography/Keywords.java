/*
 * Keeps an in-memory catalogue of keywords, indexed in two ways: by number for every keyword, and
 * by lowercased name for included keywords only. A name shared by several keywords maps to a list
 * rather than a single Keyword. readKeywords rebuilds both maps from the database module, and the
 * add, delete and keywordChanged methods keep the name index in step with later edits.
 * assignImagesToKeywords records which images carry each keyword and sets its state.
 * getTranslatedKeywords builds the keyword strings for one image and account, applying the
 * agency's limits and rules.
 */
package de.obnoro.photography;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.modules.images.keyword.Keyword;
import de.obnoro.photography.modules.images.keyword.KeywordTranslation;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public final class Keywords {
	private static final ResourceBundle rb = ResourceBundle.getBundle(Keywords.class.getName());
	private final Map<Integer, Keyword> keywordMap = new HashMap<Integer, Keyword>();
	/**
	 * Each value is either a single Keyword or a List<Keyword> of two or more, so callers of
	 * getStringKeywordMap and getKeyword(String) must check which.
	 */
	private final Map<String, Object> stringKeywordMap = new HashMap<String, Object>();

	public void readKeywords(KeywordsDBModule dbModule) throws SQLException {
		keywordMap.clear();
		stringKeywordMap.clear();
		List<Keyword> keywordList = dbModule.getKeywords();
		for (Keyword keyword: keywordList) {
			addKeyword(keyword);
		}
	}

	public void addKeyword(Keyword keyword) {
		keywordMap.put(keyword.getNr(), keyword);
		if (keyword.isInclude()) addKeywordToStringMap(keyword);
	}

	/**
	 * The first keyword under a name is stored bare, a second turns the entry into a two-element
	 * list, and later ones are appended. Lowercasing the key makes name lookups case-insensitive.
	 */
	private void addKeywordToStringMap(Keyword keyword) {
		String sKey = keyword.getName().toLowerCase();
		Object o = stringKeywordMap.get(sKey);
		if (o == null) {
			stringKeywordMap.put(sKey, keyword);
		} else if (o instanceof Keyword) {
			List<Keyword> list = new ArrayList<Keyword>(2);
			list.add(((Keyword) o));
			list.add(keyword);
			stringKeywordMap.put(sKey, list);
		} else {
			((List<Keyword>) o).add(keyword);
		}
	}

	/**
	 * An unknown number does nothing, because the private overload ignores a null keyword.
	 */
	public void deleteKeyword(int nNr) {
		Keyword keyword = keywordMap.get(nNr);
		deleteKeyword(keyword, keyword != null ? keyword.getName() : null);
	}

	public void deleteKeyword(Keyword keyword) {
		deleteKeyword(keyword, keyword.getName());
	}

	private void deleteKeyword(Keyword keyword, String sKeyword) {
		if (keyword != null) {
			keywordMap.remove(keyword.getNr());
			deleteKeywordFromStringMap(keyword, sKeyword);
		}
	}

	/**
	 * The name to remove under is passed in because it can differ from the keyword's current name
	 * after a rename. When a list shrinks to one element, it is turned back into a bare Keyword,
	 * so the single-or-list rule still holds.
	 */
	private void deleteKeywordFromStringMap(Keyword keyword, String sKeyword) {
		String sKey = sKeyword.toLowerCase();
		Object o = stringKeywordMap.get(sKey);
		if (o != null) {
			if (o instanceof Keyword) {
				stringKeywordMap.remove(sKey);
			} else {
				List<Keyword> list = (List<Keyword>) o;
				list.remove(keyword);
				if (list.size() == 1) stringKeywordMap.put(sKey, list.get(0));
			}
		}
	}

	/**
	 * If the include state flipped, the keyword is added to or removed from the name index under
	 * its current name. Otherwise, an included keyword with a non-null old name is moved from the
	 * old key to the new one.
	 */
	public void keywordChanged(Keyword keyword, String sOldName, boolean bStateChanged) {
		if (bStateChanged) {
			if (keyword.isInclude()) {
				addKeywordToStringMap(keyword);
			} else {
				deleteKeywordFromStringMap(keyword, keyword.getName());
			}
		} else if (keyword.isInclude() && sOldName != null) {
			deleteKeywordFromStringMap(keyword, sOldName);
			addKeywordToStringMap(keyword);
		}
	}

	public Map<Integer, Keyword> getKeywordMap() {
		return keywordMap;
	}

	public Map<String, Object> getStringKeywordMap() {
		return stringKeywordMap;
	}

	public Keyword getKeyword(int nNr) {
		return keywordMap.get(nNr);
	}

	public Object getKeyword(String sKeyword) {
		return stringKeywordMap.get(sKeyword.toLowerCase());
	}

	public boolean hasKeywordChilds(Keyword keyword) {
		for (Keyword kw: keywordMap.values()) {
			if (kw.getParentNr() == keyword.getNr()) return true;
		}
		return false;
	}

	public void reset() {
		for (Keyword keyword: keywordMap.values()) { keyword.reset(); }
	}

	/**
	 * Keyword numbers with no entry are skipped. For example, with 4 images, a keyword on all 4
	 * gets state 2 and one on 1 to 3 gets state 1, while a count of 0 leaves the state unchanged.
	 */
	public void assignImagesToKeywords(BasicImageData[] images) {
		for (BasicImageData imageData: images) {
			List<Integer> nrList = imageData.getValidKeywords();
			if (nrList != null) {
				for (Integer nr: nrList) {
					Keyword keyword = keywordMap.get(nr);
					if (keyword != null) { keyword.addImage(imageData.getImageNr()); }
				}
			}
		}
		for (Keyword keyword: keywordMap.values()) {
			int imageCount = keyword.getImageCount();
			if (imageCount == images.length) {
				keyword.setState((byte) 2);
			} else if (imageCount > 0) {
				keyword.setState((byte) 1);
			}
		}
	}

	public String[] getTranslatedKeywords(BasicImageData data, Account account) throws MethodFailedException {
		if (data == null || account == null) { return null; }
		Set<String> keywordsUsed = new HashSet<String>();
		List<String> list = new ArrayList<String>(data.getValidKeywords().size() + data.getInvalidKeywords().size());
		String sKeyword;
		// -1 selects the keyword's own name, 0 and up a translation slot, and -2 no language. A
		// second language equal to the first is disabled so it is not emitted twice.
		int nLangIndex1 = getLanguageIndex(account.getLanguage());
		int nLangIndex2 = getLanguageIndex(account.getLanguage2());
		if (nLangIndex2 == nLangIndex1) { nLangIndex2 = -2; }
		for (Integer keywordNr: data.getValidKeywords()) {
			Keyword keyword = keywordMap.get(keywordNr);
			if (keyword == null) {
				Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "keywordNotFound.error", keywordNr));
				continue;
			}
			if (keyword.isAccountExcluded(account.getNr())) {  continue; }
			if (nLangIndex1 >= -1) {
				sKeyword = ((nLangIndex1 == -1) ? keyword.getName() : keyword.getTranslations()[nLangIndex1]);
				// A false return means the agency maximum was reached, which ends the whole loop.
				if (!addKeywordToList(list, sKeyword, account, keywordsUsed)) { break; }
			}
			if (nLangIndex2 >= -1) {
				sKeyword = ((nLangIndex2 == -1) ? keyword.getName() : keyword.getTranslations()[nLangIndex2]);
				if (!addKeywordToList(list, sKeyword, account, keywordsUsed)) { break; }
			}
		}
		// a maximum of 0 means no limit
		if (account.getAgency().getKeywordsMax() <= 0 || list.size() < account.getAgency().getKeywordsMax()) {
			for (String s: data.getInvalidKeywords()) {
				if (s != null && s.length() > 1) {
					sKeyword = s.substring(1);
					if (!addKeywordToList(list, sKeyword, account, keywordsUsed)) { break; }
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Throws if a non-null language is neither the default nor one of the additional languages.
	 */
	private int getLanguageIndex(Language lang) throws MethodFailedException {
		int nLangIndex;
		if (lang != null) {
			if (lang.equals(Configuration.getDefaultLanguage())) {
				nLangIndex = -1;
			} else {
				Language[] languages = Configuration.getAdditionalLanguages();
				for (nLangIndex = 0; nLangIndex < languages.length; nLangIndex++) {
					if (languages[nLangIndex].equals(lang)) { break; }
				}
				if (nLangIndex >= languages.length) {
					throw new MethodFailedException(Util.getLocalizedMessage(rb, "langUnknown.error", lang.getName()));
				}
			}
		} else {
			nLangIndex = -2;
		}
		return nLangIndex;
	}

	/**
	 * Splits the text into KeywordTranslation parts. Parts excluded for the account are skipped,
	 * and so are parts containing a space when single-word keywords are required. Duplicates are
	 * checked case-sensitively after umlaut replacement, across every call that shares
	 * keywordsUsed. The method returns false once the list reaches a positive maximum.
	 */
	protected boolean addKeywordToList(List<String> list, String sKeyword, Account account, Set<String> keywordsUsed) throws MethodFailedException {
		if (sKeyword == null || sKeyword.length() <= 0) { return true; }
		KeywordTranslation kt;
		String sPart;
		List<KeywordTranslation> translationList = KeywordTranslation.getTranslationList(sKeyword);
		for (Iterator<KeywordTranslation> it = translationList.iterator(); it.hasNext();) {
			kt = it.next();
			if (!kt.isAccountExcluded(account.getNr())) {
				sPart = kt.getTranslation();
				if (account.getAgency().isReplaceUmlauts()) {
					sPart = replaceUmlauts(sPart);
				}
				if (sPart.length() > 0 && !keywordsUsed.contains(sPart)) {
					if (!account.getAgency().isSingleWordKeywords() || sPart.indexOf(' ') < 0) {
						list.add(sPart);
						keywordsUsed.add(sPart);
						if (account.getAgency().getKeywordsMax() > 0 && list.size() >= account.getAgency().getKeywordsMax()) { return false; }
					}
				}
			}
		}
		return true;
	}

	/**
	 * For example, "Größe" becomes "Groesse".
	 */
	protected static String replaceUmlauts(String s) {
		s = s.replace("\u00E4", "ae");
		s = s.replace("\u00F6", "oe");
		s = s.replace("\u00FC", "ue");
		s = s.replace("\u00C4", "Ae");
		s = s.replace("\u00D6", "Oe");
		s = s.replace("\u00DC", "Ue");
		s = s.replace("\u00DF", "ss");
		return s;
	}
}
