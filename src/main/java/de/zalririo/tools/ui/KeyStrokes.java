package de.zalririo.tools.ui;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Diese Klasse verwaltet die Tastenkürzel der Applikation. Dazu erfolgt
 * die Hinterlegung der Kürzel zu einem Schlüssel in einer Resource entsprechend
 * der Notation von KeyStroke.getKeyStroke(String).
 *
 * Funktionsweise:
 * Die KeyStrokes werden in einer Map hinterlegt. Als Key dient der Aktionsname,
 * z.B. SEARCH, EDIT usw., als Value das KeyStroke-Objekt.
 * Die Modifikatoren werden beim Vergleich mit einem KeyEvent besonders behandelt.
 * Siehe Methode eventMatchesKeyStroke().
 *
 */
public class KeyStrokes
// ----------------------------------------------------------------------------
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(KeyStrokes.class.getName());

	public static final String KEYSTROKE_SEARCH       = "SEARCH";
	public static final String KEYSTROKE_NEW          = "NEW";
	public static final String KEYSTROKE_EDIT         = "EDIT";
	public static final String KEYSTROKE_CANCEL       = "CANCEL";
	public static final String KEYSTROKE_SAVE         = "SAVE";
	public static final String KEYSTROKE_DELETE       = "DELETE";
	public static final String KEYSTROKE_COPY         = "COPY";
	public static final String KEYSTROKE_OK           = "OK";
	public static final String KEYSTROKE_CLEAR_INPUT  = "CLEAR_INPUT";
	// ------------------------------------------------------------------------




	private static Map<String, KeyStroke> keyStrokesMap = new HashMap<>();
	// ------------------------------------------------------------------------




	/**
	 * Lädt die Tastenkürzel-Definitionen aus dem Inputstream.
	 * Das Format ist die Standardnotation für Properties-Dateien: Schlüssel=Wert.
	 * Für den Wert gelten die von KeyStroke.getKeyStroke(String) erlaubten Bezeichner.
	 * Bei ungültigen Bezeichnern wird eine MethodFailedException geworfen.
	 *
	 * Die Definitionen werden in einer HashMap gespeichert, der Schlüssel dort ist
	 * der Aktionscode (SEARCH, EDIT)
	 *
	 * @param in Inputstream in Properties-Notation
	 * @throws MethodFailedException
	 */
	public static void loadKeyStrokes(final InputStream in) throws MethodFailedException
	// ------------------------------------------------------------------------
	{
		Properties properties = new Properties();
		try
		{
			properties.load(in);
		}
		catch (IOException ex)
		{
			throw new MethodFailedException(
					Util.getLocalizedMessage(rb, "exception.propertiesLoad", ex.getMessage()), ex);
		}

		// Definitionen in HashMap hinterlegen
		for (Object key : properties.keySet())
		{
			String   sValue   = properties.getProperty((String)key);
			KeyStroke keyStroke = KeyStroke.getKeyStroke(sValue);
			if (keyStroke != null)
				keyStrokesMap.put((String)key, keyStroke);
			else
				throw new MethodFailedException(
						Util.getLocalizedMessage(rb, "exception.unknownKeystroke", sValue));
		}
	}
	// ------------------------------------------------------------------------




	/**
	 * Liefert ein KeyStroke-Objekt mit der übergebenen ID.
	 * Eine ID = ein Tastenkürzel
	 *
	 * @param sID
	 * @return KeyStroke für den Schlüssel oder null wenn nicht vorhanden.
	 */
	public static KeyStroke getKeyStroke(String sID)
	// ------------------------------------------------------------------------
	{
		return keyStrokesMap.get(sID);
	}
	// ------------------------------------------------------------------------




	/**
	 * Prüft, ob ein Key-Event mit dem angegebenen Shortcut übereinstimmt.
	 *
	 * @param event Das Event.
	 * @param sKeyStrokeID Schlüssel, für den ein Shortcut definiert wurde (SEARCH, EDIT, ...)
	 * @return true, wenn die Definition übereinstimmen.
	 */
	public static boolean eventMatchesKeyStroke(final KeyEvent event, final String sKeyStrokeID)
	// ------------------------------------------------------------------------
	{
		// Abfragen des KeyStrokeObjekts
		KeyStroke keyStroke = keyStrokesMap.get(sKeyStrokeID);
		if (keyStroke != null)
		{
			// Die erweiterten Modifikatoren (*_DOWN_MASK) löschen, da
			// KeyEvent.getModifiers() nur die alten Modifikator-Masken liefert
			int nModifier = keyStroke.getModifiers();
			nModifier &= ~InputEvent.SHIFT_DOWN_MASK;
			nModifier &= ~InputEvent.CTRL_DOWN_MASK;
			nModifier &= ~InputEvent.META_DOWN_MASK;
			nModifier &= ~InputEvent.ALT_DOWN_MASK;

			// Der Key-Event-Modifikator muss identisch sein.
			// Außerdem muss der Code der gedrückten aktuellen Taste mit dem des
			// KeyStroke-Objekts übereinstimmen
			if (event.getModifiers() == nModifier)
			{
				if (event.getKeyCode() == keyStroke.getKeyCode())
				{
					return true;
				}
			}
		}

		// Wenn keine Übereinstimmung
		return false;
	}
	// ------------------------------------------------------------------------




	/**
	 * Hilfsmethode, die zur Übersetzung von KeyStrokes bei Accelerator Keys
	 * benötigt wird. Erzeugt in einem StringBuilder einen String mit dem die
	 * Definition des KeyStrokes in hübschem Text dargestellt wird. Z.B. STRG-F.
	 *
	 * @param ks Das KeyStroke, dessen Text erzeugt werden soll.
	 * @return Ein String wie z.B. Strg-N
	 */
	public static String getKeyStrokeString(final KeyStroke ks)
	// ------------------------------------------------------------------------
	{
		if (ks != null)
		{
			String sDelimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
			if (sDelimiter == null)
			{
				sDelimiter = "-";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(KeyEvent.getKeyModifiersText(ks.getModifiers()));
			if (sb.length() > 0)
				sb.append(sDelimiter);
			sb.append(KeyEvent.getKeyText(ks.getKeyCode()));
			return sb.toString();
		}
		else
		{
			return null;
		}
	}
	// ------------------------------------------------------------------------
}
