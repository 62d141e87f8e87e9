/*
 * Attaches an incremental search popup to a text component and fills it from a database query as
 * the user types. Key releases go to prepareSearch, which either calls search directly or, when
 * the search delay exceeds 50 ms, starts an ISearchThread. search runs an ISearchServerJob through
 * ServerJobList and hands the result to the event thread, which fills the XMLTable and shows it in
 * a popup below the field. Arrow keys, hovering and clicking move or apply the selected row, and
 * applying passes its primary key data to the listener. The searchThread field marks which search
 * is current, so results from a replaced thread are dropped.
 */
package de.zalririo.tools.ui.textfield.is;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTable;
import de.zalririo.tools.xmlpanel.DataRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 *  Standard Inkrementelle Suche.<br>
 *  Implementiert die inkrementelle Suche auf einem beliebigen Feld.<br>
 *  Zu Suchzwecken wird das bestehende {@link XMLTable}-Framework verwendet.
 */
public class ISearcher {
	private static final ResourceBundle rb = ResourceBundle.getBundle(ISearcher.class.getName());

	protected ISearchListener listener;
	protected JTextComponent jTextComponent;
	protected ISearchParameter parameter;

	protected Popup popup;
	protected XMLTable xmlTable; 
	/**
	 * Set only at the end of setPopupVisible; Enter applies a row only while this is true.
	 */
	protected boolean bPopupVisible;

	protected ISearchServerJob serverJob;
	/**
	 * Pending delayed search, or null in direct mode; search and its event-thread callback compare
	 * it with their own thread to ignore superseded searches.
	 */
	protected ISearchThread searchThread;

	/**
	 * Index of the highlighted row, -1 when the result is empty; the arrow keys keep it within 0
	 * to rowCount-1.
	 */
	protected int nSelectedRow;
	/**
	 * Cleared while applyValue writes the chosen value, so the resulting text change does not
	 * start a new search.
	 */
	protected boolean bDoUpdate = true;
	/**
	 * prepareSearch compares the text with this, so keys that leave the text unchanged start no
	 * search.
	 */
	protected String sLastValue; // letzter wert der Suche

	protected JLabel jNoResultLabel; // Meldung: Kein Eintrag gefunden

