/*
 * Creates one Browser per account whose agency names a browser class and restores each browser's
 * stored properties. It runs the accounts' image and sales jobs on a single-thread scheduled
 * executor, together with an hourly sales assignment task. Jobs are scheduled only for accounts
 * whose source is 'W', but every job gets a TaskData entry so settingsUpdated() can start, stop or
 * re-time it later. start() must run before settingsUpdated(), which needs the executor.
 * shutdown() cancels the jobs, waits for the executor, saves browser properties, closes the
 * browsers and stores account data when the database connection is valid.
 */
package de.obnoro.photography.web;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BrowserManager {
    private static final ResourceBundle rb = ResourceBundle.getBundle(BrowserManager.class.getName());

    public static final String DATA_KEY_BROWSER_PROPERTIES = "BROWSER_PROPERTIES";

    /** Max. Threads: only one account is updated at a time. */
    private static final int MAX_THREAD_COUNT = 1;
    
    /** list of browsers */
    private List<Browser> browserList;
    /** map of account number / browser */
    private Map<Integer, Browser> browserMap;
    /**
     * Created by start() and null before that, which shutdown() checks.
     */
    private ScheduledExecutorService service;
    
    /** data tasks */
    private final List<TaskData> taskDataList = new ArrayList<>();

    /**
     * Returns browser list, creating the browsers on first call.
     * @return
     * @throws Exception 
     */
    public synchronized List<Browser> getBrowserList() throws Exception {
        // Lazy and synchronized, so browsers are created only once. Each class is loaded by name
        // and needs a public no-argument constructor.
        if (browserList==null) {
            browserList = new ArrayList<>();
            browserMap = new HashMap<>();
            Map<Integer, Map<String, String>> data = Client.getInstance().getGeneralDBModule().getBrowserData();
            for (Account account: Accounts.getAccounts()) {
                String sBrowserClass = account.getAgency().getBrowserClass();
                if (sBrowserClass!=null && sBrowserClass.length()>0) {
                    Class browserClass = Class.forName(sBrowserClass);
                    Browser browser = (Browser) browserClass.newInstance();
                    browser.init(account);

                    //properties for browser
                    Map<String, String> browserData = data.get(account.getNr());
                    if (browserData!=null)
                        for (String sKey: browserData.keySet())
                            browser.setProperty(sKey, browserData.get(sKey));
                    
                    browserList.add(browser);
                    browserMap.put(account.getNr(), browser);
                }
            }
        }
        return browserList;
    }
    
    public Browser getBrowser(int nAccountNr) throws Exception {
        getBrowserList();
        // getBrowserList() guarantees the map exists; an account without a browser class returns
        // null.
        return browserMap.get(nAccountNr); //also null if not in map
    }
    
    /**
     * Starts the services.
     * @throws Exception 
     */
    public void start() throws Exception {
        // With one thread, the jobs of all accounts run one after another and never in parallel.
        service = Executors.newScheduledThreadPool(MAX_THREAD_COUNT);
        List<Browser> list = getBrowserList();
        if (list.size()>0)
            for (Browser browser: list) {
                boolean bScheduled = addJob(browser, browser.getImagesBrowserJob(), browser.getAccount().getImagesSource(), 1, browser.getAccount().getImagesDelay());
                // If the images job was scheduled, the sales job starts after 10 minutes instead
                // of 1. For example, images first run at minute 1 and sales at minute 10, then
                // each repeats after its account's delay.
                addJob(browser, browser.getSalesBrowserJob(), browser.getAccount().getSalesSource(), bScheduled?10:1, browser.getAccount().getSalesDelay());
            }
        //assign sales every hour, starting after 20 seconds
        service.scheduleWithFixedDelay(new SalesAssigner(), 20, 60*60, TimeUnit.SECONDS);
        Client.getInstance().getLog().logInfo(rb.getString("serviceStarted.text"));
    }
    
    /**
     * Schedules the job only for source 'W', with both delays in minutes. The TaskData is kept
     * either way, with a null future, so settingsUpdated() can activate it later. Returns true
     * only when the job was scheduled; a null job is ignored.
     */
    private boolean addJob(Browser browser, BrowserJob job, char cSource, int nStartDelay, int nDelay) {
        boolean bScheduled = false;
        if (job!=null) {
            TaskData taskData = new TaskData();
            taskData.account = browser.getAccount();
            taskData.job = job;
            if (cSource=='W') {
                taskData.nSleepTime = nDelay;
                // With a fixed delay, the next run starts nDelay minutes after the previous one
                // finishes, so long runs push later runs back.
                taskData.future = service.scheduleWithFixedDelay(taskData.job, nStartDelay, taskData.nSleepTime, TimeUnit.MINUTES);
                bScheduled = true;
            }
            taskDataList.add(taskData);
        }
        return bScheduled;
    }
    
    /**
     * Stops the services and closes the browsers.<br/>
     * Browser and account data is then saved if the database connection is valid.
     * @throws SQLException 
     */
    public void shutdown() throws SQLException, InterruptedException {
        // Only jobs with a future are cancelled: the job's own cancel() is called first, then
        // cancel(true) interrupts a run in progress. awaitTermination waits at most 60 seconds,
        // and its result is not checked.
        if (service!=null) {
            Client.getInstance().getLog().logInfo(rb.getString("taskStop.text"));
            for (TaskData taskData: taskDataList)
                if (taskData.future!=null) {
                    taskData.job.cancel();
                    taskData.future.cancel(true);
                }
            Client.getInstance().getLog().logInfo(rb.getString("serviceStop.text"));
            service.shutdown();
            Client.getInstance().getLog().logInfo(rb.getString("serviceStopWaiting.text"));
            service.awaitTermination(60, TimeUnit.SECONDS);
            Client.getInstance().getLog().logInfo(rb.getString("serviceStopped.text"));
        }
        
        //save web page data
        if (browserList!=null) {
            // Properties are collected before each browser is closed and stored by account number,
            // the same key getBrowserList() reads them back with.
            Map<Integer, Map<String, String>> data = new HashMap<>();
            for (Browser browser: browserList) {
                Map<String, String> browserData = new HashMap<>();
                browser.getProperties(browserData);
                data.put(browser.getAccount().getNr(), browserData);
                browser.close();
            }
            if (Client.getInstance().isDBConnectionValid())
                Client.getInstance().getGeneralDBModule().setBrowserData(data);
        }
        // Account data is saved even when start() never ran.
        if (Client.getInstance().isDBConnectionValid())
            Client.getInstance().getGeneralDBModule().setAccountData(Accounts.getAccounts());
    }
    
    /**
     * Re-reads each account's current source and delay and applies them to its images or sales
     * job. Requires start() to have created the executor.
     */
    public void settingsUpdated() {
        for (TaskData taskData: taskDataList) {
            if (taskData.job instanceof SalesBrowserJob) {
                updateJob(taskData, taskData.account.getSalesSource(), taskData.account.getSalesDelay());
            } else if (taskData.job instanceof ImagesBrowserJob) {
                updateJob(taskData, taskData.account.getImagesSource(), taskData.account.getImagesDelay());
            }
        }
    }
    
    /**
     * Checks if the job should start/stop running due to changes in settings.
     * @param taskData
     * @param cSource
     * @param nDelay 
     */
    private void updateJob(TaskData taskData, char cSource, int nDelay) {
        // Three cases: a stopped job switched to 'W' starts after 1 minute; a scheduled job
        // switched away is cancelled without interrupting a current run; a scheduled job with a
        // new delay is rescheduled.
        if (taskData.future==null && cSource=='W') { //activate job
            taskData.nSleepTime = nDelay;
            taskData.future = service.scheduleWithFixedDelay(taskData.job, 1, taskData.nSleepTime, TimeUnit.MINUTES);
        } else if (taskData.future!=null && cSource!='W') { //deactivate job
            taskData.job.cancel();
            taskData.future.cancel(false);
            taskData.future = null;
        } else if (taskData.future!=null && taskData.nSleepTime!=nDelay) { //just sleep time changed
            // The remaining wait becomes the first delay: with 12 minutes left and the delay
            // changed from 30 to 60, the job runs after 12 minutes and then every 60. getDelay
            // truncates, so less than a minute left gives 0 and an immediate run. A negative
            // value, meaning the scheduled time has passed as during a run, is replaced by the new
            // full delay.
            long nCurrentDelay = taskData.future.getDelay(TimeUnit.MINUTES);
            taskData.job.cancel();
            taskData.future.cancel(false);
            taskData.nSleepTime = nDelay;
            if (nCurrentDelay<0) //potential problem if delay<running time
                nCurrentDelay = taskData.nSleepTime;
            taskData.future = service.scheduleWithFixedDelay(taskData.job, nCurrentDelay, taskData.nSleepTime, TimeUnit.MINUTES);
        }
    }

    /**
     * Data pack to manage the execution of jobs.
     */
    private class TaskData {
        public Account account;
        public BrowserJob job;
        /**
         * Null when the job is not scheduled; updateJob() and shutdown() use this to tell active
         * jobs apart.
         */
        public ScheduledFuture future;
        /**
         * Delay last used for scheduling, which updateJob() compares to detect a changed setting.
         */
        public int nSleepTime; //in minutes
    }
}
