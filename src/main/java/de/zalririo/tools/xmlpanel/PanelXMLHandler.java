package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xml.XMLTagHandler;
import de.zalririo.tools.xmlpanel.border.XMLBorderFactory;
import de.zalririo.tools.xmlpanel.layout.LayoutFactory;
import de.zalririo.tools.xmlpanel.widgets.ButtonGroupWidget;
import de.zalririo.tools.xmlpanel.widgets.ButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.CheckBoxWidget;
import de.zalririo.tools.xmlpanel.widgets.ColorButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.ContainerWidget;
import de.zalririo.tools.xmlpanel.widgets.DateFieldWidget;
import de.zalririo.tools.xmlpanel.widgets.FileButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.HiddenWidget;
import de.zalririo.tools.xmlpanel.widgets.ImageWidget;
import de.zalririo.tools.xmlpanel.widgets.LabelWidget;
import de.zalririo.tools.xmlpanel.widgets.NumberFieldWidget;
import de.zalririo.tools.xmlpanel.widgets.PanelWidget;
import de.zalririo.tools.xmlpanel.widgets.PasswordWidget;
import de.zalririo.tools.xmlpanel.widgets.RadioButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.SearchDialogWidget;
import de.zalririo.tools.xmlpanel.widgets.TabbedPaneWidget;
import de.zalririo.tools.xmlpanel.widgets.TextAreaWidget;
import de.zalririo.tools.xmlpanel.widgets.TextFieldWidget;
import de.zalririo.tools.xmlpanel.widgets.Widget;
import de.zalririo.tools.xmlpanel.widgets.checklist.ChecklistWidget;
import de.zalririo.tools.xmlpanel.widgets.combobox.ComboBoxWidget;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.border.Border;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for xml panel configuration entries.
 * This handler creates the widgets specified by the xml entries.
 * <br><br>
 * The following tags are valid by default:
 * <ul>
 * <li>{@code <xmlpanel>}</li>
 * <li>{@code <widget>}</li>
 * <li>{@code <button>}</li>
 * <li>{@code <buttonGroup>}</li>
 * <li>{@code <colorButton>}</li>
 * <li>{@code <checkBox>}</li>
 * <li>{@code <checkList>}</li>
 * <li>{@code <comboBox>}</li>
 * <li>{@code <dateField>}</li>
 * <li>{@code <fileButton>}</li>
 * <li>{@code <hidden>}</li>
 * <li>{@code <image>}</li>
 * <li>{@code <label>}</li>
 * <li>{@code <numberField>}</li>
 * <li>{@code <panel>}</li>
 * <li>{@code <password>}</li>
 * <li>{@code <radioButton>}</li>
 * <li>{@code <searchDialog>}</li>
 * <li>{@code <tabbedPane>}</li>
 * <li>{@code <textArea>}</li>
 * <li>{@code <textField>}</li>
 * </ul>
 *
 */
public class PanelXMLHandler extends DefaultHandler {

	private static final ResourceBundle rb = ResourceBundle.getBundle(PanelXMLHandler.class.getName());

	// preset tagmap to register tags and classes
	protected final static Map<String,Class> widgetClassMap = new HashMap<>();
	static
	{
		widgetClassMap.put("button", ButtonWidget.class);
		widgetClassMap.put("buttonGroup", ButtonGroupWidget.class);
		widgetClassMap.put("checkBox", CheckBoxWidget.class);
		widgetClassMap.put("checkList", ChecklistWidget.class);
		widgetClassMap.put("colorButton", ColorButtonWidget.class);
		widgetClassMap.put("comboBox", ComboBoxWidget.class);
		widgetClassMap.put("dateField", DateFieldWidget.class);
		widgetClassMap.put("fileButton", FileButtonWidget.class);
		widgetClassMap.put("hidden", HiddenWidget.class);
		widgetClassMap.put("image", ImageWidget.class);
		widgetClassMap.put("label", LabelWidget.class);
		widgetClassMap.put("numberField", NumberFieldWidget.class);
		widgetClassMap.put("panel", PanelWidget.class);
		widgetClassMap.put("password", PasswordWidget.class);
		widgetClassMap.put("radioButton", RadioButtonWidget.class);		
		widgetClassMap.put("searchDialog", SearchDialogWidget.class);		
		widgetClassMap.put("tabbedPane", TabbedPaneWidget.class);
		widgetClassMap.put("textArea", TextAreaWidget.class);
		widgetClassMap.put("textField", TextFieldWidget.class);
	}

	/**
	 * Register a class for a specified xml tag
	 * @param sTag XML tag
	 * @param widgetClass Java class for widget
	 */
	public static void registerWidget(String sTag, Class widgetClass) {
		widgetClassMap.put(sTag, widgetClass); 
	}

