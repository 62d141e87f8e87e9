/*
 * A multi-line text widget. A JTextArea sits inside a JScrollPane, and the scroll pane is stored
 * as component. Because of that split, the tooltip is set on the inner text area, and scrolling
 * back to the top goes through the scroll pane's vertical bar.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.string.StringUtil;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Ein Mehrzeiliges Textfeld in einem einfachen Panel
 *
 */
public class TextAreaWidget extends TextWidget
{
	//--------------------------------------------------------------------------------------------------
	/**
	 * Standard-Konstruktor
	 */
	public TextAreaWidget()
	{
		// JTextArea erzeugen
		jTextComponent = new JTextArea();

		// Um JTextArea ein ScrollPanel legen und dieses auch gleich erzeugen
		component = new JScrollPane(jTextComponent);
	}

	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
	 */
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException
	{
		boolean bFound = false;

		// The tooltip is set on the JTextArea, not on the scroll pane held in component.
		if (sAttribute.equals("toolTipText"))
		{
			jTextComponent.setToolTipText(StringUtil.applyResourceBundle(sValue, panelRB));
			bFound = true;
		}
		else
			bFound = super.setAttribute(sAttribute, sValue);

		return bFound;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Zeigt den Wert scrollt zum Anfang.
	 */
	public void showValue() 
	{
		super.showValue();
		// bScrollToBegin comes from the TextWidget base.
		if (bScrollToBegin) 
		{
			// Anfang anzeigen
			SwingUtilities.invokeLater(new Runnable()
   		{
     		// Run through invokeLater, so it comes after events already queued on the event
     		// dispatch thread.
     		public void run()
     		{
     			JScrollBar bar = ((JScrollPane)component).getVerticalScrollBar();
     			// The bar is reset only when it is not already at the top.
     			if (bar.getValue() > 0)
     				bar.setValue(0);
     		}
   		});
		}
	}
}
//--------------------------------------------------------------------------------------------------
