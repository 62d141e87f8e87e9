/*
 * Shows a Swing window with an embedded JavaFX web view that opens a login page, can fill it with
 * a JavaScript snippet, and treats the login as done when a page under the after-login URL loads
 * or the user presses the continue button. Callers set the account, URLs and script, then call
 * open(). open() queues window construction on the Swing thread and blocks on a lock shared by all
 * instances until the window is closed. The web view itself is built on the JavaFX thread, and its
 * load-state listener drives the cursor, the URL field, script execution and completion. After
 * open() returns, isLoginCorrect() reports the outcome.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.Util;
import de.zalririo.tools.Version;
import de.zalririo.tools.ui.MouseCursor;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;

public class BrowserFrame extends JFrame {
    private static final ResourceBundle rb = java.util.ResourceBundle.getBundle(BrowserFrame.class.getName());
    private static final String SETTINGS_KEY = "BROWSER_FRAME";
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0,0,1000,900);
    /**
     * Static, so all frames share one lock and condition; a close signal wakes one waiting open()
     * call, whichever frame sent it.
     */
    private static final Lock lock = new ReentrantLock();
    private static final Condition condition = lock.newCondition();

    private WebView view;
    private String sAccount;
    private String sLoginURL;
    private String sAfterLoginURL;
    private String sScript;
    /**
     * Set when the login URL load starts and cleared on the first failure, so that failure
     * triggers exactly one fallback load of the after-login URL.
     */
    private boolean bLoadingLoginURL;
    private boolean bLoginCorrect; // true if login seemed correctly done
    private JButton jContinueButton;
    private JLabel jDescriptionLabel;
    private JTextField jURLTextField;
    
    public BrowserFrame() {
        // Keeps the JavaFX runtime alive after its last window closes, so a later frame in the
        // same process can still create web views.
        Platform.setImplicitExit(false);
    }
    
    /**
     * Blocks the calling thread until the window is closed. It must not be called on the Swing
     * event thread, because init() is queued there and would never run while that thread waits.
     * Call the setters first, since init() and initFX() read those fields.
     */
    public void open() {
        // On older Java versions only a warning is shown, and isLoginCorrect() stays false.
        if (Version.getJavaVersion()<8) {
            UiUtil.showWarningMessageBox(null, rb.getString("javaVersionTooOld.warning"));
            return;
        }
        
        
        //build the frame in the Swing thread and block until it is closed
        try {
            // The lock is taken before init() is queued, so formWindowClosed() cannot signal until
            // await() has released it, and a close is never missed.
            lock.lock();
            
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            
            //wait for close
            try {
                // An interrupt ends the wait early, and open() returns while the window is still
                // open.
                condition.await();
            } catch (InterruptedException e) {
                //do nothing
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Runs on the Swing thread: builds the generated layout, adds the JavaFX panel and restores
     * the stored window bounds before showing the frame.
     */
    private void init() {
        //set icon
        if (Client.getInstance()!=null)
            setIconImage(Client.getInstance().getWindowImage());
        
        initComponents();
        jDescriptionLabel.setText(Util.getLocalizedMessage(rb, "descriptionLabel.text", sAccount));
        
        // Enlarges the label font by 60 percent and the URL field font by 40 percent; for example,
        // a 12 pt font becomes 19.2 pt and 16.8 pt.
        jDescriptionLabel.setFont(jDescriptionLabel.getFont().deriveFont(jDescriptionLabel.getFont().getSize()*1.6f));
        jURLTextField.setFont(jURLTextField.getFont().deriveFont(jURLTextField.getFont().getSize()*1.4f));
        UiUtil2.addSelectAllFocusListener(jURLTextField);


        // The panel takes grid row 2 across both columns, below the label and button in row 0 and
        // the URL field in row 1. Its weights let it take the extra space.
        final JFXPanel jfxPanel = new JFXPanel();
        //browser panel below the URL text field
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0; //ueberschuessigen Platz fuellen
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(jfxPanel, gridBagConstraints);

        // The web view has to be created on the JavaFX application thread, so initFX() is queued
        // there and may run after the frame is already visible.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BrowserFrame.this.initFX(jfxPanel);
            }
        });

        // Bounds come from the UI setting written in formWindowClosed(). Without a client or a
        // stored value, the frame gets 1000 by 900 and is centered.
        String s = null;
        if (Client.getInstance() != null)
            s = Client.getInstance().getUISetting(SETTINGS_KEY);
        if (s!=null)
            setBounds(Util.string2Rectangle(s));
        else {
            setBounds(DEFAULT_BOUNDS);
            UiUtil.centerComponent(this);
        }

        setVisible(true);
    }
    
    /**
     * Runs on the JavaFX thread: creates the web view, registers the load-state listener and
     * starts loading the login URL.
     */
    private void initFX(JFXPanel jfxPanel) {
        StackPane stack = new StackPane();
        view = new WebView();
        final WebEngine engine = view.getEngine();
        engine.setJavaScriptEnabled(true);
        // A fixed desktop-browser user agent is sent in place of the embedded engine's default.
        engine.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0");
        
        // State changes arrive on the JavaFX thread, so Swing components are updated through
        // invokeLater or the wait-cursor helper.
        engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                if (newState==Worker.State.SCHEDULED || newState==Worker.State.RUNNING)
                    MouseCursor.setWaitCursorLater(BrowserFrame.this, true);
                else
                    MouseCursor.setWaitCursorLater(BrowserFrame.this, false);

                if (newState==Worker.State.SUCCEEDED) {
                    // After every completed load, the URL field shows the engine's current
                    // location, which can differ from the requested URL after a redirect.
                    final String sURL = engine.getLocation();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            jURLTextField.setText(sURL);
                        }
                    });

                    // The script runs only on pages accepted by isLoginPageLoaded(). Any other
                    // page whose location starts with the after-login URL closes the frame as a
                    // successful login.
                    if (isLoginPageLoaded(sURL)) {
                        try {
                            if (sScript!=null && sScript.length()>0) {
                                try {
                                    //wait for javascript problems with load
                                    Thread.sleep(500);
                                    // The 500 ms pause blocks the JavaFX thread. A JSException
                                    // from the script is ignored and the page stays open for
                                    // manual login; other exceptions are logged.
                                    engine.executeScript(BrowserFrame.this.sScript);
                                } catch (JSException ex) {
                                    //wrong script ? What to do ?
                                }
                            }
                        } catch (Exception ex) {
                            Client.getInstance().getLog().logException(ex);
                        }
                    } else if (sURL!=null && sURL.startsWith(sAfterLoginURL)) {
                        //page after login reached -> login done
                        finish();
                    }
                } else if (newState == Worker.State.FAILED && bLoadingLoginURL) {
                    // Clearing the flag first limits the fallback to one try, so a failing
                    // after-login URL does not start another fallback.
                    bLoadingLoginURL = false;
                    //problem loading login page -> just go for login correct URL
                    Throwable ex = engine.getLoadWorker().getException();
                    Client.getInstance().getLog().logException(ex);
                    engine.load(sAfterLoginURL);
                }
            }
        });
        engine.load(sLoginURL);
        bLoadingLoginURL = true;
        Scene scene = new Scene(stack);
        stack.getChildren().add(view);
        jfxPanel.setScene(scene);
    }
    
    /**
     * Checks if the page is the login page and a JS login script (as set by<br/>
     * setScript() should be executed.<br/>
     * If this is not the case the default checks if the sLoginURL is correct.<br/>
     * Can be overwritten by the caller.
     * @param sURL
     * @return  
     */
    protected boolean isLoginPageLoaded(String sURL) {
        // Exact string match, so a login page reached with extra query parameters or under another
        // address is not detected. main() shows an override that matches by suffix instead.
        return sURL!=null && sURL.equals(sLoginURL);
    }
    
    /**
     * Marks success before dispose(). Disposing fires windowClosed, whose handler saves the bounds
     * and releases the blocked open() call.
     */
    private void finish() {
        bLoginCorrect = true;
        setVisible(false);
        dispose();
    }

    public void setAccount(String sAccount) {
        this.sAccount = sAccount;
    }
    
    public void setLoginURL(String sLoginURL) {
        this.sLoginURL = sLoginURL;
    }

    public void setAfterLoginURL(String sLoginCorrectLocationURL) {
        this.sAfterLoginURL = sLoginCorrectLocationURL;
    }

    public void setScript(String sScript) {
        this.sScript = sScript;
    }

    /**
     * True only after the after-login page has loaded or the continue button was pressed; closing
     * the window in any other way leaves it false.
     */
    public boolean isLoginCorrect() {
        return bLoginCorrect;
    }
    
    /**
     * Initializes the form components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jDescriptionLabel = new javax.swing.JLabel();
        jContinueButton = new javax.swing.JButton();
        jURLTextField = new javax.swing.JTextField();

        // DISPOSE_ON_CLOSE makes a user close fire windowClosed as well, so open() also returns
        // when the window is simply closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(rb.getString("dialog.title")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jDescriptionLabel.setForeground(new java.awt.Color(255, 0, 51));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        getContentPane().add(jDescriptionLabel, gridBagConstraints);

        jContinueButton.setText(rb.getString("button.text")); // NOI18N
        jContinueButton.setToolTipText(rb.getString("button.toolTipText")); // NOI18N
        jContinueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jContinueButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(jContinueButton, gridBagConstraints);

        jURLTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jURLTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(jURLTextField, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jURLTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jURLTextFieldActionPerformed
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String sURL = jURLTextField.getText().trim();
                if (!sURL.startsWith("http"))
                    sURL = "http://"+sURL;
                view.getEngine().load(sURL);
            }
        });
    }//GEN-LAST:event_jURLTextFieldActionPerformed

    private void jContinueButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jContinueButtonActionPerformed
        // Lets the user declare the login done by hand, with the same result as reaching the
        // after-login page.
        finish();
    }//GEN-LAST:event_jContinueButtonActionPerformed

    /**
     * Stores the current bounds for the next init(), then signals the condition to resume the
     * open() call waiting on it.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        if (Client.getInstance()!=null)
            Client.getInstance().setUISetting(SETTINGS_KEY, Util.rectangle2String(getBounds()));
        
        //resume open() call
        try {
            lock.lock();
            condition.signal();
        } finally {
            lock.unlock();
        }
    }//GEN-LAST:event_formWindowClosed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        BrowserFrame frame = new BrowserFrame()  {
            // Demo subclass: prints every loaded location and treats any page ending in
            // /login.html as the login page.
            @Override
            protected boolean isLoginPageLoaded(String sURL) {
                System.out.println("URL2: "+sURL);
                return sURL!=null && sURL.endsWith("/login.html");
            }

        };
        frame.setAccount("Shutterstock");
        frame.setLoginURL("https://depositphotos.com/login.html");
        frame.setAfterLoginURL("http://submit.shutterstock.com/home.mhtml");
        frame.setScript("document.forms[0].username.value='demo_user';document.forms[0].password.value='PASSWORD_PLACEHOLDER';");
        // Blocks the main thread until the frame is closed.
        frame.open();
    }
}