	/**
	 * Factory object creating widget components for xml configuration
	 */
	protected WidgetFactory widgetFactory;    

	/**
	 * Set widget factory
	 * @param widgetFactory WidgetFactory object
	 */
	public void setWidgetFactory(WidgetFactory widgetFactory) {
		this.widgetFactory = widgetFactory;
	}

	/**
	 * Get widget factory
	 * @return WidgetFactory object
	 */
	public WidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	/**
	 * Registered tag handlers by tag
	 */
	protected Map<String, XMLTagHandler> tagHandlerMap = new HashMap<>();
	public void addTagHandler(XMLTagHandler tagHandler) {
		if (tagHandlerMap == null) {
			tagHandlerMap = new HashMap<>();
		}
		tagHandlerMap.put(tagHandler.getTag(), tagHandler);
		tagHandler.setResourceBundle(panelRB);
	}    
	/**
	 * Current tag handler
	 */
	protected XMLTagHandler currentTagHandler;

	/**
	 * List of widget groups parsed by XML configuration
	 */
	protected final List<WidgetGroup> widgetGroupList = new ArrayList<>();

	public List<WidgetGroup> getWidgetGroupList() {
		return widgetGroupList;
	}

	/**
	 * List of containers parsed by XML configuration
	 */
	protected final List<ContainerWidget> containerList = new ArrayList<>();

	public List<ContainerWidget> getContainerList() {
		return containerList;
	}

	/**
	 * List of widgets parsed by XML configuration
	 */
	protected final Map<String, Widget> widgetMap = new HashMap<>();

	public Map<String, Widget> getWidgetMap() {
		return widgetMap;
	}

	/**
	 * Locator form XML scanner
	 */
	protected Locator locator;

	/**
	 * Resource bundle containing localized messages
	 */
	protected ResourceBundle panelRB;

	/**
	 * XML handler for widget parsing
	 */
	public PanelXMLHandler() {
		super();
	}

	/**
	 * Stack of current hierarchy of parsed containers
	 */
	protected List<ContainerWidget> containerStack = new ArrayList<>();

	/**
	 * Current container where widgets are added
	 */
	protected ContainerWidget currentContainer;

	/**
	 * Current group that is using parsed by the handler
	 */
	protected WidgetGroup currentGroup;

	/**
	 * Stack of current hierarchy of parsed widgets
	 */
	protected List<Widget> widgetStack = new ArrayList<>();

	/**
	 * Current widget being parsed by the handler
	 */
	protected Widget currentWidget;

	/**
	 * Parse a {@code <xmlpanel>} element
	 * @param atts Attributes of current element
	 */
	protected void parseXMLPanelElement(Attributes atts) {

		// parse attributes
		for(int i = 0; i < atts.getLength(); i++) {
			String sAttribute = atts.getQName(i);
			String sValue = atts.getValue(i);

			if (sAttribute.equals("resources") && sValue.length() > 0) {
				panelRB = ResourceBundle.getBundle(sValue);
				// apply resource bundle to all tag handlers
				if (tagHandlerMap != null) {
					for(XMLTagHandler h : tagHandlerMap.values()) {
						h.setResourceBundle(panelRB);
					}
				}
			}
		}
	}

	/**
	 * Start element of a widget
	 * @param widgetClass Java class of widget to create
	 * @param atts Attributes of current element
	 * @throws Exception if there's a problem due parsing the XML entry
	 */
	protected void startWidgetElement(Class widgetClass, Attributes atts)
			throws Exception {

		// create widget instance
		Widget w = (Widget)widgetClass.newInstance();
		w.setPanelResourceBundle(panelRB);

		// parse attributes
		for(int i = 0; i < atts.getLength(); i++) {
			String sAttribute = atts.getQName(i);
			if (sAttribute.equals("class")) {
				continue;
			}

			// delegate attribute settings to widget
			if (!w.setAttribute(sAttribute, atts.getValue(i))) {
				throw new SAXException(
						Util.getLocalizedMessage("xml.exception.attribute",
								atts.getQName(i)));
			}
		}

		// add widget to list
		String sID = w.getID();
		if (sID != null && sID.length() > 0) {
			if (widgetMap.containsKey(sID)) {
				throw new SAXException(
						MessageFormat.format(rb.getString("exception.widgetID"), sID));
			}
			widgetMap.put(sID, w);
		}

		// add widget to current group
		if (currentGroup != null) {
			currentGroup.addWidget(w);
		}
		else {
			// assign to default group
			getWidgetGroup(WidgetFactory.GROUP_ID_NOT_ASSIGNED).addWidget(w);
		}

		// add to stack
		widgetStack.add(w);

		if (w instanceof ContainerWidget) {
			// current widget is a container widget
			startContainerElement(w);
		}

		w.initStartElement();
		currentWidget = w;
	}