	/**
	 * Standard-Konstruktor.
	 * @param listener
	 * @param jTextComponent
	 * @param parameter
	 */
	public ISearcher(ISearchListener listener, JTextComponent jTextComponent, ISearchParameter parameter) {
		super();
		this.listener = listener;
		this.jTextComponent = jTextComponent;
		this.parameter = parameter;

		jNoResultLabel = new JLabel(rb.getString("noResultLabel.text")); //$NON-NLS-1$
		jNoResultLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

		try {
			xmlTable = new XMLTable(parameter);
		} catch (MethodFailedException ex) {
			Util.getApplicationAdapter().showException(ex, jTextComponent);
		}
		xmlTable.getTable().getTableHeader().setReorderingAllowed(false);
		
		xmlTable.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// rowAtPoint yields -1 outside any row, which applyValue ignores.
				applyValue(xmlTable.getTable().rowAtPoint(new Point(e.getX(), e.getY())));
			}
		});

		xmlTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Hovering moves the selection, so a following Enter applies the row under the
				// pointer.
				selectRow(xmlTable.getTable().rowAtPoint(new Point(e.getX(), e.getY())));
			}
		});

		jTextComponent.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				sLastValue = ISearcher.this.jTextComponent.getText(); 
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				// Only a permanent focus loss closes the popup and stops a pending search thread.
				if (!e.isTemporary()) {
					synchronized (this) {
						setPopupVisible(false);
						if (searchThread != null) {
							searchThread.stopThread();
							searchThread = null;
						}
					}
				}
			}
		});

		jTextComponent.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					if (bPopupVisible) {
						applyValue(nSelectedRow);
					}
					break;
				case KeyEvent.VK_UP:
					if (nSelectedRow > 0) {
						selectRow(nSelectedRow - 1);
					}
					break;
				case KeyEvent.VK_DOWN:
					// With 5 rows and nSelectedRow at 4, Down does nothing.
					if (nSelectedRow < xmlTable.getTable().getModel().getRowCount() - 1) {
						selectRow(nSelectedRow + 1);
					}
					break;
				default:
					prepareSearch();
				}
			}
		});
	}

	/**
	 * Bereitet die Suche vor.<br>
	 * Bei einer Suchverzögerung über 50 ms wird die Suche verzögert in einem searchThread gestartet, sonst direkt ausgeführt.<br>
	 * {@link #search()} wird dann aus der searchThread Klasse aufgerufen.
	 */
	public void prepareSearch() {
		if (bDoUpdate && jTextComponent.isEditable() && jTextComponent.isEnabled() && !jTextComponent.getText().equals(sLastValue)) {
			synchronized(this) {
				if (bPopupVisible) {
					setPopupVisible(false);
				}
				
				// Each keystroke stops the previous thread and starts a new one; empty text starts
				// none and leaves the popup hidden.
				if (parameter.getSearchDelay() > 50) {
					// inkrementelle suche nur starten, wenn keine weiteren eingaben vorgenommen wurden
					if (searchThread != null) {
						searchThread.stopThread();
					}
					if (jTextComponent.getText().length() > 0) {
						searchThread = new ISearchThread(this);
						searchThread.start();
					}
				} else {
					// direkte suche
					if (jTextComponent.getText().length() > 0) {
						// In direct mode the query runs on the calling thread, here the key
						// handler's thread.
						search();
					}
				}
			}
		}
	}

	/**
	 * Führt die Suche aus.<br>
	 * Diese Methode soll NICHT manuell aus dem Code aufgerufen werden.
	 * @see #prepareSearch()
	 */
	public void search() {
		try {
			// Suchauftrag starten 
			if (serverJob == null) {
				serverJob = new ISearchServerJob(parameter);
			}

			sLastValue = jTextComponent.getText();
			serverJob.setSearchValue(jTextComponent.getText());
			// A thread that has already been replaced by a newer one skips the query entirely.
			if (searchThread == null || searchThread == Thread.currentThread()) {
				final ISearchServerJob job = (ISearchServerJob) ServerJobList.execute(serverJob);
				// Captured so the event-thread callback can check that this search is still the
				// current one.
				final Thread thread = Thread.currentThread();

				// Tabelle und Popup im Event-Thread aktualisieren
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							synchronized (ISearcher.this) {
								// Checked again on the event thread, since a newer keystroke may
								// have replaced the thread in the meantime; in direct mode
								// searchThread is null and results always apply.
								if (searchThread == null || searchThread == thread) {
									xmlTable.getXMLTableModel().setData(job.getResult().getDataRowList());
									
									// The first row is preselected so Enter applies it at once; an
									// empty result sets -1, and setPopupVisible then shows the
									// no-result label.
									if (job.getResult().getDataRowList().size() > 0) {
										selectRow(0);
										xmlTable.getTable().repaint();
									} else {
										selectRow(-1);
									}
				
									setPopupVisible(true);
								}
							}
						} catch (Exception ex) {
							Util.getApplicationAdapter().showException(ex, jTextComponent);
						}
					}
				});
			}
		} catch (Exception ex) {
			Util.getApplicationAdapter().showException(ex, jTextComponent);
		}
	}

	/**
	 * Wählt den eintrag und schreibt den wert in die parentKomponente.
	 * @param nRow Zeile
	 */
	protected void applyValue(int nRow) {
		if (nRow >= 0) {
			DataRow row = xmlTable.getXMLTableModel().getDataRow(nRow);

			bDoUpdate = false; // verhindert erzeugung eines neuen threads, da der wert bereits gesetzt ist
			// The listener receives the row's primary key data, not the displayed text.
			listener.setValue(row.getPrimaryKeyData().getData());
			bDoUpdate = true;
			setPopupVisible(false);
		}
	}

	// popup einblenden/ausblenden
	protected void setPopupVisible(boolean bVisible) {
		if (bVisible) {
			PopupFactory factory = PopupFactory.getSharedInstance();
			// The popup is placed in screen coordinates directly below the text field.
			Point p = jTextComponent.getLocationOnScreen();
			Component comp;

			if (xmlTable.getXMLTableModel().getRowCount() > 0) {
				if (parameter.isShowTableHeader()) {
					// erweiterung der höhe um den header
					Dimension sizeTable = xmlTable.getTable().getPreferredSize();
					// The popup gets the table's height plus the header's height plus 3 pixels;
					// for example, a 20 px header and an 80 px table give 103 px.
					Dimension size = new Dimension(sizeTable.width, xmlTable.getTable().getTableHeader().getPreferredSize().height + sizeTable.height + 3);
	
					xmlTable.setPreferredSize(size);
				}

				// Without a header, only the bare table is shown in the popup.
				comp = parameter.isShowTableHeader() ? xmlTable : xmlTable.getTable();
			} else {
				comp = jNoResultLabel;
			}

			// A new popup is requested from the shared factory on every show.
			popup = factory.getPopup(jTextComponent, comp, p.x, p.y + jTextComponent.getHeight());
			
			popup.show();
		} else {
			// popup is still null if nothing has been shown yet.
			if (popup != null) {
				popup.hide();
			}
		}
		bPopupVisible = bVisible;
	}

	/**
	 * Wählt eine Zeile aus. 
	 * @param nRow Zeile (0 .. Anz.-1)
	 */
	protected void selectRow(int nRow) {
		nSelectedRow = nRow;

		// The old selection is always cleared; a row is highlighted again only for indexes of 0 or
		// above.
		xmlTable.getTable().clearSelection();
		if (nRow >= 0) {
			xmlTable.getTable().getSelectionModel().setSelectionInterval(nRow, nRow);
		}
	}

	public ISearchParameter getParameter() {
		return parameter;
	}

	public void setParameter(ISearchParameter parameter) {
		this.parameter = parameter;
	}
}
