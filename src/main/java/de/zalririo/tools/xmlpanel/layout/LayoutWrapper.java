package de.zalririo.tools.xmlpanel.layout;

/**
 * A <code>LayoutWrapper</code> assigns the information from the layout element of the XML
 * file to its Java layout manager counterpart. For example, there is a
 * {@link de.zalririo.tools.xmlpanel.layout.GridBagLayoutWrapper GridBagLayoutWrapper} for the
 * {@link java.awt.GridBagLayout GridBagLayout}.
 *
 */
public interface LayoutWrapper {

	/**
	 * Assigns an attribute from the XML definition to the Java layout manager.
	 *
	 * @param sAttribute The name of the attribute.
	 * @param sValue The value of the attribute.
	 * @return <code>true</code> if the attribute could be found in the wrapper implementation,
	 *			<code>false</code> otherwise.
	 * @throws org.xml.sax.SAXException An error occurred.
	 */
	boolean setAttribute(String sAttribute, String sValue) throws org.xml.sax.SAXException;

	/**
	 * Create a new Java layout manager with the currently defined settings.
	 *
	 * @return The Java layout manager. The underlying implementation must take care, that
	 *			a new layout manager is always created. If an instance of the layout manager
	 *			must be cached, then each {@link #setAttribute(String,String) setAttribute} or
	 *			related method must ensure, that the cached layout manager is replaced.
	 * @throws org.xml.sax.SAXException An error occurred.
	 */
	Object getLayout() throws org.xml.sax.SAXException;
}
