/*
 * Builds one master panel reference from an XML element's attributes. It accepts only "id" and
 * "deleteWhereClause" and throws a SAXException with a localized message for any other attribute
 * name. The linked MasterPanel is not part of the XML and is attached later through
 * setMasterPanel.
 */
package de.zalririo.jaf.client.panel;

import de.zalririo.tools.Util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * Holds the ID of a master panel, its delete where clause and the
 * referenced master panel itself.
 */
public class MasterPanelInfo {

	private String sID;
	private String sDeleteWhereClause;
	private MasterPanel masterPanel;

	public MasterPanelInfo(Attributes attributes) throws SAXException {
		// Attributes are matched by qualified name, and the last value wins if a name repeats.
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("id")) {
				sID = sValue;
			} else if (sAttribute.equals("deleteWhereClause")) {
				sDeleteWhereClause = sValue;
			} else {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}
	
		// Checked after the loop because attributes may come in any order; for example, an element
		// with only deleteWhereClause fails here with the missing-"id" message.
		if ((sID == null) || (sID.length() == 0)) {
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "id"));
		}
	}

	public String getID() {
		return sID;
	}
	public void setID(String sID) {
		this.sID = sID;
	}

	public String getDeleteWhereClause() {
		return sDeleteWhereClause;
	}
	public void setDeleteWhereClause(String sDeleteWhereClause) {
		this.sDeleteWhereClause = sDeleteWhereClause;
	}
	
	public MasterPanel getMasterPanel() {
		return masterPanel;
	}
	public void setMasterPanel(MasterPanel masterPanel) {
		this.masterPanel = masterPanel;
	}
}
