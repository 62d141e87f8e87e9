package de.zalririo.tools.xmlpanel.layout;

/**
 * This is a layout constraints converter for the FlowLayout class.
 *
 */
public class FlowLayoutConstraintsConverter implements ConstraintsConverter {

	/**
	 * This implementation does not support layout constraints for this layout manager.
	 *
	 * @see de.zalririo.tools.xmlpanel.layout.ConstraintsConverter#convertConstraints(String)
	 */
	public Object convertConstraints(final String sConstraints) throws org.xml.sax.SAXException {
		return null;
	}
}
