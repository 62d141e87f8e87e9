/*
 * Marks text ranges with a red double-line underline instead of a filled background, through the
 * two-argument addHighlight. UnderlineHighlightPainter is a layered painter: its paint method
 * draws nothing, and all drawing happens in paintLayer. The text views call paintLayer once per
 * view fragment, and it draws two lines just below the baseline across that fragment.
 */
package de.obnoro.photography.tools;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

public class UnderlineHighlighter extends DefaultHighlighter {

	/**
	 * One painter is shared by every highlight added through the two-argument addHighlight.
	 */
	protected Highlighter.HighlightPainter painter;

	public UnderlineHighlighter() {
		
		this.painter = new UnderlineHighlightPainter(new Color(255, 0, 0));
	}

	public Object addHighlight(int offs0, int offs1) throws BadLocationException {
		
		return addHighlight(offs0, offs1, painter);
	}

	public static class UnderlineHighlightPainter extends LayeredHighlighter.LayerPainter {
		
		private final Color color;
		
		public UnderlineHighlightPainter(Color c) {
			
			color = c;
		}


		/**
		 * Left empty because all underline drawing happens in paintLayer.
		 */
		public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
		}

		/**
		 * If the highlight covers the whole view, the given bounds are used. Otherwise modelToView
		 * gives the subrange, and bad offsets return null. With y 10, height 16 and descent 4,
		 * lines go at y 23 and 24, ending 3 px short of the right edge. The rectangle returned is
		 * the area painted.
		 */
		public Shape paintLayer(Graphics g, int nOffset0, int nOffset1, Shape bounds, JTextComponent c, View view) {
			
			// Falls back to the component's selection color only when the painter was built with a
			// null color.
			g.setColor(color == null ? c.getSelectionColor() : color);
			
			Rectangle rect;
			
			if (nOffset0 == view.getStartOffset() && nOffset1 == view.getEndOffset()) {
				
				rect = bounds instanceof Rectangle ? (Rectangle)bounds : bounds.getBounds();
			
			} else {
			
				try {
					
					Shape shape = view.modelToView(nOffset0, Position.Bias.Forward, nOffset1, Position.Bias.Backward, bounds);
					
					rect = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
				
				} catch (BadLocationException e) {
					
					return null;
				}
			}

			FontMetrics fm = c.getFontMetrics(c.getFont());
			int nBase = rect.y + rect.height - fm.getDescent() + 1;
			
			g.drawLine(rect.x, nBase, rect.x + rect.width - 3, nBase);
			g.drawLine(rect.x, nBase + 1, rect.x + rect.width - 3, nBase + 1);

			return rect;
		}
	}
}
