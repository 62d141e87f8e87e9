package de.zalririo.tools.xmlpanel.layout;

/**
 * A <code>ConstraintsConverter</code> calculates the underlying layout manager specific
 * layout constraints object from string parameters, which are parsed from the
 * <code>constraints</code> element of the XML file. For example, the class
 * {@link de.zalririo.tools.xmlpanel.layout.GridBagConstraintsConverter} converts the string
 * parameters to a {@link java.awt.GridBagConstraints} object.
 *
 */
public interface ConstraintsConverter {

	/**
	 * Converts the constraints, which are given as a sequence of string parameters, to the
	 * constraints object required for layout purposes. It is the responsibility of the
	 * calling code to add the newly created constraints object to the layout each time when
	 * this method is called.
	 *
	 * @param sConstraints Parameters which are used for the construction of the constraints object.
	 * @return A layout manager specific constraints object, for example a
	 *      {@link java.awt.GridBagConstraints} object.
	 * @throws org.xml.sax.SAXException An error occurred.
	 */
	Object convertConstraints(String sConstraints) throws org.xml.sax.SAXException;
}
