package de.obnoro.photography.modules.upload;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.tools.FTPUtil;
import de.obnoro.photography.tools.ImageUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 * Worker für die Datei-Übertragung 
 */
public class UploadWorker extends SwingWorker<Object,UploadDataEvent> {
    // Timeout-Werte
    private static final int URL_TIMEOUT = 1000*60;         // Timeout für URL-Aufrufe (Millisekunden)
    private static final int FTP_NOOP_TIMEOUT = 1000*60;    // Timeout für NOOP bei FTP-Übertragungen (Millisekunden)
    
    private static final ResourceBundle rb = ResourceBundle.getBundle(UploadWorker.class.getName());
    
    private final UploadDataListener listener;
    private final UploadData uploadData;
    private final UploadDBModule dbModule;
    private final List<UploadImageData> imageDataList;
    private FTPClient ftpClient;
    private Account currentAccount = null;
    private File destDir = null;
    private int nPos;
    private ImageContainer imageContainer;
    private Account webserverAccount;   // Pseudo-Account für Webserver-Uploads

    /**
     * Konstruktor
     * @param listener Event-Listener für die Kommunikation mit dem GUI
     * @param uploadData Allgemeine Daten für die Upload-Funktion
     * @param imageDataList Liste der zu übertragenden Bilder
     */
    public UploadWorker(UploadDataListener listener, UploadData uploadData, List<UploadImageData> imageDataList) {
        this.listener = listener;
        this.uploadData = uploadData;
        this.imageDataList = imageDataList;
        uploadData.setUploadWorker(this);
        dbModule = (UploadDBModule)Client.getInstance().getDatabaseModule("UPLOAD");
    }

