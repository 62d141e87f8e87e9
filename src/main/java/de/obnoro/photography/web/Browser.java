package de.obnoro.photography.web;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.file.DefaultLog;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.file.LogParameter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;

/**
 * Basic implementation of a browser like the Firefox Browser to 
 * retrieve html pages or binary files from the internet.
 *  
 */
public abstract class Browser {
	public static final String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg"; 
	public static final String CONTENT_TYPE_IMAGE_JPG = "image/jpg";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

	private static final ResourceBundle rb = ResourceBundle.getBundle(Browser.class.getName());
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
	private static final NumberFormat counterFormat = new DecimalFormat("0000");
	private static boolean bSaveWebpagesGlobal = false;
	
	/** Internal helper class to return the result of a file download. */
	public class FileResult {
		public int nResponseCode;
		public String sContentType;
		public boolean bResult;
	}
	
	protected Account account;
	protected ImagesBrowserJob imagesBrowserJob;
	protected SalesBrowserJob salesBrowserJob;
	protected CheckLoginParser checkLoginParser;
	private Log log;
	private boolean bLoggedIn;
	private File webpagesDir;
	private boolean bSaveWebpagesTemporary = false;
	private BrowserJob runningJob;
	private int nPageCounter = 1;  // counter used for store multiple page for one job
	protected boolean bReplaceHTTPSWithHTTP;
	
	static {
		String s = System.getProperty("spm.browser.pages.store");
		if (s!=null && s.equals("y")) {
			bSaveWebpagesGlobal = true;
		}
	}
	
	public static boolean isSaveWebpagesGlobal() {
		return bSaveWebpagesGlobal;
	}

	/**
     * Common initialization.
     * 
     * @param account  the account
     */
    public void init(Account account) {
    	this.account = account;
    }
    
    /**
     * Close the resources.
     */
    public void close() {
    	if (log!=null) {
    		try {
    			log.close();
    		} catch (Exception ex) {}
    	}
    }
    
	/**
	 * This method performs a login. Subclasses implements the real login procedure.
	 * 
	 * @param job  the BrowserJob
	 * @param data  the needed access data
	 * @return  true if logged in
	 * @throws Exception  if an error occurs
	 */
	public abstract boolean doLogin(BrowserJob job, AccessData data) throws Exception;
	
