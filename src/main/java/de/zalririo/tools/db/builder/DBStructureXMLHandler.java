/*
 * Reads an XML description of a database structure with SAX and passes each finished element to
 * DefaultDBBuilder. A start tag creates a working bean in one of the fields dbTable, dbPrimaryKey,
 * dbIndex, dbForeignKey, dbView or dbSql. For views and SQL, characters appends the text to the
 * open bean. The matching end tag checks the bean, hands it on and sets the field back to null.
 * The version attribute of the database tag is compared with nVersionDB, which must be set
 * beforehand; if the database is already current, parsing stops with a SAXException and
 * isBDBUpToDate returns true. Foreign keys are collected in a map and checked together at the end
 * of the document, after which every loaded extension is finished.
 */
package de.zalririo.tools.db.builder;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.builder.beans.DBForeignKey;
import de.zalririo.tools.db.builder.beans.DBForeignKeyColumn;
import de.zalririo.tools.db.builder.beans.DBIndex;
import de.zalririo.tools.db.builder.beans.DBIndexColumn;
import de.zalririo.tools.db.builder.beans.DBPrimaryKey;
import de.zalririo.tools.db.builder.beans.DBSql;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.db.builder.beans.DBView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler zum Parsen der XML-Datei.
 */
public class DBStructureXMLHandler extends DefaultHandler
{

  /**
   * Messages are looked up by key in a bundle named after this class's fully qualified name.
   */
  private final static ResourceBundle rb = ResourceBundle.getBundle(
      DBStructureXMLHandler.class.getName());

  /**
   * Set by the parser through setDocumentLocator; startElement uses it to attach the current
   * document position to a SAXParseException.
   */
  protected Locator locator;

  /**
   * Receives the finished tables, views, SQL statements and foreign keys, and supplies the log and
   * database passed to extensions.
   */
  protected DefaultDBBuilder defaultDBBuilder;

  /** Version DB */
  protected int nVersionDB;

  /** Version XML */
  protected int nVersionXML;

  /** Verzeichnis der Daten-Dateien */
  private String sDataDir;

  /** true, wenn die DB schon auf dem Stand ist */
  private boolean bDBUpToDate;

  // Arbeitsspeicher

  /** Table-Element */
  protected DBTable dbTable;

  /** PrimaryKey-Element */
  protected DBPrimaryKey dbPrimaryKey;

  /** Index-Element */
  protected DBIndex dbIndex;

  /** ForeignKey-Element */
  protected DBForeignKey dbForeignKey;

  /** View-Element */
  protected DBView dbView;

  /** Sql-Element */
  protected DBSql dbSql;

  /** Liste aller Foreign-Keys als Map */
  protected Map<String, DBForeignKey> foreignKeyMap = new HashMap<String, DBForeignKey>();

  /** Liste der Erweiterungen */
  protected List<DBBuilderExtension> extensionList;

  /** true, wenn unbekannte Tags ignoriert werden sollen */
  protected boolean bIgnoreCustomTags = false;

  /**
   * Initialisiert den Handler
   * 
   * @param defaultDBBuilder der verwendete Builder
   */
  public DBStructureXMLHandler(DefaultDBBuilder defaultDBBuilder)
  {
    this.defaultDBBuilder = defaultDBBuilder;
  }

  /**
   * @param nVersionDB the nVersionDB to set
   */
  public void setVersionDB(int nVersionDB)
  {
    // Must be called before parsing, because the database, extension and sql tags read this value;
    // 0 turns off the up-to-date abort in startDatabaseElement.
    this.nVersionDB = nVersionDB;
  }

  /**
   * @return the version
   */
  public int getVersionXML()
  {
    return nVersionXML;
  }

  /**
   * @return the bDBUpToDate
   */
  public boolean isBDBUpToDate()
  {
    return bDBUpToDate;
  }

  /**
   * @return the sDataDir
   */
  public String getDataDir()
  {
    return sDataDir;
  }

  /**
   * Prüft den Wert einer Versionszahl
   * 
   * @param s der Versionswert
   * @param sError der Fehlertext bei einem Fehler
   * @return die Versionsnummer
   * @throws SAXException bei einem Fehler
   */
  private int getNumber(String s, String sError) throws SAXException
  {
    // A null or empty value gives 0, which callers treat as "not given"; for example an empty
    // endVersion becomes 0 and later means no upper bound. A value such as "1a" throws a
    // SAXException with sError as its text.
    if (s != null && s.length() > 0)
    {
      try
      {
        return Integer.parseInt(s);
      }
      catch (NumberFormatException ex)
      {
        throw new SAXException(sError);
      }
    }
    return 0;
  }

