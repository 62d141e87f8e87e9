package de.zalririo.tools.db.builder;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.file.Log;

import org.xml.sax.SAXException;

/**
 * Basis-Implementierung einer Erweiterung des {@link DBBuilder}.
 */
public abstract class AbstractDBBuilderExtension implements DBBuilderExtension
{

  protected Log log;

  protected Database db;

  /**
   * Initialisiert die Erweiterung
   * 
   * @param log Log-System
   * @param db Datenbank
   * @param nVersionDB aktuelle Version der Datenbank
   * @param nVersionXML Version der XML-Datei
   * @throws SAXException bei einem Fehler
   */
  @Override
  public void init(Log log, Database db, int nVersionDB, int nVersionXML) throws SAXException
  {
    this.log = log;
    this.db = db;
  }

  /**
   * Wird aufgerufen, wenn ein &lt;table&gt;-Tag geöffnet wird.
   * 
   * @param sTable Name der Tabelle
   * @throws SAXException bei einem Fehler
   */
  @Override
  public void startTableElement(String sTable) throws SAXException
  {

  }

  /**
   * Wird aufgerufen, wenn ein &lt;/table&gt;-Tag geschlossen wird.
   * 
   * @param table Table-Elemente
   * @throws SAXException bei einem Fehler
   */
  @Override
  public void endTableElement(DBTable table) throws SAXException
  {

  }

  /**
   * Wird aufgerufen, wenn der Builder durchgelaufen ist.
   * 
   * @throws SAXException bei einem Fehler
   */
  @Override
  public void finish() throws SAXException
  {

  }

}
