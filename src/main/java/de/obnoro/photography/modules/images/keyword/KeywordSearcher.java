/*
 * Suggests keywords while the user types into a text component and passes the chosen keyword, or
 * the typed text, to a KeywordSearchListener. Each key release calls prepareSearch. When the text
 * has changed since the last search, it filters the client's keyword map by case-insensitive name
 * prefix, sorts the hits and shows at most 15 of them in a popup below the field, or a no-result
 * label if nothing matches. Enter or a mouse press hands the selected row to applyValue. Up and
 * Down move the selection only while the popup is shown. A permanent focus loss hides the popup.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.text.JTextComponent;

/**
 * Klasse zum Suchen von Schlagworten in einer TextComponent.
 * 
 */
public final class KeywordSearcher
{
	private static final ResourceBundle rb =
        ResourceBundle.getBundle(KeywordSearcher.class.getName());

	protected KeywordSearchListener listener;
	/** Text-Component, in dem der Suchstring steht */
	protected JTextComponent jTextComponent;
	protected Popup popup;
	protected JList jList;
	private final DefaultListModel listModel;
	protected boolean bPopupVisible;
	/**
	 * Index of the highlighted row, or -1 for none; Enter with -1 submits the typed text instead
	 * of a list entry.
	 */
	protected int nSelectedRow;
	
	/**
	 * While false, prepareSearch does nothing; applyValue clears it around the listener call so
	 * text changes made there start no search.
	 */
	protected boolean bDoUpdate = true;
	/**
	 * Text at the last search or focus gain. Keys that leave the text unchanged, such as Down,
	 * therefore do not re-run the search and lose the current selection.
	 */
	protected String sLastValue;
	
	protected JLabel jNoResultLabel;
	
	
    /**
     * Erzeugt einen KeywordSearcher für die angegebene TextComponent.
     * 
     * @param jTextComponent text component
     * @param listener the keyboard listener for the key search
     */
    public static KeywordSearcher create(
        final JTextComponent jTextComponent,
        final KeywordSearchListener listener)
    {
        return new KeywordSearcher(jTextComponent, listener);
    }
    