  /**
   * Verarbeitung des &lt;database&gt;-Tags. Ermittelt die Version der
   * XML-Datei. Ist die DB gleich alt oder neuer, wird der Vorgang abgebrochen.
   * 
   * @param attributes Attribute des &lt;database&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startDatabaseElement(Attributes attributes) throws SAXException
  {
    String sVersion = null;

    // Unknown attributes are ignored here, unlike in startExtensionElement.
    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("version"))
      {
        sVersion = sValue;
      }
      else if (sAttribute.equals("dataDir"))
      {
        sDataDir = sValue;
      }
      else if (sAttribute.equals("ignoreCustomTags"))
      {
        // Any value other than "true" (in any case) gives false; the flag only affects start tags
        // that come after this one.
        bIgnoreCustomTags = sValue.equalsIgnoreCase("true");
      }
    }

    // Only a missing attribute is rejected here; an empty version passes and getNumber turns it
    // into 0.
    if (sVersion == null)
    {
      throw new SAXException(rb.getString("exception.missingVersion"));
    }

    nVersionXML = getNumber(sVersion,
        Util.getLocalizedMessage(rb, "exception.invalidVersion", sVersion));

    // Example: a DB version of 5 and an XML version of 5 or lower mark the database as current.
    // The exception stops the parse, and the caller tells this case apart from a real error
    // through isBDBUpToDate. startElement rewraps it as a SAXParseException with the same message.
    if (nVersionDB != 0 && nVersionDB >= nVersionXML)
    {
      bDBUpToDate = true;
      throw new SAXException("Datenbank ist auf dem neusten Stand");
    }
  }

  /**
   * Lädt die angegebene Klasse und speichert in der Liste der Erweiterungen,
   * wenn sie sich qualifiziert.
   * 
   * @param attributes Attribute des &lt;extension&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startExtensionElement(Attributes attributes) throws SAXException
  {
    // nBegin and nEnd default to 0, so a missing beginVersion admits every DB version from 0 up.
    String sClass = null;
    int nBegin = 0;
    int nEnd = 0;

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("class"))
      {
        sClass = sValue.trim();
      }
      else if (sAttribute.equals("beginVersion"))
      {
        nBegin = getNumber(sValue,
            Util.getLocalizedMessage(rb, "exception.invalidBeginVersion", sValue));
      }
      else if (sAttribute.equals("endVersion"))
      {
        nEnd = getNumber(sValue,
            Util.getLocalizedMessage(rb, "exception.invalidEndVersion", sValue));
      }
      else
      {
        // Unlike the other tags, an unknown attribute on an extension is an error.
        throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
      }
    }

    // A missing or blank class attribute skips the extension silently.
    if (sClass != null && sClass.length() > 0)
    {
      Class extClass = null;

      try
      {
        // The class is loaded even when the version check below excludes it, so an unknown class
        // name fails in any case.
        extClass = Class.forName(sClass);
      }
      catch (ClassNotFoundException ex)
      {
        throw new SAXException(Util.getLocalizedMessage("exception.classNotFound", sClass), ex);
      }

      // An endVersion of 0, whether missing or empty, means the range has no upper bound.
      if (nEnd == 0)
      {
        nEnd = Integer.MAX_VALUE;
      }

      // nur wenn die Version in den Grenzen liegt, Klasse zu den Erweiterungen
      // hinzufügen
      if (nBegin <= nVersionDB && nVersionDB <= nEnd)
      {
        if (extensionList == null)
        {
          extensionList = new ArrayList<DBBuilderExtension>();
        }

        try
        {
          // Needs an accessible no-argument constructor. If the class is not a DBBuilderExtension,
          // the cast throws ClassCastException, which startElement wraps in its generic exception
          // branch.
          DBBuilderExtension ext = (DBBuilderExtension) extClass.newInstance();
          ext.init(defaultDBBuilder.getLog(), defaultDBBuilder.getDatabase(), nVersionDB,
              nVersionXML);

          extensionList.add(ext);
        }
        catch (InstantiationException ex)
        {
          throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", sClass),
              ex);
        }
        catch (IllegalAccessException ex)
        {
          throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", sClass),
              ex);
        }
      }
    }
  }

  /**
   * Verarbeitung des &lt;table&gt;-Tags
   * 
   * @param attributes Attribute des &lt;table&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startTableElement(Attributes attributes) throws SAXException
  {
    // Replaces any earlier table; the columns, keys and indexes that follow are attached to this
    // object until the end tag.
    dbTable = new DBTable();

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("name"))
      {
        dbTable.setName(sValue.trim());
      }
      else if (sAttribute.equals("clearBeforeImport"))
      {
        dbTable.setClearBeforeImport(sValue.equalsIgnoreCase("true"));
      }
    }

    if (dbTable.getName() == null || dbTable.getName().length() == 0)
    {
      throw new SAXException(rb.getString("exception.tableName"));
    }

    // Extensions are notified in the order in which their tags appeared.
    if (extensionList != null)
    {
      for (DBBuilderExtension ext : extensionList)
      {
        ext.startTableElement(dbTable.getName());
      }
    }
  }

  /**
   * Verarbeitung des &lt;/table&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endTableElement() throws SAXException
  {
    // The builder checks the table before the extensions see it in endTableElement.
    defaultDBBuilder.checkTable(dbTable);

    if (extensionList != null)
    {
      for (DBBuilderExtension ext : extensionList)
      {
        ext.endTableElement(dbTable);
      }
    }

    // A null value marks that no table is open.
    dbTable = null;
  }

  /**
   * Verarbeitung des &lt;primaryKey&gt;-Tags
   * 
   * @param attributes Attribute des &lt;primaryKey&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startPrimaryKeyElement(Attributes attributes) throws SAXException
  {
    dbPrimaryKey = new DBPrimaryKey();

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("name"))
      {
        dbPrimaryKey.setName(sValue.trim());
      }
    }

    if (dbPrimaryKey.getName() == null || dbPrimaryKey.getName().length() == 0)
    {
      throw new SAXException(rb.getString("exception.primaryKeyName"));
    }
  }

  /**
   * Verarbeitung des &lt;/primaryKey&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endPrimaryKeyElement() throws SAXException
  {
    // Requires an enclosing table tag, because dbTable is dereferenced here.
    dbTable.setPrimaryKey(dbPrimaryKey);
    dbPrimaryKey = null;
  }

  /**
   * Verarbeitung des &lt;index&gt;-Tags
   * 
   * @param attributes Attribute des &lt;index&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startIndexElement(Attributes attributes) throws SAXException
  {
    dbIndex = new DBIndex();

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("name"))
      {
        dbIndex.setName(sValue.trim());
      }
      else if (sAttribute.equals("unique"))
      {
        dbIndex.setUnique(sValue.equalsIgnoreCase("true"));
      }
    }

    if (dbIndex.getName() == null || dbIndex.getName().length() == 0)
    {
      throw new SAXException(rb.getString("exception.indexName"));
    }
  }

  /**
   * Verarbeitung des &lt;/index&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endIndexElement() throws SAXException
  {
    dbTable.addIndex(dbIndex);
    dbIndex = null;
  }

  /**
   * Verarbeitung des &lt;foreignKey&gt;-Tags
   * 
   * @param attributes Attribute des &lt;foreignKey&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startForeignKeyElement(Attributes attributes) throws SAXException
  {
    // The foreign key reads its settings directly from the tag's attributes.
    dbForeignKey = new DBForeignKey(attributes);
  }

  /**
   * Verarbeitung des &lt;/foreignKey&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endForeignKeyElement() throws SAXException
  {
    // A foreign key outside a table keeps whatever table its attributes set; inside a table, the
    // enclosing table name is applied.
    if (dbTable != null)
    {
      dbForeignKey.setTable(dbTable.getName());
    }

    // After the check, the key is stored under its lower-cased name, so two keys whose names
    // differ only in case leave only the later one in the map.
    dbForeignKey.check();

    // in Liste speichern
    foreignKeyMap.put(dbForeignKey.getName().toLowerCase(), dbForeignKey);
    dbForeignKey = null;
  }

  /**
   * Verarbeitung des &lt;column&gt;-Tags
   * 
   * @param attributes Attribute des &lt;column&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startColumnElement(Attributes attributes) throws SAXException
  {
    // Routing goes in priority order: primary key, index, foreign key, and finally the table
    // itself. Example: a column inside an index inside a table lands in the index, because dbIndex
    // is not null. Primary key columns store only the untrimmed name attribute.
    if (dbPrimaryKey != null)
    {
      for (int i = 0; i < attributes.getLength(); i++)
      {
        String sAttribute = attributes.getQName(i);
        String sValue = attributes.getValue(i);

        if (sAttribute.equals("name"))
        {
          dbPrimaryKey.getColumns().add(sValue);
        }
      }
    }
    else if (dbIndex != null)
    {
      dbIndex.getColumns().add(new DBIndexColumn(attributes));
    }
    else if (dbForeignKey != null)
    {
      dbForeignKey.getColumns().add(new DBForeignKeyColumn(attributes));
    }
    else
    {
      dbTable.getColumns().add(new DBTableColumn(attributes));
    }
  }

  /**
   * Verarbeitung des &lt;view&gt;-Tags
   * 
   * @param attributes Attribute des &lt;view&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startViewElement(Attributes attributes) throws SAXException
  {
    dbView = new DBView();

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("name"))
      {
        dbView.setName(sValue.trim());
      }
      else if (sAttribute.equals("columns"))
      {
        dbView.setColumns(sValue.trim());
      }
    }

    if (dbView.getName() == null || dbView.getName().length() == 0)
    {
      throw new SAXException(rb.getString("exception.viewName"));
    }
  }

  /**
   * Verarbeitung des &lt;/view&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endViewElement() throws SAXException
  {
    // The statement is the text gathered by characters; it is trimmed, and an absent or
    // whitespace-only body is an error.
    String s = dbView.getStatement();

    if (s != null)
    {
      s = s.trim();

      if (s.length() > 0)
      {
        dbView.setStatement(s);
        defaultDBBuilder.checkView(dbView);
        // dbView is cleared only on success, so characters keeps appending to a view that failed
        // the check.
        dbView = null;
      }
      else
      {
        throw new SAXException(rb.getString("exception.viewStatement"));
      }
    }
    else
    {
      throw new SAXException(rb.getString("exception.viewStatement"));
    }
  }

  /**
   * Verarbeitung des &lt;sql&gt;-Tags
   * 
   * @param attributes Attribute des &lt;sql&gt;-Tags
   * @throws SAXException bei einem Fehler
   */
  protected void startSqlElement(Attributes attributes) throws SAXException
  {
    dbSql = new DBSql();

    for (int i = 0; i < attributes.getLength(); i++)
    {
      String sAttribute = attributes.getQName(i);
      String sValue = attributes.getValue(i);

      if (sAttribute.equals("beginVersion"))
      {
        dbSql.setBeginVersion(getNumber(sValue,
            Util.getLocalizedMessage(rb, "exception.invalidBeginVersion", sValue)));
      }
      else if (sAttribute.equals("endVersion"))
      {
        dbSql.setEndVersion(getNumber(sValue,
            Util.getLocalizedMessage(rb, "exception.invalidEndVersion", sValue)));
      }
    }
  }

