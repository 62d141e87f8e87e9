/*
 * A dialog whose form is built from an XML file. The constructor runs init, which parses the file
 * into a WidgetFactory using a ConfigurationTagHandler. The configuration attributes (customer,
 * id, table, title, buttons, size) then set up the factory, the widget group, the title, the
 * buttons and the window bounds. Any exception from init is shown to the user instead of being
 * thrown. When an id is given, the bounds are stored as a user setting on hide and on window
 * closing, and restored the next time. The OK button validates and prepares the widget group
 * before closing with result 3.
 */
package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.dialog.StandardDialog;
import de.zalririo.tools.ui.panel.PanelState;
import de.zalririo.tools.xml.XMLAttributeMap;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;
import de.zalririo.tools.xmlpanel.WidgetFactory;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The <em>XMLDialog</em> class
 */
public class XMLDialog extends StandardDialog {

	//====================================================
	// DATA
	//====================================================
	protected WidgetFactory widgetFactory;
	
	protected WidgetGroup widgetGroup;
	
	protected PrimaryKeyInfo primaryKeyInfo;
	
	protected XMLAttributeMap attributeMap;
	
	/**
	 * Stays -1 without a customer attribute; "SYSTEM" in any letter case maps to 0, and any other
	 * value is parsed as an integer.
	 */
	protected int nXMLCustomerNr = -1;
	
	//====================================================
	// CONSTRUCTORS
	//====================================================
	public XMLDialog(Frame parent, String sXMLFilename) {
		super(parent);
		
		try {
			// Because exceptions are caught here, the caller gets a dialog even when parsing
			// failed, and fields not yet assigned stay null.
			init(sXMLFilename);
		}
		catch (Exception ex) {
			// initialization failed => show the error
			Util.getApplicationAdapter().showException(ex, parent);
		}
	}
	
	public XMLDialog(Dialog parent, String sXMLFilename) {
		super(parent);
		
		try {
			init(sXMLFilename);
		}
		catch (Exception ex) {
			// initialization failed => show the error
			Util.getApplicationAdapter().showException(ex, parent);
		}
	}
	
	protected void init(String sXMLFilename) throws Exception {
		// create gui
		initComponents();
		
		// xml handler
		PanelXMLHandler xmlHandler = new PanelXMLHandler();
		
		// create widget factory
		widgetFactory = new WidgetFactory();
		// Registered before parsing, so the factory knows the panel under the name "main" while
		// the file is read.
		widgetFactory.addContainer("main", jMainPanel);
		
		// create configuration tag handler
		ConfigurationTagHandler tagHandler = createConfigurationTagHandler();
		// The handler is added before parsing so it receives the configuration events; its map and
		// key info are read only after parseFile returns.
		xmlHandler.addTagHandler(tagHandler);
		
		// parse xml file
		widgetFactory.parseFile(xmlHandler, sXMLFilename);
		
		// get some information
		attributeMap = tagHandler.getAttributeMap();
		primaryKeyInfo = tagHandler.getPrimaryKeyInfo();
		
		// customer
		String sCustomer = attributeMap.get("customer");	
		if (sCustomer != null && sCustomer.length() > 0) {
			if (sCustomer.equalsIgnoreCase("SYSTEM")) {
				nXMLCustomerNr = 0;
			}
			else {
				// A non-numeric value such as "abc" throws NumberFormatException, which aborts
				// init and is shown by the constructor.
				nXMLCustomerNr = Integer.parseInt(sCustomer);
			}
		}
		widgetFactory.setCustomerNr(nXMLCustomerNr);

		// id
		widgetFactory.setID(attributeMap.get("id"));
		
		// initialize widgets
		widgetFactory.init(attributeMap.get("table"));
		
		// get widget group form definition
		widgetGroup = widgetFactory.getWidgetGroup("main");
		// When no group is named "main", the first group in the list is used; an empty list makes
		// get(0) throw.
		if (widgetGroup == null) {
			// form definition without name => get the (oldschool) first one...
			widgetGroup = (WidgetGroup)widgetFactory.getWidgetGroupList().get(0);
		}

		// initialize widget group form definition
		PanelState panelState = new PanelState();
		// A new PanelState is attached and the original state is stored before editing is turned
		// on.
		widgetGroup.setPanelState(panelState);
		widgetGroup.storeOriginalState();
		widgetGroup.setEditable(true);
		
		// title
		setTitle(attributeMap.get("title"));
		
		// buttons
		String sButtons = attributeMap.get("buttons");
		if (sButtons != null) {
			if (sButtons.equals("BUTTONS_CLOSE")) {
				// Any other buttons value, or none at all, leaves initButtons uncalled.
				initButtons(2);
			}
			else if (sButtons.equals("BUTTONS_OK_CANCEL")) {
				initButtons(3);
			}
		}		
		
		// position, size
		String sID = attributeMap.get("id");
		String sBounds = null;
		// Example: id "orders" reads the setting "DIALOG_orders_BOUNDS". Saved bounds take
		// precedence over the size attribute, and the dialog is centred only when nothing was
		// saved.
		if (sID != null && sID.length() > 0) {
			sBounds = Util.getApplicationAdapter().getUserSetting("DIALOG_"+sID+"_BOUNDS");
		}
		if (sBounds != null) {
			setBounds(Util.string2Rectangle(sBounds));
		}
		else {
			String sSize = attributeMap.get("size");
			if (sSize != null) {
				setSize(WidgetUtil.convertSize(sSize));
			}
			else {
				// Default of 400 by 300 when neither saved bounds nor a size attribute exist.
				setSize(400, 300);
			}
			UiUtil.centerComponent(this);
		}
	}

