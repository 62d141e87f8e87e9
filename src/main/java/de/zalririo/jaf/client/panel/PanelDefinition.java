/*
 * Describes one panel from the XML module configuration, filled through SAX-style callbacks. The
 * constructor reads the panel element's own attributes, and startElement then handles nested
 * masterPanel and slavePanel children, collecting MasterPanelInfo objects and slave panel IDs.
 * Name and tooltip pass through the module resource bundle, while the icon path, class and
 * parameter are kept as written. Both lists are created on first entry, so their getters return
 * null for a panel without such children. DefaultModulePanel.setPanelDefinition later copies the
 * ID, name, tooltip, icon and parameter from it.
 */
package de.zalririo.jaf.client.panel;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PanelDefinition {

	private String sID;
	private String sName;
	private String sToolTipText;
	private String sIcon;
	private String sClasspath;
	private String sParameter;
	private List<String> slavePanelIDList;
	private List<MasterPanelInfo> masterPanelInfoList;
	
	/**
	 * Leaves every field null and skips the check that "class" is present.
	 */
	public PanelDefinition() {
	}

	public PanelDefinition(Attributes attributes, ResourceBundle moduleRB) throws SAXException {
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("id")) {
				sID = sValue;
			} else if (sAttribute.equals("name")) {
				// Only name and toolTipText go through StringUtil.applyResourceBundle with
				// moduleRB.
				sName = StringUtil.applyResourceBundle(sValue, moduleRB);
			} else if (sAttribute.equals("toolTipText")) {
				sToolTipText = StringUtil.applyResourceBundle(sValue, moduleRB);
			} else if (sAttribute.equals("icon")) {
				sIcon = sValue;
			} else if (sAttribute.equals("class")) {
				sClasspath = sValue;
			} else if (sAttribute.equals("parameter")) {
				sParameter = sValue;
			} else if (sAttribute.equals("panelType")) {
				// Accepted, but not evaluated here
			} else {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}

		// "class" is the only required attribute; "id" may be absent, so getID can return null.
		if ((sClasspath == null) || (sClasspath.length() == 0)) {
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "class"));
		}
	}
	
	protected void startMasterPanelElement(Attributes attributes) throws SAXException {
		if (masterPanelInfoList == null) {
			// Initial capacity 1 and increment 1 make the Vector grow by one slot each time a
			// child is added.
			masterPanelInfoList = new Vector<MasterPanelInfo>(1, 1);
		}
		masterPanelInfoList.add(new MasterPanelInfo(attributes));
	}
	
	protected void startSlavePanelElement(Attributes attributes) throws SAXException {
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("id")) {
				// An empty id is skipped rather than rejected, and the same ID can be added more
				// than once.
				if (sValue.length() > 0) {
					if (slavePanelIDList == null) {
						slavePanelIDList = new Vector<String>(1, 1);
					}
					slavePanelIDList.add(sValue);
				}
			} else {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}
	}

	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
		// Matches on the qualified tag name and ignores every other tag, including the panel's own
		// element.
		if (tag.equals("masterPanel")) {
			startMasterPanelElement(attributes);
		} else if (tag.equals("slavePanel")) {
			startSlavePanelElement(attributes);
		}
	}
	
	/**
	 * Child elements carry only attributes, so their end tags and text content need no handling.
	 */
	public void endElement(String uri, String localName, String tag) throws SAXException {
	}

	public void characters(char buf [], int offset, int len) {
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
	
	public String getParameter() {
		return sParameter;
	}
	public void setParameter(String sParameter) {
		this.sParameter = sParameter;
	}
	
	public List<String> getSlavePanelIDList() {
		return slavePanelIDList;
	}
	public void setSlavePanelIDList(List<String> slavePanelIDList) {
		this.slavePanelIDList = slavePanelIDList;
	}

	public List<MasterPanelInfo> getMasterPanelInfoList() {
		return masterPanelInfoList;
	}
	public void setMasterPanelInfoList(List<MasterPanelInfo> masterPanelInfoList) {
		this.masterPanelInfoList = masterPanelInfoList;
	}
}
