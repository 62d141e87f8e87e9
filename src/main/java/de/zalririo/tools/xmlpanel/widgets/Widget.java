package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Generic widget as part of a panel described in XML format.<br>
 * All information required to generate the widget during parsing also is stored in this class for later use.
 * @see de.zalririo.tools.xmlpanel.XMLParser
 * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
 */
public class Widget
{
    /**
     * Group this widget belongs to.
     */
    protected WidgetGroup widgetGroup;
    /**
     * Component representing the widget at runtime.<br>
     * This component is either an element of a <code>java.awt</code> package if it delivered by XMLPanel
     * or an instance of a custom class.
     * @see #getComponent
     * @see #setComponent
     * @see #setFont
     * @see #setBorder
     */
    protected Object component;
    /**
     * Widget id (attribute <code>id</code> of the described widget).<br>
     * Access to the widget by its id is ensured so the same id must not be used for more than one widget of the panel. <code>WidgetFactory</code> ensures this.<br>
     * The application has access to the widget by getting it with <code>WidgetFactory.getWidgetById(String)</code>.
     * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
     * @see #setAttribute
     * @see #getID
     * @see #setID
     */
    protected String sID;
    /**
     * Name of the widget (attribute <code>name</code> of the described widget).<br>
     * Not all widget types have a name.<br>
     * @see #setAttribute
     * @see #getName
     * @see #setName
     */
    protected String sName;
    /**
     * Constraints useful for the layout manager throwing in this widget (attribute <code>constraints</code> of the described widget).
     * @see #setAttribute
     * @see #getConstraints
     * @see #setConstraints
     */
    protected String sConstraints;
    /**
     * Indicates if widget is to be locked in UI so there is no way to modify it (attribute <code>locked</code> of the described widget).
     * @see #setAttribute
     * @see #isLocked
     * @see #setLocked
     * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
     */
    protected boolean bLocked;
    /**
     * Usually, a panel is described in XML format with one root element which is parsed and built and thrown in a panel for the application then.<br>
     * You have to specify an id for those widgets you want to access later on to enable retrieval by SAX parser.
     * @see #setAttribute
     * @see #getContainerID
     * @see #setContainerID
     */
    protected String sContainerID;
    /**
     * Resource bundle to get translations from.<br>
     * Only the application knows for sure to exist files from which the panel system expects to get its data from.<br>
     * This is performed by <code>ResourceBundle.getBundle</code>. But as even the panel's resource data is accessibly in different files depending on
     * <code>Locale</code> we have to know the file (bundle) which was used.<br>
     * @see #initParsingComplete
     * @see #getPanelResourceBundle
     * @see #setPanelResourceBundle
     */
    protected ResourceBundle panelRB;




