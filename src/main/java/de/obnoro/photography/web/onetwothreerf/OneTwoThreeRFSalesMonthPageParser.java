/*
 * Turns the lines of a 123RF monthly sales page into the ascending list of days with sales, then
 * hands those days out one at a time. parseLine runs a three-state machine. A line with an
 * id='yyyy-mm-dd' attribute opens a day, each following div with class "left" marks the next line
 * as a value, and any other div closes the day. A day is kept only if it collected exactly nine
 * values and the eighth is not "0". The list is sorted on the first call to getNextDay or
 * setCurrentDay, and reset clears every field so the instance can read another page.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.web.AbstractParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses the web page of 123RF which contains the sales data for a month.
 * <p/>
 * The parsing process is based on the page structure. This might change in the future.
 *
 */
public class OneTwoThreeRFSalesMonthPageParser extends AbstractParser {

    /**
     * Matches the date attribute that opens a day block.
     */
    private final Pattern datePattern;

    /**
     * STATE_DAY_BEGIN waits for a date line, STATE_VALUE_BEGIN waits for the next div, and
     * STATE_VALUE stores the line after a class="left" div as a value.
     */
    private static final byte STATE_DAY_BEGIN = 1;
    private static final byte STATE_VALUE_BEGIN = 2;
    private static final byte STATE_VALUE = 3;
    private byte nState = STATE_DAY_BEGIN;

    private String sCurrentDate;

    /**
     * Holds the values of the day currently being read, in page order; cleared whenever a day
     * opens or closes.
     */
    private final List<String> valueList = new ArrayList<String>(10);

    /**
     * Day-of-month numbers with sales, appended in page order; bSorted tells whether they have
     * been sorted yet, and nDayIndex is the read position for getNextDay.
     */
    private final List<Integer> days = new ArrayList<Integer>();
    private int nDayIndex = 0;
    private boolean bSorted = false;


    public OneTwoThreeRFSalesMonthPageParser() {
        datePattern = Pattern.compile("id='[0-9]{4}-[0-9]{2}-[0-9]{2}'");
    }

    public void reset() {
        nState = STATE_DAY_BEGIN;
        sCurrentDate = null;
        valueList.clear();
        days.clear();
        nDayIndex = 0;
        bSorted = false;
    }

    @Override
    public void parseLine(String s) {
        switch (nState) {
            case STATE_DAY_BEGIN:
                Matcher matcher = datePattern.matcher(s);
                if (sCurrentDate == null && matcher.find()) {
                    // Skips the four characters id=' and keeps the ten yyyy-mm-dd characters.
                    sCurrentDate = matcher.group().substring(4, 14);
                    valueList.clear();
                    nState = STATE_VALUE_BEGIN;
                }

                break;

            case STATE_VALUE_BEGIN:
                if (s.contains("<div")) {
                    if (s.contains("class=\"left\"")) {
                        nState = STATE_VALUE;
                    } else {
                        // time to save the date
                        if (valueList.size() == 9 && !valueList.get(7).equals("0")) {
                            // substring(8) keeps the two-digit day, so a day part of "07" becomes
                            // 7.
                            int nDay = Integer.parseInt(sCurrentDate.substring(8));
                            days.add(nDay);
                        }

                        sCurrentDate = null;
                        valueList.clear();
                        nState = STATE_DAY_BEGIN;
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
            Collections.sort(days);
            bSorted = true;
        }
    }

    public int getNextDay() {
        checkSorted();

        // Returns 0 once every day has been handed out, which marks the end for the caller.
        return nDayIndex < days.size() ? days.get(nDayIndex++) : 0;
    }

    public void setCurrentDay(int nDay) {
        checkSorted();

        // skip all days with sales before the specified day
        nDayIndex = 0;
        // Leaves the index at the first day not before nDay. For example, with days [3, 9, 15] and
        // nDay 10 the index stops at 2, so getNextDay returns 15.
        while (nDayIndex < days.size() && days.get(nDayIndex) < nDay) {
            nDayIndex++;
        }
    }
}
