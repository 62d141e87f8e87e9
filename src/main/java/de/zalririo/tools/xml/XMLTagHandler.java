package de.zalririo.tools.xml;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Interface to describe a class that handles a particular XML tag.
 */
public interface XMLTagHandler {

	/** Sets a resource bundle for localized strings. */
	public void setResourceBundle(ResourceBundle rb);

	/**
	 * Returns the tag name this handler is responsible for.
	 */
	public String getTag();

	/**
	 * Receive notification of the start of an XML element.
	 * @param sURI The Namespace URI, or the empty string if the
	 *        element has no Namespace URI or if Namespace
	 *        processing is not being performed.
	 * @param sName The local name (without prefix), or the
	 *        empty string if Namespace processing is not being
	 *        performed.
	 * @param sTag The qualified name (with prefix), or the
	 *        empty string if qualified names are not available.
	 * @param attributes The specified or defaulted attributes.
	 * @exception SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	public void startElement(String sURI, String sName, String sTag, Attributes attributes) throws SAXException;

	/**
	 * Receive notification of the end of an XML element.
	 * @param sURI The Namespace URI, or the empty string if the
	 *        element has no Namespace URI or if Namespace
	 *        processing is not being performed.
	 * @param sName The local name (without prefix), or the
	 *        empty string if Namespace processing is not being
	 *        performed.
	 * @param sTag The qualified name (with prefix), or the
	 *        empty string if qualified names are not available.
	 * @exception SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	public void endElement(String sURI, String sName, String sTag) throws SAXException;

	/**
	 * Receive notification of character data.
	 * The Parser will call this method to report each chunk of
	 * character data.
	 * @param buf the characters
	 * @param nOffset start offset
	 * @param nLength the number of characters to use from the
	 *               character array
	 * @see org.xml.sax.ContentHandler#characters
	 */
	public void characters(char buf[], int nOffset, int nLength);
}
