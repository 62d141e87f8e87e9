/*
 * Reads a subscription sales report line by line, feeding each line to a ParseAutomat and stepping
 * through states. It finds the paginator and works out the page count from its entry total. For
 * each row it then takes the id and the four table cells that follow, storing the id and the
 * direct count in a SaleCountInfo. The closing table tag ends parsing.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.tools.ParseAutomat;
import de.obnoro.photography.web.AbstractParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionParser extends AbstractParser {
	private static final byte STATE_PAGE_INFO_START = 1;
	private static final byte STATE_PAGE_INFO = 2;
	private static final byte STATE_ID = 3;
	private static final byte STATE_UPLOAD_DATE = 4;
	private static final byte STATE_COUNT = 5;
	private static final byte STATE_PROFIT = 6;
	private static final byte STATE_DOWNLOAD_DATE = 7;
	private static final byte STATE_FINISHED = 10;

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");
	private byte nState = STATE_PAGE_INFO_START;
	private int nPageCount;
	private final ParseAutomat automat = new ParseAutomat();
	private final List<SaleCountInfo> infoList = new ArrayList<SaleCountInfo>();
	private SaleCountInfo currentInfo;
	private final Pattern numberPattern;

	public SubscriptionParser() {
		numberPattern = Pattern.compile("[0-9]+");
	}

	public void reset() {
		automat.reset();
		nState = STATE_PAGE_INFO_START;
		infoList.clear();
		nPageCount = 1;
	}

	@Override
	public void parseLine(String s) {
		// The line goes to the automat before the switch, in every state, even once parsing has
		// finished.
		automat.addLine(s);

		switch (nState) {
		case STATE_PAGE_INFO_START:
			if (automat.search("paginator")) {
				nState = STATE_PAGE_INFO;
			}
			break;
		case STATE_PAGE_INFO:
			String sInfo = automat.getStringValue(">", "<");
			if (sInfo != null) {
				Matcher matcher = numberPattern.matcher(sInfo);
				int[] count = new int[3];
				int n = 0;
				// Only the first three numbers in the paginator text are kept. With fewer than
				// three, the state stays the same and the next line is tried.
				while (n < 3 && matcher.find()) {
					count[n++] = Integer.parseInt(matcher.group());
				}
				if (n == 3) {
					// third number is the total entry count, 20 entries per page
					nPageCount = (count[2] + 19) / 20;
					nState = STATE_ID;
				}
			}
			break;
		case STATE_ID:
			String sID = automat.getStringValue("?id=", "\"");
			if (sID != null) {
				currentInfo = new SaleCountInfo();
				currentInfo.setID(sID);
				nState = STATE_UPLOAD_DATE;
				break;
			}
			if (s.contains("</table>")) {
				nState = STATE_FINISHED;
			}
			break;
		case STATE_UPLOAD_DATE:
			// The upload date, profit and download date cells are read only to move the state
			// forward; their text is dropped.
			sInfo = automat.getStringValue("<td>", "</td>");
			if (sInfo != null) {
				nState = STATE_COUNT;
			}
			break;
		case STATE_COUNT:
			sInfo = automat.getStringValue("<td>", "</td>");
			if (sInfo != null) {
				// Integer.parseInt throws NumberFormatException if the cell holds anything but an
				// integer, including surrounding spaces.
				currentInfo.setDirectCount(Integer.parseInt(sInfo));
				nState = STATE_PROFIT;
			}
			break;
		case STATE_PROFIT:
			sInfo = automat.getStringValue("<td>", "</td>");
			if (sInfo != null) {
				nState = STATE_DOWNLOAD_DATE;
			}
			break;
		case STATE_DOWNLOAD_DATE:
			sInfo = automat.getStringValue("<td>", "</td>");
			if (sInfo != null) {
				// Only the download date cell completes an entry, so a row that ends before it is
				// never added.
				infoList.add(currentInfo);
				nState = STATE_ID;
			}
			break;
		}
	}

	public int getPageCount() {
		return nPageCount;
	}

	public List<SaleCountInfo> getInfoList() {
		return infoList;
	}
}
