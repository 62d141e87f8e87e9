/*
 * Reads a partner sales report one line at a time with a small state machine. It takes the highest
 * page number from the paginator line, then alternates id and count lines, each giving one
 * SaleCountInfo, and reads a dollar balance once the table closes. Call reset before feeding
 * lines.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.web.AbstractParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PartnerParser extends AbstractParser {
	private static final byte STATE_PAGE_INFO = 0;
	private static final byte STATE_ID = 1;
	private static final byte STATE_COUNT = 2;
	private static final byte STATE_BALANCE = 3;

	/**
	 * Current step of parseLine; STATE_COUNT goes back to STATE_ID after each completed entry, so
	 * ids and counts alternate.
	 */
	private byte nState = STATE_PAGE_INFO;
	private int nPageCount;
	private String sBalance;
	private final Pattern pagePattern;
	private final Pattern countPattern;
	private List<SaleCountInfo> infoList = new ArrayList<SaleCountInfo>();
	private SaleCountInfo currentPartnerInfo;

	/**
	 * standard constructor.
	 */
	public PartnerParser() {
		pagePattern = Pattern.compile("page=[0-9]+");
		// Matches a count pair such as "12 (3)": digits, one or more spaces, then digits in
		// parentheses.
		countPattern = Pattern.compile("[0-9]+ +\\([0-9]+\\)");
	}

	/**
	 * Resets the parser state and clears the found information.
	 */
	public void reset() {
		nState = STATE_PAGE_INFO;
		infoList.clear();
		// Starts at 1, so a report without a paginator line still counts as one page.
		nPageCount = 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public void parseLine(String s) {
		Matcher matcher;

		switch (nState) {
		case STATE_PAGE_INFO:
			if (s.indexOf("paginator") > 0) {
				matcher = pagePattern.matcher(s);
				while (matcher.find()) {
					// substring(5) drops the "page=" prefix. The largest number among all links on
					// the line wins, so "page=2 ... page=7" gives 7.
					int nPage = Integer.parseInt(matcher.group().substring(5));
					if (nPage > nPageCount) {
						nPageCount = nPage;
					}
				}
				nState = STATE_ID;
			}
			break;
		case STATE_ID:
			String sID = getValue(s, "?id=", '"');
			if (sID != null) {
				currentPartnerInfo = new SaleCountInfo();
				currentPartnerInfo.setID(sID);
				nState = STATE_COUNT;
				break;
			}
			if (s.indexOf("</table>") >= 0) {
				nState = STATE_BALANCE;
			}
			break;
		case STATE_COUNT:
			matcher = countPattern.matcher(s);
			if (matcher.find()) {
				// The partner count is the trimmed text before the parenthesis and the direct
				// count is the text inside it, so "12 (3)" gives 12 and 3.
				int n2 = s.indexOf('(', matcher.start());
				currentPartnerInfo.setPartnerCount(Integer.parseInt(s.substring(
						matcher.start(), n2).trim()));
				int n3 = s.indexOf(')', n2);
				currentPartnerInfo.setDirectCount(Integer.parseInt(s.substring(
						n2 + 1, n3)));
				infoList.add(currentPartnerInfo);
				currentPartnerInfo = null;
				nState = STATE_ID;
			}
			break;
		case STATE_BALANCE:
			if (sBalance == null) {
				sBalance = getValue(s, "<strong>$", "</strong>");
			}
			break;
		}
	}

	/**
	 * Returns the sales balance.
	 * 
	 * @return sales balance.
	 */
	public String getBalance() {
		return sBalance;
	}

	/**
	 * Returns the list of sale count information.
	 * 
	 * @return list of SaleCountInfo.
	 */
	public List<SaleCountInfo> getPartnerInfoList() {
		return infoList;
	}

	/**
	 * Returns the sale report page count.
	 * 
	 * @return page count.
	 */
	public int getPageCount() {
		return nPageCount;
	}
}
