/*
 * Checks the stock site's sales pages for an account and saves sales that the local database
 * lacks. browse first reads the partner overview pages and compares its balance with the balance
 * stored from the last run. If the balance has changed, it then reads the subscription overview
 * pages. For each image whose online sale count differs from the stored count, browseOneImageSales
 * pages through that image's download list from the first page likely to hold unsaved sales. The
 * sBalance field carries the balance between runs through setProperty and getProperties.
 */
package de.obnoro.photography.web.istockphoto;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class IStockphotoSalesBrowserJob extends SalesBrowserJob {

    /**
     * Localized messages come from a bundle named after this class.
     */
    private static final ResourceBundle rb
            = ResourceBundle.getBundle(IStockphotoSalesBrowserJob.class.getName());

    /**
     * Must match the site's page size, because browseOneImageSales turns stored sale counts into
     * page numbers with it.
     */
    private static final int SALES_PER_PAGE = 20;

    private static final String PARTNER_URL = "https://secure.istockphoto.com/my_uploads_partner_program.php?order=&page={0}"; //$NON-NLS-1$
    /**
     * In these URLs, MessageFormat fills {0} with the image ID and {1} with the page number.
     */
    private static final String IMAGE_DIRECT_URL
            = IStockphotoBrowser.URL + "/file_downloads.php?id={0}&page={1}&order=PurchaseTime"; //$NON-NLS-1$
    private static final String IMAGE_PARTNER_URL
            = IStockphotoBrowser.URL + "/file_downloads.php?id={0}&page={1}&PageSetting=PartnerProgram&order=DateAsc"; //$NON-NLS-1$
    private static final String IMAGE_EXTENDED_URL
            = IStockphotoBrowser.URL + "/file_downloads.php?id={0}&page={1}&PageSetting=ExtendedLicense&order=DateAsc"; //$NON-NLS-1$
    private static final String IMAGE_SUBSCRIPTION_OVERVIEW_URL
            = IStockphotoBrowser.URL + "/my-account/my-uploads/subscriptions/{0}/lastsubdl/asc"; //$NON-NLS-1$
    private static final String IMAGE_SUBSCRIPTION_URL
            = IStockphotoBrowser.URL + "/file_downloads.php?id={0}&page={1}&PageSetting=Subscriptions&order=DateAsc"; //$NON-NLS-1$

    private static final String PROPERTY_BALANCE = "BALANCE"; //$NON-NLS-1$
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    /**
     * The balance text from the last completed check. It is null until setProperty supplies it or
     * a check finishes.
     */
    private String sBalance;

    public IStockphotoSalesBrowserJob(final Browser browser) {
        super(browser);
    }

    @Override
    public void browse() throws Exception {
        // The subscription pages are read only when the partner check reports a changed balance.
        if (browseRegularPartnerSales()) {
            browseSubscriptionSalesOverview();
        }
    }

    /**
     * Fragt alle Bilder-IDs ab, für die es seit dem letzten Aufruf der Methode
     * neue Verkäufe geben muss und durchsucht die Downloadliste, ob die
     * Verkäufe mit den bereits abgespeicherten übereinstimmt. Falls dabei neue
     * gefunden werden, werden sie in der Datenbank gespeichert. Das Balance der
     * letzten Abfrage wird gespeichert.
     *
     * @return <code>false</code>, wenn sich das Balance nicht geändert hat,
     * sonst <code>true</code>
     */
    private boolean browseRegularPartnerSales() throws Exception {
        // Partner-Seiten durchsuchen - nur IDs, die neue Verkäufe haben
        boolean bResult = true;

        writeMessage(Util.getLocalizedMessage(rb, "balanceOld.text", sBalance)); //$NON-NLS-1$

        PartnerParser parser = new PartnerParser();
        ImageSalesParser imageSalesParser
                = new ImageSalesParser(browser.getAccount().getNr());
        // Starts as the old balance, so a run that reads no page stores the same value again.
        String sNewBalance = sBalance;
        // The real page count is known only after page 1 has been parsed, so it starts at 1 and
        // the loop runs at least once.
        int nPageCount = 1;

        for (int nPage = 1; !isCancelled() && nPage <= nPageCount; nPage++) {
            browser.pageSleep();
            checkCancellation();

            writeMessage(Util.getLocalizedMessage(rb, "getPartnerPage.text", //$NON-NLS-1$
                    nPage, nPageCount));

            parser.reset();
            browser.getPage(this, MessageFormat.format(PARTNER_URL, nPage), null,
                    parser, "partner sales " + nPage, true); //$NON-NLS-1$

            // Only the first page is used for the balance and the page count.
            if (nPage == 1) {
                sNewBalance = parser.getBalance();
                writeMessage(Util.getLocalizedMessage(rb, "balanceNew.text", sNewBalance)); //$NON-NLS-1$

                if (StringUtil.isEqual(sBalance, sNewBalance)) {
                    // Balance unverändert - definitiv keine Verkäufe gewesen
                    writeMessage(rb.getString("noNewSales.text")); //$NON-NLS-1$
                    bResult = false;
                    // Leaving the loop here skips the per-image checks, and the method returns
                    // false.
                    break;
                }

                nPageCount = parser.getPageCount();
            }

            // Direct and partner counts come from the same overview row, so the same IDs are
            // checked twice, once per sale type.
            List<SaleCountInfo> infoList = parser.getPartnerInfoList();
            String[] ids = getIDs(infoList);

            writeMessage(rb.getString("checkDirectSales.text")); //$NON-NLS-1$
            browseImageSales(imageSalesParser, infoList, ids, false);

            writeMessage(rb.getString("checkPartnerSales.text")); //$NON-NLS-1$
            browseImageSales(imageSalesParser, infoList, ids, true);
        }

        // The new balance is stored only after this call returns. If the call throws, the old
        // balance stays and the next run checks everything again.
        checkCancellation();
        sBalance = sNewBalance;

        writeMessage(rb.getString("ready.text")); //$NON-NLS-1$

        return bResult;
    }

    private void browseImageSales(final ImageSalesParser imageSalesParser
            , final List<SaleCountInfo> infoList, final String[] ids
            , final boolean bPartner) throws Exception {
        // The returned array is read by position, so entry i must belong to ids[i]. A negative
        // count marks an image that is not in the database.
        SaleInfo[] infoListDB
                = dbModule.getSaleInfo(browser.getAccount().getNr(), ids, bPartner);

        for (int i = 0; i < infoList.size(); i++) {
            SaleCountInfo info = infoList.get(i);
            int nCount = bPartner ? info.getPartnerCount() : info.getDirectCount();
            int nCountDB = infoListDB[i].getCount();
            if (nCountDB < 0) {
                // das Foto wurde nicht gefunden
                writeMessage(Util.getLocalizedMessage(rb, "imageNotFound.text", info.getID())); //$NON-NLS-1$
            } else if (nCount != nCountDB) {
                checkCancellation();
                writeMessage("" + info.getID() + ": " + nCount + " - " + nCountDB); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                // When fewer sales are online than stored, the stored rows for this image and sale
                // type are deleted and the image is read again from page 1.
                if (nCount < nCountDB) {
                    // Daten wurden unvollständig gespeichert
                    // neu speichern
                    dbModule.deleteSaleInfo(browser.getAccount().getNr(), info.getID(), bPartner);
                    nCountDB = 0;
                }
                ImageCounts counts = browseOneImageSales(imageSalesParser
                        , bPartner ? (byte) 2 : (byte) 1
                        , info.getID(), nCount, nCountDB);
                nCountDB += counts.nNew;

                // When the direct list holds fewer sales than the direct count, the remainder is
                // read from the extended license list, with the sales already seen subtracted.
                // Example: count 45, stored 40. Direct reading starts at page 3, nTotal begins at
                // 40, and page 3 yields 3 new sales, so stored becomes 43. The extended pass then
                // gets count 2 and stored 0.
                if (!bPartner && nCountDB < nCount) {
                    browseOneImageSales(imageSalesParser, (byte) 3
                            , info.getID(), nCount - counts.nTotal, nCountDB - counts.nTotal);
                }
            }
        }
    }

    private void browseSubscriptionSalesOverview() throws Exception {
        writeMessage("======================================================================"); //$NON-NLS-1$
        writeMessage(rb.getString("imageSubscriptions.text")); //$NON-NLS-1$

        SubscriptionParser parser = new SubscriptionParser();
        ImageSalesParser imageSalesParser
                = new ImageSalesParser(browser.getAccount().getNr());
        int nPageCount = 1;

        // Unlike the partner pages, the page count is re-read from every overview page.
        for (int nPage = 1; !isCancelled() && nPage <= nPageCount; nPage++) {
            browser.pageSleep();
            checkCancellation();

            writeMessage(Util.getLocalizedMessage(rb, "getImageSubscriptionPage.text" //$NON-NLS-1$
                    , nPage, nPageCount > 0 ? nPageCount : "?")); //$NON-NLS-1$

            parser.reset();
            browser.getPage(this, MessageFormat.format(IMAGE_SUBSCRIPTION_OVERVIEW_URL, nPage), null
                    , parser, "image subscription sales " + nPage, true); //$NON-NLS-1$

            nPageCount = parser.getPageCount();

            writeMessage(rb.getString("checkImageSubscriptionSales.text")); //$NON-NLS-1$
            browseSubscriptionSales(imageSalesParser, parser.getInfoList());
        }

        writeMessage(rb.getString("ready.text")); //$NON-NLS-1$
    }

    /**
     * Works like browseImageSales for the subscription license, but without an extended-license
     * follow-up.
     */
    private void browseSubscriptionSales(final ImageSalesParser imageSalesParser
            , final List<SaleCountInfo> infoList) throws Exception {
        SaleInfo[] infoListDB = dbModule.getSubscriptionSaleInfo(
                browser.getAccount().getNr()
                , getIDs(infoList), IStockphotoBrowser.IMAGE_SUBSCRIPTION_LICENSE);

        for (int i = 0; i < infoList.size(); i++) {
            SaleCountInfo info = infoList.get(i);
            int nCountDB = infoListDB[i].getCount();
            if (nCountDB < 0) {
                // das Foto wurde nicht gefunden
                writeMessage(Util.getLocalizedMessage(rb, "imageNotFound.text", info.getID())); //$NON-NLS-1$
            } else {
                // The overview's direct count serves as the subscription sale count.
                int nCount = info.getDirectCount();
                if (nCount != nCountDB) {
                    checkCancellation();
                    writeMessage("" + info.getID() + ": " + nCount + " - " + nCountDB); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                    if (nCount < nCountDB) {
                        // Daten wurden unvollständig gespeichert
                        dbModule.deleteSubscriptionSaleInfo(browser.getAccount().getNr()
                                , info.getID(), IStockphotoBrowser.IMAGE_SUBSCRIPTION_LICENSE);
                        nCountDB = 0;
                    }
                    browseOneImageSales(imageSalesParser, (byte) 4
                            , info.getID(), nCount, nCountDB);
                }
            }
        }
    }

    /**
     * Holt alle Verkäufe seit dem letzten Aufruf der Methode und speichert sie
     * ab.
     *
     * @param nMode 1 = direkt, 2 = Partner, 3 = Extended License, 4 = Abo
     */
    private ImageCounts browseOneImageSales(final ImageSalesParser imageSalesParser
            , final byte nMode, final String sID, final int nCount
            , final int nCountDB) throws Exception {
        ImageCounts counts = new ImageCounts();
        // Example: 40 stored sales gives page 3, skipping two full pages. With 39 stored it gives
        // page 2, so that page is partly read again. Sales read again come back from saveSales as
        // already saved and are not counted as new.
        int nPageIndex = nCountDB / SALES_PER_PAGE + 1; // ab dieser Seite auf der Onlinedatenbank anfangen zu suchen
        // Last page that can hold sale number nCount. Example: 45 gives 3 and 40 gives 2. For 0,
        // Java's truncating division gives 1.
        int nPageCount = (nCount - 1) / SALES_PER_PAGE + 1;
        // The pages that were skipped are counted as already seen, so nTotal is a running position
        // in the whole list, not only the sales read here.
        counts.nTotal = (nPageIndex - 1) * SALES_PER_PAGE;
        imageSalesParser.setMode(nMode);

        List<Sale> saleList;
        do {
            browser.pageSleep();
            checkCancellation();

            writeMessage(Util.getLocalizedMessage(rb, "getImagePage.text", sID, nPageIndex)); //$NON-NLS-1$
            imageSalesParser.reset();
            imageSalesParser.setID(sID);

            String sURL = null;
            String sFilename = null;
            // The mode picks the URL template and the label passed to getPage along with the page
            // number.
            switch (nMode) {
                case 1:
                    sURL = IMAGE_DIRECT_URL;
                    sFilename = "image direct "; //$NON-NLS-1$
                    break;
                case 2:
                    sURL = IMAGE_PARTNER_URL;
                    sFilename = "image partner "; //$NON-NLS-1$
                    break;
                case 3:
                    sURL = IMAGE_EXTENDED_URL;
                    sFilename = "image extended "; //$NON-NLS-1$
                    break;
                case 4:
                    sURL = IMAGE_SUBSCRIPTION_URL;
                    sFilename = "image subscription "; //$NON-NLS-1$
            }

            browser.getPage(this, MessageFormat.format(sURL, sID, nPageIndex), null
                    , imageSalesParser, sFilename + nPageIndex, true);

            saleList = imageSalesParser.getSaleList();

            for (Sale sale : saleList) {
                writeMessage(rb.getString("sale.text") + ": " + sale.getID() + " " + sale.getDate() + " " + sale.getProfit() + " " + sale.getLicense() + " " + sale.getPartnerNr()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }

            // Every parsed sale counts toward nTotal, whether or not it is new.
            counts.nTotal += saleList.size();

            // save sales and count new imported sales
            List<ImageEvent> eventList = dbModule.saveSales(saleList);
            // After each page the client shows the save events and refreshes the images panel, so
            // progress is visible while paging continues.
            Client.getInstance().showEvents(eventList);
            Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();
            for (ImageEvent ev : eventList) {
                if (!ev.isAlreadySaved()) {
                    counts.nNew++;
                }
            }

            nPageIndex++;
        } while (!saleList.isEmpty() && nPageIndex <= nPageCount);

        return counts;
    }

    /**
     * Keeps the list order, so the ID array lines up with the SaleCountInfo list by index.
     */
    private String[] getIDs(final List<SaleCountInfo> infoList) {
        String[] ids = new String[infoList.size()];
        for (int i = 0; i < infoList.size(); i++) {
            SaleCountInfo info = infoList.get(i);
            ids[i] = info.getID();
        }
        return ids;
    }

    @Override
    public boolean setProperty(final String sKey, final String sValue) {
        // Only the balance key is handled here. Any other key goes to the superclass.
        if (sKey.equals(PROPERTY_BALANCE)) {
            sBalance = sValue;
            return true;
        }
        return super.setProperty(sKey, sValue);
    }

    @Override
    public void getProperties(final Map<String, String> data) {
        super.getProperties(data);
        // A missing balance is written as an empty string, so after a reload sBalance is "" rather
        // than null.
        data.put(PROPERTY_BALANCE, (sBalance != null) ? sBalance : ""); //$NON-NLS-1$
    }

    /**
     * Überprüft die Einträge in der Onlinedatanbank und ob sie mit der
     * Offlinedatenbank übereinstimmen.
     *
     * @throws java.lang.Exception
     */
    private void test() throws Exception {
        // Compares, for each image, the sum the online download page shows with the sum from the
        // database, and logs any difference.
        List<SaleParserDBModule.ImageTestInfo> infoList = dbModule.getTestIDs(browser.getAccount().getNr());
        // Sorting relies on ImageTestInfo's natural order. Images are then fetched in that order.
        Collections.sort(infoList);

        writeMessage("Anzahl der Fotos: " + infoList.size()); //$NON-NLS-1$
        TestParser parser = new TestParser();

        for (int i = 0; i < infoList.size(); i++) {
            browser.pageSleep();
            checkCancellation();

            SaleParserDBModule.ImageTestInfo info = infoList.get(i);
            writeMessage("Foto " + (i + 1) + ": " + info.sID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            parser.reset();
            browser.getPage(this, MessageFormat.format(IStockphotoBrowser.URL + "/file_downloads.php?id={0}", info.sID), null //$NON-NLS-1$
                    , parser, null, true);

            float fResult = dbModule.getTestSales(browser.getAccount().getNr(), info.nNr);
            writeMessage("Summe: " + parser.getSum() + ":" + fResult); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // The float values are compared exactly, so any rounding difference is also reported.
            if (fResult != Float.parseFloat(parser.getSum())) {
                writeMessage("   Differenz: " + (fResult - Float.parseFloat(parser.getSum()))); //$NON-NLS-1$
            }
        }
    }

    /**
     * Result of browseOneImageSales. nTotal is the list position reached, including skipped pages.
     * nNew counts sales that saveSales stored for the first time.
     */
    private class ImageCounts {
        public int nTotal = 0;
        public int nNew = 0;
    }
}
