/*
 * Logs in to mostphotos and keeps the account's user ID. doLogin fetches the login page, posts a
 * multipart form with the credentials, then follows each Location header until a response has
 * none, feeding every page to one LoginParser. The user ID found there is stored and restored
 * under the "USER" property through setProperty and getProperties, and checkUserID logs in again
 * when it is missing or empty. init creates the check-login parser and the image and sales jobs,
 * so it has to run before those jobs are used.
 */
package de.obnoro.photography.web.mostphotos;

import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.tools.MultipartFormData;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJob;
import de.obnoro.photography.web.PageInfo;
import de.obnoro.photography.web.RequestParameter;

import java.util.Map;
import java.util.ResourceBundle;

public final class MostphotosBrowser extends Browser
  {
    private static final ResourceBundle rb = ResourceBundle.getBundle (MostphotosBrowser.class.getName());


    private static final String LOGIN_URL = "https://www.mostphotos.com/login";
    
    
    private String sUserID;
    
    
    public MostphotosBrowser ()
      {
        super();
      }

    
    public void init (Account account)
      {
        super.init (account);
        checkLoginParser = new MostphotosCheckLoginParser();
        imagesBrowserJob = new MostphotosImagesBrowserJob (this);
        salesBrowserJob = new MostphotosSalesBrowserJob (this);
      }
                     
   
    public boolean doLogin (BrowserJob job, AccessData accessData) throws Exception
      {
        job.writeMessage (rb.getString ("getStartPage.text"));
        getPage (job,LOGIN_URL,null,null,"login start page",false);
        
        
        MultipartFormData mfd = new MultipartFormData();
        mfd.appendData ("redirect","/");
        mfd.appendData ("email",accessData.getName());
        mfd.appendData ("password",accessData.getPassword());
        mfd.appendData ("submit","Login");
        
        LoginParser loginParser = new LoginParser ();
        
        
        // The boundary from the same MultipartFormData object must go with the body, otherwise the
        // server cannot split the fields.
        RequestParameter rp = new RequestParameter (LOGIN_URL,mfd.getData(),loginParser,"login");
        rp.setMultipartBoundary (mfd.getBoundary());
        
        job.writeMessage (rb.getString ("performLogin.text"));
    
        
        PageInfo pageInfo = getPage (job,rp,false);
        sUserID = loginParser.getUserID();
        String sLocation = pageInfo.getHeaderLocation();
        
        // follow the redirects after the login, the user id may appear on any of the pages
        int nCount = 1;
        // Redirect pages are labelled "login done1", "login done2" and so on; since the parser
        // keeps its first ID, sUserID stays at the first one found.
        while (sLocation != null)
          {
            pageInfo = getPage (job,sLocation,null,loginParser,"login done" + nCount++,false);
            sLocation = pageInfo.getHeaderLocation();
            if (loginParser.getUserID() != null)
                sUserID = loginParser.getUserID();
          }
        
        // Success means that some page of the chain yielded a user ID.
        return (sUserID != null);
      }

    
    
    public String getUserID()
      {
        return (sUserID);
      }
    
    
    public void setProperty (String sKey, String sValue)
      {
        if (sKey.equals("USER"))
            sUserID = sValue;
        else
          super.setProperty (sKey,sValue);
      }
    

    public void getProperties (Map<String,String> data)
      {
        super.getProperties (data);
        // A missing ID is stored as an empty string, which checkUserID treats like null.
        data.put ("USER",(sUserID != null ? sUserID : ""));
      }
    
    
    
    public void checkUserID (BrowserJob job) throws Exception
      {
        if (sUserID == null || sUserID.length() == 0)
            login (job);
      }
    
    
    
  }
