package de.zalririo.tools.xmlpanel.layout;

import de.zalririo.tools.Util;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a layout wrapper for the FlowLayout class.
 *
 */
public class FlowLayoutWrapper implements LayoutWrapper {

	/** The internal map with the XML names of the alignment types */
	private static Map<String,Integer> alignmentMap = new HashMap<String,Integer>();

	static {
		alignmentMap.put("CENTER", FlowLayout.CENTER);
		alignmentMap.put("LEADING", FlowLayout.LEADING);
		alignmentMap.put("LEFT", FlowLayout.LEFT);
		alignmentMap.put("RIGHT", FlowLayout.RIGHT);
		alignmentMap.put("TRAILING", FlowLayout.TRAILING);
	}

	/** A temporary flow layout object which is manipulated by calls to the wrapper. */
	protected FlowLayout flowLayout = new FlowLayout();

	/**
	 * This method sets all known attributes of the FlowLayout class currently supported.
	 *
	 * @throws org.xml.sax.SAXException The layout could not be created.
	 * @see de.zalririo.tools.xmlpanel.layout.LayoutWrapper#setAttribute(String,String)
	 */
	public boolean setAttribute(final String sAttribute, final String sValue) throws org.xml.sax.SAXException {
		boolean bFound = false;
		if (sAttribute.equals("alignment")) {
			Integer alignment = alignmentMap.get(sValue);
			if (alignment == null) {
				throw new org.xml.sax.SAXException(Util.getLocalizedMessage("xml.exception.value", "alignment", sValue));
			}
			flowLayout.setAlignment(alignment.intValue());
			bFound = true;
		} else if (sAttribute.equals("hgap")) {
			try {
				flowLayout.setHgap(Integer.parseInt(sValue));
				bFound = true;
			} catch (NumberFormatException ex) {
				throw new org.xml.sax.SAXException(Util.getLocalizedMessage("xml.exception.number", "hgap", sValue));
			}
		} else if (sAttribute.equals("vgap")) {
			try {
				flowLayout.setVgap(Integer.parseInt(sValue));
				bFound = true;
			} catch (NumberFormatException ex) {
				throw new org.xml.sax.SAXException(Util.getLocalizedMessage("xml.exception.number", "vgap", sValue));
			}
		}
		return bFound;
	}

	/**
	 * Returns a FlowLayout instance with the current layout attributes.
	 *
	 * @return The FlowLayout instance.
	 * @throws org.xml.sax.SAXException The layout could not be created.
	 * @see de.zalririo.tools.xmlpanel.layout.LayoutWrapper#getLayout()
	 */
	public Object getLayout() throws org.xml.sax.SAXException {
		return flowLayout;
	}
}
