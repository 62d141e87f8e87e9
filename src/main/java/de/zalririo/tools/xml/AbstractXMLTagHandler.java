package de.zalririo.tools.xml;

import java.util.ResourceBundle;

/**
 * Abstract class for XML tag handler implementations.
 * Contains method to set a resource bundle for localized strings.
 * @see XMLTagHandler
 */
public abstract class AbstractXMLTagHandler implements XMLTagHandler {

	protected ResourceBundle xmlRB;

	/** {@inheritDoc} */
	@Override
	public void setResourceBundle(ResourceBundle xmlRB) {
		this.xmlRB = xmlRB;
	}
}
