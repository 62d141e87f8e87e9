package de.zalririo.tools.xmlpanel.layout;

import de.zalririo.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This is a factory to create classes which are able to wrap a layout element of the XML file
 * to an underlying Java layout manager. Use one of the public methods to create the layout
 * manager.
 *
 */
public class LayoutFactory {

	/** Localization entries for the exceptions are located in this resource bundle. */
	private static final ResourceBundle rb = ResourceBundle.getBundle(LayoutFactory.class.getName());

	/** A layout may either have the attribute "type" or the attribute "class". */
	protected static final String ATTRIBUTE_TYPE = "type";

	/** @see #ATTRIBUTE_TYPE */
	protected static final String ATTRIBUTE_CLASS = "class";

	/**
	 * The internal map with all registered layout classes and their corresponding wrapper
	 * classes. The key is the value given in the "type" attribute of the "layout" element, the
	 * value the class of the wrapper.
	 */
	protected static Map<String,Class<? extends LayoutWrapper>> wrapperMap = new HashMap<String,Class<? extends LayoutWrapper>>();

	/**
	 * Register some basic layout-wrapper classes. Other layout manager which are not registered by
	 * this method can be registered with the {@link #add(String,Class) add} method.
	 */
	static {
		wrapperMap.put("gridBagLayout", de.zalririo.tools.xmlpanel.layout.GridBagLayoutWrapper.class);
		wrapperMap.put("flowLayout", de.zalririo.tools.xmlpanel.layout.FlowLayoutWrapper.class);
	}

	/**
	 * Add a new layout wrapper class to this factory, so that it can be used in the XML file.
	 *
	 * @param sType The type of the layout specified with the "type" attribute in the XML file.
	 * @param wrapperClass The new wrapper class which should be used.
	 */
	public static void add(final String sType, final Class<? extends LayoutWrapper> wrapperClass) {
		wrapperMap.put(sType, wrapperClass);
	}

	/**
	 * Create a new layout manager with the specified attributes.
	 *
	 * @param attributes The XML element attributes used to create the layout manager.
	 * @return The Java layout manager or <code>null</code> if no layout manager could be
	 *			found for the specified type.
	 * @throws org.xml.sax.SAXException An error occurred while creating the Java layout manager.
	 */
	public static Object createLayout(final org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException {
		String sType = null;
		String sClass = null;

		// First search for the "type" and "class" attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);

			if (sValue.length() > 0) {
				if (sAttribute.equals(ATTRIBUTE_TYPE)) {
					sType = sValue;
				} else if (sAttribute.equals(ATTRIBUTE_CLASS)) {
					sClass = sValue;
				}
			}
		}

		// Check the parameters
		if ((sType != null) && (sClass != null)) {
			throw new org.xml.sax.SAXException(rb.getString("exception.typeOrClass"));
		}
		if ((sType == null) && (sClass == null)) {
			throw new org.xml.sax.SAXException(rb.getString("exception.typeOrClass2"));
		}

		// Now, search for the registered layout wrapper
		Class<? extends LayoutWrapper> wrapperClass;

		if (sType != null) {
			wrapperClass = wrapperMap.get(sType);
		} else {
			try {
				wrapperClass = (Class<? extends LayoutWrapper>) Class.forName(sClass);
			} catch (ClassNotFoundException ex) {
				throw new org.xml.sax.SAXException(Util.getLocalizedMessage("exception.classNotFound", sClass), ex);
			}
		}

		// Now, create a new instance of the found wrapper class
		if (wrapperClass != null) {
			LayoutWrapper wrapper;
			try {
				wrapper = wrapperClass.newInstance();
			} catch (Exception ex) {
				throw new org.xml.sax.SAXException(Util.getLocalizedMessage("exception.classInstantiation", wrapperClass.getName()), ex);
			}

			// And finally, call the wrapper method with the attributes
			for (int i = 0; i < attributes.getLength(); i++) {
				String sAttribute = attributes.getQName(i);
				String sValue = attributes.getValue(i);

				if ((! sAttribute.equals(ATTRIBUTE_TYPE)) && (! sAttribute.equals(ATTRIBUTE_CLASS))) {
					if (! wrapper.setAttribute(sAttribute, sValue)) {
						throw new org.xml.sax.SAXException(Util.getLocalizedMessage("xml.exception.attribute", attributes.getQName(i)));
					}
				}
			}

			return wrapper.getLayout();
		}

		return null;
	}
}
