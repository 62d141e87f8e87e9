package de.zalririo.tools.xmlpanel.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This is a layout constraints converter for the GridBagLayout class.
 *
 */
public class GridBagConstraintsConverter implements ConstraintsConverter {

	/** Localization entries are located in this resource bundle. */
	private static final ResourceBundle rb = ResourceBundle.getBundle(GridBagConstraintsConverter.class.getName());

	/** This map assigns the anchor parameter from the XML file to its java counterpart. */
	private static Map<String,Integer> anchorMap = new HashMap<String,Integer>();

	/** This map assigns the fill parameter from the XML file to its java counterpart. */
	private static Map<String,Integer> fillMap = new HashMap<String,Integer>();

	/**
	 * These parameters are used for relative placement of grid bag components. The position
	 * is stored in these members and is changed according to the relative parameters given
	 * in the {@link #convertConstraints(String) convertConstraints} method.
	 */
	protected int nPosX, nPosY;

	/**
	 * Here the values for the anchor and fill parameters are stored, so it is possible
	 * to use their string representation in the XML file.
	 */
	static {
		anchorMap.put("WEST", new Integer(GridBagConstraints.WEST));
		anchorMap.put("NORTHWEST", new Integer(GridBagConstraints.NORTHWEST));
		anchorMap.put("NORTH", new Integer(GridBagConstraints.NORTH));
		anchorMap.put("NORTHEAST", new Integer(GridBagConstraints.NORTHEAST));
		anchorMap.put("EAST", new Integer(GridBagConstraints.EAST));
		anchorMap.put("SOUTHEAST", new Integer(GridBagConstraints.SOUTHEAST));
		anchorMap.put("SOUTH", new Integer(GridBagConstraints.SOUTH));
		anchorMap.put("SOUTHWEST", new Integer(GridBagConstraints.SOUTHWEST));
		anchorMap.put("CENTER", new Integer(GridBagConstraints.CENTER));

		anchorMap.put("W", new Integer(GridBagConstraints.WEST));
		anchorMap.put("NW", new Integer(GridBagConstraints.NORTHWEST));
		anchorMap.put("N", new Integer(GridBagConstraints.NORTH));
		anchorMap.put("NE", new Integer(GridBagConstraints.NORTHEAST));
		anchorMap.put("E", new Integer(GridBagConstraints.EAST));
		anchorMap.put("SE", new Integer(GridBagConstraints.SOUTHEAST));
		anchorMap.put("S", new Integer(GridBagConstraints.SOUTH));
		anchorMap.put("SW", new Integer(GridBagConstraints.SOUTHWEST));
		anchorMap.put("C", new Integer(GridBagConstraints.CENTER));

		fillMap.put("NONE", new Integer(GridBagConstraints.NONE));
		fillMap.put("BOTH", new Integer(GridBagConstraints.BOTH));
		fillMap.put("HORIZONTAL", new Integer(GridBagConstraints.HORIZONTAL));
		fillMap.put("VERTICAL", new Integer(GridBagConstraints.VERTICAL));

		fillMap.put("N", new Integer(GridBagConstraints.NONE));
		fillMap.put("B", new Integer(GridBagConstraints.BOTH));
		fillMap.put("H", new Integer(GridBagConstraints.HORIZONTAL));
		fillMap.put("V", new Integer(GridBagConstraints.VERTICAL));
	}

	/**
	 * Converts the constraints, which are given as a sequence of string parameters, to a
	 * {@link java.awt.GridBagConstraints} object.
	 *
	 * @param sConstraints Parameters which are used for the construction of the constraints object.
	 * @return A <code>GridBagConstraints</code> object.
	 * @throws org.xml.sax.SAXException An error occurred.
	 */
	public Object convertConstraints(final String sConstraints) throws org.xml.sax.SAXException {
		GridBagConstraints gridBagConstraints = null;

		StringTokenizer st = new StringTokenizer(sConstraints);

		try {
			nPosX = calculatePos(st.nextToken(), nPosX);
			nPosY = calculatePos(st.nextToken(), nPosY);
			int nWidthX = Integer.parseInt(st.nextToken());
			int nWidthY = Integer.parseInt(st.nextToken());
			float fWeightX = Float.parseFloat(st.nextToken());
			float fWeightY = Float.parseFloat(st.nextToken());
			String sAnchor = st.nextToken();
			Integer anchor = anchorMap.get(sAnchor);
			if (anchor == null) {
				throw new org.xml.sax.SAXException(MessageFormat.format(rb.getString("exception.anchor"), sAnchor));
			}
			String sFill = st.nextToken();
			Integer fill = fillMap.get(sFill);
			if (fill == null) {
				throw new org.xml.sax.SAXException(MessageFormat.format(rb.getString("exception.fill"), sFill));
			}

			Insets insets = new Insets(
				Integer.parseInt(st.nextToken()),
				Integer.parseInt(st.nextToken()),
				Integer.parseInt(st.nextToken()),
				Integer.parseInt(st.nextToken())
			);

			int xPad = Integer.parseInt(st.nextToken());
			int yPad = Integer.parseInt(st.nextToken());

			gridBagConstraints = new GridBagConstraints(
				nPosX,
				nPosY,
				nWidthX,
				nWidthY,
				fWeightX,
				fWeightY,
				anchor.intValue(),
				fill.intValue(),
				insets,
				xPad,
				yPad
			);

		} catch (org.xml.sax.SAXException ex) {
			throw ex;
		} catch (NumberFormatException ex) {
			throw new org.xml.sax.SAXException(MessageFormat.format(rb.getString("exception.number"), sConstraints));
		}

		return gridBagConstraints;
	}

	/**
	 * This is a helper method for the
	 * {@link #convertConstraints(String) convertConstraints} method to calculate the
	 * position values for the grid bag constraints. A position parameter can be given
	 * absolutely as a positive value (0, 1, 2, ...) or relative to the current position
	 * (+1, -2, ...).
	 *
	 * @param sValue The string parameter which should be converted.
	 * @param nBase The internal position value which should be updated accordingly.
	 * @return The updated position value.
	 */
	private static int calculatePos(final String sValue, final int nBase) {
		int nOffset;
		char operation = sValue.charAt(0);
		if ((operation == '+') || (operation == '-')) {
			nOffset = Integer.parseInt(sValue.substring(1));
			if (operation == '+') {
				return nBase + nOffset;
			} else {
				return nBase - nOffset;
			}
		} else {
			return Integer.parseInt(sValue);
		}
	}
}
