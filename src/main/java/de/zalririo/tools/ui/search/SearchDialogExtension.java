package de.zalririo.tools.ui.search;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This interface has to be implemented by a user to extend a SearchDialog.
 */

public interface SearchDialogExtension
{
    /**
     * Gets the SearchDialog to extend.
     *
     * @param searchDialog to extend.
     */

    void init(SearchDialog searchDialog);

    /**
     * Handles parsing of SearchDialog XML extensions. The extension gets informed
     * for each element it may handle that the start element has been recognized. If it
     * handles the tag, it has to process all other sub tags until the end tag.
     * <p>
     * An extension element of the following form is allowed:
     * <br>
     * &lt;extension ... /&gt;
     * <br>
     * The extension XML text cannot be processed in the characters method.
     * It has to be embedded in a CDATA block:
     * <br>
     * &lt;extension ... &gt;&lt;![CDATA[&lt;abc/&gt;]]&gt;&lt;/extension&gt;
     * <br>
     * End tags of embedded XML may <b>not</b> have a space before the first end ">".
     *
     * @param uri namespace URI.
     * @param localName of the element inside the namespace.
     * @param tag local name of the element, unqualified tag.
     * @param attributes of the element.
     * @param panelRB for resource bundle resolution in attributes (if needed).
     *
     * @throws SAXException in case of XML parse problems.
     */

    void startElement(String uri, String localName, String tag, Attributes attributes, ResourceBundle panelRB) throws SAXException;

    /**
     * Handles the end tag corresponding to the start tag passed to the startElement() method
     * if the extension processed it.
     *
     * @param uri namespace URI.
     * @param localName of the element inside the namespace.
     * @param tag local name of the element, unqualified tag.
     *
     * @throws SAXException in case of XML parse problems.
     *
     * @see #startElement(String, String, String, Attributes, ResourceBundle)
     */

    void endElement(String uri, String localName, String tag) throws SAXException;

    /**
     * Characters operation. Only CDATA blocks may be extracted here. See
     * <code>startElement</code>.
     *
     * @param chars array of characters.
     * @param start in chars array.
     * @param length of characters to process.
     */

    void characters(char[] chars, int start, int length);
}
