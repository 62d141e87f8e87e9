/*
 * Turns the attributes of one XML border element into a Swing border object. createBorder picks a
 * BorderWrapper class either by short type name from a shared registry or by fully qualified class
 * name. It instantiates that class, hands it every other attribute, and returns what getBorder
 * builds. add extends or overrides the registry; because the registry is static, an added entry
 * affects every later call.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLBorderFactory
{
	/**
	 * Messages for the type and class checks come from a bundle named after this class.
	 */
	private final static ResourceBundle rb = ResourceBundle.getBundle(XMLBorderFactory.class.getName());

	protected final static String ATTRIBUTE_TYPE = "type";
	protected final static String ATTRIBUTE_CLASS = "class";
	protected static Map<String,Class<? extends BorderWrapper>> wrapperMap = new HashMap<String,Class<? extends BorderWrapper>>();

	static
	{
		wrapperMap.put("bevel", BevelBorderWrapper.class);
		wrapperMap.put("empty", EmptyBorderWrapper.class);
		wrapperMap.put("etched", EtchedBorderWrapper.class);
		wrapperMap.put("line", LineBorderWrapper.class);
		wrapperMap.put("matte", MatteBorderWrapper.class);
		wrapperMap.put("raisedBevel", RaisedBevelBorderWrapper.class);
		wrapperMap.put("titled", TitledBorderWrapper.class);
	}

	public static void add(String sType, Class<? extends BorderWrapper> wrapperClass)
	{
		wrapperMap.put(sType, wrapperClass);
	}

	public static Object createBorder(Attributes attributes, ResourceBundle panelRB)
			throws SAXException
	{
		String sType = null;
		String sClass = null;
		for (int i=0; i<attributes.getLength(); i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			// An empty type or class value counts as absent here.
			if (sValue.length() > 0)
			{
				if (sAttribute.equals(ATTRIBUTE_TYPE))
				{
					sType = sValue;
				}
				else
				if (sAttribute.equals(ATTRIBUTE_CLASS))
				{
					sClass = sValue;
				}
			}
		}
		// Exactly one of type and class must be given.
		if (sType != null && sClass != null)
		{
			throw new SAXException(rb.getString("exception.typeOrClass"));
		}
		else
		if (sType == null && sClass == null)
		{
			throw new SAXException(rb.getString("exception.typeOrClass2"));
		}

		Class<? extends BorderWrapper> wrapperClass = null;
		if (sType != null)
		{
			// An unregistered type yields null here, and createBorder then returns null instead of
			// throwing.
			wrapperClass = wrapperMap.get(sType);
		}
		else
		{
			try
			{
				// The cast is unchecked; a class that is not a BorderWrapper fails at the cast
				// below, and the catch there turns that ClassCastException into a SAXException.
				wrapperClass = (Class<? extends BorderWrapper>)Class.forName(sClass);
			}
			catch (ClassNotFoundException ex)
			{
				throw new SAXException(Util.getLocalizedMessage("exception.classNotFound", sClass), ex);
			}
		}

		if (wrapperClass != null)
		{
			BorderWrapper wrapper;
			try
			{
				wrapper = (BorderWrapper)wrapperClass.newInstance();
			}
			catch (Exception ex)
			{
				throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", wrapperClass.getName()), ex);
			}
			// Every attribute except type and class goes to the wrapper, empty ones included; for
			// example type="line" thickness="2" calls setAttribute("thickness", "2") and then
			// getBorder.
			for (int i=0; i<attributes.getLength(); i++)
			{
				String sAttribute = attributes.getQName(i);
				String sValue = attributes.getValue(i);
				if (!sAttribute.equals(ATTRIBUTE_TYPE) && !sAttribute.equals(ATTRIBUTE_CLASS))
				{
					// A false return means the wrapper does not know the name, which aborts
					// parsing.
					if (!wrapper.setAttribute(sAttribute, sValue))
					{
						throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", attributes.getQName(i)));
					}
				}
			}
			return wrapper.getBorder(panelRB);
		}
		else
		{
			return null;
		}
	}
}
