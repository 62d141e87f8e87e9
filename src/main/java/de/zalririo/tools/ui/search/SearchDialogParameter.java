/*
 * Holds the settings of a search dialog and fills them from XML through SAX callbacks, on top of
 * the table settings handled by XMLTableParameter. Attributes go through setAttribute, and each
 * recognised key is stored while unknown keys are passed to the superclass. Nested search elements
 * become PredefinedSearch entries. Each extension element loads a SearchDialogExtension by class
 * name, and that extension then receives the end tags and text until its own extension element
 * closes. Column elements are built as SearchDialogColumn through the createColumn factory. All
 * instance fields are transient, so Java serialization leaves them out.
 */
package de.zalririo.tools.ui.search;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.ui.table.XMLTableColumn;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchDialogParameter extends XMLTableParameter {
    /**
     * Process-wide default for the incremental search delay; each new instance copies it into
     * nIncrementalSearchDelay when it is created, so changing it later does not affect instances
     * that already exist.
     */
    private static int nIncrementalSearchDelayDefault = -1;
    
    protected transient String sTitle;
    protected transient Dimension size;
    protected transient boolean bAutoSearch = true;
    protected transient int nIncrementalSearchDelay = nIncrementalSearchDelayDefault;
    protected transient List<PredefinedSearch> predefinedSearchList;
    protected transient int nSearchComboBoxMaxRowCount = 10;
    protected transient int nSearchComboBoxDefaultItemIndex = -1;
    protected transient List<SearchDialogExtension> extensionList;
    /**
     * The extension whose element is currently open; while it is non-null, endElement and
     * characters are sent to it instead of the superclass.
     */
    protected transient SearchDialogExtension currentExtension;
    
    public static int getIncrementalSearchDelayDefault() {
        return nIncrementalSearchDelayDefault;
    }
    
    public static void setIncrementalSearchDelayDefault(int nValue) {
        nIncrementalSearchDelayDefault = nValue;
    }
    
    /**
     * Raises the inherited row limit to 2000; a maxRowCount attribute read later overrides it.
     */
    public SearchDialogParameter() {
        nMaxRowCount = 2000;
    }

    /**
     * Returns true when the attribute was handled, either here or by the superclass, so the caller
     * can tell whether an attribute name is unknown; values are converted by WidgetUtil, and the
     * title is passed through the panel resource bundle first.
     */
    @Override
    public boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException {
        boolean bFound = false;
        
        if ( sAttribute.equals("title") ) {
            sTitle = StringUtil.applyResourceBundle(sValue, panelRB);
            bFound = true;
        }
        else if ( sAttribute.equals("size") ) {
            size = WidgetUtil.convertSize(sValue);
            bFound = true;
        }
        else if ( sAttribute.equals("maxRowCount") ) {
            nMaxRowCount = WidgetUtil.convertInt(sValue);
            bFound = true;
        }
        else if ( sAttribute.equals("autoSearch") ) {
            bAutoSearch = WidgetUtil.convertBoolean(sValue);
            bFound = true;
        }
        else if ( sAttribute.equals("incrementalSearchDelay") ) {
            nIncrementalSearchDelay = WidgetUtil.convertInt(sValue);
            bFound = true;
        }
        else if ( sAttribute.equals("searchComboBoxMaxRowCount") ) {
            nSearchComboBoxMaxRowCount = WidgetUtil.convertInt(sValue);
            bFound = true;
        }
        else if ( sAttribute.equals("searchComboBoxDefaultItemIndex") ) {
            nSearchComboBoxDefaultItemIndex = WidgetUtil.convertInt(sValue);
            bFound = true;
        }
        else {
            bFound = super.setAttribute(sAttribute, sValue, panelRB);
        }
        
        return bFound;
    }

    @Override
    public void startElement(String uri, String localName, String tag,
            Attributes attributes, ResourceBundle panelRB) throws SAXException {
        
        // Each search element adds one entry in document order, and the list is created only on
        // the first one, so it stays null when the XML defines none.
        if ( tag.equals("search") ) {
            PredefinedSearch search = new PredefinedSearch(attributes, panelRB);
            
            if ( predefinedSearchList == null ) {
                predefinedSearchList = new ArrayList<PredefinedSearch>();
            }
            
            predefinedSearchList.add(search);
        }
        else if ( tag.equals("extension") ) {
            // A missing or empty class attribute fails the parse at once, before any class is
            // loaded.
            String sClass = attributes.getValue("class");
            if (sClass == null || sClass.length() <= 0) {
                throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "class"));
            }
            
            // The class is loaded by name and built with its public no-argument constructor; a
            // missing class, a failed construction and an inaccessible constructor are each
            // rethrown as SAXException with a localized message and the original cause.
            try {
                Class c = Class.forName(sClass);
                currentExtension = (SearchDialogExtension)c.newInstance();
            }
            catch (ClassNotFoundException ex) {
                throw new SAXException(Util.getLocalizedMessage("exception.classNotFound", sClass), ex);
            }
            catch (InstantiationException ex) {
                throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", sClass), ex);
            }
            catch (IllegalAccessException ex) {
                throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", sClass), ex);
            }
            
            // The new extension receives its own extension start tag, so it can read that
            // element's attributes before it is stored and becomes the target for the following
            // callbacks.
            currentExtension.startElement(uri, localName, tag, attributes, panelRB);
            if (extensionList == null) {
                extensionList = new ArrayList<SearchDialogExtension>(2);
            }
            extensionList.add(currentExtension);
        }
        else {
            super.startElement(uri, localName, tag, attributes, panelRB);
        }
    }
    
    /**
     * While an extension is open, every end tag goes to it, including the closing extension tag;
     * only that closing tag clears currentExtension, and after that end tags reach the superclass
     * again.
     */
    @Override
    public void endElement(String uri, String localName, String tag) throws SAXException {
        if (currentExtension != null) {
            currentExtension.endElement(uri, localName, tag);
            
            if ( tag.equals("extension") ) {
                currentExtension = null;
            }
        }
        else {
            super.endElement(uri, localName, tag);
        }
    }
    
    @Override
    public void characters(char[] buf, int offset, int len) {
        if (currentExtension != null) {
            currentExtension.characters(buf, offset, len);
        }
        else if ( column != null ) {
            super.characters(buf, offset, len);
        }
    }
    
    /**
     * Factory hook used by the superclass, so every parsed column is a SearchDialogColumn.
     */
    @Override
    protected XMLTableColumn createColumn() {
        return new SearchDialogColumn();
    }

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public boolean isAutoSearch() {
        return bAutoSearch;
    }

    public void setAutoSearch(boolean bAutoSearch) {
        this.bAutoSearch = bAutoSearch;
    }

    public int getIncrementalSearchDelay() {
        return nIncrementalSearchDelay;
    }

    public void setIncrementalSearchDelay(int nIncrementalSearchDelay) {
        this.nIncrementalSearchDelay = nIncrementalSearchDelay;
    }

    /**
     * Null when no search element was parsed and no list was set.
     */
    public List<PredefinedSearch> getPredefinedSearchList() {
        return predefinedSearchList;
    }

    public void setPredefinedSearchList(List<PredefinedSearch> predefinedSearchList) {
        this.predefinedSearchList = predefinedSearchList;
    }

    public int getSearchComboBoxMaxRowCount() {
        return nSearchComboBoxMaxRowCount;
    }

    public void setSearchComboBoxMaxRowCount(int nSearchComboBoxMaxRowCount) {
        this.nSearchComboBoxMaxRowCount = nSearchComboBoxMaxRowCount;
    }

    public int getSearchComboBoxDefaultItemIndex() {
        return nSearchComboBoxDefaultItemIndex;
    }

    public void setSearchComboBoxDefaultItemIndex(int nSearchComboBoxDefaultItemIndex) {
        this.nSearchComboBoxDefaultItemIndex = nSearchComboBoxDefaultItemIndex;
    }

    /**
     * Null when no extension element was parsed and no list was set.
     */
    public List<SearchDialogExtension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<SearchDialogExtension> extensionList) {
        this.extensionList = extensionList;
    }

}