	/**
	 * End element of a widget
	 * @throws SAXException if there's a problem due parsing the XML entry
	 */
	protected void endWidgetElement() throws SAXException {

		// end element
		currentWidget.initEndElement();

		if (currentWidget instanceof ContainerWidget) {
			endContainerElement();
		}

		// add to container if necessary
		addWidgetToContainer(currentWidget);

		// restore parent widget
		widgetStack.remove(widgetStack.size()-1);
		if (widgetStack.size() > 0) {
			currentWidget = widgetStack.get(widgetStack.size()-1);
		}
		else {
			currentWidget = null;
		}
	}

	/**
	 * Start a container
	 * @param w Container widget
	 * @throws SAXException if there's a problem on parsing
	 */
	protected void startContainerElement(Widget w) throws SAXException {

		// check if widget factory contains a component for this widget id
		Object container = widgetFactory.getContainer(w.getID());

		if (container != null) {
			w.setComponent(container);
		}
		else {
			// create the component, so we can place widgets into
			((ContainerWidget)w).createComponent();
		}

		// add container and use as current levels
		if (containerStack.size() == 0) {
			String sID = ((ContainerWidget)w).getWidgetGroupID();
			if (sID == null || sID.length() == 0) {
				sID = ((ContainerWidget)w).getID();
			}
			currentGroup = getWidgetGroup(sID);
		}
		containerStack.add((ContainerWidget)w);
		currentContainer = (ContainerWidget)w;
	}

	/**
	 * End element and resume container
	 * @throws SAXException if there's a problem on parsing
	 */
	protected void endContainerElement() throws SAXException {

		// remove container from stack and resume with parent container as current
		containerStack.remove(containerStack.size()-1);

		if (containerStack.size() > 0) {
			currentContainer = containerStack.get(containerStack.size()-1);
		}
		else {
			currentContainer = null;
			currentGroup = null;

			// ensure that full hierarchy is resumed to undefined
		}
	}

	/**
	 * Find group by id or create new if not exists
	 * @param sID Search id
	 * @return Group object
	 */
	protected WidgetGroup getWidgetGroup(String sID) {

		for(WidgetGroup wg : widgetGroupList) {
			if (StringUtil.isEqual(sID, wg.getID())) {
				return wg;
			}
		}

		// create new group
		WidgetGroup wg = new WidgetGroup();
		wg.setID(sID);
		wg.setWidgetFactory(widgetFactory);

		widgetGroupList.add(wg);
		return wg;
	}

	/**
	 * Add a widget to the current container
	 * @param widget Widget to add
	 * @throws SAXException if there's a problem on parsing
	 */
	protected void addWidgetToContainer(Widget widget) throws SAXException {

		if (widget.getComponent() != null) {
			// if we have a valid container id, assign widget by this id
			if (widget.getContainerID() != null && widget.getContainerID().length() > 0) {
				Widget w = widgetMap.get(widget.getContainerID());

				if (w == null || !(w instanceof ContainerWidget)) {
					throw new SAXException(
							Util.getLocalizedMessage(rb, "exception.containerNotFound",
									widget.getContainerID()));
				}

				((ContainerWidget)w).addWidget(widget);
			}
			else if (currentContainer != null) {
				currentContainer.addWidget(widget);
			}
		}
	}

	/**
	 * Start a layout element
	 * @param atts Attributes of layout element
	 * @throws SAXException if there is a problem on parsing xml data
	 */
	protected void startLayoutElement(Attributes atts) throws SAXException {

		if (currentContainer != null) {
			currentContainer.setLayout(LayoutFactory.createLayout(atts));
		}
	}

	/**
	 * Start a font element
	 * @param atts Attributes of font element
	 * @throws SAXException if there is a problem on parsing xml data
	 */
	protected void startFontElement(Attributes atts) throws SAXException {

		if (currentWidget != null) {
			Font font = FontFactory.createFont(atts, (Font)currentWidget.getFont());
			currentWidget.setFont(font);
		}
	}

	/**
	 * Start a border element
	 * @param atts Attributes of border element
	 * @throws SAXException if there is a problem on parsing xml data
	 */
	protected void startBorderElement(Attributes atts) throws SAXException {

		if (currentWidget != null) {
			Border border = (Border)XMLBorderFactory.createBorder(atts, panelRB);
			currentWidget.setBorder(border);
		}
		else if (currentContainer != null) {
			Border border = (Border)XMLBorderFactory.createBorder(atts, panelRB);
			currentContainer.setBorder(border);
		}
	}

