package de.obnoro.photography;

import de.zalririo.tools.Version;
import de.obnoro.photography.dialogs.NewMessagesDialog;
import de.obnoro.photography.dialogs.NewVersionDialog;
import de.obnoro.photography.tools.Util2;
import de.obnoro.photography.web.ParserUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingUtilities;

/**
 * The CheckVersionThread checks for updates and new messages
 */
public class CheckVersionThread extends Thread
{
	private static final String VERSION_URL = AppConstants.SPM_URL + "/downloads/spm/current-version.txt";

	/**
	 * Checks for a new version and new messages and displays them
	 */
	public void run() {
		try	{
			// ------------------------------------------- 
			// check if new version and display dialog
			// ------------------------------------------- 
			if (Configuration.getBooleanProperty("CHECK_VERSION", true)) {
				
				final String sLocalVersion = Version.getVersion();				
				final String sWebVersion = getVersion();				
				String sIgnoreVersion = Client.getInstance().getDataSetting("CHECK_VERSION_IGNORE");
					
				// test if new version
				if ((sIgnoreVersion == null || !sIgnoreVersion.equals(sWebVersion)) && Version.compareVersion(sLocalVersion, sWebVersion) < 0) {
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							new NewVersionDialog(Client.getInstance().getMainFrame(), sLocalVersion, sWebVersion).setVisible(true);
						}
					});
				}
			}
			
			// ------------------------------------------- 
			// check if new message and display dialog
			// ------------------------------------------- 
			int nMessageNr = getMessageNr();			
			final String sIgnoreMessage = Client.getInstance().getDataSetting("CHECK_MESSAGES_IGNORE", "0");
			final int nIgnoreNr = Integer.parseInt(sIgnoreMessage);
			
			if (nMessageNr > nIgnoreNr) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						NewMessagesDialog messageDialog = new NewMessagesDialog(Client.getInstance().getMainFrame(), nIgnoreNr, nMessageNr);
						messageDialog.init();
						messageDialog.setVisible(true);
					}
				});
			}
			
		} catch (Exception ex) {
			Client.getInstance().getLog().logException(ex);
		}
	}

	/**
	 * Read the first line from a given URL
	 * @param sURL
	 */
	private String readFirstLine(String sURL) throws Exception {
		URL url = new URL(sURL);
		URLConnection urlConnection = url.openConnection();
		InputStream inStream = urlConnection.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		String sLine = in.readLine();
		inStream.close();
		in.close();
		return sLine;
	}
	
	/**
	 * Get the version from the website
	 */
	private String getVersion() throws Exception {
		return readFirstLine(VERSION_URL);
	}

	
	/**
	 * Get the latest message number from the website
	 */
	private int getMessageNr() throws Exception {
		try {
			String sLine = readFirstLine(Util2.isLangGerman() ? NewMessagesDialog.MESSAGE_URL_DE : NewMessagesDialog.MESSAGE_URL_EN);
			String sNr = ParserUtil.getValue(sLine, "id=\"", '"');
			if (sNr == null) {
				return 0;
			}
			return Integer.parseInt(sNr);
		} catch (FileNotFoundException e) {
			// if its not found, it means that there is no message file	
			return 0;
		}
	}
}
