/*
 * Builds an AWT Font either from XML attributes or from three strings. Both public entry points
 * convert style and size first, then pass them to one private builder. The builder either creates
 * a font by name or derives one from oldFont, and returns null when too little is given. A size
 * may also be written relative to oldFont.
 */
package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.Util;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Creates an AWT font from XML parameters.
 */
public class FontFactory {

	/**
	 * Style names are looked up exactly and case-sensitively. BOLD_ITALIC is Font.ITALIC (2) plus
	 * Font.BOLD (1), which is 3.
	 */
	protected static Map<String, Integer> styleMap = new HashMap<String, Integer>();

	static {
		styleMap.put("PLAIN", Font.PLAIN);
		styleMap.put("BOLD", Font.BOLD);
		styleMap.put("PLAIN_ITALIC", Font.ITALIC);
		styleMap.put("BOLD_ITALIC", Font.ITALIC + Font.BOLD);
	}

	/** Creates a font from XML attributes */
	public static Font createFont(Attributes attributes, Font oldFont) throws SAXException {
		String sName = null;
		Integer style = null;
		int nSize = 0;

		// parse parameter
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);

			if (sAttribute.equals("name")) sName = sValue;
			else if (sAttribute.equals("style")) style = convertStyle(sValue);
			else if (sAttribute.equals("size")) nSize = convertSize(sValue, oldFont);
		}

		return createFont(sName, style, nSize, oldFont);
	}

	/** Creates a font from string parameters */
	public static Font createFont(String sName, String sStyle, String sSize, Font oldFont) throws SAXException {
		return createFont(sName, convertStyle(sStyle), convertSize(sSize, oldFont), oldFont);
	}

	private static Font createFont(String sName, Integer style, int nSize, Font oldFont) {
		Font font = null;

		// When a name is given, a font results only if both style and size are valid, and oldFont
		// is not used. For example, name="Arial" with no size returns null.
		if (sName != null && sName.length() > 0) {
			if (style != null && nSize > 0) font = new Font(sName, style.intValue(), nSize);
		}
		else if (oldFont != null) {
			// When no name is given, only the parts supplied are changed on oldFont. With neither
			// part supplied, the result is null.
			if (style != null && nSize > 0) font = oldFont.deriveFont(style.intValue(), nSize);
			else if (style != null) font = oldFont.deriveFont(style.intValue());
			else if (nSize > 0) font = oldFont.deriveFont((float) nSize);
		}

		return font;
	}

	private static Integer convertStyle(String sStyle) throws SAXException {
		Integer style = null;

		if (sStyle != null && sStyle.length() > 0) {
			style = styleMap.get(sStyle);

			if (style == null) {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "style", sStyle));
			}
		}

		return style;
	}

	private static int convertSize(String sSize, Font oldFont) throws SAXException {
		int nSize = 0;

		if (sSize != null && sSize.length() > 0) {
			try {
				// With oldFont at 12, "+2" gives 14 and "-2" gives 10. Without oldFont, parseInt
				// reads "-2" as -2, and the builder then treats that as no size because it
				// requires nSize > 0.
				if (sSize.charAt(0) == '+' && oldFont != null) nSize = oldFont.getSize() + Integer.parseInt(sSize.substring(1));
				else if (sSize.charAt(0) == '-' && oldFont != null) nSize = oldFont.getSize() - Integer.parseInt(sSize.substring(1));
				else nSize = Integer.parseInt(sSize);
			}
			catch (NumberFormatException ex) {
				// A malformed number is reported as a SAXException naming the size attribute and
				// the rejected value.
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "size", sSize));
			}
		}

		return nSize;
	}
}
