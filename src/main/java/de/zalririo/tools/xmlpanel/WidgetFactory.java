package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;
import de.zalririo.tools.xmlpanel.jobs.DBColumnInfoServerJob;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.zalririo.tools.xmlpanel.widgets.Widget;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;

/**
 * Factory class for creating widgets from an xml panel configuration.
 * 
 */
public class WidgetFactory {

    /**
     * Group id for all widgets that have not been assigned to another group
     */
    public static final String GROUP_ID_NOT_ASSIGNED = "NOT_ASSIGNED";
    
    /**
     * Resource bundle containing localized messages
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(WidgetFactory.class.getName());
    
    /**
     * List of widget groups parsed by XML configuration
     */
    protected List<WidgetGroup> widgetGroupList;
    
    /**
     * List of widgets parsed by XML configuration
     */
    protected Map<String, Widget> widgetMap;

    /**
     * List of predefined containers parsed by XML configuration
     */
    protected Map<String, Object> containerMap;

    /**
     * Add a container to the layout. The factory assigns the specified container
     * to the widget with {@code id}.
     * <br><br>
     * XML entry for defining a panel as replacement for a container:
     * <pre>
     *   &lt;panel id="MyPanel">
     *     ...
     *   &lt;/panel>
     * </pre>
     * 
     * Then the container can be replaced by a predefined panel:
     * <pre>
     *   WidgetFactory wf = new WidgetFactory();
     *   wf.addContainer("MyPanel", panelWidget);
     * </pre>
     * 
     * @param sID Id of widget (container) to replace
     * @param container Object to use
     */
    public void addContainer(String sID, Object container) {
        
        if (containerMap == null) {
            containerMap = new HashMap<>();
        }
        
        containerMap.put(sID, container);        
    }
      
    /**
     * Get a predefined container by id
     * @param sID Panel id
     * @return Object the container
     */
    public Object getContainer(String sID) {      
        return containerMap != null ? containerMap.get(sID) : null;            
    }
    
    /**
     * Customer number
     */
    protected int nCustomerNr = -1;    
    /**
     * Identifier for this factory
     */
    protected String sID;

    /**
     * Parse the xml definition file
     *
     * @throws Exception if there's a problem on parsing xml file
     * @param sFilename Name of xml file to use
     */
    public void parseFile(String sFilename)
            throws Exception {

        PanelXMLHandler xmlHandler = new PanelXMLHandler();
        parseFile(xmlHandler, sFilename);

    }

