/*
 * Collects sales from the paged sales list with a single task, and carries data from an older
 * stored version forward. When nVersion is below 2, browse counts the sales already stored for the
 * account and starts at the page after them. pageParsed then marks the sales on that page that are
 * already counted as invalid. After a page is parsed, nVersion is set to 2. The inner task reads
 * nNewStartPage from the outer job, so browse sets it before calling super.browse.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.PageGroupParser;
import de.obnoro.photography.web.PageTask;
import de.obnoro.photography.web.SalesBrowserJob;
import de.obnoro.photography.web.SalesPageParser;
import de.obnoro.photography.web.SalesPageTask;

import java.util.List;

public class CanStockPhotoSalesBrowserJob extends SalesBrowserJob {

    private static final String SALES_PAGE_URL = "https://www.canstockphoto.de/sales/?sort=placed&page={0}";
    private static final int CURRENT_VERSION = 2;

    private int nNewStartPage, nSaleCount;

    public CanStockPhotoSalesBrowserJob(Browser browser) {
        super(browser);
        CanStockPhotoSalesPageParser salesPageParser = new CanStockPhotoSalesPageParser(browser.getAccount());
        SalesPageTask spt = new CanStockPhotoSalesPageTask(salesPageParser);
        tasks = new SalesPageTask[]{spt};
    }

    @Override
    protected void browse() throws Exception {
        if (nVersion < CURRENT_VERSION) {
            nSaleCount = dbModule.getSaleCount(browser.getAccount().getNr());
            // With 60 stored sales, 60 / 25 = 2, so browsing starts at page 3. A stored count of 0
            // gives page 1.
            nNewStartPage = (nSaleCount / 25) + 1;
        } else {
            // Zero makes getStartPage fall back to the inherited start page and turns off the
            // invalid marking in pageParsed.
            nNewStartPage = 0;
        }
        super.browse();
    }

    @Override
    protected boolean pageParsed(PageGroupParser pageParser, PageTask task, int nPage) throws Exception {
        List<Sale> saleList = ((SalesPageParser) pageParser).getSaleList();
        if (saleList != null && nNewStartPage > 0) {
            // Page n starts after item (n-1)*25. On page 3 with 60 stored sales, items 51 to 60
            // are marked invalid and items from 61 on are kept.
            int nItem = (nPage - 1) * 25;
            for (Sale sale : saleList) {
                nItem++;
                if (nItem <= nSaleCount) {
                    sale.setValid(false);
                }
            }
        }
        boolean bResult = super.pageParsed(pageParser, task, nPage);
        // Once a page has been parsed the job is at version 2, so a later browse that sees this
        // value skips the recount.
        nVersion = CURRENT_VERSION;
        return bResult;
    }

    private class CanStockPhotoSalesPageTask extends SalesPageTask {

        public CanStockPhotoSalesPageTask(SalesPageParser salesPageParser) {
            super(salesPageParser, SALES_PAGE_URL, Order.ASC, false);
        }

        @Override
        public int getStartPage(BrowserJob browserJob) {
            int nStartPage = super.getStartPage(browserJob);
            // An upgrade start page overrides the inherited one. searchPosition is cleared so that
            // the inherited position is not used.
            if (nNewStartPage > 0) {
                searchPosition = null;
                return nNewStartPage;
            }
            return nStartPage;
        }

    }

}
