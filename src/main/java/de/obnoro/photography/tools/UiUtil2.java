/*
 * Static helpers for Swing screens: sizing components from font metrics, building square buttons
 * from actions, saving and restoring table column layouts as comma-separated strings, drawing an
 * image shrunk to fit a component, reading clipboard text and adjusting layouts under a Mac look
 * and feel. getTableColumnInfo writes "modelIndex:width" entries, which
 * getCustomizedTableColumnModel reads back. setTableColumnWidths accepts either that form or the
 * plain widths from getTableColumnWidths. setComponentSizeForChars and setComponentSizeForText
 * compute a pixel width and pass it to setComponentSize, which also fills in a zero height. The
 * class keeps no state of its own.
 */
package de.obnoro.photography.tools;

import de.zalririo.tools.ui.UiUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public final class UiUtil2 {

	/**
	 * Setting NORMAL before showing restores a minimized or maximized frame, and toFront comes
	 * last so the frame is raised only once it is visible.
	 */
	public static void showFrame(JFrame frame) {
		
		frame.setExtendedState(JFrame.NORMAL);
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * One Dimension object is used for preferred, maximum and minimum size, so layout managers
	 * that honor these bounds can neither stretch nor shrink the component.
	 */
	public static void setSize(JComponent jComponent, Dimension dim) {
		
		jComponent.setPreferredSize(dim);
		jComponent.setMaximumSize(dim);
		jComponent.setMinimumSize(dim);
	}

	/**
	 * Width is fCharCount times the width of 'M' plus the horizontal insets, e.g. 10 chars at 8 px
	 * with insets 2 and 2 gives 84 px. The float count allows fractional widths, and the result is
	 * truncated to int.
	 */
	public static void setComponentSizeForChars(JComponent jComponent, float fCharCount) {
		
		if (jComponent != null) {
			
			Font font = jComponent.getFont();
			Dimension dim = jComponent.getMinimumSize();
			Insets insets = jComponent.getInsets();
			
			if (font != null && dim != null) {
				
				int nCharWidth = jComponent.getFontMetrics(font).charWidth('M');
			
				setComponentSize(jComponent, (int)(fCharCount * nCharWidth) + insets.left + insets.right);
			}
		}
	}

	public static void setComponentSizeForText(JComponent jComponent, String sText) {
		
		if (jComponent != null) {
			
			Font font = jComponent.getFont();
			Insets insets = jComponent.getInsets();
			
			if (font != null && insets != null) {
				
				int n = jComponent.getFontMetrics(font).stringWidth(sText);

				setComponentSize(jComponent, n + insets.left + insets.right);
			}
		}
	}

	/**
	 * Only minimum and preferred size change and the maximum is left alone. The height comes from
	 * the current minimum size. If it is 0, it becomes one line of font height plus the vertical
	 * insets, e.g. 16 + 3 + 3 = 22.
	 */
	public static void setComponentSize(JComponent jComponent, int nWidth) {
			
		if (jComponent != null) {
			
			Dimension dim = jComponent.getMinimumSize();
			
			if (dim != null) {
				
				dim.width = nWidth;
				
				if (dim.height == 0) {
					
					Font font = jComponent.getFont();
					Insets insets = jComponent.getInsets();
					
					if (font != null && insets != null) {
						
						dim.height = jComponent.getFontMetrics(font).getHeight() + insets.top + insets.bottom;
					}
				}
				
				jComponent.setMinimumSize(dim);
				jComponent.setPreferredSize(dim);
			}
		}
	}

	/**
	 * Returns 20 px when the component or its font is missing. Otherwise it returns rows times
	 * line height plus vertical insets, e.g. 3 rows of 15 px with insets 2 and 2 gives 49.
	 */
	public static int getComponentHeightForText(JComponent jComponent, int nRowCount) {
		
		int nHeight = 20;
		
		if (jComponent != null) {

			Font font = jComponent.getFont();
			Insets insets = jComponent.getInsets();
			
			if (font != null && insets != null) {
				
				nHeight = jComponent.getFontMetrics(font).getHeight() * nRowCount + insets.top + insets.bottom;
			}
		}
		
		return nHeight;
	}

	/**
	 * The "LargeIcon" value may be a classpath resource path, loaded through Util2's class loader,
	 * or an Icon. Other value types are ignored. The accelerator value is cast to KeyStroke, so
	 * any other type throws ClassCastException.
	 */
	public static JButton createActionButton(Action action) {
		
		Dimension dim = new Dimension(32, 32);
		JButton jButton = new JButton(action);
		
		jButton.setPreferredSize(dim);
		jButton.setMaximumSize(dim);
		
		Object o = action.getValue("LargeIcon");
		
		if (o != null) {
			
			if (o instanceof String) {
			
				jButton.setIcon(new ImageIcon(Util2.class.getClassLoader().getResource((String)o)));
			
			} else if (o instanceof Icon) {
				
				jButton.setIcon((Icon)o);
			}
		}
		
		if (action.getValue(Action.ACCELERATOR_KEY) != null) {
			
			UiUtil.addKeyStroke(jButton, (KeyStroke)action.getValue(Action.ACCELERATOR_KEY));
		}
		
		return jButton;
	}

	/**
	 * Typing after focus replaces the whole content. The cast in focusGained holds because the
	 * listener is only registered on the JTextComponent passed in.
	 */
	public static void addSelectAllFocusListener(JTextComponent component) {
		
		component.addFocusListener(new FocusListener() {
			
			public void focusGained(FocusEvent e) {
				
				((JTextComponent)e.getComponent()).selectAll();
			}
			
			public void focusLost(FocusEvent e) {
			}
		});
	}

	/**
	 * The container's layout must be a GridBagLayout or the cast throws. getConstraints returns a
	 * copy, so the shifted gridy only takes effect through setConstraints. Zero or negative row
	 * counts change nothing.
	 */
	public static void moveComponentDown(Container container, Component c, int nRows) {
		
		if (nRows > 0) {
			
			GridBagLayout layout = (GridBagLayout)container.getLayout();
			GridBagConstraints constraints = layout.getConstraints(c);
			
			constraints.gridy += nRows;
			
			layout.setConstraints(c, constraints);
		}
	}

	/**
	 * nIndex is the model column the TableColumn reads from. A null renderer keeps the table's
	 * default renderer.
	 */
	public static void addTableColumn(DefaultTableColumnModel dtcm, int nIndex, int nWidth, int nMinWidth, int nMaxWidth, String sTitle, TableCellRenderer renderer) {

		TableColumn tc = new TableColumn(nIndex, nWidth);
		
		tc.setMinWidth(nMinWidth);
		tc.setMaxWidth(nMaxWidth);
		tc.setHeaderValue(sTitle);
		
		if (renderer != null) {
			
			tc.setCellRenderer(renderer);
		}
		
		dtcm.addColumn(tc);
	}

	/**
	 * As the overload above, but a non-null editor also replaces the column's default cell editor.
	 */
	public static void addTableColumn(DefaultTableColumnModel dtcm, int nIndex, int nWidth, int nMinWidth, int nMaxWidth, String sTitle, TableCellRenderer renderer, TableCellEditor editor) {

		TableColumn tc = new TableColumn(nIndex, nWidth);
		
		tc.setMinWidth(nMinWidth);
		tc.setMaxWidth(nMaxWidth);
		tc.setHeaderValue(sTitle);
		
		if (renderer != null) {
			
			tc.setCellRenderer(renderer);
		}
		
		if (editor != null) {
			
			tc.setCellEditor(editor);
		}
		
		dtcm.addColumn(tc);
	}

	/**
	 * Widths are joined in view order, e.g. "80,120,45", and the trailing comma is dropped. A null
	 * table or a table with no columns yields "".
	 */
	public static String getTableColumnWidths(JTable jTable) {
		
		StringBuilder sb = new StringBuilder();
		
		if (jTable != null) {
			
			TableColumnModel tcm = jTable.getColumnModel();
			
			for (int i = 0; i < tcm.getColumnCount(); i++) {

				sb.append(tcm.getColumn(i).getWidth()).append(',');
			}

			if (sb.length() > 0) {

				sb.deleteCharAt(sb.length() - 1);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Widths are applied by view position, and only when the entry count equals the column count.
	 * An entry "2:120" uses the part after the colon, 120. Empty entries are skipped, and
	 * non-numeric text throws NumberFormatException.
	 */
	public static void setTableColumnWidths(TableColumnModel tcm, String sWidths) {
		
		if (sWidths != null && sWidths.length() > 0) {

			String[] widths = sWidths.split(",");
			
			if (tcm.getColumnCount() == widths.length) {
				
				for (int i = 0; i < tcm.getColumnCount(); i++) {
					
					if (widths[i] != null && widths[i].length() > 0) {
						
						int n = widths[i].indexOf(':');
						
						tcm.getColumn(i).setPreferredWidth(Integer.parseInt(n > 0 ? widths[i].substring(n + 1) : widths[i]));
					}
				}
			}
		}
	}

	/**
	 * Records each column's model index with its width in view order, e.g. "0:80,2:120,1:45", so a
	 * user's column order can be rebuilt later.
	 */
	public static String getTableColumnInfo(JTable jTable) {

		StringBuilder sb = new StringBuilder();
		
		if (jTable != null) {

			TableColumnModel tcm = jTable.getColumnModel();
			
			for (int i = 0; i < tcm.getColumnCount(); i++) {

				TableColumn tc = tcm.getColumn(i);
				
				sb.append(tc.getModelIndex()).append(':').append(tc.getWidth()).append(',');
			}

			if (sb.length() > 0) {

				sb.deleteCharAt(sb.length() - 1);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Returns null for empty info or a count mismatch. Otherwise a new model receives the existing
	 * TableColumn objects in saved order, each with its saved preferred width. For
	 * "2:120,0:80,1:45", model column 2 comes first at 120 px. Entries without a colon after the
	 * first character, or naming no existing model index, add nothing, so the result can have
	 * fewer columns.
	 */
	public static DefaultTableColumnModel getCustomizedTableColumnModel(TableColumnModel tcm, String sInfo) {
		
		DefaultTableColumnModel dtcm = null;
		
		if (sInfo != null && sInfo.length() > 0) {

			String[] info = sInfo.split(",");
			
			if (tcm.getColumnCount() == info.length) {

				dtcm = new DefaultTableColumnModel();
				
				for (int i = 0; i < info.length; i++) {
			
					int n = info[i].indexOf(':');
					if (n > 0) {
						
						int nIndex = Integer.parseInt(info[i].substring(0, n));
						int nWidth = Integer.parseInt(info[i].substring(n + 1));
						
						for (int j = 0; j < info.length; j++) {
							
							TableColumn tc = tcm.getColumn(j);
							if (tc.getModelIndex() == nIndex) {
							
								tc.setPreferredWidth(nWidth);
								dtcm.addColumn(tc);
								break;
							}
						}
					}
				}
			}
		}
		
		return dtcm;
	}

	public static void drawScaledImage(JComponent component, Graphics g, Image image) {
		
		drawScaledImage(component, g, image, false);
	}

	/**
	 * The image fits inside the component less a 2 px margin per side, keeping its aspect ratio.
	 * It is only shrunk, never enlarged, and it is centered. For a 404x304 component the box is
	 * 400x300. An 800x400 image gives ratios 2 and 1.33, so it becomes 400x200, drawn at x 2, y
	 * 52. A null image paints the background instead. With bRenderQuality, g must be a Graphics2D.
	 */
	public static void drawScaledImage(JComponent component, Graphics g, Image image, boolean bRenderQuality) {
		
		if (image != null) {

			int nMaxWidth = component.getWidth() - 4;
			int nMaxHeight = component.getHeight() - 4;
			
			if (nMaxWidth > 0 && nMaxHeight > 0) {
				
				int nWidth = image.getWidth(null);
				int nHeight = image.getHeight(null);
				
				int nNewWidth = nWidth;
				int nNewHeight = nHeight;
				
				if (nWidth > nMaxWidth || nHeight > nMaxHeight) {
				
					double ratioW = (double)nWidth / (double)nMaxWidth;
					double ratioH = (double)nHeight / (double)nMaxHeight;
		
					if (ratioW > ratioH) {
		
						nNewWidth = nMaxWidth;
						nNewHeight = (int)(nHeight / ratioW); 
		
					} else {
		
						nNewWidth = (int)(nWidth / ratioH); 
						nNewHeight = nMaxHeight;
					}
				}
				
				Object renderingHint = null;
				
				if (bRenderQuality) {
					
					// The previous hint is saved so it can be put back after drawing, leaving the
					// caller's Graphics as it was.
					renderingHint = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_RENDERING);
					
					((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				}
				
				
				// Passing the component as ImageObserver lets it repaint while a partly loaded
				// image arrives.
				g.drawImage(image, (nMaxWidth - nNewWidth) / 2 + 2, (nMaxHeight - nNewHeight) / 2 + 2, nNewWidth, nNewHeight, component);
				
				if (bRenderQuality) {
					
					((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, renderingHint);
				}
			}
			
		} else {
			
			g.setColor(component.getBackground());
			
			g.fillRect(0, 0, component.getWidth(), component.getHeight());
		}
	}

	/**
	 * Returns the system clipboard text when string flavor is offered, else null. Errors from
	 * getTransferData propagate to the caller.
	 */
	public static String getClipboardText() throws Exception {
		
		String sText = null;
		
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = cb.getContents(null);
		
		if (content != null) {
			
			DataFlavor[] dataFlavors = content.getTransferDataFlavors();
			
			for (int i = 0; i < dataFlavors.length; i++) {
				
				if (dataFlavors[i].equals(DataFlavor.stringFlavor)) {
					
					sText = (String)content.getTransferData(DataFlavor.stringFlavor);
					
					break;
				}
			}
		}
		
		return sText;
	}

	/**
	 * Acts only when the component sits directly in a JScrollPane's viewport. It scrolls to the
	 * bottom and to the left. The bounded range model clamps the maximum to maximum minus extent.
	 */
	public static void scrollDown(JComponent component) {
		
		if (component != null && component.getParent() != null && component.getParent() instanceof JViewport) {
			
			JViewport jViewport = (JViewport)component.getParent();
			
			if (jViewport.getParent() instanceof JScrollPane) {
			
				JScrollPane jScrollPane = (JScrollPane)jViewport.getParent();
				
				JScrollBar jScrollBar = jScrollPane.getVerticalScrollBar();
				if (jScrollBar != null) {
					
					jScrollBar.setValue(jScrollBar.getMaximum());
				}
				
				jScrollBar = jScrollPane.getHorizontalScrollBar();
				if (jScrollBar != null) {
					
					jScrollBar.setValue(0);
				}
				
			}
		}
	}

	public static boolean isMacLookAndFeel() {
		
		// The description test is case-insensitive. correctLayout repeats this same test inline.
		return Util2.isOSMac() && UIManager.getLookAndFeel().getDescription().toLowerCase().contains("mac");
	}

	/**
	 * Offsets are added to the current minimum size, so repeated calls accumulate and negative
	 * offsets shrink.
	 */
	public static void resizeComponent(Component c, int nWidthOffset, int nHeightOffset) {
		
		Dimension dim = c.getMinimumSize();

		dim.width += nWidthOffset;
		dim.height += nHeightOffset;
		
		c.setMinimumSize(dim);
		c.setPreferredSize(dim);
	}

	/**
	 * Each call adds the adjustments again, so calling it twice on one container doubles them.
	 */
	public static void correctLayout(Container container) {
	
		if (Util2.isOSMac() && UIManager.getLookAndFeel().getDescription().toLowerCase().contains("mac")) {

			correctLayoutIntern(container);
		}
	}

	/**
	 * Walks the component tree depth-first, handling children before the component itself. For
	 * each JTextArea it widens the left and right GridBag insets by 3 px on whichever component
	 * the nearest JPanel lays out: the enclosing scroll pane if there is one, else the area. Each
	 * JComboBox gains 30 px of minimum and preferred width.
	 */
	private static void correctLayoutIntern(Container container) {
		
		for (int i = 0; i < container.getComponentCount(); i++) {
		
			Component component = container.getComponent(i);
					
			if (component instanceof Container) {
				
				correctLayoutIntern((Container)component);
			}
			
			if (component instanceof JTextArea) {

				Component panel = getPanel(component);
				
				if (panel != null) {

					LayoutManager lm = ((Container)panel).getLayout();
					if (lm != null && lm instanceof GridBagLayout) {

						Component scrollPane = getScrollPane(component);
						
						// The constraints are a copy, so the inset changes only apply through the
						// setConstraints call below.
						GridBagConstraints constraints = ((GridBagLayout)lm).getConstraints(scrollPane != null ? scrollPane : component);
						
						if (constraints != null) {
							
							constraints.insets.left += 3;
							constraints.insets.right += 3;
						}
						
						((GridBagLayout)lm).setConstraints(scrollPane != null ? scrollPane : component, constraints);
					}
				}
				
			} else if (component instanceof JComboBox) {
				
				resizeComponent(component, 30, 0);
			}
		}
	}

	/**
	 * Returns c itself if it is a JPanel, else the nearest JPanel ancestor, or null when there is
	 * none.
	 */
	private static Component getPanel(Component c) {
		
		while (c != null && !(c instanceof JPanel)) {
			
			c = c.getParent();
		}
		
		return c;
	}

	/**
	 * Returns the grandparent when it is a JScrollPane, the case for a component inside its
	 * viewport. Otherwise it returns c unchanged.
	 */
	private static Component getScrollPane(Component c) {
		
		if (c != null && c.getParent() != null && c.getParent().getParent() != null && c.getParent().getParent() instanceof JScrollPane) {
			
			return c.getParent().getParent();
		}
		
		return c;
	}

}
