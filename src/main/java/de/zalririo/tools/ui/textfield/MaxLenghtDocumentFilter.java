/*
 * Caps the document length by sending inserts through replace, which trims incoming text to the
 * space left and beeps when it trims.
 */
package de.zalririo.tools.ui.textfield;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * DocumentFilter, der die Länge des Textes begrenzt. Eingefügter Text, der nicht mehr
 * hineinpasst, wird abgeschnitten.
 */
public class MaxLenghtDocumentFilter extends DocumentFilter
{
	private int nMaxLength;

	public MaxLenghtDocumentFilter(int nMaxLength)
	{
		this.nMaxLength = nMaxLength;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String sText, AttributeSet attr) throws BadLocationException
	{
		replace(fb, offset, 0, sText, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String sText, AttributeSet attrs) throws BadLocationException
	{
		if (sText != null)
		{
			// Free space counts the replaced characters as freed: with a maximum of 10, length 8
			// and 3 replaced, 10 - 5 leaves 5, so "abcdefg" becomes "abcde".
			int nFree = nMaxLength - (fb.getDocument().getLength() - length);
			if (sText.length() > nFree)
			{
				Toolkit.getDefaultToolkit().beep();
				// A document already over the limit gives negative space, which inserts nothing.
				sText = sText.substring(0, Math.max(nFree, 0));
			}
		}
		fb.replace(offset, length, sText, attrs);
	}
}
