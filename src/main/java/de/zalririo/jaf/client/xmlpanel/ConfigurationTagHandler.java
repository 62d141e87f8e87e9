/*
 * Collects the data of a "configuration" XML element during SAX parsing. The element's attributes
 * go into a map, and any value starting with '$' is first resolved through a resource bundle. A
 * nested "primaryKey" subtree is handed to a PrimaryKeyInfo built from that tag's attributes. A
 * flag set on the primaryKey start tag sends every start, end and character event to that object
 * until the matching end tag clears it. Callers read the map and the key info after parsing.
 */
package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyInfoFactory;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xml.AbstractXMLTagHandler;
import de.zalririo.tools.xml.XMLAttributeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <em>ConfigurationTagHandler</em> class
 */
public class ConfigurationTagHandler extends AbstractXMLTagHandler {

	protected XMLAttributeMap attributeMap = new XMLAttributeMap();
	
	/**
	 * Stays null when the parsed document has no primaryKey element.
	 */
	protected PrimaryKeyInfo primaryKeyInfo;
	
	/**
	 * True from the primaryKey start tag through its own end tag.
	 */
	protected boolean bParsingPrimaryKeyInfo;

	//====================================================
	// PUBLIC METHODS
	//====================================================
	public XMLAttributeMap getAttributeMap() {
		return attributeMap;
	}
	
	public PrimaryKeyInfo getPrimaryKeyInfo() {
		return primaryKeyInfo;
	}

	//====================================================
	// PROTECTED METHODS
	//====================================================
	protected void startConfigurationElement(Attributes attributes) throws SAXException {
		// Store attributes for dialog information
		for (int i=0; i<attributes.getLength(); i++) {
			// get value
			String sValue = attributes.getValue(i);
			
			// i18n e.g $i18n('labels.name')
			if (sValue != null && sValue.length() > 0 && sValue.charAt(0) == '$') {
				// Only values whose first character is '$' are resolved through the inherited
				// bundle xmlRB; null and empty values are stored unchanged.
				sValue = StringUtil.applyResourceBundle(sValue, xmlRB);
			}
			
			// put in map
			attributeMap.put(attributes.getQName(i), sValue);
		}
	}
	
	//====================================================
	// XML HANDLING, PLEASE DON'T TOUCH
	//====================================================
	public String getTag() {
		return "configuration";
	}

	public void startElement(String uri, String lName, String tag, Attributes attributes) throws SAXException {
		// The object is created before the delegation check below, so it also receives this
		// primaryKey start tag. A second primaryKey element replaces the earlier object.
		if (tag.equals("primaryKey")) {
			// start of primary key info part
			bParsingPrimaryKeyInfo = true;

			// create PrimaryKeyInfo
			primaryKeyInfo = PrimaryKeyInfoFactory.createPrimaryKeyInfo(attributes);
		}

		// While inside the primaryKey subtree, a nested configuration tag is not read as dialog
		// info.
		if (bParsingPrimaryKeyInfo) {
			// any tag below 'primaryKey'
			primaryKeyInfo.startElement(uri, lName, tag, attributes);
		}
		else if (tag.equals("configuration")) {
			// dialog info
			startConfigurationElement(attributes);
		}
	}

	
	public void endElement(String uri, String lName, String tag) throws SAXException {
		if (bParsingPrimaryKeyInfo) {
			primaryKeyInfo.endElement(uri, lName, tag);
			
			// The end tag is forwarded before the flag is cleared, so PrimaryKeyInfo also sees its
			// own closing tag; end tags outside the subtree are ignored.
			if (tag.equals("primaryKey")) {
				bParsingPrimaryKeyInfo = false;
			}
			return;
		}
	}

	
	public void characters(char[] buf, int offset, int len) {
		if (bParsingPrimaryKeyInfo) {
			primaryKeyInfo.characters(buf, offset, len);
		}
	}
}
