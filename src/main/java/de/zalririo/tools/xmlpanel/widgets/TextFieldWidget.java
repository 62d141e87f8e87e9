/*
 * A single-line text widget. A nested incrementalSearch element can attach incremental search to
 * it. While that element is open, bParsingISearch sends every SAX callback to an ISearchParameter
 * instead of the TextWidget base. When the element closes, an ISearcher is created over the text
 * field with those parameters and a listener. The listener writes each chosen value back into the
 * widget.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.textfield.is.ISearchListener;
import de.zalririo.tools.ui.textfield.is.ISearchParameter;
import de.zalririo.tools.ui.textfield.is.ISearcher;

import javax.swing.JTextField;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Ein einzeiliges Textfeld auf einem einfachen Panel
 *
 */
public class TextFieldWidget extends TextWidget
{
	/**
	 * Created anew at each incrementalSearch start tag.
	 */
	private ISearchParameter iSearchParameter;
	/**
	 * True from the incrementalSearch start tag until its matching end tag, and it decides where
	 * the callbacks below go.
	 */
	private boolean bParsingISearch;

	//--------------------------------------------------------------------------------------------------
	/**
	 * Standard-Konstruktor
	 */
	public TextFieldWidget()
	{
		// JTextField anlegen und an die Variable GUI-Komponente zuweisen
		jTextComponent = new JTextField();
		// component and jTextComponent are the same object here, with no scroll pane around it, so
		// scrolling to the start is done by moving the caret.
		component = jTextComponent;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Zeigt den Wert scrollt zum Anfang.
	 */
	public void showValue() 
	{
		super.showValue();
		// With the caret at 0, the start of a long value stays visible.
		if (bScrollToBegin) 
		{
			// Ganz nach links Scrollen
			jTextComponent.setCaretPosition(0);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException
	{
		// Initialisieren der ISearch Parameter
		if (tag.equals("incrementalSearch"))
		{
			// Each attribute of the start tag must be accepted by the parameter object, or parsing
			// stops with a SAXException.
			iSearchParameter = new ISearchParameter();
			// Kein TableSorter beim Standard-Textfeld
			iSearchParameter.setUseTableSorter(false);
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String sAttribute = attributes.getQName(i);
				String sValue = attributes.getValue(i);
	
				if (!iSearchParameter.setAttribute(sAttribute, sValue, panelRB))
					throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
			// The flag is set before the check below, so the incrementalSearch start tag itself
			// also reaches iSearchParameter.startElement.
			bParsingISearch = true;
		}
		
		if (bParsingISearch)
		{
			iSearchParameter.startElement(uri, localName, tag, attributes, panelRB);
		}
		else
			super.startElement(uri, localName, tag, attributes);
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String tag) throws SAXException
	{
		// The end tag goes to the parameter object before the flag is checked and cleared.
		if (bParsingISearch)
		{
			iSearchParameter.endElement(uri, localName, tag);

			if (tag.equals("incrementalSearch"))
			{
				// The searcher is created only after the flag is cleared and the parameters are
				// complete.
				bParsingISearch = false;

				// Und jetzt den ISearcher noch innitialisieren
				new ISearcher(new MyISearchListener(), jTextComponent, iSearchParameter);
			}
		}
		else
			super.endElement(uri, localName, tag);
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#characters(char[], int, int)
	 */
	public void characters(char[] buf, int offset, int len) 
	{
		// Text content inside the incrementalSearch element goes only to the parameter object.
		if (bParsingISearch)
			iSearchParameter.characters(buf, offset, len);
		else
			super.characters(buf, offset, len);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Uebernimmt den von der inkrementellen Suche gelieferten Wert
	 */
	private class MyISearchListener implements ISearchListener
	{
		public void setValue(Object value) 
		{
			// The value from the search is stored and then shown.
			TextFieldWidget.this.setValue(value);
			TextFieldWidget.this.showValue(true);
			// If a master focus listener exists, its old value is set to the text now displayed.
			if (TextFieldWidget.this.masterWidgetFocusListener != null)
				TextFieldWidget.this.masterWidgetFocusListener.setOldValue(TextFieldWidget.this.jTextComponent.getText());
		}
	}
}
//--------------------------------------------------------------------------------------------------
