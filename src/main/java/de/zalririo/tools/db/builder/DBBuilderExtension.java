package de.zalririo.tools.db.builder;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.file.Log;

import org.xml.sax.SAXException;

/**
 * Erweiterung des {@link DBBuilder}. Eine Klasse, die sich zu einer
 * Erweiterung qualifiziert, muss konkret diese Schnittstelle implementieren und
 * in der XML-Datei mit dem Tag &lt;extension&gt; referenziert werden.
 * <p>
 * Die Klasse muss zum Classpath gehören. Die Attribute beginVersion und
 * endVersion des &lt;extension&gt;-Tags geben an, ab bis zu welcher
 * Datenbank-Version die Erweiterung ausgeführt wird. Wird beim End-Attribut
 * nichts angegeben, gibt es keine Beschränkung.
 */
public interface DBBuilderExtension
{

  /**
   * Initialisiert die Erweiterung.
   * 
   * @param log Log-System
   * @param db Datenbank
   * @param nVersionDB aktuelle Version der Datenbank
   * @param nVersionXML Version der XML-Datei
   * @throws SAXException bei einem Fehler
   */
  public void init(Log log, Database db, int nVersionDB, int nVersionXML) throws SAXException;

  /**
   * Wird aufgerufen, wenn ein &lt;table&gt;-Tag geöffnet wird.
   * 
   * @param sTable Name der Tabelle
   * @throws SAXException bei einem Fehler
   */
  public void startTableElement(String sTable) throws SAXException;

  /**
   * Wird aufgerufen, wenn ein &lt;/table&gt;-Tag geschlossen wird.
   * 
   * @param dbTable Table-Element
   * @throws SAXException bei einem Fehler
   */

  public void endTableElement(DBTable dbTable) throws SAXException;

  /**
   * Wird aufgerufen, wenn der Builder durchgelaufen ist.
   * 
   * @throws SAXException bei einem Fehler
   */
  public void finish() throws SAXException;

}
