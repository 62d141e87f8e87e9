/*
 * Static helpers that cut values out of text lines, either by searching for begin and end markers
 * or by reading leading digits.
 */
package de.obnoro.photography.web;

import java.util.ArrayList;
import java.util.List;

public final class ParserUtil {

	/**
	 * Example: ("id=42&x", "id=", '&') returns "42"; null input, a missing start marker or a
	 * missing end gives null.
	 */
	public static String getValue(String s, String sBegin, char cEnd) {
		if (s != null) {
			int n1 = s.indexOf(sBegin);
			if (n1 >= 0) {
				int nBegin = n1 + sBegin.length();
				int n2 = s.indexOf(cEnd, nBegin);
				if (n2 > n1) {
					return s.substring(nBegin, n2);
				}
			}
		}
		return null;
	}

	/**
	 * Works like the overload above, but searches from nStart and uses a string end marker; s must
	 * not be null.
	 */
	public static String getValue(String s, String sBegin, String sEnd, int nStart) {
		int n1 = s.indexOf(sBegin, nStart);
		if (n1 >= 0) {
			int nBegin = n1 + sBegin.length();
			int n2 = s.indexOf(sEnd, nBegin);
			if (n2 > n1) {
				return s.substring(nBegin, n2);
			}
		}
		return null;
	}

	/**
	 * Parses the run of digits at nBegin, so index 5 of "page 12" gives 12; no digit there, or too
	 * many digits, throws NumberFormatException.
	 */
	public static int getIntValue(String s, int nBegin) {

		if (s != null && nBegin >= 0) {
			int i;
			for (i = nBegin; i < s.length(); i++) {
				if (!Character.isDigit(s.charAt(i))) {
					break;
				}
			}
			return Integer.parseInt(s.substring(nBegin, i));
		}
		return 0;
	}

	/**
	 * Each cell runs from after its tag's '>' to the next </td or <td, or else to the end of the
	 * string; "<td>a</td><td class=x>b" gives [a, b].
	 */
	public static List<String> splitHTMLTableRow(String s) {
		List<String> columns = new ArrayList<String>();
		if (s != null) {
			int nEnd;
			for (int n = 0; n < s.length(); n = nEnd) {
				int nStart = s.indexOf("<td", n);
				if (nStart < 0) {
					break;
				}
				int nEnd1 = s.indexOf("</td", nStart + 4);
				int nEnd2 = s.indexOf("<td", nStart + 4);
				nEnd = s.length();
				if (nEnd1 > 0) {
					nEnd = nEnd1;
				}
				if (nEnd2 > 0 && nEnd2 < nEnd) {
					nEnd = nEnd2;
				}
				nStart = s.indexOf('>', nStart);
				if (nStart > 0) {
					columns.add(s.substring(nStart + 1, nEnd));
				} else {
					break;
				}
			}
		}
		return columns;
	}

	/**
	 * Reads leading digits and dots, so "12.5 MB" gives 12.5; a string that starts with anything
	 * else throws NumberFormatException.
	 */
	public static float getFloatValue(String s) {
		if (s != null) {
			int n;
			for (n = 0; n < s.length(); n++) {
				if (s.charAt(n) != '.' && !Character.isDigit(s.charAt(n))) {
					break;
				}
			}
			return Float.parseFloat(s.substring(0, n));
		} else {
			return 0.0f;
		}
	}

}
