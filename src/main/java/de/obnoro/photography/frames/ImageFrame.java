/*
 * Shows one image file in a scrollable, zoomable Swing window. showImage loads the file into the
 * label and fits it to the viewport. Mouse clicks, the wheel, toolbar actions and the percentage
 * combo box all end in zoomImage, which limits the label size, keeps the focus point in place and
 * writes the resulting percentage back into the combo box. Window bounds are read from the
 * client's UI settings under the given key at construction and written back under the same key on
 * shutdown. Zoom arithmetic depends on the border difference that the first setVisible call
 * measures, so the frame must be shown before any image is loaded.
 */
package de.obnoro.photography.frames;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

public class ImageFrame extends javax.swing.JFrame implements ShutdownListener {

    public static final String SETTINGS_KEY_IMAGE_FRAME = "IMAGE_FRAME"; // NOI18N
    public static final String SETTINGS_KEY_RELEASE_FRAME = "RELEASE_FRAME"; // NOI18N

    /**
     * Each zoom step scales width and height by about 1.414, so the area doubles or halves per
     * step and two steps double or halve the linear size.
     */
    private static final double ZOOM_FACTOR = Math.sqrt(2.0);
    
    private static final ResourceBundle rb = ResourceBundle.getBundle(ImageFrame.class.getName());
    
    /**
     * The pattern "0" rounds the displayed percentage to a whole number, for example 70.7 becomes
     * "71".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0");
    private JScrollPane jScrollPane;
    private ImageLabel imageLabel;
    
    /**
     * One key is used both to restore the bounds in init and to save them in shutdown, so two
     * frames with different keys keep separate window positions.
     */
    private final String sSettingsKey;    
    /**
     * Holds the gap between the scroll pane size and the label size, such as borders and insets.
     * It is -1 until the first setVisible call. Subtracting it from the scroll pane size gives the
     * area the label can fill without scroll bars.
     */
    private int nSizeWidthDiff = -1, nSizeHeightDiff = -1;
    private Cursor oldCursor;
    private int nMousePosX, nMousePosY;
    private boolean bDragOperationPerformed;
    /**
     * Set while zoomImage writes the rounded percentage into the combo box. Without it, the action
     * event would zoom again to that rounded value.
     */
    private boolean bDisableComboBoxListener;
    /**
     * True when the last zoom exactly filled the available viewport area; only then does a window
     * resize refit the image.
     */
    private boolean bFullImage;
    private File currentFile;
    /**
     * The size last applied by zoomImage. A repeated request for the same size returns early.
     */
    private int nCurrentWidth, nCurrentHeight;
    
    /**
     * initComponents must run before init, because init adds actions to the toolbar and items to
     * the combo box that initComponents creates.
     */
    public ImageFrame(String sSettingsKey) {
        this.sSettingsKey = sSettingsKey;
        initComponents();
        init();        
    }
    
