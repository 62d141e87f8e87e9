package de.zalririo.tools.string;

import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility-Methoden für Strings.
 */
public class StringUtil
{
	/**
	 * Liefert true, wenn die Strings gleich sind.
	 */
	public static boolean isEqual(String s1, String s2)
	{
	if(s1 == null)
		return (s2 == null);
	
	if(s2 == null)
		return false;
	
	return s1.equals(s2);	
	}
	
	/**
	 * Vergleicht 2 Strings.
	 */
	public static int compare(String s1, String s2)
	{
	// A null string sorts after any non-null string.
	if(s1 == null)
		{
		if(s2 == null)
			return 0;
		
		return 1;
		}
	
	if(s2 == null)
		return -1;
	
	return s1.compareTo(s2);
	}
	
	/**
	* Zerteilt einen String in einzelne Token.
	* 
	* @param sString ist der String, der zerteil werden soll
	* @param sDelimiter sind die Trennzeichen z. B "([{}])"
	* @return eine Liste mit den einzelnen Token
	*/
	public static List<String> getTokenList(String sString, String sDelimiter)
	{
	if(sString != null)
		{
		List<String> list = new Vector<String>();
		// Each character of the delimiter string separates tokens. Empty tokens are dropped and
		// the others are trimmed.
		StringTokenizer st = new StringTokenizer(sString, sDelimiter);
		while(st.hasMoreTokens())
			list.add(st.nextToken().trim());
		
		return list;
		}
	else
		{
		return null;
		}
	}
	
	/**
	 * Liefert ein String-Array.
	 * 
	 * @return null oder (sString != null, String.Array).
	 */
	public static String[] getTokenArray(String sString, String sDelimiter)
	{
	List<String> list = getTokenList(sString, sDelimiter);
	if(list == null)
		return null;
	
	return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	* Verwendet den Parameter, wenn er ein ResourceBundle-Ausdruck ist und liefert den Ersatz zurück.
	* Ansonsten wird der Parameter wieder zurück geliefert.
	*/
	public static String applyResourceBundle(String sString, ResourceBundle rb)
	{
	// For "${key}" or "$key", a key missing from the bundle makes getString throw rather than
	// return the input.
	if(sString != null && rb != null)
		{
		// Resource-Eintrag? ${xyz}
		if(sString.startsWith("${") && sString.endsWith("}"))
			sString = rb.getString(sString.substring(2, sString.length()-1));
			// $xyz
		else if(sString.startsWith("$"))
			sString = rb.getString(sString.substring(1));
		}
		
	return sString;
	}

	/**
	* Testet, ob ein String Variablen enthält.
	*/
	public static boolean containsVariable(String sString)
	{
	return (sString != null && sString.indexOf('$') >= 0);
	}

	/**
	* Ersetzt Variablen in einem String.
	* 
	* Mögliche Variablen: $xyz ${xxx}
	*/
	public static String parseString(String sString, ValueProvider provider)
	{
	return parseString(sString, provider, false);
	}

	/**
	* Ersetzt Variablen in einem String.
	* 
	* Mögliche Variablen: $xyz ${xxx}
	*/
	public static String parseString(String sString, ValueProvider provider, boolean bKeepUnknownVariables)
	{
	// The provider is only consulted when the string contains "$", so it may be null otherwise.
	if(sString != null && sString.indexOf('$') >= 0)
		{
		StringBuilder sb = new StringBuilder();
		
		int	nPos = 0;
		int	nPos2;
		int	nOffset;
		char	endChar;
		char	startChar;
		while(nPos < sString.length())
			{
			nPos2 = sString.indexOf('$', nPos);
			if(nPos2 < 0)
				{
				sb.append( sString.substring(nPos));
				break;
				}
				
			sb.append(sString.substring(nPos, nPos2));
			
			// A trailing "$" has no following character, which yields an empty variable name.
			startChar = (nPos2+1 < sString.length()) ? sString.charAt(nPos2+1) : ' ';
			if(startChar != '{')
				{
				nOffset = 1;
				endChar = ' ';
				}
			else
				{
				nOffset = 2;
				endChar = '}';
				}
				
			// Position des Vorkommens von endChar finden
			nPos = sString.indexOf(endChar, nPos2);
			
			// Variable ermitteln
			String sVariable;
			// indexOf gives -1 when no end character follows. An unterminated variable such as
			// "${abc" then takes the rest of the string as its name.
			if(nPos > 0)
				sVariable = sString.substring(nPos2+nOffset, nPos);
			else
				sVariable = sString.substring(nPos2+nOffset);
				
			// Wert ermitteln
			Object value = provider.getValue(sVariable);
			if(value != null)
				sb.append(value.toString());
			else if(bKeepUnknownVariables)
				{
				if(nPos > 0)
					sb.append(sString.substring(nPos2, (endChar == '}') ? (nPos + 1) : nPos));
				else
					sb.append( sString.substring(nPos2));
				}
				
			// Weiter ab der Position von endChar
			if(nPos <= 0)
				break;
				
			// Only a closing brace is skipped. A terminating space stays in place and is copied as
			// text next round, so "a $x b" with x=1 gives "a 1 b".
			if(endChar == '}')
				nPos++;
			}
			
		return sb.toString();
		}
		
	return sString;
	}

	/**
	 * Baut aus einer String-Liste einen String mit Trennzeichen.
	 */
	public static String getString(List<String> list, char cSeparator)
	{
	if(list != null && list.size() > 0)
		{
		StringBuilder sb = new StringBuilder();
		for(String s : list)
			sb.append(s).append(cSeparator);
			
		// This removes the trailing separator. The list is non-empty, so at least one separator is
		// present.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
		}

	// An empty list also yields null, not "".
	return null;
	}

}
