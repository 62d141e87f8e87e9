package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.SQLPart;

import javax.swing.JComponent;

/**
 *
 * Interface fuer einen PreSelector, der Widgets enthalten kann, um das Suchen zu verfeinern
 */
public interface DataPreSelector
{
    /**
     * Initialisierung
     * @param xmlBrowserPanel der Panel, zu welchem der PreSelector gehoert
     * @throws Exception
     */
    void init(XMLBrowserPanel xmlBrowserPanel) throws Exception;
    /**
     * Basiskomponente des PreSelectors, welche auf den Browserpanel gehaengt wird
     * @return die Komponente
     */
    JComponent getComponent();
    /**
     * Bearbeitbar-Schalter
     * @param bEditable true=editierfaehig
     */
    void setEditable(boolean bEditable);
    /**
     * Validierung der Uebergebenen Daten
     * @return true=Daten sind gueltig
     */
    boolean isInputValid();
    /**
     * Liefert die Suchdaten fuer eine Suche in der DB
     * @return die Suchdaten
     */
    SQLPart getWhereData();
}