    private void init() {
        UiUtil.addToolBarAction(jToolBar, new ShowFullImageAction());
        UiUtil.addToolBarAction(jToolBar, new ShowFullSizeAction());
        UiUtil.addToolBarAction(jToolBar, new ZoomInAction());
        UiUtil.addToolBarAction(jToolBar, new ZoomOutAction());
        UiUtil.addToolBarAction(jToolBar, new MetadataAction());

        // The presets are successive divisions by the zoom factor: 100, 70.7, 50, 35.4, 25, 17.7
        // and 12.5, rounded.
        jSizeComboBox.addItem("100");
        jSizeComboBox.addItem("71");
        jSizeComboBox.addItem("50");
        jSizeComboBox.addItem("35");
        jSizeComboBox.addItem("25");
        jSizeComboBox.addItem("18");
        jSizeComboBox.addItem("12");        
        // Only a text editor component can take the select-all-on-focus behaviour.
        if (jSizeComboBox.getEditor().getEditorComponent() instanceof JTextComponent) {
            UiUtil2.addSelectAllFocusListener((JTextComponent)jSizeComboBox.getEditor().getEditorComponent());
        }
        
        imageLabel = new ImageLabel();
        imageLabel.setRenderQuality(true);
        imageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                jImageLabelMousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                jImageLabelMouseReleased(e);
            }
        });
        imageLabel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                jImageLabelMouseDragged(e);
            }
        });
        imageLabel.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                jImageLabelMouseWheelMoved(e);
            }
        });
        UiUtil2.setComponentSizeForChars(jSizeComboBox, 4.0F);
        FontUtil.setFontToBold(jSizeVarLabel);
        jScrollPane = new JScrollPane(imageLabel);
        getContentPane().add(jScrollPane,  BorderLayout.CENTER);
                
        // Registering here lets shutdown persist the window bounds.
        Client.getInstance().addShutdownListener(this);               
        setIconImage(Client.getInstance().getWindowImage());
        
        // With no stored bounds, the frame opens at 800 x 600 and is centred.
        String s = Client.getInstance().getUISetting(sSettingsKey);
        if (s != null) {
            setBounds(Util.string2Rectangle(s));
        }else {
            setBounds(0, 0, 800, 600);
            UiUtil.centerComponent(this);
        }
    }
    
    @Override
    public void setVisible(boolean bVisible) {
        super.setVisible(bVisible);
        
        // Measured once, on the first call only, because the sizes are only meaningful after the
        // frame has been laid out and shown.
        if (nSizeWidthDiff < 0) { // First call
            nSizeWidthDiff = jScrollPane.getWidth() - imageLabel.getWidth();
            nSizeHeightDiff = jScrollPane.getHeight() - imageLabel.getHeight();
        }
    }
    
    public void showImage(File file) throws Exception {
        // A hidden frame ignores the call completely, so the file, title and label stay unchanged.
        if (isVisible()) {
            currentFile = file;
            if (file != null) {
                setTitle(file.getCanonicalPath());
            }else {
                setTitle("");
            }
            imageLabel.showImage(file);
            // Resetting the remembered size stops zoomImage from skipping the fit when the new
            // image leads to the same size as the old one.
            nCurrentWidth = nCurrentHeight = -1;
            showFullImage();
            jSizeVarLabel.setText(file != null ? imageLabel.getImageWidth() + " x " + imageLabel.getImageHeight() : "");
        }
    }

    @Override
    public void shutdown() throws Exception {
        Client.getInstance().setUISetting(sSettingsKey, Util.rectangle2String(getBounds()));
    }
    
    private void jImageLabelMousePressed(MouseEvent e) {
        // The previous cursor is kept so mouse release can restore it.
        oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        nMousePosX = e.getX();
        nMousePosY = e.getY();
        bDragOperationPerformed = false;
    }

    private void jImageLabelMouseReleased(MouseEvent e) {
        setCursor(oldCursor);        
        // A press and release without any drag counts as a click: a plain click zooms in and an
        // Alt-click zooms out, both around the clicked point.
        if (!bDragOperationPerformed) {
            if ((e.getModifiers() & InputEvent.ALT_MASK) == 0) {
                zoomIn(e.getX(), e.getY());
            }else {
                zoomOut(e.getX(), e.getY());
            }
        }
    }

    private void jImageLabelMouseDragged(MouseEvent e) {
        // Subtracting the pointer movement from the scroll positions makes the image follow the
        // pointer. For example, dragging 20 px right with the horizontal value at 100 sets it to
        // 80.
        int x = jScrollPane.getHorizontalScrollBar().getValue() - (e.getX() - nMousePosX), y = jScrollPane.getVerticalScrollBar().getValue() - (e.getY() - nMousePosY);
        jScrollPane.getHorizontalScrollBar().setValue(x);
        jScrollPane.getVerticalScrollBar().setValue(y);
        bDragOperationPerformed = true;
    }

    private void jImageLabelMouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation, with the wheel turned away from the user, zooms in; zero or
        // positive zooms out.
        if (e.getWheelRotation() < 0) {
            zoomIn(e.getX(), e.getY());
        }else {
            zoomOut(e.getX(), e.getY());
        }
    }
        
    private void showFullImage() {
        // The area left after the border difference is the fit size; -1, -1 makes zoomImage keep
        // the centre of the visible region.
        int width = jScrollPane.getWidth() - nSizeWidthDiff, height = jScrollPane.getHeight() - nSizeHeightDiff;
        zoomImage(width, height, -1, -1);
    }

    private void zoomIn(int x, int y) {
        try {
            double nImageWidth = imageLabel.getImageWidth(), nImageHeight = imageLabel.getImageHeight();
            if (nImageWidth > 0 && nImageHeight > 0) {
                // Each ratio says how far the label is below native size on that axis. Taking the
                // smallest ratio, capped at the zoom factor, keeps both axes at or below native
                // resolution. A factor of 1 or less means the image is already at native size, so
                // nothing happens.
                double dFactorX = nImageWidth / imageLabel.getWidth(), dFactorY = nImageHeight / imageLabel.getHeight();
                double dFactor = Math.min(Math.min(dFactorX, dFactorY), ZOOM_FACTOR);
                if (dFactor > 1) {
                    double dWidth, dHeight;
                    // The axis with the larger ratio is scaled and the other follows from the
                    // image aspect ratio. For example, a 4000 x 3000 image shown at 1000 x 750
                    // gives ratios 4 and 4, a step of 1.414, a height of 1060.6 and a width of
                    // 1414.2, so zoomImage receives 1414 x 1060.
                    if (dFactorX > dFactorY) {
                        dWidth = imageLabel.getWidth() * dFactor;
                        dHeight = dWidth / nImageWidth * nImageHeight;
                    }else {
                        dHeight = imageLabel.getHeight() * dFactor;
                        dWidth = dHeight / nImageHeight * nImageWidth;
                    }
                    zoomImage((int)dWidth, (int)dHeight, x, y);
                }
            }
        }catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void zoomOut(int x, int y) {
        try {
            double dImageWidth = imageLabel.getImageWidth(), dImageHeight = imageLabel.getImageHeight();
            if (dImageWidth > 0 && dImageHeight > 0) {
                double dScrollWidth = jScrollPane.getWidth() - nSizeWidthDiff, sScrollHeight = jScrollPane.getHeight() - nSizeHeightDiff;
                // These ratios say how far the label exceeds the available viewport area. The
                // larger one, capped at the zoom factor, is the step. A value of 1 or less means
                // the image already fits, so nothing happens.
                double dFactorX = imageLabel.getWidth() / dScrollWidth, dFactorY = imageLabel.getHeight() / sScrollHeight;
                double dFactor = Math.min(Math.max(dFactorX, dFactorY), ZOOM_FACTOR);
                if (dFactor > 1) {
                    double dWidth, dHeight;
                    // For example, a 4000 x 3000 image shown at 1414 x 1060 in a 1000 x 700 area
                    // gives ratios 1.414 and 1.514 and a step of 1.414. The height becomes 749.5
                    // and the width 999.4, so zoomImage receives 999 x 749.
                    if (dFactorX > dFactorY) {
                        dWidth = imageLabel.getWidth() / dFactor;
                        dHeight = dWidth / dImageWidth * dImageHeight;
                    }else {
                        dHeight = imageLabel.getHeight() / dFactor;
                        dWidth = dHeight / dImageHeight * dImageWidth;
                    }
                    zoomImage((int)dWidth, (int)dHeight, x, y);
                }
            }
        }catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    private void zoomImage(int nWidth, int nHeight, int x, int y) {
        if (nWidth == nCurrentWidth && nHeight == nCurrentHeight) {
            return;
        }
        // If either axis would exceed native size, both are set to native size, so the aspect
        // ratio is kept.
        if (nWidth > imageLabel.getImageWidth() || nHeight > imageLabel.getImageHeight()) {
            nWidth = imageLabel.getImageWidth();
            nHeight = imageLabel.getImageHeight();
        }
        // The size is enlarged to the full viewport area only when both axes are smaller than it;
        // a size smaller on just one axis is kept.
        if (nWidth < jScrollPane.getWidth() - nSizeWidthDiff && nHeight < jScrollPane.getHeight() - nSizeHeightDiff) {
            nWidth = jScrollPane.getWidth() - nSizeWidthDiff;
            nHeight = jScrollPane.getHeight() - nSizeHeightDiff;
        }
        nCurrentWidth = nWidth;
        nCurrentHeight = nHeight;
        bFullImage = nWidth == jScrollPane.getWidth() - nSizeWidthDiff && nHeight == jScrollPane.getHeight() - nSizeHeightDiff;
        JScrollBar jScrollBarX = jScrollPane.getHorizontalScrollBar(), jScrollBarY = jScrollPane.getVerticalScrollBar();
        // Both coordinates negative means no pointer position, so the centre of the visible region
        // becomes the focus point.
        if (x < 0 && y < 0) {
            x = jScrollBarX.getValue() + jScrollBarX.getVisibleAmount() / 2;
            y = jScrollBarY.getValue() + jScrollBarY.getVisibleAmount() / 2;
        }
        // The focus point's offset inside the visible area is kept fixed, so the same image spot
        // stays under the pointer after resizing.
        int xr = x - jScrollBarX.getValue(), yr = y - jScrollBarY.getValue();
        // The old size must be read before the viewport resizes the label, because the focus point
        // is rescaled by the ratio of new size to old size.
        int nWidthOld = imageLabel.getWidth(), nHeightOld = imageLabel.getHeight();
        Dimension dim = new Dimension(nWidth, nHeight);
        imageLabel.setPreferredSize(dim);
        jScrollPane.getViewport().setViewSize(dim);
        // For example, with an old width of 1000, a new width of 1414, x at 500 and an offset of
        // 200, x becomes 707 and the scroll value becomes 507.
        x = imageLabel.getWidth() * x / nWidthOld;
        y = imageLabel.getHeight() * y / nHeightOld;
        jScrollBarX.setValue(x - xr);
        jScrollBarY.setValue(y - yr);
        // The percentage shown is the smaller of the two axis scales, because after a fit the axes
        // can differ.
        double dX = 100.0 * imageLabel.getWidth() / imageLabel.getImageWidth();
        double dY = 100.0 * imageLabel.getHeight() / imageLabel.getImageHeight();
        bDisableComboBoxListener = true;
        jSizeComboBox.setSelectedItem(decimalFormat.format(dX < dY ? dX : dY));
        bDisableComboBoxListener = false;
    }
    
    /**
     * Diese Methode ist innerhalb des Konstruktors zur Initialisierung der Form
     * erforderlich (WARNUNG: Diesen Quelltext nicht modifizieren !)
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jControlPanel = new JPanel();
        jToolBar = new JToolBar();
        jSizeComboBox = new JComboBox<String>();
        jSizeUnitLabel = new JLabel();
        jSizeLabel = new JLabel();
        jSizeVarLabel = new JLabel();

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        jControlPanel.add(jToolBar);

        // The combo box is editable so any percentage can be typed, not only the presets.
        jSizeComboBox.setEditable(true);
        jSizeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSizeComboBoxActionPerformed(evt);
            }
        });

        jControlPanel.add(jSizeComboBox);

        jSizeUnitLabel.setText("%");
        jControlPanel.add(jSizeUnitLabel);

        jSizeLabel.setText(rb.getString("size.label"));
        jSizeLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        jControlPanel.add(jSizeLabel);
        jControlPanel.add(jSizeVarLabel);

        getContentPane().add(jControlPanel, BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents

    private void jSizeComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jSizeComboBoxActionPerformed

        try {
            // imageLabel is still null when events fire during initComponents, before init creates
            // it.
            if (imageLabel != null && !bDisableComboBoxListener) {
                Object o = jSizeComboBox.getSelectedItem();
                if (o != null) {
                    try {
                        // A comma is accepted as the decimal separator, so "35,5" gives 0.355 of
                        // native size. zoomImage then limits out-of-range values, and text that
                        // cannot be parsed leaves the zoom unchanged.
                        double dValue = Double.parseDouble(o.toString().replace(',', '.')) / 100.0;
                        zoomImage((int)(imageLabel.getImageWidth() * dValue), (int)(imageLabel.getImageHeight() * dValue), -1, -1);
                    }catch (NumberFormatException ex) {
                        // Invalid input is ignored
                    }
                }
            }
        }catch (Exception ex) {
            Client.getInstance().showException(ex);
        }                
        
    }//GEN-LAST:event_jSizeComboBoxActionPerformed

    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // A view zoomed by hand keeps its size on resize; only a fitted view is refitted.
        if (bFullImage) {
            showFullImage();
        }
    }//GEN-LAST:event_formComponentResized

    private final class ShowFullImageAction extends CommandAction {
        
        public ShowFullImageAction() {
            super.init(null, rb.getString("showFullImageAction.toolTipText"), null, "ShowFullImage24.gif", "control 0");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                showFullImage();
            }catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    } 
    
    private final class ShowFullSizeAction extends CommandAction {
        
        public ShowFullSizeAction() {
            // Bound to Ctrl+Alt+0. It requests native size; zoomImage still enlarges it to the
            // viewport area when the image is smaller on both axes.
            super.init(null, rb.getString("showFullSizeAction.toolTipText"), null, "ShowFullSize24.gif", "control alt 0");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                zoomImage(imageLabel.getImageWidth(), imageLabel.getImageHeight(), -1, -1);
            }catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    } 
    
    private final class ZoomInAction extends CommandAction {
        
        public ZoomInAction() {
            super.init(null, rb.getString("zoomInAction.toolTipText"), null, "toolbarButtonGraphics/general/ZoomIn24.gif", "control Z");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // -1, -1 zooms around the centre of the visible area, not a pointer position.
            zoomIn(-1, -1);
        }
    }
    
    private final class ZoomOutAction extends CommandAction {
        
        public ZoomOutAction() {
            super.init(null, rb.getString("zoomOutAction.toolTipText"), null, "toolbarButtonGraphics/general/ZoomOut24.gif", "control alt Z");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            zoomOut(-1, -1);
        }
    }
    
    private final class MetadataAction extends CommandAction {
        
        public MetadataAction() {
            super.init(null, rb.getString("metadataAction.toolTipText"), null, "Metadata24.gif", null);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Shows the file last passed to showImage, which may be null if none was given.
                Client.getInstance().showMetadata(currentFile, true);
            }catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }
    
    // Variablendeklaration - nicht modifizieren//GEN-BEGIN:variables
    private JComboBox<String> jSizeComboBox;
    private JLabel jSizeLabel;
    private JPanel jControlPanel;
    private JToolBar jToolBar;
    private JLabel jSizeUnitLabel;
    private JLabel jSizeVarLabel;
    // Ende der Variablendeklaration//GEN-END:variables
    
}
