/*
 * Reads a bills overview page line by line as a three-step state machine. A line with an
 * invoicenumber attribute starts a new Bill, the next line holding a dd.MM.yy-shaped date sets its
 * date, and the lines after that are checked for "bezahlt" to mark it paid. getBillList returns
 * the bills in page order, and reset empties the list so the parser can be used again.
 */
package de.obnoro.photography.web.pitopia;

import de.obnoro.photography.Client;
import de.obnoro.photography.web.AbstractParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PitopiaBillOverviewParser extends AbstractParser {

    private static final byte STATE_BILL_NUMBER = 1;
    private static final byte STATE_DATE = 2;
    private static final byte STATE_PAID = 3;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

    /**
     * Current step. Each state skips lines until its own pattern appears and then passes control
     * to the next state.
     */
    private byte nState = STATE_BILL_NUMBER;

    private final List<Bill> billList = new ArrayList<Bill>();
    private Bill currentBill;

    private final Pattern datePattern = Pattern.compile("[0-9]{2}.[0-9]{2}.[0-9]{2}");
    /**
     * Counts lines in the paid step that lack "bezahlt". It starts at 0, so the seventh such line
     * gives up, and the bill stays unpaid.
     */
    private int nCount;

    public void reset() {
        billList.clear();
        currentBill = null;
        nState = STATE_BILL_NUMBER;
    }

    @Override
    public void parseLine(String s) {
        switch(nState)  {
            case STATE_BILL_NUMBER: {
                String sBillNumber = getValue(s, "invoicenumber=", '"');
                if(sBillNumber != null) {
                    currentBill = new Bill();
                    currentBill.sBillNumber  = sBillNumber;
                    // The bill is listed before its date is known, so a page that ends early
                    // leaves it with a null date.
                    billList.add(currentBill);
                    nState = STATE_DATE;
                }
                break;
            }
            case STATE_DATE: {
                Matcher matcher = datePattern.matcher(s);
                if(matcher.find()) {
                    try {
                        currentBill.dtDate = dateFormat.parse(matcher.group());
                    }
                    catch(ParseException ex) {
                        // On a parse failure the date stays null, but parsing still moves on to
                        // the paid check.
                        Client.getInstance().getLog().logException(ex);
                    }
                    nCount = 0;
                    nState = STATE_PAID;
                }
                break;
            }
            case STATE_PAID: {
                if(s.contains("bezahlt")) {
                    currentBill.bPaid = true;
                    nState = STATE_BILL_NUMBER;
                }
                else {
                    if(nCount > 5)
                        nState = STATE_BILL_NUMBER;
                    else
                        ++nCount;
                }
                break;
            }
        }
    }

    public List<Bill> getBillList() {
        return billList;
    }

    public class Bill {
        public  Date dtDate;
        public  String sBillNumber;
        public  boolean bPaid;
    }
}