    /**
     * Parse the xml definition file using a specified xml panel handler
     *
     * @param xmlHandler XMLPanelHandler to use
     * @param sFilename Name of xml file to use
     * 
     * @throws Exception if there's a problem on parsing xml file
     */
    public void parseFile(PanelXMLHandler xmlHandler, String sFilename)
            throws Exception {

        InputStream in = WidgetFactory.class.getClassLoader().getResourceAsStream(sFilename);

        if (in != null) {
            try {
                parseFile(xmlHandler, in, sFilename);
                in.close();
                in = null;
            }
            finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        else {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.xmlFileNotFound"), sFilename));
        }
    }

    /**
     * Parse the xml definition file using a specified xml panel handler
     *
     * @param xmlHandler XMLPanelHandler to use
     * @param in InputStream of input data
     * @param sFilename Filename of input data
     * 
     * @throws Exception if there's a problem on parsing xml file
     */
    public void parseFile(PanelXMLHandler xmlHandler, InputStream in, String sFilename)
            throws Exception {

        try {
            // register empty grouplist
            widgetGroupList = xmlHandler.getWidgetGroupList();
            widgetMap = xmlHandler.getWidgetMap();
            xmlHandler.setWidgetFactory(this);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(in, xmlHandler);

            in.close();

        }
        catch (SAXParseException ex) {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.xmlHandler"),
                            sFilename,
                            ex.getMessage(),
                            ex.getLineNumber(),
                            ex.getColumnNumber()));
        }
    }

    /**
     * Initialize widget factory and widgets
     * @param sTable Name of data table
     * @throws Exception if there's an exception due initialization
     */
    public void init(String sTable)
            throws Exception {

        ServerJobList serverJobList = new ServerJobList();
        
        // create data loading job if a tablename is passed
        if (sTable != null && sTable.length() > 0) {
            serverJobList.addJob(new DBColumnInfoServerJob(widgetGroupList, sTable));
        }
        
        // start parsing complete in each widget
        for (WidgetGroup wg : widgetGroupList) {

            List<Widget> widgetList = wg.getWidgetList();
            for (Widget w : widgetList) {
                w.initParsingComplete(serverJobList);
            }
            
            wg.prepare();
        }
        
        // execute all jobs
        serverJobList.execute(nCustomerNr);
    }

    /**
     * Check input of each widget in each group
     * 
     * @throws MethodFailedException If an input constraint is not satisfied
     */
	public void checkInput() throws MethodFailedException {
		
        for (WidgetGroup wg : widgetGroupList) {
            wg.checkInput();
        }
	}
    
    /**
     * Check input of widgets in a specified group
     * @param sID Group id
     * @throws MethodFailedException If group is not found or an input constraint is not satisfied
     */
	public void checkInput(String sID) throws MethodFailedException {
		
		WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.checkInput();
        }
        else {
            throw new MethodFailedException(
                MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
	}

    /**
     * Set editable of each widget in each group.
     *
     * @param bEditable Editable state of each widget
     */
    public void setEditable(boolean bEditable) {

        for (WidgetGroup wg : widgetGroupList) {
            wg.setEditable(bEditable);
        }
    }
    
    /**
     * Set editable state of a specified group
     * @param sID Group id
     * @param bEditable New editable state of group
     * @throws MethodFailedException If group is not found
     */
    public void setEditable(String sID, boolean bEditable) throws MethodFailedException {

        WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.setEditable(bEditable);
        }
        else {
            throw new MethodFailedException(
                MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
    }

    /**
     * Show values in each group
     */
    public void showValues() {
        for (WidgetGroup wg : widgetGroupList) {
            wg.showValues();
        }
    }
    
    /**
     * Show values of a specified group
     * @param sID Group id
     * @throws MethodFailedException If group is not found
     */
    public void showValues(String sID) throws MethodFailedException {
    	
        WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.showValues();
        }
        else {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
	}

    /**
     * Store values in each group
     */
    public void storeValues() {
        for (WidgetGroup wg : widgetGroupList) {
            wg.storeValues();
        }
    }

    /**
     * Store values of a specified group
     * @param sID Group id
     * @throws MethodFailedException If group is not found
     */
    public void storeValues(String sID) throws MethodFailedException {
    	
        WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.storeValues();
        }
        else {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
	}
    
    /**
     * Clear values in each group
     */
    public void clearValues() {
        for (WidgetGroup wg : widgetGroupList) {
            wg.clearValues();
        }
    }
    
    /**
     * Clear values of a specified group
     * @param sID Group id
     * @throws MethodFailedException If group is not found
     */
    public void clearValues(String sID) throws MethodFailedException {
    	
        WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.clearValues();
        }
        else {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
	}
    
    /**
     * Apply default values of each group
     */
    public void applyDefaultValues() {
        for (WidgetGroup wg : widgetGroupList) {
            wg.applyDefaultValues();
        }
    }
    
    /**
     * Apply default values of a specified group
     * @param sID Group id
     * @throws MethodFailedException If group is not found
     */
    public void applyDefaultValues(String sID) throws MethodFailedException {
    	
        WidgetGroup wg = getWidgetGroup(sID);
        if (wg != null) {
            wg.applyDefaultValues();
        }
        else {
            throw new MethodFailedException(
                    MessageFormat.format(rb.getString("exception.widgetGroupNotFound"), sID));
        }
	}
    
    /**
     * Get list of widget groups
     * @return List of group used by widgets
     */
    public List<WidgetGroup> getWidgetGroupList() {
        return widgetGroupList;
    }
    
    /**
     * Get widget group by id
     * @param sID Group id
     * @return Group for the specified id or null if not found
     */
    public WidgetGroup getWidgetGroup(String sID) {
        
        for (WidgetGroup wg : widgetGroupList) {
        	if (StringUtil.isEqual(sID, wg.getID())) {
            	return wg;
            }
        }
        
        return null;
    }
    
    /**
     * Get map of widgets
     * @return Map of widgets used
     */
    public Map<String,Widget> getWidgetMap() {
        return widgetMap;
    }
    
    /**
     * Get widget by id
     * @param sID Id of widget
     * @return Widget
     */
    public Widget getWidget(String sID) {
        return widgetMap.get(sID);
    }
    
    /**
     * Get data widget by id
     * @param sID Id of widget
     * @return Widget or null if widget does not exist or is no data widget
     */
    public DataWidget getDataWidget(String sID) {
        
        Widget w = widgetMap.get(sID);

        if (w != null && w instanceof DataWidget)
        {
            return (DataWidget)w;
        }

        return null;
    }
    
    /**
     * Get a component of a widget using the components id
     * @param sID Id of widget to get component for
     * @return Component
     */
    public Object getWidgetComponent(String sID) {
        
        Widget w = widgetMap.get(sID);
    
        return w != null ? w.getComponent() : null;        
    }
    
    /**
     * Get field info of the specified widget groups
     * @param ids Group ids
     * @return Array of used field info objects
     */
	public AbstractWidgetFieldInfo[] getFieldInfo(String... ids) {
		
		List<AbstractWidgetFieldInfo> list =new Vector<>();
		
		for(String id : ids) 
        {
        	WidgetGroup wg = getWidgetGroup(id);
        	if (wg != null) {
        		
        		AbstractWidgetFieldInfo[] fiArray = wg.getFieldInfo();
        		for(AbstractWidgetFieldInfo fi : fiArray) {
        			list.add(fi);
        		}
        	}
       }
		
		AbstractWidgetFieldInfo[] fieldInfoArray = new AbstractWidgetFieldInfo[list.size()];
		return list.toArray(fieldInfoArray);
	}
	
    /**
     * Get all data of the specified groups
     * @param ids Group ids
     * @return Array of objects
     */
    public Object[] getData(String... ids) {
 
    	List list = new Vector();
    
    	for(String id : ids) {
    		
    		WidgetGroup wg = getWidgetGroup(id);
        	if (wg != null) {
        		
        		Object[] data = wg.getData();
        		for(Object o : data) {
        			list.add(o);
        		}
        	}
    	}
    	
    	Object[] dataArray = new Object[list.size()];    		
    	return list.toArray(dataArray);    	
    }
	
    /**
     * Get value of a data widget
     * @param sID Data widget id
     * @return Value of widget
     */
    public Object getDataValue(String sID) {
        
        DataWidget dw = getDataWidget(sID);
        
        if (dw != null) {
            dw.storeValue();
            return dw.getValue();
        }
        
        return null;
    }
    
    /**
     * Set value of a an existing data widget
     * @param sID Id of data widget to use
     * @param value Value to use
     */
    public void setDataValue(String sID, Object value) {
        
        DataWidget dw = getDataWidget(sID);
        
        if (dw != null) {
            dw.setValue(value);
            dw.showValue();
        }
    }

    /**
     * Get customer number
     * @return Customer number
     */
    public int getCustomerNr() {
        return nCustomerNr;
    }

    /**
     * Set customer number
     * @param nCustomerNr Customer number
     */
    public void setCustomerNr(int nCustomerNr) {
        this.nCustomerNr = nCustomerNr;
    }

    /**
     * Get id of factory
     * @return Factory id
     */
    public String getID() {
        return sID;
    }
    
    /**
     * Set id of this factory
     * @param sID Id of factory
     */
    public void setID(String sID) {
    	this.sID = sID;
    }
}
