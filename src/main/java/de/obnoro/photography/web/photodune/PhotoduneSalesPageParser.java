/*
 * Reads one photodune portfolio page into SaleInfo entries holding item ID, purchase count and
 * sales total. For each item, a three-state machine expects a magnifier line with the ID, then a
 * "Purchases:" line, then an "Item sales:" line. Only items where all three parse are added. The
 * list and state persist until reset, which must run before each page.
 */
package de.obnoro.photography.web.photodune;

import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.web.AbstractParser;
import de.obnoro.photography.web.ParserUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoduneSalesPageParser extends AbstractParser {
    private static final byte STATE_ID = 0x01;
    private static final byte STATE_COUNT = 0x02;
    private static final byte STATE_PROFIT = 0x03;

    private byte nState = STATE_ID;
    private int nPageCount = 1;
    private final List<SaleInfo> saleInfoList = new ArrayList<>();
    private SaleInfo currentSaleInfo;

    public PhotoduneSalesPageParser() {
    }

    public void reset() {
        nState = STATE_ID;
        nPageCount = 1;
        saleInfoList.clear();
        currentSaleInfo = null;
    }

    @Override
    public void parseLine(String s) {
        String sID, sCount, sProfit;
        switch (nState) {
            case STATE_ID -> {
                if (s.contains("smart-image-magnifier")) {
                    sID = ParserUtil.getValue(s, "data-item-id=\"", '"');
                    if (sID != null) {
                        currentSaleInfo = new SaleInfo();
                        currentSaleInfo.setID(sID);
                        nState = STATE_COUNT;
                    }
                } else if (s.contains("pagination js-pagination")) {
                    String sPageCount = ParserUtil.getValue(s, "of ", '<');
                    if (sPageCount != null) {
                        nPageCount = Integer.parseInt(sPageCount);
                    }
                }
            }
            case STATE_COUNT -> {
                if (s.contains("Purchases:")) {
                    // The count is the text between the first '>' and the next '<'; a missing or
                    // non-numeric count drops the item and waits for the next ID.
                    sCount = ParserUtil.getValue(s, ">", '<');
                    if (sCount != null) {
                        try {
                            currentSaleInfo.setCount(Integer.parseInt(sCount));
                            nState = STATE_PROFIT;
                        } catch (NumberFormatException ignore) {
                            nState = STATE_ID;
                        }
                    } else {
                        nState = STATE_ID;
                    }
                }
            }
            case STATE_PROFIT -> {
                if (s.contains("Item sales:")) {
                    // The amount follows ">$", so ">$12.50<" gives 12.5; an unparseable amount
                    // drops the item, and either way parsing goes back to looking for an ID.
                    sProfit = ParserUtil.getValue(s, ">$", '<');
                    if (sProfit != null) {
                        try {
                            currentSaleInfo.setProfit(Float.parseFloat(sProfit));
                            saleInfoList.add(currentSaleInfo);
                            currentSaleInfo = null;
                        } catch (NumberFormatException ignore) {
                        }
                    }
                    nState = STATE_ID;
                }
            }
        }
    }

    public List<SaleInfo> getSaleInfoList() {
        // Returns the live list, which the next reset empties.
        return saleInfoList;
    }

    public int getPageCount() {
        return nPageCount;
    }
}
