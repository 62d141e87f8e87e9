package de.zalririo.tools;

import de.zalririo.tools.application.ApplicationAdapter;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

/**
 * Allgemeine Utility-Methoden.
 */
public final class Util
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(Util.class.getName());

	private static ApplicationAdapter applicationAdapter;

	private Util()
	{
	}

	/**
	 * Liefert den Text zum Schlüssel aus dem Bundle; {0}, {1}, ... werden durch die Argumente ersetzt.
	 */
	public static String getLocalizedMessage(ResourceBundle resourceBundle, String sKey, Object... args)
	{
	return MessageFormat.format(resourceBundle.getString(sKey), args);
	}

	/**
	 * Wie getLocalizedMessage(ResourceBundle, String, Object...) mit dem Bundle von Util.
	 */
	public static String getLocalizedMessage(String sKey, Object... args)
	{
	return getLocalizedMessage(rb, sKey, args);
	}

	/**
	 * Liefert das Bundle von Util.
	 */
	public static ResourceBundle getResourceBundle()
	{
	return rb;
	}

	/**
	 * Liefert den Text zum Schlüssel aus dem Bundle von Util.
	 */
	public static String getResource(String sKey)
	{
	return rb.getString(sKey);
	}

	public static ApplicationAdapter getApplicationAdapter()
	{
	return applicationAdapter;
	}

	public static void setApplicationAdapter(ApplicationAdapter adapter)
	{
	applicationAdapter = adapter;
	}

	/**
	 * Wandelt ein Rechteck in einen String "x,y,breite,höhe" um (z. B. Fensterposition in den Einstellungen).
	 */
	public static String rectangle2String(Rectangle rect)
	{
	return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
	}

	/**
	 * Wandelt einen String "x,y,breite,höhe" (siehe rectangle2String) in ein Rechteck um.
	 */
	public static Rectangle string2Rectangle(String s)
	{
	StringTokenizer st = new StringTokenizer(s, ",");
	int x = Integer.parseInt(st.nextToken().trim());
	int y = Integer.parseInt(st.nextToken().trim());
	int width = Integer.parseInt(st.nextToken().trim());
	int height = Integer.parseInt(st.nextToken().trim());
	return new Rectangle(x, y, width, height);
	}

	/**
	 * Liefert true, wenn die Objekte gleich sind (beide null oder equals).
	 */
	public static boolean isEqual(Object obj1, Object obj2)
	{
	if(obj1 == null)
		return (obj2 == null);

	if(obj2 == null)
		return false;

	return obj1.equals(obj2);
	}

	/**
	 * Liefert true, wenn kein Wert vorhanden ist: null, ein leerer String
	 * oder ein Array, dessen Elemente alle leer sind.
	 */
	public static boolean isNull(Object value)
	{
	if(value == null)
		return true;

	if(value instanceof String)
		return ((String)value).length() == 0;

	if(value instanceof Object[])
		{
		for(Object obj : (Object[])value)
			{
			if(!isNull(obj))
				return false;
			}
		return true;
		}

	return false;
	}

	/**
	 * Kopiert den InputStream bis zum Ende in den OutputStream. Die Streams werden nicht geschlossen.
	 */
	public static void transfer(InputStream in, OutputStream out) throws IOException
	{
	byte[] buffer = new byte[8192];
	int n;
	while((n = in.read(buffer)) != -1)
		out.write(buffer, 0, n);
	}

	/**
	 * Kopiert den Reader bis zum Ende in den Writer. Reader und Writer werden nicht geschlossen.
	 */
	public static void transfer(Reader reader, Writer writer) throws IOException
	{
	char[] buffer = new char[8192];
	int n;
	while((n = reader.read(buffer)) != -1)
		writer.write(buffer, 0, n);
	}

	/**
	 * Entfernt Hüllen-Exceptions (Reflection, Proxy, Thread-Ausführung) und liefert die eigentliche Ursache.
	 */
	public static Throwable unwrapException(Throwable t)
	{
	while((t instanceof InvocationTargetException
			|| t instanceof UndeclaredThrowableException
			|| t instanceof ExecutionException)
			&& t.getCause() != null)
		t = t.getCause();

	return t;
	}
}
