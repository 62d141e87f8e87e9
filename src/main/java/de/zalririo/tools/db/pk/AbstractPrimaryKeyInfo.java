/*
 * Base for primary key infos that are built from SAX parse events: only "column" start tags are
 * passed on, with their attributes, to the subclass's startColumnElement, while end tags and text
 * are ignored unless a subclass overrides those methods.
 */
package de.zalririo.tools.db.pk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * abstract class that implements {@link PrimaryKeyInfo}
 */
public abstract class AbstractPrimaryKeyInfo implements PrimaryKeyInfo {
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------

	/**
	 * abstract method that is called to start a column element
	 */
	protected abstract void startColumnElement(Attributes attributes) throws SAXException;
	
	// -----------------------------------------------------------------------------------------

	public void startElement(String uri, String localName, String tag, Attributes attributes)
			throws SAXException {
		// Any other start tag is skipped here, and a null tag would throw NullPointerException.
		if(tag.equals("column")) {
			startColumnElement(attributes);
		}
	}

	/**
	 * Subclasses that need a column's text or closing tag must override this and characters.
	 */
	public void endElement(String uri, String localName, String tag) throws SAXException {
		// by default do nothing
	}

	public void characters(char[] buf, int offset, int len) {
		// by default do nothing
	}
	// -----------------------------------------------------------------------------------------
}
