/*
 * Base for widgets that carry a data value. XML attributes build fieldInfo, as either a single
 * field or a field array, and set the obligatory flag and the default value. A nested masterWidget
 * element is routed to a MasterWidgetInfo. showValue moves value into the component and storeValue
 * moves it back; storeOriginalState and isOriginalStateChanged track user edits. When configured
 * as master, updateSlaveWidgets runs server jobs and pushes the results to dependent slave
 * widgets.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;
import de.zalririo.tools.xmlpanel.field.WidgetFieldArrayInfo;
import de.zalririo.tools.xmlpanel.field.WidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.jobs.SlaveWidgetDataServerJob;
import de.zalririo.tools.xmlpanel.widgets.utility.MasterWidgetInfo;
import de.zalririo.tools.xmlpanel.widgets.utility.SlaveWidgetInfo;

import java.awt.Component;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class DataWidget extends Widget {

	protected AbstractWidgetFieldInfo fieldInfo;
	protected Object value;
	protected String sDefaultValue;
	protected boolean bObligatory;
	protected MasterWidgetInfo masterWidgetInfo;
	// Indikator, ob die Daten des MasterWidgets (einschl. Hilfsinformationen) geparsed werden
	protected boolean bParsingMasterWidget;
	protected SlaveWidgetDataServerJob slaveWidgetDataServerJob;
	
	public DataWidget() { }

	/**
	 * The first of "field", "type" or "dbFlags" creates a WidgetFieldInfo, while "fields" or
	 * "types" creates a WidgetFieldArrayInfo. A widget must stick to one family: a later attribute
	 * of the other family fails its cast with a ClassCastException.
	 */
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("field")) {
			if(fieldInfo == null) {
				fieldInfo = new WidgetFieldInfo();
			}
			((WidgetFieldInfo)fieldInfo).getFieldInfo().setField(sValue);
			bFound = true;
		}
		else if(sAttribute.equals("type")) {
			if(fieldInfo == null) {
				fieldInfo = new WidgetFieldInfo();
			}
			((WidgetFieldInfo)fieldInfo).getFieldInfo().setType(sValue);
			bFound = true;
		}
		else if(sAttribute.equals("fields")) {
			if(fieldInfo == null) {
				fieldInfo = new WidgetFieldArrayInfo();
			}
			((WidgetFieldArrayInfo)fieldInfo).setFieldnames(sValue);
			bFound = true;
		}
		else if(sAttribute.equals("types")) {
			if(fieldInfo == null) {
				fieldInfo = new WidgetFieldArrayInfo();
			}
			((WidgetFieldArrayInfo)fieldInfo).setTypes(sValue);
			bFound = true;
		}
		else if(sAttribute.equals("obligatory")) {
			bObligatory = WidgetUtil.convertBoolean(sValue);
			bFound = true;
		}
		else if(sAttribute.equals("defaultValue")) {
			sDefaultValue = sValue;
			bFound = true;
		}
		else if(sAttribute.equals("dbFlags")) {
			if(fieldInfo == null) {
				fieldInfo = new WidgetFieldInfo();
			}
			// dbFlags works with either kind because setFlags is called on the common base type.
			fieldInfo.setFlags(sValue);
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler pruefen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}
	
	/**
	 * Information zum MasterWidget wird vollstaendig ausgewertet, und an
	 * den Handler weitergereicht und am Ende daraufhin ausgewertet.
	 */
	
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
		
		// The flag is set before the routing check, so the opening masterWidget tag itself also
		// reaches MasterWidgetInfo. A second masterWidget element replaces the earlier info.
		if(tag.equals("masterWidget")) {
			masterWidgetInfo = new MasterWidgetInfo();
			bParsingMasterWidget = true;
		}
		
		if(bParsingMasterWidget) {
			masterWidgetInfo.startElement(uri, localName, tag, attributes);
		}
		else {
			super.startElement(uri, localName, tag, attributes);
		}
	}
	
	public void endElement(String uri, String localName, String tag) throws SAXException {
		
		// The closing tag is forwarded before the flag is cleared, so MasterWidgetInfo also sees
		// its own end tag.
		if(bParsingMasterWidget) {
			masterWidgetInfo.endElement(uri, localName, tag);
			if(tag.equals("masterWidget")) {
				bParsingMasterWidget = false;
			}
		}
		else {
			super.endElement(uri, localName, tag);
		}
	}
	
	public void characters(char buf[], int offset, int len) {
		
		if(bParsingMasterWidget) {
			masterWidgetInfo.characters(buf, offset, len);
		}
		else {
			super.characters(buf, offset, len);
		}
	}
	
	/**
	 * Am Ende des Dokuments werden die Widget-IDs des MasterWidgets aufgeloest.
	 */
	
	public void endDocument() throws SAXException {
		
		super.endDocument();
		
		if(masterWidgetInfo != null) {
			masterWidgetInfo.resolveWidgetID(widgetGroup.getWidgetFactory());
		}
	}

	/**
	 * Pruefung auf Eintraege in Hilfsklassen
	 */

	public void initParsingComplete(ServerJobList serverJobList) throws Exception {
		
		super.initParsingComplete(serverJobList);
		
		// A widget without field attributes still gets an empty WidgetFieldInfo, so check() has an
		// object to work on.
		if(fieldInfo == null) {
			fieldInfo = new WidgetFieldInfo();
		}
		
		fieldInfo.check();
	}

	public void setDBColumnInfo(DBTableColumn c) {
	}

	/**
	 * Prüfung der Eingabe. Standardmaessig wird nichts geprueft.
	 */

	public void checkInput() throws MethodFailedException { }
	
	public abstract void setEditable(boolean bEditable);
	public abstract void showValue();
	public abstract void storeValue();
	
	public abstract void storeOriginalState();
	public abstract boolean isOriginalStateChanged();

	public void insertWidgetData(ServerJobList serverJobList) { }
	public void updateWidgetData(ServerJobList serverJobList) { }
	public void deleteWidgetData(ServerJobList serverJobList, boolean bDeleteFlagUsed) { }
	public void selectWidgetData(ServerJobList serverJobList) { }
	
	public void clearValue() {
		value = null;
	}
	
	public void applyDefaultValue() {
		setValue(sDefaultValue);
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setValue(String sValue) {
		// Strings go through fieldInfo's type conversion; without fieldInfo the raw string is
		// kept.
		value = fieldInfo != null ? fieldInfo.convertValue(sValue) : sValue;
	}
	
	public String getValueString() {
		// A null value yields null rather than "null", which lets showValue implementations tell
		// absence from a real value.
		if(value != null) {
			return(value.toString());
		}
		else {
			return(null);
		}
	}
	
	/**
	 * Aktualisiert alle den Slave-Widgets zugehoerigen Widgets.
	 */

	protected void updateSlaveWidgets() {
		updateSlaveWidgets(false, null);
	}
	
	/**
	 * Aktualisiert alle den Slave-Widgets zugehoerigen Widgets.
	 */

	protected void updateSlaveWidgets(boolean bOverwriteChangeableWidgets, String sSearchValue) {

		if(masterWidgetInfo != null) {
			// Vor dem Aktualisieren der weiteren Widgets den eigenen Wert der Member-Variablen uebertragen
			storeValue();
			Object[] slaveData = null;
			
			// 1. Werte der Slaves, deren Wert von diesem Master abhaengig sind
			List<SlaveWidgetInfo> slaveList = masterWidgetInfo.getValueSlaveWidgetList();
			// Step 1 runs when value slaves exist, a search value is given, or a show field is
			// configured.
			if(slaveList != null || 
					sSearchValue != null || 
					masterWidgetInfo.getShowField() != null && masterWidgetInfo.getShowField().length() > 0) {
				
				try {
					Object showValue = null;
					// The server job runs only with a master or search value. Otherwise slaveData
					// stays null and step 3 hands null to each slave, clearing it.
					if(value != null || sSearchValue != null) {
						
						// The job is created once and reused; master and search values are set
						// again on every call.
						if(slaveWidgetDataServerJob == null) {
							slaveWidgetDataServerJob =
								new SlaveWidgetDataServerJob(masterWidgetInfo);
						}
						
						SlaveWidgetDataServerJob returnedJob;
						slaveWidgetDataServerJob.setMasterValue(value);
						slaveWidgetDataServerJob.setSearchValue(sSearchValue);
						returnedJob = (SlaveWidgetDataServerJob)ServerJobList.execute(slaveWidgetDataServerJob, widgetGroup.getWidgetFactory().getCustomerNr());
						slaveData = returnedJob.getData();
						showValue = returnedJob.getShowValue();
						// With a search value the server determines the master value, which
						// replaces this widget's own value.
						if(sSearchValue != null) {
							value = returnedJob.getMasterValue();
						}
						masterWidgetInfo.setRowsFound(returnedJob.getRowsFound());
					}
					
					// setShowValue is also called when no job ran, and then receives null.
					if(masterWidgetInfo.getShowField() != null && masterWidgetInfo.getShowField().length() > 0) {
						setShowValue(showValue);
					}
				}
				catch(Exception ex) {
					// Errors are shown to the user and not rethrown. The later steps still run,
					// with slaveData possibly null.
					Util.getApplicationAdapter().showException(ex, (Component)component);
				}
			}

			// 2. Inhalte der Slaves, deren Inhalt von diesem Master abhaengt
			slaveList = masterWidgetInfo.getContentSlaveWidgetList();
			if(slaveList != null && slaveList.size() > 0) {
				// All content slaves add their jobs to one ServerJobList, which is executed as a
				// single batch.
				ServerJobList serverJobList = new ServerJobList();
				for(SlaveWidgetInfo swi : slaveList) {
					swi.getWidget().updateSlaveWidgetContent(serverJobList, this);
				}

				try {
					serverJobList.execute(widgetGroup.getWidgetFactory().getCustomerNr());
				}
				catch(Exception ex) {
					Util.getApplicationAdapter().showException(ex, (Component)component);
				}
			}
			
			// 3. Ueber Daten.Hilsklasse gefuellte Widgets
			slaveList = masterWidgetInfo.getValueSlaveWidgetList();
			if(slaveList != null) {
				// slaveData is matched to slaves by position, so the job's data array must follow
				// the order of the value slave list; for example, slaveData[1] goes to the second
				// slave.
				for(int i = 0; i < slaveList.size(); i++) {
					SlaveWidgetInfo swi = (SlaveWidgetInfo)slaveList.get(i);
					DataWidget dw = (DataWidget)swi.getWidget();
					// Only locked slaves are overwritten unless bOverwriteChangeableWidgets is
					// set.
					if(bOverwriteChangeableWidgets || dw.isLocked()) {
						dw.updateSlaveWidgetValue(this, slaveData != null ? slaveData[i] : null);
					}
				}
			}			
		}
	}
	
	/**
	 * Setzt bei allen von diesem Master abhaengigen Slave-Widgets sowohl
	 * den Inhalt, als auch den Wert zurueck.
	 */

	protected void resetSlaveWidgets() {
		
		// Only content slaves are reset; value slaves keep their values until the next update.
		if(masterWidgetInfo != null) {
			List<SlaveWidgetInfo> slaveList = masterWidgetInfo.getContentSlaveWidgetList();

			if(slaveList != null) {
				for(SlaveWidgetInfo swi : slaveList) {
					swi.getWidget().resetSlaveWidget();
				}
			}
		}
	}
	
	/**
	 * Default slave behaviour: take the master-supplied value as is and display it. The master
	 * argument is not used here.
	 */
	protected void updateSlaveWidgetValue(DataWidget masterWidget, Object slaveValue) {
		value = slaveValue;
		showValue();
	}

	protected void updateSlaveWidgetContent(ServerJobList si, DataWidget masterWidget) { }
	
	/**
	 * Falls back to the default value and displays it.
	 */
	protected void resetSlaveWidget() {
		applyDefaultValue();
		showValue();
	}
	
	protected void setShowValue(Object showValue) { }
	
	public String getDefaultValue() {
		return sDefaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.sDefaultValue = defaultValue;
	}
	public AbstractWidgetFieldInfo getFieldInfo() {
		return fieldInfo;
	}
	public void setFieldInfo(AbstractWidgetFieldInfo fieldInfo) {
		this.fieldInfo = fieldInfo;
	}
	public MasterWidgetInfo getMasterWidgetInfo() {
		return masterWidgetInfo;
	}
	public void setMasterWidgetInfo(MasterWidgetInfo masterWidgetInfo) {
		this.masterWidgetInfo = masterWidgetInfo;
	}
	public boolean isObligatory() {
		return bObligatory;
	}
	public void setObligatory(boolean bObligatory) {
		this.bObligatory = bObligatory;
	}
}
