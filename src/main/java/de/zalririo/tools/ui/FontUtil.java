package de.zalririo.tools.ui;

import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;

public class FontUtil
// ----------------------------------------------------------------------------
{
	private static final Map<String, Integer> defaultFontSizesMap = new HashMap<>();

	static
	// ------------------------------------------------------------------------
	{
		determineDefaultFontSizes();
	}




	public static void determineDefaultFontSizes()
	// ------------------------------------------------------------------------
	{
		Enumeration<Object> e = UIManager.getDefaults().keys();
		while (e.hasMoreElements())
		{
			Object key   = e.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font)
			{
				Font font = (Font)value;
				defaultFontSizesMap.put(key.toString(), font.getSize());
			}
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * @param sKey Schlüssel im UI-Property-Manager für den der Default Font ermittelt werden soll, z.B. Menu.font
	 * @return Ermittelte Schriftgröße; ist der Key nicht vorhanden oder nicht vom Typ java.awt.Font,
	 *         wird eine NullPointerException ausgelöst
	 */
	public static int getDefaultFontSize(final String sKey)
	{
		return defaultFontSizesMap.get(sKey);
	}
	// ------------------------------------------------------------------------




	/**
	 * Passt die Standardschriftgrößen aller UI-Komponenten an
	 *
	 * @param nFontSize 110 entspricht +10%, 90 entspricht -10% (bezogen auf die ursprünglich ermittelte Schriftgröße)
	 */
	public static void setFontSize(final int nFontSize)
	// ------------------------------------------------------------------------
	{
		// Anpassen der Schriftgrößen
		Enumeration<Object> e = UIManager.getDefaults().keys();
		while (e.hasMoreElements())
		{
			Object key   = e.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font)
			{
				Font oldFont = (Font)value;
				// Es wird auf die ursprünglich ermittelte Schriftgröße Bezug genommen,
				// damit sich wiederholte Skalierungen nicht aufsummieren.
				Integer defaultSize = defaultFontSizesMap.get(key.toString());
				if (defaultSize != null)
				{
					// Skalierter, neuer Font
					Font newFont = oldFont.deriveFont(defaultSize * nFontSize / 100F);
					UIManager.put(key, newFont);
				}
			}
		}

		// Die TextArea verwendet denselben Font wie das TextField
		UIManager.put("TextArea.font", UIManager.get("TextField.font"));
	}
	// ------------------------------------------------------------------------




	/**
	 * Aktualisiert Row Height einer Tabelle je nach Schriftgröße
	 * @param jTable
	 */
	public static void setTableRowHeight(final JTable jTable)
	// ------------------------------------------------------------------------
	{
		Font font = (Font)UIManager.get("Table.font");
		if (font != null)
		{
			jTable.setRowHeight(font.getSize() + 5);
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * Aktualisiert Row Height eines Tree je nach Schriftgröße
	 * @param jTree
	 */
	public static void setTreeRowHeight(final JTree jTree)
	// ------------------------------------------------------------------------
	{
		Font font = (Font)UIManager.get("Tree.font");
		if (font != null)
			jTree.setRowHeight(font.getSize() + 5);
	}
	// ------------------------------------------------------------------------




	/**
	 * Sets font style to bold for the given component.
	 * @param c Komponente, deren Schrift fett gesetzt werden soll.
	 */
	public static void setFontToBold(final JComponent c)
	// ------------------------------------------------------------------------
	{
		Font font = c.getFont();
		c.setFont(font.deriveFont(Font.BOLD));
	}
	// ------------------------------------------------------------------------
}
