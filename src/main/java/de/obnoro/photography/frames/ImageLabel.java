/*
 * Holds one image, either loaded from a file or set directly, and repaints whenever it changes;
 * paintComponent hands it with the quality flag to UiUtil2.drawScaledImage.
 */
package de.obnoro.photography.frames;

import de.obnoro.photography.tools.UiUtil2;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageLabel extends JLabel {

    private Image image; 
    private File currentFile;
    private boolean bRenderQuality = false;
    
    public void showImage(File file) throws Exception {
        // Compares references, so only the identical File object skips reloading; an equal but
        // distinct File reloads.
        if (file != currentFile) {
            currentFile = file;
            if (file != null) {                        
                image = new ImageIcon(file.toURI().toURL()).getImage();
            }
            else {
                image = null;
            }
            repaint();
        }        
    }
    
    /**
     * Leaves currentFile unchanged, so showImage with that same File object afterwards does
     * nothing.
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }
    
    public int getImageWidth() {
        // Image.getWidth returns -1 while the size is still unknown.
        return image != null ? image.getWidth(this) : 0;
    }
    
    public int getImageHeight() {
        return image != null ? image.getHeight(this) : 0;
    }
    
    public void setRenderQuality(boolean bRenderQuality) {
        // Triggers no repaint; takes effect on the next paint.
        this.bRenderQuality = bRenderQuality;
    }
    
    @Override
    public void paintComponent(Graphics g) {            
        super.paintComponent(g);        
        UiUtil2.drawScaledImage(this, g, image, bRenderQuality);
    }
    
}
