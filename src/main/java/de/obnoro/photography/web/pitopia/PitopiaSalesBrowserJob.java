/*
 * Sales job that reads the bills overview and, for each bill dated after the stored last-bill
 * date, loads that bill's sales page. It saves the parsed sales to the database, shows the
 * resulting events and refreshes the images panel's sale data. The stored date then moves only to
 * the newest paid bill's date, so unpaid bills are fetched again on the next run. The date is kept
 * as a dd.MM.yyyy string under LAST_BILL_DATE through setProperty and getProperties.
 */
package de.obnoro.photography.web.pitopia;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.SalesBrowserJob;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class PitopiaSalesBrowserJob  extends SalesBrowserJob {

    private static final ResourceBundle rb = ResourceBundle.getBundle(PitopiaSalesBrowserJob.class.getName());

    private static final String BILLS_OVERVIEW_URL = "http://www.pitopia.de/scripts/ordering/bills.php";
    /**
     * MessageFormat replaces {0} with the bill number taken from the overview.
     */
    private static final String BILL_URL = "http://www.pitopia.de/scripts/ordering/showaccount.php?type=author&invoicenumber={0}";

    private static final String PROPERTY_LAST_BILL_DATE = "LAST_BILL_DATE";

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Null means no paid bill has been recorded yet, so every listed bill is loaded.
     */
    private Date dtLastBillDate;

    public PitopiaSalesBrowserJob(Browser browser) {
        super(browser);
    }

    @Override
    public void browse() throws Exception {

        if(dtLastBillDate != null)
            writeMessage(Util.getLocalizedMessage(rb, "lastBillDate.text", DateTime.formatDate(dtLastBillDate)));

        writeMessage(rb.getString("getBillsOverviewPage.text"));
        PitopiaBillOverviewParser billOverviewParser = new PitopiaBillOverviewParser();
        browser.getPage(this, BILLS_OVERVIEW_URL, null, billOverviewParser, "bills", true);
        List<PitopiaBillOverviewParser.Bill> billList = billOverviewParser.getBillList();
        // Starts from the stored date, so the result can only stay the same or move later.
        Date dtNewBillDate = dtLastBillDate;
        PitopiaSalesPageParser salesPageParser = new PitopiaSalesPageParser(browser.getAccount());
        for(PitopiaBillOverviewParser.Bill bill: billList) {
            // Checked before each bill, so a cancellation takes effect before the next page
            // request.
            checkCancellation();
            // The comparison is strict, so a bill dated exactly on the stored date is skipped.
            if(dtLastBillDate == null || dtLastBillDate.before(bill.dtDate)) {
                // load sales page
                browser.pageSleep();
                writeMessage(Util.getLocalizedMessage(rb, "getSalesPage.text", bill.sBillNumber));
                // One parser serves all bills. Without reset, the previous bill's sales would be
                // saved again with this one.
                salesPageParser.reset();
                browser.getPage(this, MessageFormat.format(BILL_URL, bill.sBillNumber), null,
                        salesPageParser, "sales_page_" + bill.sBillNumber, true);

                // update database
                List<ImageEvent> eventList = dbModule.saveSales(salesPageParser.getSaleList());
                Client.getInstance().showEvents(eventList);

                Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData();

                // Example: bills dated D1 < D2 with only D1 paid. The new date becomes D1, so D2
                // is loaded again next time.
                if(bill.bPaid && (dtNewBillDate == null || dtNewBillDate.before(bill.dtDate)))
                    dtNewBillDate = bill.dtDate;
            }
        }
        // Assigned only after the loop, so every bill in this run is compared with the old date.
        // An exception thrown during the loop leaves the old date in place.
        dtLastBillDate = dtNewBillDate;
    }

    @Override
    public boolean setProperty(String sKey, String sValue) {

        if(sKey.equals(PROPERTY_LAST_BILL_DATE)) {
            // Values of length 0 or 1, such as the empty string written for a missing date, leave
            // the current date unchanged. Text that cannot be parsed is ignored as well.
            if(sValue != null && sValue.length() > 1) {
                try {
                    dtLastBillDate = dateFormat.parse(sValue);
                }
                catch(ParseException ex) {
                }
            }
            return true;
        }
        return super.setProperty(sKey, sValue);
    }

    @Override
    public void getProperties(Map<String,String> data) {
        super.getProperties(data);
        // A null date is written as an empty string, and setProperty ignores that on reading.
        data.put(PROPERTY_LAST_BILL_DATE, dtLastBillDate != null ? dateFormat.format(dtLastBillDate) : "");
    }
}