    // Konstruktor
    private KeywordSearcher(
        final JTextComponent jTextComponent,
        final KeywordSearchListener listener)
    {
        this.listener = listener;
        this.jTextComponent = jTextComponent;
        listModel = new DefaultListModel();
        jList = new JList(listModel);
        // Liste erhält einen Rahmen
        jList.setBackground(new Color(255, 255, 255));
        jList.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.BLACK, 1),
            BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        jList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                // A press applies the row under the pointer at once, so the mouse needs no
                // separate confirmation step.
                applyValue(jList.locationToIndex(
                    new Point(e.getX(), e.getY())));
            }
        });
        jList.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(final MouseEvent e)
            {
                // Hovering moves the selection, so Enter after hovering applies the row under the
                // pointer.
                selectRow(jList.locationToIndex(
                    new Point(e.getX(), e.getY())));
            }
        });

        jNoResultLabel = new JLabel(rb.getString("noResultLabel.text"));
        jNoResultLabel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.BLACK, 1),
            BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        jTextComponent.addFocusListener(new FocusListener()
        {
            public void focusGained(final FocusEvent e)
            {
                // Recording the text on focus gain keeps an unchanged field from starting a search
                // on the first key release.
                sLastValue = jTextComponent.getText();
            }
            public void focusLost(final FocusEvent e)
            {
                // Bei lostFocus wird nur noch ein Event mit isTemporary=false
                // gefeuert
                if (e.isTemporary() == false)
                {
                    // Temporary focus losses keep the popup open; only a permanent loss hides it.
                    setPopupVisible(false);
                }
            }
        });
        jTextComponent.addKeyListener(new MyKeyAdapter());
    }
    
    /**
     * Prüfen, ob nach dem Tastendruck die Suchliste angezeigt werden muss
     * bzw. aktualisiert werden muss.
     */
    public void prepareSearch()
    {
        // Runs only for an editable, enabled field whose text differs from sLastValue.
        if (bDoUpdate && jTextComponent.isEditable() && jTextComponent.isEnabled() &&
            !jTextComponent.getText().equals(sLastValue))
        {
            // Liste ausblenden
            if (bPopupVisible) {
                // The old popup is hidden first because search stores a new Popup in the same
                // field, after which the old one could no longer be hidden.
                setPopupVisible(false);
            }
            // Suche starten
            if (jTextComponent.getText().length() > 0) {
                // Emptied text leaves the popup hidden, so no list appears for an empty field.
                search();
            }
        }
    }
	
    private void search()
    {
        try
        {
            listModel.removeAllElements();
            
            sLastValue = jTextComponent.getText();
            // Both sides are lowercased for the prefix test. For example, "ber" matches both
            // "Berg" and "berlin", and only keywords whose isInclude is true are offered.
            final String sSearch = sLastValue.toLowerCase();

            final Map<Integer,Keyword> map =
                Client.getInstance().getKeywords().getKeywordMap();
            final List<Keyword> list = new ArrayList<Keyword>();
            Keyword keyword = null;
            for (final Iterator<Keyword> iterator =
                            map.values().iterator(); iterator.hasNext(); )
            {
                keyword = iterator.next();
                if (keyword.isInclude() &&
                    keyword.getName().toLowerCase().startsWith(sSearch))
                {
                    list.add(keyword);
                }
            }

            // Sorting uses Keyword's natural order, so the 15-entry cut keeps the first hits in
            // that order, not the map's iteration order.
            if (list.size() > 0) {
                // Liste sortieren
                Collections.sort(list);
            }
            int nCount = 0;
            for (final Iterator<Keyword> iterator = list.iterator();
                                iterator.hasNext();)
            {
                keyword = iterator.next();
                listModel.addElement(new KeywordWrapper(keyword));
                // With 40 matches, the loop stops after the 15th sorted entry.
                if (++nCount == 15) {
                    break;
                }
            }
            // The first row is preselected so Enter takes the top hit; with no hits, -1 makes
            // Enter submit the typed text.
            selectRow(nCount > 0 ? 0 : -1);
            setPopupVisible(true);
        }
        catch (final Exception ex)
        {
            // Any failure while searching is shown to the user relative to the text component
            // instead of being thrown from the key handler.
            Util.getApplicationAdapter().showException(ex, jTextComponent);
        }
    }
	
	/**
	 * Wert in der Liste Übernehmen oder Bearbeitung abbrechen.
	 */
    private void applyValue(final int nRow)
    {
        if (nRow >= 0)
        {
            final KeywordWrapper kw = (KeywordWrapper)
                listModel.getElementAt(nRow);
            bDoUpdate = false;
            // The listener's result decides the outcome: true closes the popup and clears the
            // field, false leaves both as they are so the user can correct the input.
            final boolean b = listener.setKeyword(kw.getKeyword());
            bDoUpdate = true;
            if (b) {
                setPopupVisible(false);
                jTextComponent.setText(null);
            }
        }
        else if (jTextComponent.getText().length() > 0) {
            // Es ist kein Eintrag in der Liste ausgewählt.
            // Der in den TextComponent eingetragene Text wird als neuer
            // Wert übernommen
            bDoUpdate = false;
            // The free text is submitted unchanged, with its original case, not the lowercased
            // search string.
            final boolean b = listener.setKeyword(jTextComponent.getText());
            bDoUpdate = true;
            if (b) {
                setPopupVisible(false);
                jTextComponent.setText(null);
            }
        }
    }
	
	/**
	 * Popup-Liste ein-bzw. ausblenden.
	 * 
     * @param bVisible true to set visible
	 */
    private void setPopupVisible(final boolean bVisible)
    {
        if (bVisible)
        {
            final PopupFactory factory = PopupFactory.getSharedInstance();
            // The popup is placed directly below the field using screen coordinates, which
            // requires the component to be showing.
            final Point p = jTextComponent.getLocationOnScreen();
            final Component comp;
            if (listModel.getSize() > 0) {
                comp = jList;
            }
            else {
                comp = jNoResultLabel;
            }
            // PopupFactory supplies a new Popup on each call, so the field holds only the most
            // recently shown one.
            popup = factory.getPopup(jTextComponent, comp, p.x,
            	p.y + jTextComponent.getHeight());
            popup.show();
        }
        else
        {
            if (popup != null) {
                popup.hide();
            }
            // Hiding always resets the selection to -1, so a later Enter cannot apply a row from a
            // list that is no longer visible.
            selectRow(-1);
        }
        bPopupVisible = bVisible;
    }
	
	/**
	 * Die angegebene Zeile in der Liste auswählen.
	 * 
     * @param nRow
	 */
    private void selectRow(final int nRow)
    {
        nSelectedRow = nRow;
        // Man muss immer den Eintrag löschen, da in den meisten Fällen intern
        // vergleicht, ob das objekt bereits ausgewählt ist.
        jList.clearSelection();
        if (nRow >= 0) {
            jList.setSelectedIndex(nRow);
        }
    }
	
	
	private class MyKeyAdapter extends KeyAdapter
	{
		public MyKeyAdapter()
		{
			super();
		}
		
		// Tastendruck prüfen und ggf. Vervollständigung vornehmen
        @Override
		public void keyPressed(final KeyEvent e)
		{
            // Enter and Escape are always consumed. Up at row 0 or Down at the last row is not
            // consumed and falls through to the listener.
            switch (e.getKeyCode())
            {
                case KeyEvent.VK_ENTER:
                    // Ausgewählten Wert übernehmen
                    applyValue(nSelectedRow);
                    e.consume();
                    break;
                    
                case KeyEvent.VK_ESCAPE:
                    // Bearbeitung abbrechen
                    setPopupVisible(false);
                    selectRow(-1);
                    // After this, keyReleased sees "" differing from sLastValue, but the length
                    // check in prepareSearch then keeps the popup closed.
                    jTextComponent.setText("");
                    e.consume();
                    break;
                    
                case KeyEvent.VK_UP:
                    // Zur vorherigen Zeile springen
                    if (bPopupVisible && nSelectedRow > 0) {
                        selectRow(nSelectedRow - 1);
                        e.consume();
                    }
                    break;
                    
                case KeyEvent.VK_DOWN:
                    // Zur nächsten Zeile springen
                    if (bPopupVisible &&
                        nSelectedRow < listModel.getSize() - 1) {
                        selectRow(nSelectedRow + 1);
                        e.consume();
                    }
                    break;
            }
            // Only keys not handled here reach the listener, so navigation keys used by the popup
            // never act twice.
            if (!e.isConsumed()) {
                listener.keyPressed(e);
            }
		}
        
        @Override
        public void keyReleased(final KeyEvent e)
        {
            // Searching on release rather than press ensures the typed character is already in the
            // text.
            prepareSearch();
            listener.keyReleased(e);
        }
	}

    private class KeywordWrapper
    {
        private final Keyword keyword;
        
        public KeywordWrapper(final Keyword keyword)
        {
            this.keyword = keyword;
        }
        
        public Keyword getKeyword()
        {
            return keyword;
        }
        
        public String toString()
        {
            // The list's default renderer shows this string, so each entry displays the keyword's
            // name together with its description.
            return keyword.getNameAndDescription();
        }
    }
}
