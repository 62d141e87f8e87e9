package de.obnoro.photography.web;

/**
 * Abstract implementation of a PageParser with convenience methods.
 *
 */
public abstract class AbstractParser implements PageParser {
	/**
	 * Helper method to get the string between characters.
	 * 
	 * @param s  the string
	 * @param cBegin  the begin character
	 * @param cEnd  the end character
	 * @return  string between characters or null 
	 */
	protected String getValue(String s, char cBegin, char cEnd) {
		return getValue(s, cBegin, cEnd, 0);
	}

	/**
	 * Helper method to get the string between characters.
	 * 
	 * @param s  the string
	 * @param cBegin  the begin character
	 * @param cEnd  the end character
	 * @param nStart  the starting index
	 * @return  string between characters or null 
	 */
	protected String getValue(String s, char cBegin, char cEnd, int nStart) {
		int nBegin;
		int nEnd;
		String sResult = null;
		nBegin = s.indexOf(cBegin, nStart);
		if (nBegin>=0) {
			nBegin++;
			nEnd = s.indexOf(cEnd, nBegin);
			if (nEnd>nBegin-1) {
				sResult = s.substring(nBegin, nEnd);
			}
		}
		return sResult;
	}

	/**
	 * Helper method to get the string after the pattern.
	 * 
	 * @param s  the string
	 * @param sBegin  the begin part
	 * @return  string after the pattern or null 
	 */
	protected String getValue(String s, String sBegin) {
		int nBegin;
		String sResult = null;
		nBegin = s.indexOf(sBegin);
		if (nBegin>=0) {
			nBegin += sBegin.length();
			sResult = s.substring(nBegin);
		}
		return sResult;
	}

	/**
	 * Helper method to get the string after the begin part and before the end character.
	 * 
	 * @param s  the string
	 * @param sBegin  the begin part
	 * @param cEnd  the end character
	 * @return  string between begin part and character or null 
	 */
	protected String getValue(String s, String sBegin, char cEnd) {
		int nBegin;
		int nEnd;
		String sResult = null;
		nBegin = s.indexOf(sBegin);
		if (nBegin>=0) {
			nBegin += sBegin.length();
			nEnd = s.indexOf(cEnd, nBegin);
			if (nEnd>nBegin-sBegin.length()) {
				sResult = s.substring(nBegin, nEnd);
			}
		}
		return sResult;
	}

	/**
	 * Helper method to get the string between pattern.
	 * 
	 * @param s  the string
	 * @param sBegin  the begin part
	 * @param sEnd  the end part
	 * @return  string between parts or null 
	 */
	protected String getValue(String s, String sBegin, String sEnd) {
		return getValue(s, sBegin, sEnd, 0);
	}

	/**
	 * Helper method to get the string between pattern.
	 * 
	 * @param s  the string
	 * @param sBegin  the begin part
	 * @param sEnd  the end part
	 * @param nStart  the starting index
	 * @return  string between parts or null 
	 */
	protected String getValue(String s, String sBegin, String sEnd, int nStart) {
		int nBegin;
		int nEnd;
		String sResult = null;
		nBegin = s.indexOf(sBegin, nStart);
		if (nBegin>=0) {
			nBegin += sBegin.length();
			nEnd = s.indexOf(sEnd, nBegin);
			if (nEnd>nBegin-sBegin.length()) {
				sResult = s.substring(nBegin, nEnd);
			}
		}
		return sResult;
	}

}
