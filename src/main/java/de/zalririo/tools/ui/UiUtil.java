package de.zalririo.tools.ui;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

public class UiUtil
// ----------------------------------------------------------------------------
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(UiUtil.class.getName());

	// Rückgabewerte für Messageboxen
	public static final byte RESULT_YES      = 0;
	public static final byte RESULT_NO       = 1;
	public static final byte RESULT_CANCEL   = 2;
	// Die Werte für OK und YES sind unterschiedlich
	public static final byte RESULT_OK       = 3;
	// Der Fortsetzungsdialog
	public static final byte RESULT_CONTINUE = RESULT_YES;
	// ------------------------------------------------------------------------

	public static final String LARGE_ICON = "LargeIcon";

	// Key im UI-Property-Manager
	public static final String UI_OBLIGATORY_BACKGROUND = "obligatory.background";
	// ------------------------------------------------------------------------




   /**
     * Centers a component in the center of the screen.
     * @param comp Component to be centered in the frame.
     */
	public static void centerComponent(final Component comp)
	// ------------------------------------------------------------------------
	{
		// Abfragen der Bildschirmauflösung
		Dimension bsma = Toolkit.getDefaultToolkit().getScreenSize();

		// Logischerweise darf das Fenster nicht größer sein als der Bildschirm : ggfs. Korrektur.
		Dimension ta = comp.getSize();
		if (ta.height > bsma.height)
			ta.height = bsma.height;
		if (ta.width > bsma.width)
			ta.width = bsma.width;

		comp.setLocation((bsma.width - ta.width) / 2, (bsma.height - ta.height) / 2);
	}
	// ------------------------------------------------------------------------




	public static void showWarningMessageBox(final Component parent, final String sText)
	// ------------------------------------------------------------------------
	{
		JOptionPane.showMessageDialog(parent, sText, rb.getString("attention"), JOptionPane.WARNING_MESSAGE);
	}
	// ------------------------------------------------------------------------




	public static void showInfoMessageBox(final Component parent, final String sText)
	// ------------------------------------------------------------------------
	{
		JOptionPane.showMessageDialog(parent, sText, rb.getString("attention"), JOptionPane.INFORMATION_MESSAGE);
	}
	// ------------------------------------------------------------------------




	public static byte showYesNoDialog(final Component parent, final String sTitle, final String sText)
	// ------------------------------------------------------------------------
	{
		Object[] options = { rb.getString("yes"), rb.getString("no") };
		return (byte)JOptionPane.showOptionDialog(parent, sText, sTitle, JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
	}
	// ------------------------------------------------------------------------




	public static byte showYesNoCancelDialog(final Component parent, final String sTitle, final String sText)
	// ------------------------------------------------------------------------
	{
		Object[] options = { rb.getString("yes"), rb.getString("no"), rb.getString("cancel") };
		return (byte)JOptionPane.showOptionDialog(parent, sText, sTitle, JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
	}
	// ------------------------------------------------------------------------




	public static byte showContinueCancelDialog(final Component parent, final String sTitle, final String sText)
	// ------------------------------------------------------------------------
	{
		Object[] options = { rb.getString("continue"), rb.getString("cancel") };
		return (byte)JOptionPane.showOptionDialog(parent, sText, sTitle, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
	}
	// ------------------------------------------------------------------------




	/**
	 * Fügt eine Action zu einer Toolbar hinzu.
	 *
	 * @param toolBar
	 * @param action
	 * @return
	 */
	public static JButton addToolBarAction(final JToolBar toolBar, final Action action)
	// ------------------------------------------------------------------------
	{
		return addToolBarAction(toolBar, action, true);
	}
	// ------------------------------------------------------------------------




	/**
	 * Fügt eine Action zu einer Toolbar hinzu.
	 *
	 * @param toolBar
	 * @param action
	 * @param bUse
	 * @return
	 */
	public static JButton addToolBarAction(final JToolBar toolBar, final Action action, final boolean bUse)
	// ------------------------------------------------------------------------
	{
		JButton button = toolBar.add(action);

		// Icon setzen
		Object obj = action.getValue(LARGE_ICON);
		if (obj != null)
		{
			if (obj instanceof String)
				button.setIcon(new ImageIcon(Util.class.getClassLoader().getResource((String)obj)));
			else if (obj instanceof Icon)
				button.setIcon((Icon)obj);
		}

		KeyStroke ks = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);

		if (bUse && ks != null)
		{
			// Accelerator hinzufügen
			addKeyStroke(button, ks);

			// ToolTip setzen, das den Accelerator enthält
			String sToolTip = (String)action.getValue(Action.SHORT_DESCRIPTION);
			if (sToolTip != null && sToolTip.length() > 0)
				button.setToolTipText(sToolTip + " (" + KeyStrokes.getKeyStrokeString(ks) + ")");
		}

		return button;
	}
	// ------------------------------------------------------------------------




	/**
	 * Erzeugt für eine Tabelle eine TableColumn mit den angegebenen Parametern.
	 *
	 * @param modelIndex
	 * @param width
	 * @param minWidth
	 * @param maxWidth
	 * @param headerValue
	 * @return
	 */
	public static TableColumn createTableColumn(final int modelIndex, final int width,
		final int minWidth, final int maxWidth, final String headerValue)
	// ------------------------------------------------------------------------
	{
		TableColumn tc = new TableColumn(modelIndex, width);
		tc.setMinWidth(minWidth);
		tc.setMaxWidth(maxWidth);
		tc.setHeaderValue(headerValue);
		return tc;
	}
	// ------------------------------------------------------------------------




	/**
	 * Erzeugt ein Bild und fügt dieses zu gegebenem Container hinzu.
	 * Das Bild belegt im Gridbaglayout immer zwei Zellen in der Breite.
	 *
	 * @param container Der Container, dem das Bild hinzugefügt werden soll.
	 * @param y Zeile im Gridbaglayout (wird nicht ausgewertet).
	 * @param x Spalte im Gridbaglayout (wird nicht ausgewertet).
	 * @param gridwidth Zellenbreite im Gridbaglayout (wird nicht ausgewertet).
	 * @param sImagePath Pfad zur Bilddatei.
	 * @param sInsets e.G. "0 5 0 0"
	 * @throws MethodFailedException
	 */
	public static void addImage(final Container container, final int y, final int x, final int gridwidth,
		final String sImagePath, final String sInsets) throws MethodFailedException
	// ------------------------------------------------------------------------
	{
		if (sImagePath != null && sImagePath.length() > 0)
		{
			// Exception werfen, falls Bilddatei nicht existiert
			URL url = UiUtil.class.getClassLoader().getResource(sImagePath);
			if (url == null)
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "error.image", sImagePath));

			// Erzeugen des Labels mit Bild
			JLabel jImageLabel = new JLabel(new ImageIcon(url));

			// Hinzufügen zum Container
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridwidth = 2;

			if (sInsets != null && sInsets.length() > 0)
			{
				try
				{
					// Ermitteln der Abstandswerte
					StringTokenizer st = new StringTokenizer(sInsets);
					int nTop    = Integer.parseInt(st.nextToken());
					int nLeft   = Integer.parseInt(st.nextToken());
					int nBottom = Integer.parseInt(st.nextToken());
					int nRight  = Integer.parseInt(st.nextToken());
					Insets insets = new Insets(nTop, nLeft, nBottom, nRight);
					constraints.insets = insets;
				}
				catch (NumberFormatException ex)
				{
					throw new MethodFailedException(Util.getLocalizedMessage(rb, "error.insets", sInsets));
				}
				catch (NoSuchElementException ex)
				{
					throw new MethodFailedException(Util.getLocalizedMessage(rb, "error.insets", sInsets));
				}
			}

			container.add(jImageLabel, constraints);
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * Adds a keystroke to a component.
	 *
	 * @param component
	 * @param keyStroke
	 */
	public static void addKeyStroke(final JComponent component, final KeyStroke keyStroke)
	// ------------------------------------------------------------------------
	{
		if (component != null && keyStroke != null)
		{
			// Erzeugen der InputMap
			InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			if (inputMap == null)
			{
				inputMap = new ComponentInputMap(component);
				component.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
			}

			// Zusätzlich wird das Loslassen der Taste registriert
			KeyStroke keyStrokeReleased =
					KeyStroke.getKeyStroke(keyStroke.getKeyCode(), keyStroke.getModifiers(), true);

			inputMap.put(keyStroke, "pressed");
			inputMap.put(keyStrokeReleased, "released");
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * Fügt der InputMap einen KeyStroke mit entsprechender Aktion hinzu.
	 *
	 * @param component
	 * @param keyStroke
	 * @param sActionName
	 * @param action
	 */
	public static void addKeyAction(final JComponent component,
			final KeyStroke keyStroke, final String sActionName, final Action action)
	// ------------------------------------------------------------------------
	{
		if (component != null && keyStroke != null && sActionName != null && action != null)
		{
			// Erzeugen der InputMap
			InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			if (inputMap == null)
			{
				inputMap = new ComponentInputMap(component);
				component.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
			}

			// Erwartet KeyStroke und ActionName (String)
			inputMap.put(keyStroke, sActionName);

			// Erwartet Actionname (String) und die Aktion
			component.getActionMap().put(sActionName, action);
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * Adds a default table key action to a table.
	 *
	 * @param table
	 */
	public static void addTableRequestFocusKeyAction(final JTable table)
	// ------------------------------------------------------------------------
	{
		addKeyAction(table,
			KeyStrokes.getKeyStroke("TABLE_REQUEST_FOCUS"), "tableRequestFocus", new TableRequestFocusAction(table));
	}
	// ------------------------------------------------------------------------




	/**
	 * Adds a default component key action to an arbitrary component.
	 *
	 * @param component
	 * @param keyStroke
	 */
	public static void addComponentRequestFocusKeyAction(final JComponent component, final KeyStroke keyStroke)
	// ------------------------------------------------------------------------
	{
		addKeyAction(component, keyStroke, "componentRequestFocus", new ComponentRequestFocusAction(component));
	}
	// ------------------------------------------------------------------------




	/**
	 * Helper-Class containing default key action for request focus to a table.
	 */
	private static class TableRequestFocusAction extends AbstractAction
	// ------------------------------------------------------------------------
	{
		/** The table, the focus shall be request to. */
		private final JTable table;
		// ------------------------------------------------------------------------




		public TableRequestFocusAction(final JTable table)
		// ------------------------------------------------------------------------
		{
			this.table = table;
		}
		// ------------------------------------------------------------------------




		@Override
		public void actionPerformed(final ActionEvent e)
		// ------------------------------------------------------------------------
		{
			table.requestFocusInWindow();
			if (table.getSelectedRow() == -1 && table.getModel().getRowCount() > 0)
				table.getSelectionModel().setSelectionInterval(0, 0);
		}
		// ------------------------------------------------------------------------
	}
	// ------------------------------------------------------------------------




	/**
	 * Helper-Class containing generic default key action for request focus to a component.
	 */
	private static final class ComponentRequestFocusAction extends AbstractAction
	// ------------------------------------------------------------------------
	{
		/** The component, the focus shall be request to. */
		private final JComponent jComponent;
		// ------------------------------------------------------------------------




		public ComponentRequestFocusAction(final JComponent jComponent)
		// ------------------------------------------------------------------------
		{
			this.jComponent = jComponent;
		}
		// ------------------------------------------------------------------------




		@Override
		public void actionPerformed(final ActionEvent e)
		// ------------------------------------------------------------------------
		{
			jComponent.requestFocus();
		}
		// ------------------------------------------------------------------------
	}
	// ------------------------------------------------------------------------
}
