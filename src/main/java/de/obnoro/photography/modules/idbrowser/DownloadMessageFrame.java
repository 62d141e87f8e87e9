/*
 * Runs a separate window that collects download messages and edits two settings of the current
 * browser. Those settings are whether it saves webpages and the page delay of its account.
 * setBrowser() loads the browser's values into the controls, and listeners on the checkbox and
 * slider write changes back. The slider is reloaded each time the window is activated. The
 * window's bounds are stored as a UI setting on shutdown or destroy and restored when it is built.
 */
package de.obnoro.photography.modules.idbrowser;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.web.Browser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DownloadMessageFrame extends JFrame implements ShutdownListener
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(DownloadMessageFrame.class.getName());

	private static final String SETTINGS_KEY_FRAME = "DOWNLOAD_MESSAGES_FRAME";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 800, 600);

	/**
	 * Null until setBrowser is called; while null, the controls change nothing.
	 */
	private Browser currentBrowser;
	
	private JPanel jButtonPanel;
	private JButton jCloseButton;
	private JLabel jDelayLabel;
	private JSlider jDelaySlider;
	private JButton jDeleteButton;
	private JCheckBox jSaveWebpagesCheckBox;
	private JScrollPane jScrollPane;
	private JTextArea jTextArea;

	public DownloadMessageFrame()
	{
		initComponents();
		init();
	}

	private void init()
	{
		Client.getInstance().addShutdownListener(this);
		setIconImage(Client.getInstance().getWindowImage());

		// Set after initComponents, so the slider range is 5 to 60 with major ticks every 10.
		jDelaySlider.setMinimum(5);
				
		String setting = Client.getInstance().getUISetting(SETTINGS_KEY_FRAME);
		// Stored bounds win; with none, the 800x600 default is centred on screen.
		if(setting != null)
		{
			setBounds(Util.string2Rectangle(setting));
		}
		else
		{
			setBounds(DEFAULT_BOUNDS);
			UiUtil.centerComponent(this);
		}		
		
		// Escape is bound to the close button, so it hides the frame the same way.
		UiUtil.addKeyStroke(jCloseButton, KeyStroke.getKeyStroke("ESCAPE"));
	}
	
	public void setBrowser(Browser currentBrowser)
	{
		// Assigned before the slider is set, so the change listener fired by setValue writes to
		// this browser. A stored delay below 5 is clamped by the slider, e.g. 3 becomes 5, and the
		// listener then stores 5 back into the account.
		this.currentBrowser = currentBrowser;
		if(currentBrowser != null)
		{
			// When saving is switched on globally, the box shows checked and is locked, so the
			// user can't turn it off per browser.
			if(Browser.isSaveWebpagesGlobal())
			{
				jSaveWebpagesCheckBox.setSelected(true);
				jSaveWebpagesCheckBox.setEnabled(false);
			}
			else {
				jSaveWebpagesCheckBox.setSelected(currentBrowser.isSaveWebpages());
			}
			
			jDelaySlider.setValue(currentBrowser.getAccount().getPageDelay());
		}
	}
	
	public void writeMessage(String message)
	{
		// A newline is added only between messages, so the text never starts with an empty line.
		if(jTextArea.getDocument().getLength() > 0)
		{
			jTextArea.append("\n");
		}
		jTextArea.append(message);

		UiUtil2.scrollDown(jTextArea);
	}

	public void clearMessages()
	{
		// A null text leaves the area empty.
		jTextArea.setText(null);
	}

	public void destroy() 
	{
		// Unregistered first, so shutdown() below is the only call that saves the bounds here; a
		// failure is shown to the user and the frame is still hidden and disposed.
		Client.getInstance().removeShutdownListener(this);

		try
		{
			shutdown();
		}
		catch(Exception ex)
		{
			Client.getInstance().showException(ex);
		}

		setVisible(false);
		dispose();
	}

	public void shutdown() throws Exception
	{
		// Stores the current bounds as a string, which init() reads back with string2Rectangle.
		Client.getInstance().setUISetting(SETTINGS_KEY_FRAME, Util.rectangle2String(getBounds()));
	}

	private void initComponents()
	{
		jDeleteButton = new JButton();
		jSaveWebpagesCheckBox = new JCheckBox();
		jDelayLabel = new JLabel();
		jDelaySlider = new JSlider();
		jScrollPane = new JScrollPane();
		jTextArea = new JTextArea();
		jButtonPanel = new JPanel();
		jCloseButton = new JButton();

		setTitle(rb.getString("frame.title"));
		addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent evt)
			{
				formWindowActivated(evt);
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		jDeleteButton.setText(rb.getString("delete.text"));
		jDeleteButton.setToolTipText(rb.getString("delete.toolTipText"));
		jDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jDeleteButtonActionPerformed(evt);
			}
		});
		// The first row holds four cells in order: delete button, checkbox, delay label and
		// slider.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jDeleteButton, gridBagConstraints);

		jSaveWebpagesCheckBox.setText(rb.getString("saveWebpages.text"));
		jSaveWebpagesCheckBox.setToolTipText(rb.getString("saveWebpages.toolTipText"));
		jSaveWebpagesCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jSaveWebpagesCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jSaveWebpagesCheckBox, gridBagConstraints);

		jDelayLabel.setText(rb.getString("delay.label"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		// A top inset of 9 instead of 5 moves the label down to line up with the slider.
		gridBagConstraints.insets = new Insets(9, 5, 0, 0);
		getContentPane().add(jDelayLabel, gridBagConstraints);

		jDelaySlider.setMajorTickSpacing(10);
		jDelaySlider.setMaximum(60);
		jDelaySlider.setPaintLabels(true);
		jDelaySlider.setPaintTicks(true);
		jDelaySlider.setToolTipText(rb.getString("delay.toolTipText"));
		jDelaySlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				jDelaySliderStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jDelaySlider, gridBagConstraints);

		jTextArea.setEditable(false);
		jTextArea.setColumns(20);
		jTextArea.setRows(5);
		jScrollPane.setViewportView(jTextArea);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The scroll pane spans all four columns in row 1 and, as the only weighted cell, takes
		// all extra space when the window is resized.
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		getContentPane().add(jScrollPane, gridBagConstraints);

		jCloseButton.setText(rb.getString("close.text"));
		jCloseButton.setToolTipText(rb.getString("close.toolTipText"));
		jCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jCloseButtonActionPerformed(evt);
			}
		});
		jButtonPanel.add(jCloseButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 4;
		getContentPane().add(jButtonPanel, gridBagConstraints);

		pack();
	}

	private void jCloseButtonActionPerformed(ActionEvent evt)
	{
		// Only hides the frame; contents and listener stay, so it can be shown again.
		setVisible(false);
	}

	private void jDeleteButtonActionPerformed(ActionEvent evt)
	{
		jTextArea.setText(null);
	}

	private void jSaveWebpagesCheckBoxActionPerformed(ActionEvent evt)
	{
		if(currentBrowser != null)
		{
			currentBrowser.setSaveWebpages(jSaveWebpagesCheckBox.isSelected());
		}
	}

	private void jDelaySliderStateChanged(ChangeEvent evt)
	{
		if(currentBrowser != null)
		{
			// Fires for every slider move, including ones made by setValue, so the account always
			// holds the slider's value.
			currentBrowser.getAccount().setPageDelay(jDelaySlider.getValue());
		}
	}

	private void formWindowActivated(WindowEvent evt)
	{
		// Reloads the delay each time the window gets focus, so a change made elsewhere to the
		// account shows here.
		if(currentBrowser != null)
		{
			jDelaySlider.setValue(currentBrowser.getAccount().getPageDelay());
		}
	}
}
