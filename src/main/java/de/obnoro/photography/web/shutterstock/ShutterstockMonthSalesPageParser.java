/*
 * Turns a monthly sales HTML page, fed in one line at a time, into a list of per-day records using
 * a three-state machine. The states are: find a day row, wait for the next cell, and gather cell
 * text up to "</td>". When a row closes, its cells are checked and converted. A day out of order
 * or a wrong cell count empties the list and ignores all later lines until reset.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.web.AbstractParser;
import de.obnoro.photography.web.ParserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShutterstockMonthSalesPageParser extends AbstractParser
{
	private static final byte STATE_DAY_START = 1;
	private static final byte STATE_VALUE_START = 2;
	private static final byte STATE_VALUE = 3;
	private static final byte COLUMNS = 11;

	private final List<DaySales> daySalesList = new ArrayList<>();
	private int nDay;
	private int nColumn;
	private StringBuilder sbValue;
	private final String[] values = new String[COLUMNS];
	private byte nState = STATE_DAY_START;
	private boolean bParseError;

	/**
	 * Leaves nColumn and values alone because each new day row clears them.
	 */
	public void reset()
	{
		daySalesList.clear();
		nDay = 0;
		nState = STATE_DAY_START;
		bParseError = false;
	}

	@Override
	public void parseLine(String s)
	{
		if (bParseError)
		{
			return;
		}
		switch(nState)
		{
			case STATE_DAY_START:
			{
				//<tr id="2015030100" name="2015030100" tabindex="0" class="even">
				String sDate = getValue(s, "&date=", '"');
				if (sDate != null)
				{
					// Takes the characters from index 8 of the "&date=" value as the day number.
					nDay = Integer.parseInt(sDate.substring(8));
					nColumn = 0;
					Arrays.fill(values, null);
					nState = STATE_VALUE_START;
				}
				break;
			}
			case STATE_VALUE_START:
			{
				//</table>
				//</tr>
				//<td class="date">3/1/2015</td>
				//<td class="num">-</td>
				//<td class="num">-</td>
				//<td class="num">-</td>
				//<td class="num">-</td>
				//<td class="num">1200</td>
				//<td class="num">30</td>
				//<td class="num">0</td>
				//<td class="num">0</td>
				//<td class="num">0</td>
				//<td class="num">0</td>
				//<td class="num">1230</td>
				//<td class="num"></td>
				//<td class="num">0.32</td>
				//<td class="num">0.03</td>
				//<td class="num">0</td>
				//<td class="num">0.35</td>
				if (s.contains("<td"))
				{
					// Cells past the eleventh are skipped, so nColumn stops at COLUMNS.
					if (nColumn < COLUMNS)
					{
						sbValue = new StringBuilder();
						nState = STATE_VALUE;
					}
				}
				else if (s.contains("</tr>"))
				{
					parseDayData();
					nState = STATE_DAY_START;
				}
				break;
			}
			case STATE_VALUE:
			{
				//2</td>
				//,162
				//&ndash;</td>
				//<span class="price">US$</span>0.32</td>
				if (s.contains("</td>"))
				{
					int nEnd = s.indexOf("</td>");
					// Keeps only the text after the last '>' before "</td>", so "<span
					// class="price">US$</span>0.32</td>" gives "0.32".
					sbValue.append(s.substring(s.lastIndexOf('>', nEnd) + 1, nEnd).trim());
					if (sbValue.indexOf("&ndash;") < 0)
					{
						// Cells containing "&ndash;" stay null. Commas become dots.
						values[nColumn] = sbValue.toString().replace(',', '.');
					}
					nColumn++;
					nState = STATE_VALUE_START;
				}
				else
				{
					sbValue.append(s.trim());
				}
				break;
			}
		}
	}

	private void parseDayData()
	{
		//check day and column count
		if (nDay == daySalesList.size()+1 && nColumn == COLUMNS)
		{
			DaySales sales = new DaySales();
			for (int i=0; i < 4; i++)
			{
				// Cells 2 to 5 are true when they hold a value.
				sales.images[i] = (values[i+2] != null);
			}
			for (int i=0; i < 3; i++)
			{
				// Cells 8 to 10 are parsed as floats.
				sales.referrals[i] = ParserUtil.getFloatValue(values[i+8]);
			}
			daySalesList.add(sales);
		}
		else
		{
			//abort
			daySalesList.clear();
			bParseError = true;
		}
	}

	public List<DaySales> getDaySalesList()
	{
		// Returns the live list, which later parsing errors will clear.
		return(daySalesList);
	}
	
	public class DaySales
	{
		public boolean[] images = new boolean[4];
		public float[] referrals = new float[3];
	}
}