    /**
     * Methode, die alle notwendigen Arbeiten ausführt
     * @return null, das Ergebnis wird separat ausgewertet
     * @throws Exception
     */
    @Override
    protected Object doInBackground() throws Exception {
        try {
            Account account, ftpErrorAccount = null;
            UploadImageData data;
            boolean bTransfered, bLastFTPTransferOk, bScriptsUploaded, bUploadScripts;
            int nLastWebserverUploadIndex;
            uploadData.setUploadStartTime(System.currentTimeMillis());
            ftpClient = new FTPClient();
            ftpClient.setAutoNoopTimeout(FTP_NOOP_TIMEOUT);
            nPos = 0;
            nLastWebserverUploadIndex = getLastWebserverUploadIndex(imageDataList);
            bTransfered = false;
            bLastFTPTransferOk = false;
            bUploadScripts = Configuration.getBooleanProperty("DISTRIBUTOR_SCRIPT_UPLOAD", false);
            bScriptsUploaded = false;
            while (nPos < imageDataList.size() && !isCancelled()) {
                // Anzeige der Position in der Bilderliste
                publish(new UploadDataEvent(2,nPos));
                // Die Haupt-Verarbeitung
                data = imageDataList.get(nPos);
                bTransfered = false;
                if (data.isUploadPossible()) {
                    // Account für die Verarbeitung ermitteln
                    if (data.getAccountNr() > 0)
                        account = Accounts.getAccount(data.getAccountNr());
                    else {
                        if (webserverAccount == null) {
                            webserverAccount = new Account();
                            webserverAccount.setName(rb.getString("webserver"));
                            Agency agency = new Agency(rb.getString("webserver"),Configuration.getProperty("DISTRIBUTOR_FTP_HOST"));
                            webserverAccount.setAgency(agency);
                            webserverAccount.setFTPUpload(true);
                            // Hack: Auslesen der Verschlüsselungsinformationen ohne Passwort (wird nicht benötigt)
                            String sEncryption = Configuration.getProperty("DISTRIBUTOR_FTP_ENCRYPTION");
                            webserverAccount.setFTPEncryption(FTPUtil.convertEncryption(sEncryption));
                        }
                        account = webserverAccount;
                    }
                    if (account == null || account == ftpErrorAccount) {
                        // Unbekannter Account?
                        if (account == null)
                            publishMessage(Util.getLocalizedMessage(rb,"unknownAgency",data.getAccountNr()));
                    } else {
                        // Wenn kein FTP-Client erzeugt wurde weil eine Exception auftrat werden weitere Versuche unternommen
                        if (ftpClient == null) {
                            ftpClient = new FTPClient();
                            ftpClient.setAutoNoopTimeout(FTP_NOOP_TIMEOUT);
                        }
                        ftpErrorAccount = null;
                        Exception exception = null;
                        try {
                            if (!data.isWebserverUpload()) {
                                // Bei Upload über FTP darauf achten, dass Dateien für einen zweiten Upload nach dem ersten
                                // Webserver-Upload-Aufruf übersprungen werden (müssen noch transferiert werden).
                                bLastFTPTransferOk = false;
                                // Wenn Änderung des FTP-Accounts notwendig ist, Verbindung umschalten
                                if (account != currentAccount) {
                                    currentAccount = account;
                                    switchConnection(account,data);
                                }
                                // Scripts auf Webserver laden?
                                if (bUploadScripts && account == webserverAccount && !bScriptsUploaded) {
                                    UploadUtil.uploadScripts(this,ftpClient);
                                    bScriptsUploaded = true;
                                }
                                // Datei uploaden
                                bTransfered = uploadFile(account,data,nPos);
                                bLastFTPTransferOk = bTransfered;
                            } else {
                                // Datei vom FTP-Server auf den Webserver übertragen
                                if (bLastFTPTransferOk) {
                                    try {
                                        bTransfered = transferFile(account,data,nPos);
                                    } catch (Exception ex) {
                                        Client.getInstance().getLog().logException(ex);
                                        data.setStatus(Util.getLocalizedMessage(rb, "stateError", ex.getMessage()));
                                        publishRowUpdated(nPos);
                                        publishMessage(Util.getLocalizedMessage(rb, "errorUpload", ex.getMessage()));
                                    }
                                }
                                // Scripts löschen?
                                if (nPos == nLastWebserverUploadIndex && bUploadScripts && bScriptsUploaded) {
                                    publishMessage(rb.getString("scriptsDelete"));
                                    UploadUtil.deleteScripts(ftpClient);
                                    bScriptsUploaded = false;
                                }
                                
                            }
                        } catch (MethodFailedException ex) {
                            ftpErrorAccount = account; // Account merken, um weitere Versuche zu unterbinden
                            exception = ex;
                            publishRowUpdated(nPos);
                        } catch (FTPException ex) {
                            ftpErrorAccount = account;
                            exception = ex;
                            data.setStatus(Util.getLocalizedMessage(rb, "ftpError", ex.getMessage()));
                            publishRowUpdated(nPos);
                            Client.getInstance().getLog().logException(ex);
                        } catch (Exception ex) {
                            exception = ex;
                            data.setStatus(Util.getLocalizedMessage(rb, "stateError", ex.getMessage()));
                            publishRowUpdated(nPos);
                            Client.getInstance().getLog().logException(ex);
                        }
                        // Bei Exceptions Verbindung schließen
                        if (exception != null) {
                            if (!(exception instanceof MethodFailedException)) {
                                Client.getInstance().getLog().logException(exception);
                                publishMessage(Util.getLocalizedMessage(rb, "errorUpload", exception.getMessage()));
                                if (ftpClient.isConnected()) {
                                    // FTP-Client-Verbindung schließen
                                    publishMessage(Util.getLocalizedMessage(rb, "ftpConnectionClose",ftpClient.getHost()));
                                    try {
                                        ftpClient.disconnect(true);
                                    } catch (Exception ex) {
                                        publishMessage(Util.getLocalizedMessage(rb, "ftpCloseError", ex.getMessage()));
                                    }
                                }
                            }
                            currentAccount = null;
                            ftpClient = null;
                        }
                    }
                }
                // Transferstatistik nachführen
                if (!bTransfered)
                    uploadData.setTotalSize(uploadData.getTotalSize()-data.getFileSize());
                nPos++;
                uploadData.setFileCount(nPos);
            }
            // Nach Abschluß Upload-Time berechnen und neu darstellen
            uploadData.updateRuntime();
            // Wenn FTP-Account verbunden ist muß die Verbindung geschlossen werden
            if (ftpClient != null && ftpClient.isConnected()) {
                // Scripts löschen?
                if (bUploadScripts && bScriptsUploaded) {
                    publishMessage(rb.getString("scriptsDelete"));
                    UploadUtil.deleteScripts(ftpClient);
                }
                publishMessage(Util.getLocalizedMessage(rb, "ftpConnectionClose",ftpClient.getHost()));
                ftpClient.disconnect(true);
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
            return null;
        } finally {
            // Ende der Bearbeitung an das GUI melden
            publish(new UploadDataEvent(8));
        }
        return null;
    }
    /**
     * Ein Event für das GUI absetzen
     */
    public void publishEvent(UploadDataEvent event) {
        publish(event);
    }
    /**
     * Eine Meldung für das GUI absetzen
     */
    public void publishMessage(String s) {
        publish(new UploadDataEvent(s));
    }
    /**
     * Eine Meldung für das GUI absetzen
     * @param s Meldung, die abgesetzt werden soll
     * @param bNewLine true bedeutet, daß die cursorposition auf eine neue Zeile umgesetzt wird
     */
    public void publishMessage(String s, boolean bNewLine) {
        publish(new UploadDataEvent(s,bNewLine));
    }
    /**
     * Einen Tabellen-Eintrag im GUI aktualisieren
     * @param nRow Zeile, die aktualisiert werden soll
     */
    public void publishRowUpdated(int nRow) {
        publish(new UploadDataEvent(4,nRow));
    }

    /**
     * Abgesetzte Events auswerten
     * @param events Liste der Events, die verarbeitet werden sollen
     */
    @Override
    protected void process(List<UploadDataEvent> events) {
        for (UploadDataEvent event : events) {
            listener.valueChanged(event);
        }
    }

    /**
     * Beendigung des Workers
     */
    @Override
    protected void done() {
        super.done();
    }

    /**
     * Umschalten der FTP-Verbindung auf einen neuen Account
     * @param account neuer Account
     * @param data Upload-Image-Data für das zu übertragende Bild
     */
    private void switchConnection(Account account, UploadImageData data) throws Exception {
        if (ftpClient.isConnected()) {
            publishMessage(Util.getLocalizedMessage(rb, "ftpConnectionClose",ftpClient.getHost()));
            try {
                ftpClient.disconnect(true);
            } catch (Exception ex) {
                publishMessage(Util.getLocalizedMessage(rb, "ftpCloseError", ex.getMessage()));
            }
        }
        Agency agency = account.getAgency();
        if (account.isFTPUpload() && agency.isFTPPossible()) {
            // Wichtig: erst Client-Security vorbereiten, dann Verbindung aufbauen
            publishMessage(Util.getLocalizedMessage(rb,"ftpConnectionOpen",account.getName(),agency.getFTPHost(),
                    FTPUtil.getEncryptionDescription(account.getFTPEncryption())));
            FTPUtil.setFTPClientSecurity(ftpClient, String.valueOf(account.getFTPEncryption()));
            ftpClient.setSSLSocketFactory(Client.getInstance().getSSLSocketFactory());
            ftpClient.connect(agency.getFTPHost());
            if (account.getNr() > 0) {
                // Für die Agenturen werden FTP-Daten aus der DB geholt
                AccessData ftpAccessData = Client.getInstance().getGeneralDBModule().getFTPAccessData(account.getNr());
                String sName,sPwd;
                try {
                    sName = ftpAccessData.getName();
                    if (sName == null || sName.length() == 0) {
                        data.setStatus(rb.getString("ftpNameMissing"));
                        publishMessage(Util.getLocalizedMessage(rb, "ftpNameMissing2",agency.getName()));
                        throw new MethodFailedException();
                    }
                } catch (Exception ex) {
                    data.setStatus(rb.getString("ftpNameDecodeError"));
                    publishMessage(Util.getLocalizedMessage(rb,"ftpNameDecodeError2",agency.getName()));
                    throw new MethodFailedException();
                }
                try {
                    sPwd = ftpAccessData.getPassword();
                    if (sPwd == null || sPwd.length() == 0) {
                        data.setStatus(rb.getString("ftpPasswordMissing"));
                        publishMessage(Util.getLocalizedMessage(rb,"ftpPasswordMissing2", agency.getName()));
                        throw new MethodFailedException();
                    }
                } catch (Exception ex) {
                    data.setStatus(rb.getString("ftpPasswordDecodeError"));
                    publishMessage(Util.getLocalizedMessage(rb,"ftpPasswordDecodeError2",agency.getName()));
                    throw new MethodFailedException();
                }
                ftpClient.login(sName,sPwd);
                // Imagedir-Einstellung gefüllt?
                if (agency.getFTPImageDir() != null && agency.getFTPImageDir().length() > 0)
                    ftpClient.changeDirectory(agency.getFTPImageDir());
            } else {
                // Keine Agenturen, hier liegen alle Zugangsdaten in der Konfigurationsdatei
                ftpClient.login(Configuration.getCryptedProperty("DISTRIBUTOR_FTP_USER", Configuration.getUserPassword()),
                        Configuration.getCryptedProperty("DISTRIBUTOR_FTP_PASSWORD",Configuration.getUserPassword()));
                // Ordner, in den die Dateien geschrieben werden sollen
                // (nur beim Upload auf den Webserver!)
                String sPath = Configuration.getProperty("DISTRIBUTOR_FTP_PATH");
                if (sPath != null && sPath.length() > 0)
                    ftpClient.changeDirectory(sPath);
            }
        } else {
            // Kein FTP-Upload möglich
            publishMessage(Util.getLocalizedMessage(rb, "ftpUploadNotPossible", account.getName(), account.getName()));
            // Dateien, die nicht per FTP übertragen werden sollen, in TMP-Verzeichnis
            // ablegen. Machen wir, indem wir TMP-Verzeichnis + Agentur-Namen als Verzeichnis verwenden.
            destDir = new File(Configuration.getProperty("TMP_DIR")+"/"+account.getName());
            if (!destDir.exists())
                destDir.mkdir();
        }
    }

    /**
     * Upload einer Datei
     * @param account zu verwendender Account
     * @param data Image-Daten mit Verweis auf das Bild
     * @param nPos Index in der Liste der zu übertragenden Bilder
     * @return true bei erfolgreicher Übertragung, false wenn Übertragung nicht möglich
     * @throws Exception bei Problemen mit der Übertragung
     */
    private boolean uploadFile(Account account, UploadImageData data, int nPos) throws Exception {
        File tmpFile;
        // Wenn externer Auftrag wird Datei mit exiftool bearbeitet.
        if (data.getAccountNr() > 0) {
            // externe Aufträge: Mit Exiftool Bildinformationen verändern (Tags umsetzen).
            // Resultat ist bearbeitete Datei im TMP-Dir.
            tmpFile = new File(Configuration.getProperty("TMP_DIR")+"/"+data.getFilename());
            try {
                ImageUtil.callExifTool(data.getDirectory(),data,account,tmpFile);
            } catch (MethodFailedException ex) {
                publishMessage(ex.getMessage());
                tmpFile = null;
            }
        } else {
            // Zusammenstellung eines Containers mit allen Bilddateien, die für die gleiche Instanz verwendbar sind
            try {
                data.setStatus(rb.getString("stateCreateContainer"));
                publishRowUpdated(nPos);
                publishMessage(Util.getLocalizedMessage(rb, "createContainer"));
                tmpFile = new File(createContainerFile(nPos));
            } catch (MethodFailedException ex) {
                publishMessage(ex.getMessage());
                tmpFile = null;
            }
        }
        // Datei über FTP hochladen
        boolean bTransfered = false;
        if (tmpFile != null) {
            if (ftpClient.isConnected()) {
                data.setFTPUploadStarted(true);
                ftpClient.upload(tmpFile, new FTPListener(this, uploadData, account, data, nPos));
                // Temporäre Datei nach Verarbeitung löschen
                tmpFile.delete();
                bTransfered = true;
                uploadData.setFtpCount(uploadData.getFtpCount()+1);
            } else {
                // Keine FTP-Verbindung vorhanden, muß manuelle Verarbeitung durchgeführt werden
                File destFile = new File(destDir,data.getFilename());
                // Gibt es eine gleichnamige Datei?
                if (destFile.exists())
                    destFile.delete();
                // Dann Verschieben
                tmpFile.renameTo(destFile);
                // Lokale Statistik fortführen
                uploadData.setLocalCount(uploadData.getLocalCount()+1);
                data.setStatus(rb.getString("stateCreated"));
                dbModule.markImageUploaded(data.getImageNr(),account);
                publishRowUpdated(nPos);
                bTransfered = true;
            }
        }
        return bTransfered;
    }
    
    /** 
     * Erzeugt einen Container mit den Bilddateien, die für eine Instanz erzeugt wurden
     * @param nPos aktuelle Position in der Liste der zu verarbeitenden Dateien
     * @return Dateiname des Containers
     * @throws Exception
     */
    private String createContainerFile(int nPos) throws Exception {
        UploadImageData data, containerData;
        Account account;
        File tmpFile;
        long nOriginalFilesize, nTotalSizeCorrection;
        if (imageContainer == null)
            imageContainer = new ImageContainer();
        // dazugehörige Datei in Liste wird ermittelt
        containerData = imageDataList.get(nPos);
        File file = new File(containerData.getDirectory()+"/"+containerData.getFilename());
        // Ermittlung der Originaldateigröße 
        nOriginalFilesize = file.length();
        nTotalSizeCorrection = 0;
        String sTmpDir = Configuration.getProperty("TMP_DIR");
        // Erzeugen der Containerdatei im TMP-Verzeichnis
        String sFile = sTmpDir+"/image.con";
        file = new File(sFile);
        if (file.exists())
            file.delete();
        // Verschlüsselungskey für Container wird im Konfigurationsfile gespeichert
        imageContainer.open(sFile,Configuration.getWebAccountDataKey());
        // Jetzt durchlaufen wir alle folgenden Dateien, die zum selben Bild gehören, und packen sie in den Container
        nPos++;
        while (nPos < imageDataList.size()) {
            data = imageDataList.get(nPos);
            if (!data.isUploadPossible() || data.getImageNr() != containerData.getImageNr())
                break;
            account = Accounts.getAccount(data.getAccountNr());
            // kein FTP-fähiger Account - hier wird nix in den Container gepackt
            if (account == null || !account.getAgency().isFTPPossible())
                break;
            // Die Datei muß noch verändert werden -> externer Exif-Aufruf
            tmpFile = new File(sTmpDir+"/"+data.getFilename());
            ImageUtil.callExifTool(data.getDirectory(),data,account,tmpFile);
            // Datei in Container eintragen
            imageContainer.addFileToContainer(tmpFile.getCanonicalPath(),account.getNr());
            data.setFileSize(tmpFile.length());
            tmpFile.delete();
            nPos++;
        }
        imageContainer.close();
        // Größe des erzeugten Containers als Upload-Größe verwenden, dafür merken wir uns die Originaldateigröße, damit nachher
        // noch eine Korrektur der Payload-Menge in den Upload-Daten erfolgen kann.
        containerData.setFile(file);
        containerData.setFileSize(file.length());
        nTotalSizeCorrection += file.length()-nOriginalFilesize;
        uploadData.setTotalSize(uploadData.getTotalSize()+nTotalSizeCorrection);
        return sFile;    
    }
    
    /**
     * Überträgt eine Datei vom FTP-Server auf den Webserver. Hierzu wird eine URL aufgerufen, die die Datei dann entsprechend
     * verarbeitet
     * @param account Account, auf den die Datei übertragen werden soll
     * @param data UploadImageData für die Datei
     * @param nRow Position in der Tabelle
     * @return true wenn Übertragung erfolgreich war, false wenn nicht.
     */
    private boolean transferFile(Account account, UploadImageData data, int nRow) throws Exception {
        boolean bResult = false;
        data.setStatus(rb.getString("stateUploadWebserver"));
        publishRowUpdated(nRow);
        publishMessage(Util.getLocalizedMessage(rb,"fileUpload",data.getFilename(),account.getName()));
        // Die Datei wird nicht sofort direkt auf den Webserver übertragen sondern vom FTP-Server per URL-Funktion abgerufen.
        long t1 = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // (hier wichtig: URL-Encode-Funktion für den Dateinamen, wenn Sonderzeichen enthalten sind......)
        // Beispiel-Aufruf: ...?file=<dateiname>&account=14&last=y
        // (das "&last=y" soll signalisieren, daß das die letzte Datei für diesen Account-Eintrag ist)
        sb.append(Configuration.getProperty("DISTRIBUTOR_URL")).append("?file=").append(URLEncoder.encode(data.getFilename(),"UTF-8"));
        sb.append("&account=").append(account.getNr());
        if (nRow == imageDataList.size() -1 ||                                                  // wir sind am Ende der eingelesenen Daten
                imageDataList.get(nRow+1).getImageNr() != data.getImageNr() ||                  // ...nächste Datei gehört zu anderem Bild
                !imageDataList.get(nRow+1).isWebserverUpload())                                 // ...nächste Datei wird nicht auf Webserver übertragen
            sb.append("&last=y");
        URL url = new URL(sb.toString());
        URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(URL_TIMEOUT);
        urlConnection.setReadTimeout(URL_TIMEOUT);
        InputStream inStream = urlConnection.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
        sb = new StringBuilder();
        String s;
        while ((s = in.readLine()) != null) {
            sb.append(s);
            // Debugging: alles loggen
            Client.getInstance().getLog().logInfo("URL-Call Result: "+s);
        }
        inStream.close();
        in.close();
        // Datei als FTP-Übertragung gestartet markieren
        data.setFTPUploadStarted(true);
        s = sb.toString();
        if (s.equals("uploaded")) {
            publishMessage(" "+Util.getLocalizedMessage(rb, "fileUploadTime", (System.currentTimeMillis()-t1)/1000),false);
            data.setStatus(rb.getString("stateUploadedWebserver"));
            data.setTransferedBytes(data.getFileSize());
            // Die Datei wurde auf den Zielserver hochgeladen,
            // diesen Eintrag in der Datenbank vornehmen. 
            try {
                dbModule.markImageUploaded(data.getImageNr(), account);
            } catch (SQLException ex) {
                data.setStatus(rb.getString("stateDBError"));
                Client.getInstance().getLog().logException(ex);
            }
            // Statistik weiterführen
            uploadData.setFtpCount(uploadData.getFtpCount()+1);
            uploadData.setBytesTransferred(data.getFileSize());
            bResult = true;
        } else {
            data.setStatus(s);
            publishMessage(Util.getLocalizedMessage(rb,"fileTransferFailed",data.getFilename(),s));
        }
        publishRowUpdated(nRow);
        return bResult;
    }
    
    /**
     * Ermittelt die Position des letzten Webserver-Upload-Eintrags in der Liste
     * @param list die Liste, die durchsucht werden soll
     * @return Index des letzten Eintrags mit Webserver-Upload, -1 wenn es keinen gibt
     */
    private int getLastWebserverUploadIndex(List<UploadImageData> list) {
        for (int i=list.size()-1;i>=0;i--) {
            if (list.get(i).isWebserverUpload())
                return i;
        }
        return -1;
    }

}