  /**
   * Verarbeitung des &lt;/sql&gt;-Tags
   * 
   * @throws SAXException bei einem Fehler
   */
  protected void endSqlElement() throws SAXException
  {
    // Like endViewElement, this requires a non-blank body, even for statements that the version
    // range later skips.
    String s = dbSql.getStatement();

    if (s != null)
    {
      s = s.trim();

      if (s.length() > 0)
      {
        dbSql.setStatement(s);

        // nur wenn die Version in den Grenzen liegt, Sql-Anweisung ausführen
        int t1 = dbSql.getBeginVersion();
        // Example: beginVersion 2 with endVersion 4 and a DB version of 5 skips the statement;
        // with endVersion 0 the upper bound is MAX_VALUE and the statement is run.
        int t2 = dbSql.getEndVersion() > 0 ? dbSql.getEndVersion() : Integer.MAX_VALUE;

        if (t1 <= nVersionDB && nVersionDB <= t2)
        {
          defaultDBBuilder.checkSql(dbSql);
        }

        // Cleared whether the statement ran or was skipped, so later text is no longer appended to
        // it.
        dbSql = null;
      }
      else
      {
        throw new SAXException(rb.getString("exception.sqlStatement"));
      }
    }
    else
    {
      throw new SAXException(rb.getString("exception.sqlStatement"));
    }
  }