	/**
	 * Performs a login only if the user is not logged in.
	 * 
	 * @param job  the BrowserJob
	 * @throws Exception  if an error occurs
	 */
	protected synchronized void login(BrowserJob job) throws Exception {
		if (!this.bLoggedIn) {
			AccessData data = Client.getInstance().getGeneralDBModule().getLoginAccessData(account.getNr());
			if (data!=null && !data.isEmpty()) {
				this.bLoggedIn = doLogin(job, data);
				if (!this.bLoggedIn) {
					throw new MethodFailedException(Util.getLocalizedMessage(rb, "login.exception", account.getName()));
				}
			} else {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "accessDataMissing.exception", account.getName()));
			}
		}
	}
		
	/**
	 * Gets a page without POST data. If we are not logged in, we will do it. If an error occurs
	 * relogin is done again an the page is retrieved again.
	 * 
	 * @param job  the BrowserJob
	 * @param sURL  the URL of the page
	 * @param sFilename   the filename to store (without extension) or null
	 * @param bRelogin  should we try to login again after an error
	 * @return  the page content
	 * @throws Exception  if an error occurs
	 */
	public PageInfo getPage(BrowserJob job, String sURL, String sFilename, boolean bRelogin) throws Exception {
		return getPage(job, new RequestParameter(sURL, null, null, sFilename), bRelogin);
	}
	
	/**
	 * Gets a page with POST data. If we are not logged in, we will do it. If an error occurs
	 * relogin is done again an the page is retrieved again.
	 * 
	 * @param job  the BrowserJob
	 * @param sURL  the URL of the page
	 * @param sData  the POST data
	 * @param parser  the optional PageParser or null
	 * @param sFilename   the filename to store (without extension) or null
	 * @param bRelogin  should we try to login again after an error
	 * @return  the page content
	 * @throws Exception  if an error occurs
	 */
	public PageInfo getPage(BrowserJob job, String sURL, String sData, PageParser parser, String sFilename, boolean bRelogin) throws Exception {
		return getPage(job, new RequestParameter(sURL, sData, parser, sFilename), bRelogin);
	}

	/**
	 * Gets a page. If we are not logged in, we will do it. If an error occurs
	 * relogin is done again an the page is retrieved again.
	 * 
	 * @param job  the BrowserJob
	 * @param requestPara  the request parameter
	 * @param bRelogin  should we try to login again after an error
	 * @return  the page content and supplementary data
	 * @throws Exception  if an error occurs
	 */
	public PageInfo getPage(BrowserJob job, RequestParameter requestPara, boolean bRelogin) throws Exception {
		PageInfo info = null;
		
		try {
			info = getPageIntern(job, requestPara, bRelogin);
		} catch (LoginRequiredException ex) {
			
		}
		
		// if we got no result or only a header redirect, relogin
		if (bRelogin && (info==null || info.getHeaderLocation()!=null)) {
			this.bLoggedIn = false;
			login(job);
			info = getPageIntern(job, requestPara, bRelogin);
			
			// if new we got again a redirecting location we got an authentication problem
			if (info.getHeaderLocation()!=null) {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "loginError.exception", account.getName()));
			}
		}
		
		return info;
	}
	
	
	/**
	 * Gets a page. 
	 * 
	 * @param job  the BrowserJob
	 * @param requestPara  the request parameter
	 * @param bUseCheckLoginParser  should we parse if we are loged in
	 * @return  the page content and supplementary data
	 * @throws Exception  if an error occurs
	 */
	private PageInfo getPageIntern(BrowserJob job, RequestParameter requestPara, boolean bUseCheckLoginParser) throws Exception {
		String sOutputURL;
		
		if (requestPara.isShowURLParameter()) {
			sOutputURL = requestPara.getURL();
		} else {
			int n = requestPara.getURL().indexOf('?');
			sOutputURL = n>0 ? requestPara.getURL().substring(0, n+1) + "..." : requestPara.getURL(); 
		}
		job.writeMessage(Util.getLocalizedMessage(rb, "getPage.text", sOutputURL));
		PageInfo info = new PageInfo();
		InputStream inStream = null;
		BufferedReader in = null;
		BufferedWriter writer = null;
		LoginRequiredException exLogin = null;

		try {
			// create output file
			if (webpagesDir==null && requestPara.getFilename()!=null && (bSaveWebpagesGlobal || bSaveWebpagesTemporary)) {
				webpagesDir = new File(Configuration.getProperty("TMP_DIR") + "/webpages/" + account.getName());
				if (!webpagesDir.exists()) {
					webpagesDir.mkdirs();
				}
			} 
			if (requestPara.getFilename()!=null && (bSaveWebpagesGlobal || bSaveWebpagesTemporary)) {
				writer = new BufferedWriter(new FileWriter(new File(webpagesDir, 
						dateTimeFormat.format(new Date()) + " " + 
						Browser.counterFormat.format(nPageCounter++) + " " +
						requestPara.getFilename() + ".txt")));
				writer.write("URL: " + sOutputURL + "\n"); 
			}
			
			// configure http connection
			URL url = new URL(requestPara.getURL());
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			if (requestPara.isUseSSLSocketFactory() && urlConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection)urlConnection).setSSLSocketFactory(Client.getInstance().getSSLSocketFactory()); 
			}
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Accept-Language", "de-de,de;q=0.8,en;q=0.6,en-us;q=0.4,fr-fr;q=0.2");
			if (requestPara.getReferer()!=null && requestPara.getReferer().length()>0) {
				urlConnection.setRequestProperty("Referer", requestPara.getReferer());
			}
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0");
			if (requestPara.getAdditionalHeaderValues()!=null) {
				for (String sKey : requestPara.getAdditionalHeaderValues().keySet()) {  
					urlConnection.setRequestProperty(sKey, requestPara.getAdditionalHeaderValues().get(sKey));
				}
			}
		
			// send POST data
			if (requestPara.getPostData()!=null) {
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				if (requestPara.getContentType()!=null && requestPara.getContentType().length()>0) {
					urlConnection.setRequestProperty("Content-Type", requestPara.getContentType());
				} else if (requestPara.getMultipartBoundary()!=null) {  
					urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + requestPara.getMultipartBoundary());
				} else {
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				urlConnection.setRequestProperty("Content-Length", String.valueOf(requestPara.getPostData().length()));
	            OutputStream out = urlConnection.getOutputStream();
	            out.write(requestPara.getPostData().getBytes());
	            out.flush();
	            out.close();
			}
	        
	        // read HTTP header
	        info.setHeaderValues(urlConnection.getHeaderFields().entrySet());  
	        if (writer!=null) {
	        	for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
	        		for (String sValue : header.getValue()) {
	        			writer.write(header.getKey() + "=" + sValue + "\n");
		        	}
	        	}
	        	writer.write("---------------------------------------------------------------------\n");
	        }
	        
	        // get the page
			inStream = urlConnection.getInputStream();
			in = new BufferedReader(new InputStreamReader(inStream));
	        String s;
	        int nCount = 0;
	        while ((s = in.readLine())!=null) {
	            if (writer!=null) {
	            	writer.write(s + "\n");
	            }
	            nCount++;
	            if (exLogin==null) {
		            if (bUseCheckLoginParser && checkLoginParser!=null) {
		            	try {
		            		checkLoginParser.parseLine(s);
		            	} catch (LoginRequiredException ex) {
		            		exLogin = ex;
		            	} 
		            }
		            if (requestPara.getParser()!=null && exLogin==null) {
		            	requestPara.getParser().parseLine(s);
		            }
	            }
	        }
            if (writer!=null) {
            	writer.write(nCount + " Zeile(n) gelesen\n");
            }
		} finally {
			if (in!=null) {
				in.close();
			}
			if (inStream!=null) {
				inStream.close();
			}
			if (writer!=null) {
				writer.close();
			}
		}
		
		// check for login required
		if (exLogin!=null) {
			throw exLogin;
		}
		
		return info;
	}

	/**
	 * Download a binary file from the internet.
	 * 
	 * @param job  the BrowserJob
	 * @param sURL  the URL of the file
	 * @param localFile  the target file
	 * @param sExpectedContentType  the expected content type or null
	 * @return  the HTTP response code and the content type
	 * @throws Exception  if an error occurs
	 */
	public FileResult getFile(BrowserJob job, String sURL, File localFile, String sExpectedContentType) throws Exception {
		FileResult fileResult = new FileResult();
		
		fileResult.bResult = false;
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			job.writeMessage(Util.getLocalizedMessage(rb, "getFile.text", sURL));
			
			if (bReplaceHTTPSWithHTTP) {
				sURL = sURL.replaceFirst("https", "http");
			}
			URL url = new URL(sURL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection)conn).setSSLSocketFactory(Client.getInstance().getSSLSocketFactory());
			}
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:18.0) Gecko/20100101 Firefox/18.0");
			
			try {
				in = conn.getInputStream();
				fileResult.nResponseCode = conn.getResponseCode();
				fileResult.sContentType = conn.getContentType();
			} catch (IOException ex) {
				fileResult.nResponseCode = conn.getResponseCode();
				Client.getInstance().getLog().logException(ex);
			}
			
			if (in!=null && isContentTypeCorrect(fileResult.sContentType, sExpectedContentType)) {
				out = new FileOutputStream(localFile);
				Util.transfer(in, out);
				in.close();
				in = null;
				out.close();
				out = null;
				fileResult.bResult = true;
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return fileResult;
	}
	
	private boolean isContentTypeCorrect(String sContentType, String sExpectedContentType) {
		if (sExpectedContentType!=null) {
			if(sExpectedContentType.equals(sContentType)) {
				return true;
			} else if (sExpectedContentType.equals(CONTENT_TYPE_IMAGE_JPEG) && CONTENT_TYPE_IMAGE_JPG.equals(sContentType)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Sleeps between pages.
	 */
	public void pageSleep() throws InterruptedException {
		Thread.sleep(account.getPageDelay() * 1000L);
	}
	
	/**
	 * @return the account
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * @param bSaveWebpages is set to true pages get stored in a temporary directory.
	 */
	public void setSaveWebpages(boolean bSaveWebpages) {
		this.bSaveWebpagesTemporary = bSaveWebpages;
	}

	/**
	 * @return is set if pages get stored in a temporary directory. 
	 */
	public boolean isSaveWebpages() {
		return this.bSaveWebpagesTemporary;
	}

	/**
	 * Set a property for the browser job.
	 * 
	 * @param sKey  the key
	 * @param sValue  the value
	 */
	public void setProperty(String sKey, String sValue) {
		boolean bSet = false;
		if (imagesBrowserJob!=null) {
			bSet = imagesBrowserJob.setProperty(sKey, sValue);
		}
		if (!bSet && salesBrowserJob!=null) {
			salesBrowserJob.setProperty(sKey, sValue);
		}
	}

	/**
	 * Returns properties used by the job.
	 * 
	 * @param data  the data
	 */
	public void getProperties(Map<String, String> data) {
		if (imagesBrowserJob!=null) {
			imagesBrowserJob.getProperties(data);
		}
		if (salesBrowserJob!=null) {
			salesBrowserJob.getProperties(data);
		}
	}
	
	/**
	 * @return the imagesBrowserJob
	 */
	public ImagesBrowserJob getImagesBrowserJob() {
		return imagesBrowserJob;
	}

	/**
	 * @return the salesBrowserJob
	 */
	public SalesBrowserJob getSalesBrowserJob() {
		return salesBrowserJob;
	}

	/**
	 * @return the log
	 */
	public Log getLog() {
		if (log==null) {
			// create log
			try {
				LogParameter para = new LogParameter();
				para.setDirectory("./log");																//$NON-NLS-1$
				para.setName(account.getName());			
				para.setLevel(100);
				para.setLevelConsole(100);
				para.setMaxLogFiles(10);  
				
				log = new DefaultLog();
				log.setParameter(para);
				log.open();
			} catch (Exception ex) {
				Client.getInstance().getLog().logException(ex);
			}
		}
		return log;
	}
	
	/**
	 * Try to execute the browser job. If the browser is already running a job don't execute
	 * and returns the running job.
	 * 
	 * @param job  the browser job 
	 * @return  null if browser job starts else a running job is returned 
	 */
	public synchronized BrowserJob requestJobRun(BrowserJob job) {
		if (runningJob==null) {
			runningJob = job;
			return null;
		} else {
			return runningJob;
		}
	}
	
	/**
	 * Resets the running job.
	 */
	public void resetJobRun() {
		runningJob = null;
	}
	
	/**
	 * Check if we are running.
	 * 
	 * @return  true if a job is running on this browser
	 */
	public boolean isJobRunning() {
		return runningJob!=null;
	}
	
	@Override
	public String toString() {
		return account.getName();
	}
}
