/*
 * Collects, from a 123RF yearly sales page, the months that had sales and hands them out in
 * ascending order as Month objects. parseLine uses the same three-state machine as the monthly
 * parser. An id='mm-yyyy' line opens a month, a div with class "left" marks the next line as a
 * value, and any other div closes the month. A month is kept only with exactly seven values and a
 * sixth value other than "0". The list is sorted on the first call to getNextMonth or
 * setCurrentMonth, and the read index nMonthIndex walks it from there.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.web.AbstractParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses the web page of 123RF which contains the sales data for a year.
 * <p/>
 * The parsing process is based on the page structure. This might change in the future.
 *
 */
public class OneTwoThreeRFSalesYearPageParser extends AbstractParser {

    /**
     * Matches the month attribute that opens a month block.
     */
    private final Pattern monthPattern;

    private static final byte STATE_MONTH_BEGIN = 1;
    private static final byte STATE_VALUE_BEGIN = 2;
    private static final byte STATE_VALUE = 3;
    private byte nState = STATE_MONTH_BEGIN;

    private String sCurrentMonth;

    private final List<String> valueList = new ArrayList<String>(10);

    private final List<Month> months = new ArrayList<Month>();
    private int nMonthIndex = 0;
    private boolean bSorted = false;


    public OneTwoThreeRFSalesYearPageParser() {
        monthPattern = Pattern.compile("id='[0-9]{2}-[0-9]{4}'");
    }

    @Override
    public void parseLine(String s) {
        switch (nState) {
            case STATE_MONTH_BEGIN:
                Matcher matcher = monthPattern.matcher(s);
                if (sCurrentMonth == null && matcher.find()) {
                    // Skips id=' and keeps the seven mm-yyyy characters.
                    sCurrentMonth = matcher.group().substring(4, 11);
                    valueList.clear();
                    nState = STATE_VALUE_BEGIN;
                }

                break;

            case STATE_VALUE_BEGIN:
                if (s.contains("<div")) {
                    if (s.contains("class=\"left\"")) {
                        nState = STATE_VALUE;
                    } else {
                        // time to save the month
                        if (valueList.size() == 7 && !valueList.get(5).equals("0")) {
                            // The text is mm-yyyy, so substring(3) is the year and substring(0, 2)
                            // the month. For example, "06-2014" becomes year 2014, month 6.
                            months.add(new Month(Integer.parseInt(sCurrentMonth.substring(3)),
                                    Integer.parseInt(sCurrentMonth.substring(0, 2))));
                        }

                        sCurrentMonth = null;
                        valueList.clear();
                        nState = STATE_MONTH_BEGIN;
                    }
                }
                break;

            case STATE_VALUE:
                valueList.add(s.trim());
                nState = STATE_VALUE_BEGIN;
                break;
        }
    }

    private void checkSorted() {
        if (!bSorted) {
            Collections.sort(months);
            bSorted = true;
        }
    }

    public Month getNextMonth() {
        checkSorted();

        // Returns null once every month has been handed out.
        return nMonthIndex < months.size() ? months.get(nMonthIndex++) : null;
    }

    public void setCurrentMonth(int nYear, int nMonth) {
        checkSorted();

        // skip all months with sales before the specified month
        nMonthIndex = 0;
        Month m = new Month(nYear, nMonth);
        // Stops at the first month equal to or after the requested one, so getNextMonth resumes
        // there. A requested month later than all stored months leaves the index at the end.
        while (nMonthIndex < months.size()) {
            Month month = months.get(nMonthIndex);
            if (month.compareTo(m) >= 0) {
                break;
            }
            nMonthIndex++;
        }
    }

    /**
     * A year and a 1-based month, ordered chronologically. As a non-static inner class, it can
     * only be created through a parser instance.
     */
    public class Month implements Comparable<Month> {
        public int nYear;
        public int nMonth;

        public Month(int nYear, int nMonth) {
            this.nYear = nYear;
            this.nMonth = nMonth;
        }

        /**
         * Compares by year first and then by month. Plain subtraction gives the sign, which is
         * fine for calendar-sized values.
         */
        @Override
        public int compareTo(Month o) {
            if (nYear != o.nYear) {
                return nYear - o.nYear;
            }

            return nMonth - o.nMonth;
        }

        /**
         * Equal exactly when year and month match, which agrees with compareTo returning 0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            Month other = (Month) o;
            if (nYear != other.nYear) return false;
            if (nMonth != other.nMonth) return false;

            return true;
        }

        /**
         * Combines year and month so that months equal under equals share a hash code.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 17 * hash + this.nYear;
            hash = 17 * hash + this.nMonth;
            return hash;
        }
    }
}
