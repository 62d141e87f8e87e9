/*
 * Connects an account to the agency's website. init installs the login check parser and the image
 * and sales jobs. doLogin signs in through a BrowserFrame that is given the login and after-login
 * URLs and a script that fills in the credentials; it returns whether the frame reports the login
 * as correct.
 */
package de.obnoro.photography.web.canstockphoto;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserFrame;
import de.obnoro.photography.web.BrowserJob;

public class CanStockPhotoBrowser extends Browser {

    private static final String LOGIN_URL = "https://www.canstockphoto.de/auth/login/";
    private static final String AFTER_LOGIN_URL = "http://www.canstockphoto.de/myaccount.php";

    @Override
    public void init(Account account) {
        super.init(account);
        checkLoginParser = new CanStockPhotoCheckLoginParser();
        imagesBrowserJob = new CanStockPhotoImagesBrowserJob(this);
        salesBrowserJob = new CanStockPhotoSalesBrowserJob(this);
    }

    @Override
    public boolean doLogin(BrowserJob job, AccessData accessData) throws Exception {
        BrowserFrame browserFrame = new BrowserFrame();
        browserFrame.setAccount(account.getName());
        browserFrame.setLoginURL(LOGIN_URL);
        browserFrame.setAfterLoginURL(AFTER_LOGIN_URL);
        StringBuilder sb = new StringBuilder();
        // The script fills the second form on the page (index 1). Each value is escaped so that a
        // quote in a name or password cannot end the string literal early.
        sb.append("document.forms[1].username.value='").append(escapeScriptValue(accessData.getName())).append("';");
        sb.append("document.forms[1].password.value='").append(escapeScriptValue(accessData.getPassword())).append("';");
        browserFrame.setScript(sb.toString());
        browserFrame.open();
        return browserFrame.isLoginCorrect();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeScriptValue(String sValue) {
        if (sValue == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, because otherwise the backslash added
        // in front of each quote would be doubled again; it's becomes it\'s.
        return sValue.replace("\\", "\\\\").replace("'", "\\'");
    }

}