    /**
     * Implement this method for all possible (and wished) attributes so the widget class gets the attributes and values to apply them if they make sense for that widget.<br>
     * Using a widget in more than one group and/or panel is no good idea as the old information in the widget class does get lost.
     * @param  sAttribute Attribute of the element as in the XML file like <code>id</code> in $lt;widget id="xyz"&gt;
     * @param  sValue Value of the attribute as in the XML file like <code>xyz</code> in $lt;widget id="xyz"&gt;
     * @return Boolean flag indicating if the attribute was accepted and processed; the method throws a <code>SAXException</code> if the value could not be processed while the attribute was recognized
     * @throws SAXException thrown if an error occurred
     */
    public boolean setAttribute(String sAttribute, String sValue) throws SAXException
    {
        // flag to indicate if this attribute was used or not
        boolean bFound = false;

        if (sAttribute.equals("id"))
        {
            sID = sValue;
            bFound = true;
        }
        else
        if (sAttribute.equals("name"))
        {
            // if resource bundle is defined, apply it
            sName = StringUtil.applyResourceBundle(sValue, panelRB);
            bFound = true;
        }
        else
        if (sAttribute.equals("constraints"))
        {
            // if a layout manager exists to take this string or the array it consists of, use it
            sConstraints = sValue;
            bFound = true;
        }
        else
        if (sAttribute.equals("toolTipText"))
        {
            if ((component != null) && (component instanceof JComponent))
            {
                // tooltip text cannot be displayed by AWT components, only by javax.swing package ones
                ((JComponent) component).setToolTipText(StringUtil.applyResourceBundle(sValue, panelRB));
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("size"))
        {
            if ((component != null) && (component instanceof Component))
            {
                // size must be valid, AWT and javax.swing components can handle it
                if (sValue.length() > 0)
                {
                    Dimension dim = WidgetUtil.convertSize(sValue);
                    if (dim != null)
                    {
                        ((Component) component).setPreferredSize(dim);
                        ((Component) component).setMinimumSize(dim);
                    }
                }
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("width"))
        {
            if ((component != null) && (component instanceof JComponent))
            {
                // width must be valid, only javax.swing components can use it
                // this function can only set width for Swing components
                if (sValue.length() > 0)
                {
                    int nWidth = WidgetUtil.convertInt(sValue);
                    UiUtil2.setComponentSizeForChars((JComponent) component, nWidth);
                }
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("foreground"))
        {
            if ((component != null) && (component instanceof Component))
            {
                // color may not be valid, but AWT and javax.swing components can handle it
                if (sValue.length() > 0)
                {
                    Color color = WidgetUtil.convertColor(sValue);
                    if (color != null)
                        ((Component) component).setForeground(color);
                }
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("background"))
        {
            if ((component != null) && (component instanceof Component))
            {
                // color may not be valid, but AWT and javax.swing components can handle it
                if (sValue.length() > 0)
                {
                    Color color = WidgetUtil.convertColor(sValue);
                    if (color != null)
                        ((Component) component).setBackground(color);
                }
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("opaque"))
        {
            if ((component != null) && (component instanceof JComponent))
            {
                // boolean flag may not be valid, only javax.swing components can use it
                if (sValue.length() > 0)
                    ((JComponent) component).setOpaque(WidgetUtil.convertBoolean(sValue));
                bFound = true;
            }
        }
        else
        if (sAttribute.equals("locked"))
        {
            // the user interface may desire to work with the lock state as the actual component does not know which locking is meant
            bLocked = WidgetUtil.convertBoolean(sValue);
            bFound = true;
        }
        else
        if (sAttribute.equals("containerID"))
        {
            // our widget wants to know where to store itself in the resulting container
            sContainerID = sValue.trim();
            bFound = true;
        }

        return bFound;
    }




    /**
     * This method's task is to create and add children of the widget if the specific widget has any (container widgets like panels).<br>
     * After initializing the widget using	<code>setAttribute()</code> for all attributes, this method starting the sub group of the element.
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param tag The qualified name (with prefix), or the empty string if qualified names are not available.
     * @param attributes The attributes attached to the element. If there are no attributes, it must be an empty Attributes object.
     * @throws SAXException if an error occurred
     * @see org.xml.sax.DocumentHandler
     */
    public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException
    {
    }
    /**
     * This method's purpose is to finish the widget's creation if it has children (container widgets) by ending the sub group of the element.
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param tag The qualified XML 1.0 name (with prefix), or the empty string if qualified names are not available.
     * @throws SAXException if an error occurred
     * @see org.xml.sax.DocumentHandler
     */
    public void endElement(String uri, String localName, String tag) throws SAXException
    {
    }




    /**
     * This method's task is to deliver the CDATA in the document, if any.
     * <p>
     * The application must not attempt to read from the array outside of the specified range. Note that some parsers will report whitespace in element content using the <code>ignorableWhitespace</code> callback rather than the <code>characters</code> callback.
     * @param buf The characters from the XML document.
     * @param offset The start position in the array.
     * @param len The number of characters to read from the array.
     * @see #endElement
     * @see org.xml.sax.DocumentHandler#characters
     */
    public void characters(char[] buf, int offset, int len)
    {
    }




    /**
     * This method's task is to indicate if the end of the document was reached successfully or not.
     * Throw a <code>SAXException</code> here if the widget should not be built at runtime.
     * @throws SAXException thrown if an error occurred
     * @see org.xml.sax.DocumentHandler#endDocument
     */
    public void endDocument() throws SAXException
    {
    }




    /**
     * Here you should implement in every widget class whatever you need for storing initializing data.<br>
     * This method is invoked when the first widget element in the XML file was recognized, i.e. before any attribute is delivered for the first time and no other method being called before.
     * @throws SAXException thrown if the method fails
     * @see #initEndElement
     * @see #startElement
     * @see #endElement
     */
    public void initStartElement() throws SAXException
    {
    }




    /**
     * Here you should implement in every widget class whatever you need for storing initializing data.<br>
     * This method is invoked when the last widget element of the XML file was recognized, i.e. after delivering the last character data and before any other method being called.
     * @throws SAXException thrown if the method fails
     * @see #initStartElement
     * @see #startElement
     * @see #endElement
     */
    public void initEndElement() throws SAXException
    {
    }




    /**
     * This method is the last method of this object invoked right after parsing and just before running the application to initialize the just built GUI's data.<br>
     * By this we expect every widget we know of to be present in a valid state to perform.
     * @param serverJobList List of server job objects present at rundown to ensure that their results are used in a valid state
     * @throws Exception thrown if an error occurred
     * @see de.zalririo.tools.xmlpanel.XMLParser#parse
     * @see WidgetGroup#initParsingComplete
     */
    public void initParsingComplete(ServerJobList serverJobList) throws Exception
    {
        // be sure to deconnect the resource bundle from this widget as it's of no further use
        // If you derive widget classes from this class you have to do the same for all widgets you derive!
        panelRB = null;
    }




    /**
     * This method can be used to alter a widget's state from editable to read-only mode and back again.<br>
     * This method is an empty one as some widget classes may need to implement their own version but for all widget types it's the same default command.<br>
     * If that is true for your widget class you should overwrite it.
     * @param bEditable State of the widget
     * @see #getPanelResourceBundle
     * @see #setPanelResourceBundle
     */
    public void setEditable(boolean bEditable)
    {
    }




    /**
     * Font setter method.<br>
     * For all widget classes exists default setter with <code>Object</code> parameter for dedicated widget classes to use.<br>
     * If you need a different behavior you have to override this method.
     * @param font Font to be set
     * @see #component
     * @see #getFont
     */
    public void setFont(Object font)
    {
        if ((font != null) && (component != null) && (component instanceof Component))
            ((Component) component).setFont((Font) font);
    }


    /**
     * Font getter method.<br>
     * For all widget classes exists default getter with <code>Object</code> returned for dedicated widget classes to use.<br>
     * If you need a different behavior you have to override this method.
     * @return Font to be returned as object variable
     * @see #component
     * @see #setFont
     */
    public Object getFont()
    {
        if ((component != null) && (component instanceof Component))
            return ((Component) component).getFont();
        else
            return null;
    }


    /**
     * Border setter method.<br>
     * For all widget classes exists default setter with <code>Object</code> parameter for dedicated widget classes to use.<br>
     * If you need a different behavior you have to override this method.
     * @param border Border to be set
     * @see #component
     * @see #getFont
     */
    public void setBorder(Object border)
    {
        if ((border != null) && (component != null) && (component instanceof JComponent))
            ((JComponent) component).setBorder((Border) border);
    }




    /**
     * Getter method for the group the widget is part of.
     * @return Group the widget is part of
     * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
     * @see #setWidgetGroup
     */
    public WidgetGroup getWidgetGroup()
    {
        return widgetGroup;
    }


    /**
     * Setter method for the group the widget is part of.
     * @param widgetGroup Group the widget is part of
     * @see #getWidgetGroup
     */
    public void setWidgetGroup(WidgetGroup widgetGroup)
    {
        this.widgetGroup = widgetGroup;
    }




    /**
     * Getter method for widget id.
     * @return id of this widget
     * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
     * @see #setID
     */
    public String getID()
    {
        return sID;
    }


    /**
     * Setter method for widget id.
     * @param sID id of this widget
     * @see #getID
     */
    public void setID(String sID)
    {
        this.sID = sID;
    }




    /**
     * Getter method for actual component.
     * @return actual component
     * @see #setComponent
     * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
     */
    public Object getComponent()
    {
        return component;
    }


    /**
     * Setter method for actual component.
     * @param component actual component
     * @see #getComponent
     */
    public void setComponent(Object component)
    {
        this.component = component;
    }




    /**
     * Getter method for widget name.
     * @return name of widget
     * @see #setName
     */
    public String getName()
    {
        return sName;
    }


    /**
     * Setter method for widget name.
     * @param sName name of widget
     * @see #getName
     */
    public void setName(String sName)
    {
        this.sName = sName;
    }




    /**
     * Getter method for constraints string.
     * @return constraints string
     * @see #setConstraints
     */
    public String getConstraints()
    {
        return sConstraints;
    }


    /**
     * Setter method for constraints string.
     * @param sConstraints constraints string
     * @see #getConstraints
     */
    public void setConstraints(String sConstraints)
    {
        this.sConstraints = sConstraints;
    }




    /**
     * Getter method for editability state.
     * @return Editability state
     * @see #setLocked
     */
    public boolean isLocked()
    {
        return bLocked;
    }


    /**
     * Setter method for editability state.
     * @param bLocked Only editable if <code>false</code>
     * @see #isLocked
     */
    public void setLocked(boolean bLocked)
    {
        this.bLocked = bLocked;
    }




    /**
     * Getter method for id of a container widget being the one we want to add this widget to.
     * @return id of container widget
     * @see #setContainerID
     */
    public String getContainerID()
    {
        return sContainerID;
    }


    /**
     * Setter method for id of a container widget being the one we want to add this widget to.
     * @param sContainerID id of container widget
     * @see #getContainerID
     */
    public void setContainerID(String sContainerID)
    {
        this.sContainerID = sContainerID;
    }




    /**
     * Getter method for panel resource bundle which was used at parsing time.
     * @return Panel resource bundle
     * @see #setPanelResourceBundle
     * @see #setEditable
     */
    public ResourceBundle getPanelResourceBundle()
    {
        return panelRB;
    }


    /**
     * Setter method for panel resource bundle which is to be used at parsing time.
     * @param panelRB Panel resource bundle
     * @see #getPanelResourceBundle
     * @see #setEditable
     */
    public void setPanelResourceBundle(ResourceBundle panelRB)
    {
        this.panelRB = panelRB;
    }
}