	/**
	 * Set the locator of xml scanner
	 * @param locator Xml scanner locator
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Start of document
	 * @throws SAXException if there's a problem on parsing
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * Will be called at the end of each xml document.
	 */
	@Override
	public void endDocument() throws SAXException {

		// ensure global class members are set to null
		panelRB = null;
		containerStack = null;
		currentContainer = null;
		currentGroup = null;
		widgetStack = null;
		currentWidget = null;
		tagHandlerMap = null;

		try {
			// forward end of document to all widgets
			for (WidgetGroup wg : widgetGroupList) {

				List<Widget> widgetList = wg.getWidgetList();
				for (Widget w : widgetList) {
					w.endDocument();
				}
			}
		}
		catch (SAXException ex) {
			throw new SAXParseException(ex.getMessage(), locator);
		} 
		catch (Exception ex) {
			throw new SAXException(rb.getString("exception.parsing"), ex);
		}
	}

	/**
	 * Start element of xml scanner
	 * @param uri URI of element
	 * @param localName Local name of element
	 * @param qName Qualified name of element
	 * @param atts Attributes of specified element
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		try {
			// first test if we are within a tag handler element
			if (currentTagHandler == null) {
				currentTagHandler = tagHandlerMap.get(qName);
			}

			if (currentTagHandler != null) {
				currentTagHandler.startElement(uri, localName, qName, atts);
				return;
			}

			// try to get class of tag
			Class widgetClass = null;

			if (qName.equals("widget")) {
				// create widget by class name
				String sClass = atts.getValue("class");
				if (sClass == null || sClass.length() <= 0) {
					throw new SAXException(
							Util.getLocalizedMessage("xml.exception.attributeMissing", "class"));
				}
				try {
					widgetClass = Class.forName(sClass);
				}
				catch (ClassNotFoundException ex) {
					throw new SAXException(
							Util.getLocalizedMessage("exception.classNotFound", sClass));				    
				}
			}
			else {
				// get standard widget for tag
				widgetClass = widgetClassMap.get(qName);
			}

			if (widgetClass != null) {
				startWidgetElement(widgetClass, atts);
				currentWidget.startElement(uri, localName, qName, atts);
			}
			else if (qName.equals("layout")) {
				startLayoutElement(atts);
			}
			else if (qName.equals("font")) {
				startFontElement(atts);
			}
			else if (qName.equals("border")) {
				startBorderElement(atts);
			}
			else if (qName.equals("xmlpanel")) {
				parseXMLPanelElement(atts);
			}
			else {
				if (currentWidget == null) {
					throw new SAXException(
							Util.getLocalizedMessage("xml.exception.tag", qName));
				}
				currentWidget.startElement(uri, localName, qName, atts);
			}
		}
		catch (SAXException ex) {
			throw new SAXParseException(ex.getMessage(), locator);
		}
		catch (Exception ex) {
			throw new SAXException(Util.getLocalizedMessage("xml.exception.parsing"), ex);
		}
	}

	/**
	 * End element of xml scanner
	 * @param uri URI of element
	 * @param localName Local name of element
	 * @param qName Qualified name of element
	 */	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		try {
			// first test if we are within a tag handler element
			if (currentTagHandler != null) {
				currentTagHandler.endElement(uri, localName, qName);
				if (qName.equals(currentTagHandler.getTag())) {
					currentTagHandler = null;
				}
				return;
			}
			else if (currentWidget != null) {
				currentWidget.endElement(uri, localName, qName);
			}

			if (widgetClassMap.containsKey(qName) || qName.equals("widget")) {
				endWidgetElement();
			}
		}
		catch (SAXException ex) {
			throw new SAXParseException(ex.getMessage(), locator);
		}
		catch (Exception ex) {
			throw new SAXException(rb.getString("exception.parsing"), ex);
		}
	}

	/**
	 * Forward characters to current widget to be interpreted
	 * @param buf Character buffer
	 * @param nOffset Start offset of characters
	 * @param nLen Length of specified characters
	 */
	@Override
	public void characters(char[] buf, int nOffset, int nLen) {
		if (currentTagHandler != null) {
			currentTagHandler.characters(buf, nOffset, nLen);
		}
		else if (currentWidget != null) {
			currentWidget.characters(buf, nOffset, nLen);
		}
	}

	/**
	 * Resolve an entity from the classpath. The system id without its first 8 characters
	 * is used as resource name that will be opened as stream and returned.
	 *
	 * @param sPublicId Public id of the entity
	 * @param sSystemId System uri. In fact an URI by usage on runtime or a filename on stack
	 * 
	 * @return Input source
	 */ 
	@Override
	public InputSource resolveEntity(String sPublicId, String sSystemId) throws IOException, SAXException {

		// get classloader from current class
		InputStream in = PanelXMLHandler.class.getClassLoader().getResourceAsStream(sSystemId.substring(8));
		return new InputSource(in);
	}
}