	//====================================================
	// PROTECTED METHODS
	//====================================================
	protected ConfigurationTagHandler createConfigurationTagHandler() {
		return new ConfigurationTagHandler();
	}
	
	//====================================================
	// PUBLIC METHODS
	//====================================================
	public void setVisible(boolean bVisible) {
		// Bounds are saved before hiding, so closing through OK also stores the position under the
		// same key that init reads.
		if (!bVisible) {
			// save bounds
			saveBounds();
		}
		super.setVisible(bVisible);
	}
	
	/**
	 * Save bounds
	 */
	protected void saveBounds() {
		// save bounds
		String sID = attributeMap.get("id");
		if (sID != null && sID.length() > 0) {
			Util.getApplicationAdapter().setUserSetting("DIALOG_"+sID+"_BOUNDS", Util.rectangle2String(getBounds()));
		}
	}

	/**
	 * OK
	 */
	protected void okButtonActionPerformed(ActionEvent e) {
		// If checkInput or prepareData throws, the error is shown and the dialog stays open with
		// nResult unchanged.
		try {
			// check input
			widgetGroup.checkInput();
			
			// prepare data
			widgetGroup.prepareData(true);
		}
		catch (Exception ex) {
			// failed
			Util.getApplicationAdapter().showException(ex, this);
			// do not go further
			return;
		}
		
		// ok
		nResult = 3;
		
		// close dialog
		setVisible(false);
	}
	
	public WidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	public WidgetGroup getWidgetGroup() {
		return widgetGroup;
	}
	
	public PrimaryKeyInfo getPrimaryKeyInfo() {
		return primaryKeyInfo;
	}
	
	public XMLAttributeMap getAttributeMap() {
		return attributeMap;
	}
	
	public JPanel getMainPanel() {
		return jMainPanel;
	}
	
	//====================================================
	// GENERATED CODE (GUI)
	//====================================================
    private JPanel jMainPanel;

    private void initComponents() {
		jMainPanel = new JPanel();
        
        // Closing from the window frame goes through the listener below, which saves the bounds on
        // that path as well.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        
        jMainPanel.setLayout(new GridBagLayout());
        getContentPane().add(jMainPanel, BorderLayout.CENTER);
        
        pack();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        // save bounds
        saveBounds();
    }
}
