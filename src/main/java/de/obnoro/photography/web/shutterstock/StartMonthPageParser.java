/*
 * Finds the line containing "activeMonths", parses the JSON object between the line's first '{'
 * and last '}', and keeps the smallest year key together with the first entry of that year's month
 * array. Month values are treated as zero-based, so {"2012":[4,5]} gives year 2012 and month 5. If
 * the year has no numeric month array, the month becomes 1. If nothing is found, both getters
 * return 0.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.tools.JsonData;
import de.obnoro.photography.web.PageParser;

import java.util.Map;

public class StartMonthPageParser implements PageParser {

	private int nMonth = 0;
	private int nYear = 0;

	@SuppressWarnings("unchecked")
	public void parseLine(String s) throws Exception {
		if (s.contains("activeMonths")) {
			int n1 = s.indexOf('{');
			int n2 = s.lastIndexOf('}');
			if (n1 > 0 && n2 > n1) {
				JsonData data = new JsonData(s.substring(n1, n2 + 1));
				Object o = data.getData();
				Object[] oldestYearMonths = null;
				int nOldestYear = Integer.MAX_VALUE;
				if (o instanceof Map) {
					for (Object year:((Map<Object, Object>)o).keySet()) {
						// Year keys must be numeric strings, otherwise parseInt throws and parsing
						// stops.
						int nCurrentYear = Integer.parseInt(year.toString());
						if (nCurrentYear < nOldestYear) {
							nOldestYear = nCurrentYear;
							Object months = ((Map<Object, Object>)o).get(year);
							if (months instanceof Object[]) {
								oldestYearMonths = (Object[])months;
							} else {
								oldestYearMonths = null;
							}
						}
					}
					
					if (nOldestYear < Integer.MAX_VALUE){
						nYear = nOldestYear;
						if (oldestYearMonths != null && oldestYearMonths.length > 0 && oldestYearMonths[0] instanceof Number) {
							nMonth = ((Number)oldestYearMonths[0]).intValue() + 1;
						} else {
							nMonth = 1;
						}
					}
				}
			}
			
		}
	}
	
	public int getMonth(){
		return nMonth;
	}
	
	public int getYear(){
		return nYear;
	}
}