  /**
   * Called by the parser before the document events; the locator reports the current line and
   * column.
   */
  @Override
  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }

  /**
   * Resets the parsing state so the handler can parse again. nVersionDB, nVersionXML and
   * bIgnoreCustomTags are not reset here.
   */
  @Override
  public void startDocument() throws SAXException
  {
    bDBUpToDate = false;
    sDataDir = null;

    dbTable = null;
    dbPrimaryKey = null;
    dbIndex = null;
    dbForeignKey = null;
    dbView = null;
    dbSql = null;
    extensionList = null;
    foreignKeyMap.clear();
  }

  /**
   * Foreign keys are checked only after the whole document has been read, then the map is emptied.
   * After that, extensions get finish in list order.
   */
  @Override
  public void endDocument() throws SAXException
  {
    // Prüfung aller Foreign-Keys
    defaultDBBuilder.checkForeignKeys(foreignKeyMap);
    foreignKeyMap.clear();

    if (extensionList != null)
    {
      for (DBBuilderExtension ext : extensionList)
      {
        ext.finish();
      }
    }
  }

  /**
   * Dispatch uses the qualified name in tag. A SAXException from a handler method is rewrapped as
   * a SAXParseException carrying the locator's position, which keeps the message but drops the
   * cause. Any other exception is wrapped with a generic parsing message.
   */
  @Override
  public void startElement(String uri, String localName, String tag, Attributes attributes)
      throws SAXException
  {
    try
    {
      if (tag.equals("database"))
      {
        startDatabaseElement(attributes);
      }
      else if (tag.equals("table"))
      {
        startTableElement(attributes);
      }
      else if (tag.equals("primaryKey"))
      {
        startPrimaryKeyElement(attributes);
      }
      else if (tag.equals("index"))
      {
        startIndexElement(attributes);
      }
      else if (tag.equals("foreignKey"))
      {
        startForeignKeyElement(attributes);
      }
      else if (tag.equals("column"))
      {
        startColumnElement(attributes);
      }
      else if (tag.equals("view"))
      {
        startViewElement(attributes);
      }
      else if (tag.equals("sql"))
      {
        startSqlElement(attributes);
      }
      else if (tag.equals("extension"))
      {
        startExtensionElement(attributes);
      }
      else if (!bIgnoreCustomTags)
      {
        // Unknown tags are errors unless the database tag enabled ignoreCustomTags.
        throw new SAXException(Util.getLocalizedMessage("xml.exception.tag", tag));
      }
    }
    catch (SAXException ex)
    {
      throw new SAXParseException(ex.getMessage(), locator);
    }
    catch (Exception ex)
    {
      throw new SAXException(Util.getLocalizedMessage("xml.exception.parsing"), ex);
    }
  }

  /**
   * No exceptions are rewrapped here, and end tags that are not listed, including column, are
   * ignored.
   */
  @Override
  public void endElement(String uri, String localName, String tag) throws SAXException
  {
    if (tag.equals("table"))
    {
      endTableElement();
    }
    else if (tag.equals("primaryKey"))
    {
      endPrimaryKeyElement();
    }
    else if (tag.equals("index"))
    {
      endIndexElement();
    }
    else if (tag.equals("foreignKey"))
    {
      endForeignKeyElement();
    }
    else if (tag.equals("view"))
    {
      endViewElement();
    }
    else if (tag.equals("sql"))
    {
      endSqlElement();
    }
  }

  /**
   * The parser may deliver a single text node in several chunks, so text is appended. A view takes
   * precedence over sql, and text outside both is dropped.
   */
  @Override
  public void characters(char[] buf, int offset, int len)
  {
    // Inhalt übernehmen

    // View-Inhalt
    if (dbView != null)
    {
      // The first chunk starts the statement; later chunks are concatenated onto it.
      if (dbView.getStatement() == null)
        dbView.setStatement(new String(buf, offset, len));
      else
        dbView.setStatement(dbView.getStatement() + new String(buf, offset, len));
    }
    // Sql -Inhalt
    else if (dbSql != null)
    {
      if (dbSql.getStatement() == null)
        dbSql.setStatement(new String(buf, offset, len));
      else
        dbSql.setStatement(dbSql.getStatement() + new String(buf, offset, len));
    }
  }

}
