package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.textfield.MaxLenghtDocumentFilter;
import de.zalririo.tools.xmlpanel.field.WidgetFieldInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Ein Widget, das sich auf eine JTextComponent beschraenkt.
 * Dazu zaehlt TextFieldWidget und TextAreaWidget
 *  
 *
 */
public abstract class TextWidget extends DataWidget
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(TextWidget.class.getName());
	/** Eine Map fuer String->Integer Konvertierung der Attributwerte fuer horizontalAlignment */
	private static Map<String, Integer> alignmentMap = new HashMap<String, Integer>();
	static
	{
		// Map fuellen
		alignmentMap.put("LEFT", JTextField.LEFT);
		alignmentMap.put("RIGHT", JTextField.RIGHT);
		alignmentMap.put("CENTER", JTextField.CENTER);
		alignmentMap.put("LEADING", JTextField.LEADING);
		alignmentMap.put("TRAILING", JTextField.TRAILING);
	}


	// Die textuelle Darstellungsroutinen benoetigen nur ein JTextComponenten-Komponent
	/** Hier wird die JTextComponente gespeichert , die den Wert representiert  */
	protected JTextComponent jTextComponent;

	/** Der Anfangswert */
	protected String sOriginalText;

	/** ID des zugehoerigen SearchDialogWidgets */
	protected String sSearchDialogWidgetID;

	/** Verweis auf Suchdialog */
	protected SearchDialogWidget searchDialogWidget;

	/** Selektiere den gesamten Text, wenn die Textkomponente den Fokus erhaelt */
	protected boolean bSelectAllOnEnter = true;

	/** Scrollt beim Anzeigen zum Anfang des Wertes */
	protected boolean bScrollToBegin = true;

	/** Soll der Wert "Focusable" geschaltet werden, wenn er nicht mehr editierbar ist? */
	protected boolean bFocusableWhenDisabled = true;
	
	/** Fuer Masterwidgets */
	protected MasterWidgetFocusListener masterWidgetFocusListener;


	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
	 */
	public boolean setAttribute(final String sAttribute, final String sValue) throws SAXException
	{
		boolean bFound = false;

		if (sAttribute.equals("searchDialog"))
		{
			sSearchDialogWidgetID = sValue;
			bFound = true;
		}
		else if (sAttribute.equals("scrollToBegin"))
		{
			bScrollToBegin = WidgetUtil.convertBoolean(sValue);
			bFound = true;
		}
		else if (sAttribute.equals("horizontalAlignment"))
		{
			if (component instanceof JTextField)
			{
				Integer alignment = alignmentMap.get(sValue);
				if (alignment == null)
					throw new SAXException(MessageFormat.format(rb.getString("exception.alignment"), sValue));
				((JTextField)component).setHorizontalAlignment(alignment.intValue());
				bFound = true;
			}
		}
		else if (sAttribute.equals("selectAllOnEnter"))
		{
			if (component instanceof JTextField)
			{
				bSelectAllOnEnter = WidgetUtil.convertBoolean(sValue);
				bFound = true;
			}
		}
		else if (sAttribute.equals("focusableWhenDisabled"))
		{
			bFocusableWhenDisabled = WidgetUtil.convertBoolean(sValue);
			bFound = true;
		}
		else 
			bFound = super.setAttribute(sAttribute, sValue);

		return bFound;
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.DataWidget#initEndElement()
	 */
	public void initEndElement() throws SAXException 
	{
		super.initEndElement();

		// Option searchDialog handhaben
		if (sSearchDialogWidgetID != null && sSearchDialogWidgetID.length() > 0)
		{
			// Suche das searchDialogWidget
			this.searchDialogWidget = (SearchDialogWidget)widgetGroup.getWidgetFactory().getWidget(sSearchDialogWidgetID);
			// Ein Rahmen um das Textfeld zeigt an, dass ein Suchdialog verfuegbar ist
			Border border = BorderFactory.createLineBorder(Color.BLACK, 2);
			jTextComponent.setBorder(border);
			
			jTextComponent.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e) 
				{
					TextWidget.this.textComponenMouseClicked(e);
				}
			});
	
			jTextComponent.addKeyListener(new KeyAdapter()
			{
				public void keyPressed( KeyEvent e ) 
				{
					TextWidget.this.textComponentKeyPressed(e);
				}
			});
			sSearchDialogWidgetID = null;
		}

		// bSelectAllOnEnter ?
		if (bSelectAllOnEnter && component instanceof JTextField)
		{
			jTextComponent.addFocusListener(new FocusAdapter()
			{
				public void focusGained( FocusEvent e ) 
				{
					SwingUtilities.invokeLater( new Runnable() {
		        public void run()
		        {
		        	TextWidget.this.jTextComponent.selectAll();
		        }
		    	});
				}
			});
		}

		// Masterwidget Listener anlegen
		if (masterWidgetInfo != null)
		{
  		masterWidgetFocusListener = new MasterWidgetFocusListener();
  		jTextComponent.addFocusListener(masterWidgetFocusListener);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zalririo.tools.xmlpanel.widgets.DataWidget#initParsingComplete(de.zalririo.tools.job.ServerJobList)
	 */
	public void initParsingComplete(ServerJobList serverJobList) throws Exception 
	{
		super.initParsingComplete(serverJobList);

		jTextComponent.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				TextWidget.this.widgetGroup.checkOriginalState();
			}

			public void removeUpdate(DocumentEvent e)
			{
				TextWidget.this.widgetGroup.checkOriginalState();
			}

      public void changedUpdate(DocumentEvent e) 
      {
      }
		});
	}

	//--------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setDBColumnInfo(de.zalririo.tools.db.builder.beans.DBTableColumn)
	 */
	public void setDBColumnInfo(DBTableColumn col) 
	{
		byte nType = ((WidgetFieldInfo)fieldInfo).getFieldInfo().getType();
		// Typ 7: Zeichenkette
		if (nType == 7)
		{
			//Verhindern, dass mehr als erlaubt eingegeben werden koennen
			Document doc = jTextComponent.getDocument();
			if (doc instanceof AbstractDocument)
				((AbstractDocument)doc).setDocumentFilter(new MaxLenghtDocumentFilter(col.getLength()));
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#checkInput()
	 */
	public void checkInput() throws MethodFailedException 
	{
		// Eingabe ins JTextField ?
		String sValue = jTextComponent.getText();

		if (bObligatory && sValue.length() == 0)
		{
			jTextComponent.requestFocusInWindow();
			throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.input.obligatory", sName));
		}

		// Entsprechen der Eingabewert dem erwarteten Typ?
		if (!isShowFieldUsed() && fieldInfo instanceof WidgetFieldInfo)
		{
			byte nType = ((WidgetFieldInfo)fieldInfo).getFieldInfo().getType();
			if (!WidgetUtil.isValueOk(sValue, nType))
			{
				jTextComponent.requestFocusInWindow();
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.input", sName));
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setEditable(boolean)
	 */
	public void setEditable(boolean bEditable)
	{
		jTextComponent.setEditable(bEditable);

		// Setze "Focusable" je nach Einstellung
		jTextComponent.setFocusable(bFocusableWhenDisabled || bEditable);

		// Je nach Einstellung  in Pflichtfarbe oder normaler Farbe anzeigen
		if (bEditable)
		{
			if (bObligatory)
			{
				Color background = UIManager.getColor("obligatory.background");
				if (background != null)
					jTextComponent.setBackground(background);
			}
			else
			{
				jTextComponent.setBackground(UIManager.getColor("TextField.background"));
			}
		}
		else
		{
			jTextComponent.setBackground(UIManager.getColor("TextField.inactiveBackground"));
		}
	}

	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#showValue()
	 */
	public void showValue()
	{
		showValue(false);
	}
	
        //--------------------------------------------------------------------------------------------------
	/**
	 * Uebernehme Daten in GUI und aktualisiere die abhaengigen Widgets
	 * 
	 * @param bOverwriteChangeableSlaveWidgets die Abhaengigen Widgets ueberschreiben oder nicht
	 */
	public void showValue(boolean bOverwriteChangeableSlaveWidgets) 
	{
		if (!isShowFieldUsed())
			jTextComponent.setText(value != null ?value.toString() : "");

		updateSlaveWidgets(bOverwriteChangeableSlaveWidgets, null);
	}
	
	//--------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeValue()
	 */
	public void storeValue() 
	{
		if (!isShowFieldUsed())
			setValue(jTextComponent.getText());
	}

	//--------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeOriginalState()
	 */
	public void storeOriginalState() 
	{
		sOriginalText = jTextComponent.getText();
	}

	//--------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#isOriginalStateChanged()
	 */
	public boolean isOriginalStateChanged() 
	{
		return !(sOriginalText.equals(jTextComponent.getText()));
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setShowValue(java.lang.Object)
	 */
	protected void setShowValue(Object showValue)
	{
		jTextComponent.setText(showValue != null ? showValue.toString() : "");
	}
	//--------------------------------------------------------------------------------------------------
	/**
	 * Prueft, ob ein ShowField angegeben und gefuellt ist.
	 * 
	 * @return true, wenn ein nicht leeres ShowField angegeben ist, sonst false
	 */
	protected boolean isShowFieldUsed()
	{
		return (masterWidgetInfo != null && masterWidgetInfo.getShowField() != null && masterWidgetInfo.getShowField().length() > 0);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Mouse-Event ausgeloest
	 * 
	 * @param e MouseEvent
	 */
	protected void textComponenMouseClicked(MouseEvent e) 
	{
		try
		{
			if (widgetGroup.getPanelState().isEditable() && e.getButton() == MouseEvent.BUTTON3)
			{
				showSearchDialog();
			}
		}
		catch (Exception ex)
		{
			Util.getApplicationAdapter().showException(ex, (Component) component);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Key-Event ausgeloest
	 * 
	 * @param e KeyEvent
	 */
	protected void textComponentKeyPressed(KeyEvent e)
	{
		if (KeyStrokes.eventMatchesKeyStroke(e, "OPEN_SEARCH_DIALOG"))
		{
			showSearchDialog();
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * Zeigt den Suchdialog an. Wurde in der Suche etwas gefunden, wird das zugehoerige JTextField mit dem 
	 * gefundenen Wert gefuellt
	 */
	protected void showSearchDialog()
	{
		searchDialogWidget.showSearchDialog();
		if (searchDialogWidget.getSearchDialog().getSelectedPrimaryKeyData() != null)
		{
			value = searchDialogWidget.getSearchDialog().getSelectedPrimaryKeyData().getData();
			showValue(true);
			if (masterWidgetFocusListener != null)
  			masterWidgetFocusListener.setOldValue(jTextComponent.getText());
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * Liefert JTextComponent
	 * 
	 * @return JTextComponent
	 */
	public JTextComponent getTextComponent()
	{
		return jTextComponent;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * Liefert das zugehoerige Search-Dialog-Widget
	 * 
	 * @return the searchDialogWidget
	 */
	public SearchDialogWidget getSearchDialogWidget()
	{
		return searchDialogWidget;
	}
	//--------------------------------------------------------------------------------------------------
	/**
	 * Setzt das zugehoerige Search-Dialog-Widget
	 * 
	 * @param searchDialogWidget the searchDialogWidget to set
	 */
	public void setSearchDialogWidget(SearchDialogWidget searchDialogWidget)
	{
		this.searchDialogWidget = searchDialogWidget;
	}


	//--------------------------------------------------------------------------------------------------
	/**
	 * Dieser Listener wird bei einem Masterwiget auf das GUI-Objekt gelegt. Ist der Inhalt nach
	 * dem Fokus-Verlust anders als davor, werden die abhaengigen Widgets aktualisiert 
	 */
	protected class MasterWidgetFocusListener implements FocusListener
	{
		private String sOldValue;				// Der Wert bevor der Fokus gewonnen wurde
		private boolean bFocusLostTemporary = false;
		
		// Merke den aktuellen Wert
	  public void focusGained (final FocusEvent e)  
	  {
	  	if (! bFocusLostTemporary)		// Wurde der Fokus vorher Temporaer verloren, so bedeutet das, dass der Wert erhalten bleiben soll
	  		sOldValue = jTextComponent.getText().trim();
	  }

	  public void focusLost (FocusEvent e)  
	  {
	  	bFocusLostTemporary = e.isTemporary();
	  	if (! bFocusLostTemporary)
	  	{
	  		// Uebernehme Werte falls neues Value vorhanden
	  		String sUserValue = jTextComponent.getText().trim();
	  		if (!sOldValue.equals(sUserValue))
	  		{
	  			updateSlaveWidgets(true, sUserValue);
	  			if (masterWidgetInfo.getRowsFound() == 0)
	  			{
	  				// Kein Eintrag gefunden. Setze Fokus wieder zurueck
	  				jTextComponent.requestFocusInWindow();
	  			}
	  			else if (masterWidgetInfo.getRowsFound() > 1)
	  			{
	  				// Mehr als ein Eintrag gefunden
	  				// Starte den Suchdialog und erlaube die weitere Suche
	  				searchDialogWidget.getSearchDialog().setSearchValue(masterWidgetInfo.getSearchDialogColumnID(), sUserValue);
	  				searchDialogWidget.getSearchDialog().setFocusToTable();
	  				showSearchDialog();
	  			}
	  			sOldValue = jTextComponent.getText(); // Alten Wert setzen
	  		}
	  	}
	  }

		/**
		 * @return the sOldValue
		 */
		public String getOldValue()
		{
			return sOldValue;
		}
		
		/**
		 * Setzt den alten Wert. Wird dieser Wert gesetzt bedeutet das, dass der Wert auch bei eigentlichem
		 * Fokus-Verlust erhalten bleibt
		 * 
		 * @param sOldValue the sOldValue to set
		 */
		public void setOldValue(String sOldValue)
		{
			this.sOldValue = sOldValue;
		}
	}
	
}
//--------------------------------------------------------------------------------------------------
