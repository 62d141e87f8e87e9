package de.zalririo.tools.xmlpanel.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a factory to create classes which are able to convert the layout constraints given
 * in the XML file to a layout manager specific constraints object. Use one of the public
 * methods to create the converter for specific layout managers.
 *
 */
public class ConstraintsConverterFactory {

	/**
	 * The internal map with all registered layout classes and their corresponding converter
	 * classes. The key is the class of the layout manager, the value the class of the converter.
	 */
	protected static Map<Class,Class<? extends ConstraintsConverter>> converterMap = new HashMap<Class,Class<? extends ConstraintsConverter>>();

	/**
	 * Register some basic layout managers. Other layout managers which are not registered by
	 * this method can be registered with the {@link #add(Class,Class) add} method.
	 */
	static {
		converterMap.put(java.awt.GridBagLayout.class, de.zalririo.tools.xmlpanel.layout.GridBagConstraintsConverter.class);
		converterMap.put(java.awt.FlowLayout.class, de.zalririo.tools.xmlpanel.layout.FlowLayoutConstraintsConverter.class);
	}

	/**
	 * Add a new converter class to this factory, so that it can be used in the XML file.
	 *
	 * @param layoutManagerClass The layout manager class with which the converter class should be registered.
	 * @param converterClass The new converter class which should be used.
	 */
	public static void add(final Class layoutManagerClass, final Class<? extends ConstraintsConverter> converterClass) {
		converterMap.put(layoutManagerClass, converterClass);
	}

	/**
	 * Create a new converter for the specified layout manager.
	 *
	 * @param layoutManager The layout manager with which the converter should be created.
	 * @return The converter or <code>null</code> if no converter could be found for the
	 *      specified layout manager.
	 * @throws Exception The converter could not be instantiated.
	 */
	public static ConstraintsConverter createConverter(final Object layoutManager) throws Exception {
		if (layoutManager != null) {
			Class<? extends ConstraintsConverter> converterClass = converterMap.get(layoutManager.getClass());
			if (converterClass != null) {
				return converterClass.newInstance();
			}
		}
		return null;
	}
}
