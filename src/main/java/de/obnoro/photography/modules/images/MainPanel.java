package de.obnoro.photography.modules.images;

import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.frames.DockablePanel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Das MainPanel dient als haupt-ui container für die datenbankbasierte bildverwaltung.
 */
public class MainPanel extends DockablePanel implements ShutdownListener {
    private static final ResourceBundle rb = ResourceBundle.getBundle(MainPanel.class.getName());

    /** name für den divider im splitpane */
    private static final String SETTINGS_KEY_DIVIDER = "MAIN_FRAME_DIVIDER"; //$NON-NLS-1$
    /** Das zuletzt ausgewählte Verzeichnis nach dem Start */
    private static final String DATA_KEY_LAST_SELECTED_DIRECTORY = "LAST_SELECTED_DIRECTORY"; //$NON-NLS-1$

    private ImagesDBModule dbModule;

    private DirectoryPanel directoryPanel;
    private ImagesPanel imagesPanel;
    private ImageDataPanel imageDataPanel;

    private int nOldMainDividerLocation;
    private int nDataPanelWidth;

    // -----------------------------------------------------------------------------------------------------------------
    // UI components
    private JScrollPane jImagesScrollPane;
    private JSplitPane jImagesSplitPane;
    private JSplitPane jMainSplitPane;

    /** In dieser Variablen wird des zuletzt ausgewählte Directory gespeichert */
    public String sLastSelectedDirectory;

    /**
     * Initialisiert das MainPanel
     *
     * @throws Exception
     */
    public MainPanel() throws Exception {
        this.initComponents();
    }

    /**
     * Initialisiert des MainPaneel
     *
     * @throws Exception
     */
    @Override
    public void init() throws Exception {
        super.init();
        this.dbModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
        Client.getInstance().addShutdownListener(this);

        // erzeugt das Ui für die verzeichnisübersicht
        this.directoryPanel = new DirectoryPanel(this);
        this.jMainSplitPane.setLeftComponent(this.directoryPanel);

        // erzeugt das Ui für die bildliste
        this.imagesPanel = new ImagesPanel(this);
        this.jImagesScrollPane.setViewportView(this.imagesPanel);

        // erzeugt das Ui für die exif-daten
        this.imageDataPanel = new ImageDataPanel(this);
        this.jImagesSplitPane.setRightComponent(this.imageDataPanel);

        // position der beiden splitpanels lesen und setzen
        final String s = Client.getInstance().getUISetting(SETTINGS_KEY_DIVIDER);
        if (s != null) {
            final StringTokenizer st = new StringTokenizer(s, ","); //$NON-NLS-1$
            // der divider des main splitpane
            int n = Integer.parseInt(st.nextToken());
            if (n > 0) {
                this.jMainSplitPane.setDividerLocation(n);
            } else {
                this.nOldMainDividerLocation = -n;
                this.directoryPanel.setVisible(false);
            }
            // der divider des right splitpane
            this.jImagesSplitPane.setDividerLocation(Integer.parseInt(st.nextToken()));
            if (st.hasMoreTokens()) {
                n = Integer.parseInt(st.nextToken());
                if (n > 0) {
                    this.nDataPanelWidth = n;
                    this.imageDataPanel.setVisible(false);
                }
            }
        } else {
            this.jMainSplitPane.setDividerLocation(200);
            this.jImagesSplitPane.setDividerLocation(600);
        }

        // zuletzt geöffneten ordner wählen
        sLastSelectedDirectory = Client.getInstance().getDataSetting(DATA_KEY_LAST_SELECTED_DIRECTORY);
        directoryPanel.selectLastSelectedDirectory(sLastSelectedDirectory);
    }

    public String getSettingsKeyFrame() {
        return null;
    }

    public Rectangle getDefaultBounds() {
        return null;
    }

    /**
     * Liefert den Frametitel
     *
     * @return Der Frametitel
     */
    public String getFrameTitle() {
        return rb.getString("frame.title");
    }

    /**
     * Liefert den Tab titel
     *
     * @return Der Tabtitel
     */
    public String getTabTitle() {
        return rb.getString("tab.title");
    }

    public ImagesDBModule getDBModule() {
        return this.dbModule;
    }

    public DirectoryPanel getDirectoryPanel() {
        return this.directoryPanel;
    }

