package de.obnoro.photography.web;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Abstract Job operation to fetch data in background.<br/>
 * Subclasses fetch either sales or images data.<br/>
 * @see SalesBrowserJob
 * @see ImagesBrowserJob
 */
public abstract class BrowserJob implements Runnable {
    private static final ResourceBundle rb = ResourceBundle.getBundle(BrowserJob.class.getName());

    protected List<BrowserJobListener> listenerList;
    protected Browser browser;
    protected BrowserJobEvent event = new BrowserJobEvent();
    private boolean bIDBrowserPanel; //is this job called from Browser Panel (direct active user-interactive navigation) ?
    private boolean bCancel = false; //Is the job cancelled ?
    private String sVersionProperty;
    /** Version of job processes if changes to saved data has to be detected */
    protected int nVersion = 1;

    public BrowserJob(Browser browser, String sVersionProperty) {
        this.browser = browser;
        this.sVersionProperty = sVersionProperty;
    }
    
    public abstract String getText(String key);

    /**
     * Runs normal background job. 
     */
    @Override
    public void run() {
        run(false, true);
    }
    
    /**
     * Runs a job and prevents that two browser jobs of same type run concurrently (log in problems)<br/>
     * @param bIDBrowserPanel  Is this job called from Browser Panel (direct active user-interactive navigation) ?
     * @param bSleep if another job is running: true waits until it is finished, false returns at once
     */
    public void run(boolean bIDBrowserPanel, boolean bSleep) {
        BrowserJob runningJob = null;
        while (true) {
            runningJob = browser.requestJobRun(this);
            if (runningJob==null)
                break;
            else if (runningJob==this)
                return; //There should be never two same jobs for an account running in parallel (prevents duplicate processing) -> just return
            else if (!bSleep) //sleep forbidden
                return;
            else if (runningJob!=this) {
                try {
                    Thread.sleep(1000*60);
                } catch (InterruptedException ex) {
                    return; //break if happens during wait
                }
            }
        }

        if (runningJob==null) {
            this.bIDBrowserPanel = bIDBrowserPanel;
            bCancel = false;
            try {
                writeMessage("---------------------------------------------------");
                writeMessage(MessageFormat.format(getText("jobStart.text"), browser.getAccount().getName())); //information for selection
                browse();
                writeMessage(MessageFormat.format(getText("jobEnd.text"), browser.getAccount().getName())); //information for selection
            } catch (InterruptedException ex) {
                writeMessage(MessageFormat.format(getText("jobInterrupted.text"), browser.getAccount().getName())); //information for selection
            } catch (Exception ex) {
                writeMessage(MessageFormat.format(getText("job.exception"), browser.getAccount().getName(), ex.getMessage())); //Fehler für Selektion
                if (!(ex instanceof MethodFailedException))
                    Client.getInstance().getLog().logException(ex);
                BrowserJobEvent e = new BrowserJobEvent();
                e.setType(BrowserJobEvent.TYPE_EXCEPTION);
                e.setException(ex);
                fireEvent(e);
            }  finally {
                browser.resetJobRun();
            }
        } 
    }
    
    /**
     * Browsing Job overwritten by subclasses
     * @throws Exception 
     */
    protected abstract void browse() throws Exception;

    /**
     * Called before every pageTask parsing starts.
     * @param pageTask
     * @throws Exception 
     */
    protected void taskStart(PageTask pageTask) throws Exception {
        
    }
    
    /**
     * Preparations required to fetch next page (must be implemented)<br/>
     * e.g. load Filters page if it has to be filled dynamically with month info
     * @param pageTask
     * @param nPage
     */
    protected abstract void prepareNextPage(PageTask pageTask, int nPage);
    
    /**
     * Called after the parser received a page signal by the pageTask<br/>
     * Here the data the parser fetched can be processed.
     * @param parser
     * @param pageTask
     * @param nPage
     * @return  true if parsing next page should continue, false if it should break
     */
    protected abstract boolean pageParsed(PageGroupParser parser, PageTask pageTask, int nPage) throws Exception;
    
    /**
     * Parses the requested page tasks
     * @param tasks
     * @throws Exception 
     */
    protected void performTasks(PageTask[] tasks) throws Exception {
        if (tasks!=null)
            for (PageTask task: tasks) {
                if (isCancelled())
                    break;
                if (!task.isActive() && bIDBrowserPanel)
                    continue; //inactive tasks are skipped when called from Browser Panel
                try {
                    performTask(task);
                } catch (FileNotFoundException ex) {
                    writeMessage(MessageFormat.format(getText("job.exception"), browser.getAccount().getName(), ex.getMessage())); //Fehler für Selektion
                    Client.getInstance().getLog().logException(ex);
                }
            }
    }
    
    /**
     * Performs page parsing task
     * @param task
     * @throws Exception 
     */
    private void performTask(PageTask task) throws Exception {
        task.start(this);
        event.setTask(task);
        writeMessage(Util.getLocalizedMessage(rb, "task.text", task.getName())); //information for selection
        
        taskStart(task);
        PageGroupParser parser = task.getParser();
        parser.setTask(task);
        parser.reset();
        
        int nPage = task.getStartPage(this), nLastPage = -1;
        while (!isCancelled() && nPage>0 && nPage!=nLastPage) {
            event.setType(BrowserJobEvent.TYPE_PAGE_START);
            event.setPage(nPage);
            fireEvent(event);
            nLastPage = nPage;
            
            prepareNextPage(task, nPage);
            
            checkCancellation();
            browser.pageSleep();
            checkCancellation();
            parser.reset();
            parser.setPage(nPage);

            browser.getPage(this, task.getRequestParameter(nPage), true);
            if (!pageParsed(parser, task, nPage))
                break;
            //nPage kann hier von außen gesetzt werden -> letzte Seite nicht zweimal auslesen
            task.pageParsed(this, nPage);
            nPage = task.getNextPage(this, nPage);
        }
        
        task.finished(isCancelled());
    }
    
    /**
     * Cancels the job.
     */
    public void cancel() {
        bCancel = true;
    }
    
    /**
     * Is the job cancelled ?
     * @return 
     */
    public boolean isCancelled() {
        return bCancel;
    }
    
    public boolean isIDBrowserPanel() {
        return bIDBrowserPanel;
    }
    
    protected void checkCancellation() throws InterruptedException {
        if (isCancelled())
            throw new InterruptedException();
    }

    public void addListener(BrowserJobListener listener) {
        synchronized(this) { //no concurrent manipulation while firing of events in different thread
            if (listenerList==null)
                listenerList = new ArrayList<>(2);
            if (!listenerList.contains(listener))
                listenerList.add(listener);
        }
    }

    public void removeListener(BrowserJobListener listener) {
        synchronized(this) {
            if (listenerList!=null)
                listenerList.remove(listener);
        }
    }
    
    public boolean setProperty(String sKey, String sValue) {
        if (sKey.equals(sVersionProperty)) {
            nVersion = Integer.parseInt(sValue);
            return true;
        } else
            return false;
    }
    
    public void getProperties(Map<String, String> data) {
        if (nVersion>1) //0 and 1 == initial version -> store data only a later version
            data.put(sVersionProperty, String.valueOf(nVersion));
    }

    public void writeMessage(String s) {
        synchronized(this) {
            if (listenerList!=null)
                for (BrowserJobListener listener: listenerList)
                    listener.write(s);
        }
        browser.getLog().logInfo(s);
    }

    public void fireEvent(BrowserJobEvent event) {
        synchronized(this) {
            if (listenerList!=null)
                for (BrowserJobListener listener: listenerList)
                    listener.stateChanged(event);
        }
    }
    
}
