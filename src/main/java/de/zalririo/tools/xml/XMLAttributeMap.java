package de.zalririo.tools.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Map for XML attributes.
 * Content is domain independent and can therefore also be used for non-UI-dependent XML parsing.
 */
public class XMLAttributeMap {

	protected Map<String, String> map = new HashMap<String, String>();

	/** Add an attribute. */
	public void put(String sAttribute, String sValue) {
		map.put(sAttribute, sValue);
	}

	/** Get an attribute value by name. */
	public String get(String sAttribute) {
		return map.get(sAttribute);
	}

	public boolean getBoolean(String sAttribute, boolean bDefaultValue) {
		String sValue = map.get(sAttribute);

		return sValue != null ? sValue.equalsIgnoreCase("true") : bDefaultValue;
	}

	public int getInt(String sAttribute, int nDefaultValue) {
		String sValue = map.get(sAttribute);

		if (sValue != null && sValue.length() > 0) {
			try {
				return Integer.parseInt(sValue);
			}
			catch (NumberFormatException e) {
				return nDefaultValue;
			}
		}
		else {
			return nDefaultValue;
		}
	}
}
