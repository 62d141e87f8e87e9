/*
 * Detects new photodune sales by comparing totals rather than reading single purchases. It walks
 * the portfolio ordered by last purchase, newest first. For each item with purchases it compares
 * the page's purchase count and sales total with the stored figures, and turns the difference into
 * new Sale records dated now, saved page by page. Paging stops at the first item without
 * purchases.
 */
package de.obnoro.photography.web.photodune;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.tools.Util2;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class PhotoduneSalesBrowserJob extends SalesBrowserJob {
    private static final ResourceBundle rb = ResourceBundle.getBundle(PhotoduneSalesBrowserJob.class.getName());

    public PhotoduneSalesBrowserJob(Browser browser) {
        super(browser);
    }

    @Override
    public void browse() throws Exception {
        String sURL = PhotoduneBrowser.getPortfolieURL(browser.getAccount().getNr(), "last_purchased", false);
        PhotoduneSalesPageParser parser = new PhotoduneSalesPageParser();
        // nPageCount is replaced by the parsed total after each page, so the loop starts by
        // assuming one page.
        int nPage = 1, nPageCount = 1;
        List<SaleInfo> infoList, infoListWithSales = new ArrayList<>();
        List<Sale> saleList = new ArrayList<>();
        while (!isCancelled() && (nPage <= nPageCount)) {
            browser.pageSleep();
            checkCancellation();
            writeMessage(Util.getLocalizedMessage(rb, "getPage.text", nPage, nPageCount));
            parser.reset();
            browser.getPage(this, MessageFormat.format(sURL, nPage), null, parser, "sales " + nPage, true);
            infoList = parser.getSaleInfoList();
            infoListWithSales.clear();
            saleList.clear();
            // Only the leading run of items with purchases is kept; the first item with none ends
            // the scan of this page.
            for (int i = 0; i < infoList.size(); i++) {
                SaleInfo info = infoList.get(i);
                if (info.getCount() > 0) {
                    infoListWithSales.add(info);
                } else {
                    break;
                }
            }
            // All sales found on one page share this timestamp.
            Date dtNow = new Date();
            if (infoListWithSales.size() > 0) {
                String[] ids = new String[infoListWithSales.size()];
                for (int i = 0; i < infoListWithSales.size(); i++) {
                    ids[i] = infoListWithSales.get(i).getID();
                }
                // infoListDB[i] is read as the stored figures for ids[i].
                SaleInfo[] infoListDB = dbModule.getSaleInfo(browser.getAccount().getNr(), ids);
                int nNewCount;
                float fProfit, fNewProfit, fProfitSum;
                for (int i = 0; i < infoListWithSales.size(); i++) {
                    SaleInfo info = infoListWithSales.get(i);
                    SaleInfo infoDB = infoListDB[i];
                    nNewCount = info.getCount() - infoDB.getCount();
                    // A count that has not grown records nothing for that item.
                    if (nNewCount > 0) {
                        fNewProfit = info.getProfit() - infoDB.getProfit();
                        // The new amount is split evenly and rounded to cents, and the last sale
                        // takes the remainder so the sales add up to the page total. For example,
                        // stored 2 purchases and 4.00 against page 5 and 14.00 gives three sales:
                        // 3.33, 3.33 and 14.00 - 10.66 = 3.34.
                        fProfit = (float) (Math.round((100.0 * fNewProfit) / nNewCount) / 100.0);
                        fProfitSum = infoDB.getProfit();
                        for (int j = 0; j < nNewCount; j++) {
                            final Sale sale = new Sale();
                            sale.setAccountNr(browser.getAccount().getNr());
                            sale.setID(ids[i]);
                            sale.setDate(dtNow);
                            sale.setProfit(j < nNewCount - 1 ? fProfit : info.getProfit() - fProfitSum);
                            saleList.add(sale);
                            writeMessage(rb.getString("sale.text") + ": " + sale.getID() + " " + sale.getDate() + " " + Util2.formatNumber(sale.getProfit()));
                            fProfitSum += fProfit;
                        }
                    }
                }
                if (saleList.size() > 0) {
                    // Saving and refreshing the images panel happen only when this page produced
                    // sales.
                    List<ImageEvent> eventList = dbModule.saveSales(saleList);
                    Client.getInstance().showEvents(eventList);
                    Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
                }
            } else {
                // A page whose first item has no purchases ends the job.
                return;
            }
            // If the page contained an item without purchases, no further pages are fetched.
            if (infoListWithSales.size() != infoList.size()) {
                return;
            }
            nPageCount = parser.getPageCount();
            nPage++;
        }
    }
}
