/*
 * Holds the configuration of one client module: number, id, localised name and tooltip, icon,
 * class name, keystroke id, view mode, free parameter and panel names. It can be filled from the
 * attributes of a SAX start element, where each attribute is checked and bad input fails with a
 * localised SAXException. It can also be built empty and filled through its setters.
 */
package de.zalririo.jaf.client.module;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Definition of a Client module
 */

public class ClientModuleDefinition {

	/**
	 * View modes chosen by the viewMode attribute; WRITE_LOCK is the default when the attribute is
	 * absent or empty.
	 */
	public static final byte
			VIEW_MODE_WRITE_LOCK = 1,
			VIEW_MODE_SINGLE = 2,
			VIEW_MODE_MULTI = 3;

	private int
			nNr;
	private String
			sID,
			sName,
			sToolTipText,
			sIcon,
			sClasspath,
			sKeystrokeID;
	private byte
			nViewMode = VIEW_MODE_WRITE_LOCK;
	private String
			sParameter;
	/**
	 * Maps panel IDs to display names; it stays null until setPanelNamesMap is called.
	 */
	private Map<String, String> panelNamesMap; // <PanelID, name>


	/**
	 * Leaves every field unset except the view mode, which stays WRITE_LOCK.
	 */
	public ClientModuleDefinition() {

	}

	/**
	 * Reads each attribute by its qualified name. Only name and toolTipText pass through the
	 * resource bundle; the other values are stored as given.
	 */
	public ClientModuleDefinition(Attributes attributes,
								  ResourceBundle modulesRB)
			throws SAXException {
		for (int i = 0; i < attributes.getLength(); i++) {
			String
					sAttribute = attributes.getQName(i),
					sValue = attributes.getValue(i);
			// nr must parse as an int: for example "3" gives 3, while "3a" throws
			// NumberFormatException, which is rethrown as a SAXException naming the attribute and
			// the value.
			if (sAttribute.equals("nr")) {
				try {
					nNr = Integer.parseInt(sValue);
				}
				catch (NumberFormatException ex) {
					throw new SAXException(Util.getLocalizedMessage(
							"xml.exception.number",
							"nr", sValue));
				}
			}
			else if (sAttribute.equals("id")) {
				sID = sValue;
			}
			else if (sAttribute.equals("name")) {
				sName = StringUtil.applyResourceBundle(sValue, modulesRB);
			}
			else if (sAttribute.equals(
					"toolTipText")) {
				sToolTipText = StringUtil.applyResourceBundle(sValue,
						modulesRB);
			}
			else if (sAttribute.equals("icon")) {
				sIcon = sValue;
			}
			else if (sAttribute.equals("class")) {
				sClasspath = sValue;
			}
			else if (sAttribute.equals(
					"keystrokeID")) {
				sKeystrokeID = sValue;
			}
			else if (sAttribute.equals(
					"viewMode")) {
				// An empty viewMode keeps the default WRITE_LOCK; any other value must match one
				// of the three names exactly, case included, or parsing fails.
				if (sValue.length() > 0) {
					if (sValue.equals("WRITE_LOCK")) {
						nViewMode = VIEW_MODE_WRITE_LOCK;
					}
					else if (sValue.equals("SINGLE")) {
						nViewMode = VIEW_MODE_SINGLE;
					}
					else if (sValue.equals("MULTI")) {
						nViewMode = VIEW_MODE_MULTI;
					}
					else
						throw new SAXException(Util.getLocalizedMessage(
								"xml.exception.value",
								"viewMode", sValue));
				}
			}
			else if (sAttribute.equals(
					"parameter")) {
				sParameter = sValue;
			}
			else {
				// Any attribute not matched above aborts parsing instead of being ignored, so each
				// new attribute needs its own branch here.
				throw new SAXException(Util.getLocalizedMessage(
						"xml.exception.attribute", sAttribute));
			}
		}
	}


	public int getNr() {
		return nNr;
	}

	public void setNr(int nNr) {
		this.nNr = nNr;
	}

	public String getID() {
		return sID;
	}

	public void setID(String sID) {
		this.sID = sID;
	}

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public String getToolTipText() {
		return sToolTipText;
	}

	public void setToolTipText(String sToolTipText) {
		this.sToolTipText = sToolTipText;
	}

	public String getIcon() {
		return sIcon;
	}

	public void setIcon(String sIcon) {
		this.sIcon = sIcon;
	}

	public String getClasspath() {
		return sClasspath;
	}

	public void setClasspath(String sClasspath) {
		this.sClasspath = sClasspath;
	}

	public String getKeystrokeID() {
		return sKeystrokeID;
	}

	public void setKeystrokeID(String sKeystrokeID) {
		this.sKeystrokeID = sKeystrokeID;
	}

	public byte getViewMode() {
		return nViewMode;
	}

	public void setViewMode(byte nViewMode) {
		this.nViewMode = nViewMode;
	}

	public String getParameter() {
		return sParameter;
	}

	public void setParameter(String sParameter) {
		this.sParameter = sParameter;
	}

	public Map<String, String> getPanelNamesMap() {
		return panelNamesMap;
	}

	public void setPanelNamesMap(Map<String, String> panelNamesMap) {
		this.panelNamesMap = panelNamesMap;
	}

	/**
	 * Returns null when no map has been set or the ID has no entry.
	 */
	public String getPanelName(String sID) {
		return panelNamesMap != null ? panelNamesMap.get(sID) : null;
	}
}