    public ImagesPanel getImagesPanel() {
        return this.imagesPanel;
    }

    public ImageDataPanel getImageDataPanel() {
        return this.imageDataPanel;
    }

    /**
     * Die methode führt die aktionen beim wechsel des verzeichnissen durch
     * @param newDirectory Das neue verzeichnis
     */
    public void changeDirectory(final Directory newDirectory) {
        try {
            this.sLastSelectedDirectory = (newDirectory != null) ? newDirectory.getPath() : null;
            this.imageDataPanel.directoryEditStateChanged(newDirectory);
            this.imageDataPanel.showImageData(null);
            this.imagesPanel.directoryEditStateChanged(newDirectory);
            this.imagesPanel.changeDirectory(newDirectory);
            Client.getInstance().showImage(null, false);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Die methode führt die aktionen beim wechsel des bilds durch.
     *
     * @param newImageData Das neue bild
     */
    public void changeImage(final ImageData[] newImageData) {
        try {
            File file = (newImageData != null) && (newImageData.length == 1) ?
                newImageData[0].getFile() : null;
            Client.getInstance().showMetadata(file, false);
            Client.getInstance().showImage(file, false);
            this.imageDataPanel.showImageData(newImageData);
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Diese methode dient dem ein bzw. ausblenden des verzeichnispanels
     */
    public void switchDirectoryPanelVisibility() {
        if (this.directoryPanel.isVisible()) {
            this.nOldMainDividerLocation = this.jMainSplitPane.getDividerLocation();
            this.directoryPanel.setVisible(false);
        } else {
            this.directoryPanel.setVisible(true);
            this.jMainSplitPane.setDividerLocation(this.nOldMainDividerLocation);
            this.nOldMainDividerLocation = 0;
        }
    }

    /**
     * diese methode dient dem ein bzw. ausblenden des datenpanel
     */
    public void switchDataPanelVisibility() {
        if (this.imageDataPanel.isVisible()) {
            this.nDataPanelWidth = jImagesSplitPane.getWidth() - jImagesSplitPane.getDividerLocation();
            this.imageDataPanel.setVisible(false);
        } else {
            this.imageDataPanel.setVisible(true);
            jImagesSplitPane.setDividerLocation(jImagesSplitPane.getWidth() - this.nDataPanelWidth);
            this.nDataPanelWidth = 0;
        }
    }

    /**
     * Leave the panel
     *
     * @param  nCause
     * @throws Exception
     */
    @Override
    public void leave(final byte nCause) throws Exception {
        super.leave(nCause);
        if (nCause != 14) {
            this.imageDataPanel.saveImageData();
        }
    }

    /**
     * Speichert die daten für den shutdown message
     * @throws Exception
     */
    public void shutdown() throws Exception {
        // ermittle die aktuelle position des dividers im maintab
        final int mainDividerLocation = this.nOldMainDividerLocation > 0 ? - this.nOldMainDividerLocation :
                                        this.jMainSplitPane.getDividerLocation();

        // speichere die daten
        Client.getInstance().setUISetting(
            SETTINGS_KEY_DIVIDER, mainDividerLocation + "," + this.jImagesSplitPane.getDividerLocation()
                                  + "," + this.nDataPanelWidth);

        if (Client.getInstance().isDBConnectionValid()) {
            // der zuletzt ausgewählte ordner
            Client.getInstance().getGeneralDBModule().saveSetting(
                "DATA", DATA_KEY_LAST_SELECTED_DIRECTORY,
                this.sLastSelectedDirectory != null ? this.sLastSelectedDirectory : "");
        }
    }

    /**
     * Die methode initialisiert die ui
     */
    private void initComponents() {
        this.jMainSplitPane = new javax.swing.JSplitPane();
        this.jImagesSplitPane = new javax.swing.JSplitPane();
        this.jImagesScrollPane = new javax.swing.JScrollPane();

        this.setLayout(new BorderLayout());

        this.jMainSplitPane.setDividerSize(3);
        this.jImagesSplitPane.setDividerSize(3);
        this.jImagesSplitPane.setResizeWeight(1.0);
        this.jImagesSplitPane.setLeftComponent(this.jImagesScrollPane);

        this.jMainSplitPane.setRightComponent(this.jImagesSplitPane);

        this.add(this.jMainSplitPane, BorderLayout.CENTER);
    }
}
