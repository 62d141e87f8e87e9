/*
 * Shows one tab per account, each holding an AccountPanel, with the tabs stacked down the left
 * side. The constructor builds the empty tabbed pane, and init() must run before enter() or
 * destroy(), because only init() creates the panel array. enter() and destroy() pass on to every
 * AccountPanel in tab order. Once all panels are destroyed, destroy() tells the browser manager
 * that settings changed.
 */
package de.obnoro.photography.modules.accountsettings;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.frames.DockablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class AccountSettingsPanel extends DockablePanel
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(AccountSettingsPanel.class.getName()); 

	private static final String SETTINGS_KEY_FRAME = "TEST_FRAME";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 800, 600);
	
	/**
	 * Indexed like the account array and the tabs, so tab i shows accountPanel[i]; it stays null
	 * until init() runs.
	 */
	private AccountPanel[] accountPanel;
	private JTabbedPane jTabbedPane;
	
	/** Creates new AccountSettingsPanel*/
	public AccountSettingsPanel()
	{
		initComponents();
	}

	/**
	 * Reads all accounts, then adds one tab per account, each with a fixed-size label so every tab
	 * has the same width.
	 */
	public void init() throws Exception
	{
		Account[] accounts = Accounts.getAccounts();

		accountPanel = new AccountPanel[accounts.length];
		
		JLabel jLabel = new JLabel();
		// Any plain label is used only to get the default label font, so text widths match the tab
		// labels made below.
		FontMetrics fm = jLabel.getFontMetrics(jLabel.getFont());
		int nWidth, nMaxWidth = 0;
		
		for(int i = 0; i < accounts.length; i++)
		{
			nWidth = fm.stringWidth(accounts[i].getName());
			if(nWidth > nMaxWidth)
			{
				nMaxWidth = nWidth;
			}
		}

		// Width is the widest name plus 10, which is the label's left border, so the text still
		// fits; e.g. a 40px widest name gives 50px. The height is the font height plus 6.
		Dimension dim = new Dimension(nMaxWidth + 10, fm.getHeight() + 6);
		Border border = new EmptyBorder(0, 10, 0, 0);
		
		for(int i = 0; i < accounts.length; i++)
		{
			Account account = accounts[i];
			accountPanel[i] = new AccountPanel(account);

			// addTab gives the tab index i, which setTabComponentAt below relies on; the pane must
			// hold no other tabs.
			jTabbedPane.addTab(account.getName(), accountPanel[i]);

			jLabel = new JLabel(account.getName());
			jLabel.setBorder(border);
			jLabel.setMinimumSize(dim);
			jLabel.setPreferredSize(dim);
			// Swaps the default tab header for the padded label, so all left-placed tabs line up
			// with the same size.
			jTabbedPane.setTabComponentAt(i, jLabel);
		}		
	}

	public String getSettingsKeyFrame() 
	{
		return SETTINGS_KEY_FRAME;
	}

	public Rectangle getDefaultBounds() 
	{
		return DEFAULT_BOUNDS;
	}

	public String getFrameTitle() 
	{
		return rb.getString("frame.title");
	}

	public String getTabTitle() 
	{
		return rb.getString("tab.title");
	}
	
	public boolean isMultipleAllowed()
	{
		return false;
	}

	public void enter(byte nCause) throws Exception
	{
		super.enter(nCause);
		// Assumes init() has already filled the array; each panel is entered after the base class.
		for(AccountPanel panel: accountPanel)
		{
			panel.enter();
		}
	}

	public void destroy() 
	{
		for(AccountPanel panel: accountPanel)
		{
			panel.destroy();
		}
		
		// Runs only after every panel is destroyed, so the browser manager sees the settings in
		// their final state.
		Client.getInstance().getBrowserManager().settingsUpdated();
	}

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents()
	{
		jTabbedPane = new JTabbedPane();

		setLayout(new BorderLayout());

		jTabbedPane.setTabPlacement(JTabbedPane.LEFT);
		add(jTabbedPane, BorderLayout.CENTER);

	}
}
