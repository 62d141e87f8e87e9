/*
 * Keeps the last value found after "Total royalties: $", up to the next space, across the lines
 * parsed since reset.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.web.AbstractParser;

public class TestParser extends AbstractParser {
	private String sTotal;

	public void reset() {
		sTotal = null;
	}

	@Override
	public void parseLine(String s) {
		String sValue = getValue(s, "Total royalties: $", ' ');
		if (sValue != null) {
			sTotal = sValue;
		}
	}

	public String getSum() {
		return sTotal;
	}
}
