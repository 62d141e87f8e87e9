package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.xml.sax.SAXException;

/**
 * Shows an image from a database-query.
 * Following attributes will be ignored: prompt, default
 * 
 */
public class ImageWidget extends DataWidget
{
   public ImageWidget()
   {
      component = new JLabel();
      
      ( (JLabel)component ).addComponentListener( new ComponentAdapter()
         {
            public void componentResized( ComponentEvent e )
            {
               if ( bAutoScale )
               {
            	  showImage();
               }
            }
         }
      );

   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      if ( sAttribute.equals( "autoScale" ) )
      {
         bAutoScale = WidgetUtil.convertBoolean( sValue ); 
         bFound = true;
      }
      else if ( sAttribute.equals( "maxSize" ) )
      {
    	 maxSize = WidgetUtil.convertSize( sValue );
         bFound = true;
      }
      else
      {
         bFound = super.setAttribute( sAttribute, sValue );
      }
      return bFound;
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#checkInput()
    */
   public void checkInput() throws MethodFailedException
   {
      if ( bObligatory && imageData == null )
      {
         throw new MethodFailedException( Util.getLocalizedMessage( rb, "warn.selection.obligatory", sName ) );
      }
   }

   /**
    * Image cannot be edited.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setEditable(boolean)
    */
   public void setEditable( boolean bEditable )
   {
   }

   /**
    * Shows from the saved image data an ImageIcon on a PictureLabel.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#showValue()
    */
   public void showValue()
   {
      imageData = (byte[])value;
	  
      if ( imageData != null )
	  {
         try
         {
        	fullImage = ImageIO.read( new ByteArrayInputStream( imageData ) );
         }
         catch ( IOException ex )
         {
            Util.getApplicationAdapter().showException( ex, (Component)component );
         }
	  }
      else
      {
         fullImage = null;
      }
      
      showImage();
   }

   /**
    * Stores image data to value of this widget.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeValue()
    */
   public void storeValue()
   {
	  value = imageData;
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeOriginalState()
    */
   public void storeOriginalState()
   {
	  bImageChanged = false;
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#isOriginalStateChanged()
    */
   public boolean isOriginalStateChanged()
   {
	  return bImageChanged;
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#clearValue()
    */
   public void clearValue()
   {
      super.clearValue();

      fullImage = null;
	  imageData = null;
   }

   /**
    * Reads an image from a file (used by FileButtonWidget).
    */
   public void setImage( String sFilename )
   {
	  try
	  {
         bImageChanged = true;
         
         File file = new File( sFilename );
		 fullImage = ImageIO.read( file );
		 if ( fullImage != null )
		 {
			boolean bResized = false;
			if ( maxSize != null && maxSize.width > 0 && maxSize.height > 0 )
			{
			   imageObserver.init( ImageObserver.WIDTH );
			   int nWidth = fullImage.getWidth( imageObserver );
			   if ( nWidth == -1 )
			   {
				  waitForImageObserver();
				  nWidth = fullImage.getWidth( null );
			   }
			   imageObserver.init( ImageObserver.HEIGHT );
			   int nHeight = fullImage.getHeight( imageObserver );
			   if ( nHeight == -1 )
			   {
				  waitForImageObserver();
				  nHeight = fullImage.getHeight( null );
			   }

			   if ( nWidth > maxSize.width || nHeight > maxSize.height )
			   {
				  double d1 = (double)nWidth / maxSize.width;
				  double d2 = (double)nHeight / maxSize.height;
				  int nNewWidth;
				  int nNewHeight;
				  if ( d1 > d2 )
				  {
					 nNewWidth = maxSize.width;
					 nNewHeight = (int)(nHeight / d1);
				  }
				  else
				  {
					 nNewWidth = (int)(nWidth / d2);
					 nNewHeight = maxSize.height;
				  }
				  BufferedImage im = new BufferedImage( nNewWidth, nNewHeight, BufferedImage.TYPE_INT_RGB );

				  imageObserver.init( ImageObserver.FRAMEBITS + ImageObserver.ALLBITS );
				  boolean bDrawn = im.getGraphics().drawImage( fullImage, 0, 0, nNewWidth, nNewHeight, imageObserver );
				  if ( !bDrawn )
				  {
					 waitForImageObserver();
				  }
				  
				  ByteArrayOutputStream out = new ByteArrayOutputStream();
				  ImageIO.write( im, "jpg", out );
				  imageData = out.toByteArray();
				  bResized = true;
				  
				  fullImage = im;
			   }
			}
			
			if ( !bResized )
			{
			   imageData = new byte[(int)file.length()];

			   BufferedInputStream in =
				  new BufferedInputStream( new FileInputStream( sFilename ) );
			   in.read( imageData );
			   in.close();
			}
			
			showImage();
		 }
		 widgetGroup.checkOriginalState();
	  }
	  catch ( Exception ex )
	  {
		 Util.getApplicationAdapter().showException( ex, (Component)component );
	  }
   }

   /**
    * Shows image in label. Scales to size of label if needed.
    */
   private void showImage()
   {
      Image image = null;
      if ( bAutoScale )
      {
         image = createScaledImage();
      }
      else
      {
         image = fullImage;
      }
      
      ( (JLabel)component ).setIcon( image != null ? new ImageIcon( image ) : null );
   }
   
   /**
    * Creates an image, scaled to the size of the label.
    */
   private Image createScaledImage()
   {
      if ( fullImage != null )
      {
         Dimension dim = ( (JLabel)component ).getSize();
         Insets insets = ( (JLabel)component ).getInsets();
         int nMaxWidth = dim.width - insets.left - insets.right;
         int nMaxHeight = dim.height - insets.top - insets.bottom;
         if ( nMaxWidth > 0 && nMaxHeight > 0 )
         {
            int nWidth = fullImage.getWidth( null );
            int nHeight = fullImage.getHeight( null );
            if ( nWidth > nMaxWidth || nHeight > nMaxHeight ) 
            {
               {
                  double d1 = (double)nWidth / nMaxWidth;
                  double d2 = (double)nHeight / nMaxHeight;
                  int nNewWidth;
                  int nNewHeight;
                  if ( d1 > d2 )
                  {
                     nNewWidth = nMaxWidth;
                     nNewHeight = (int)(nHeight / d1);
                  }
                  else
                  {
                     nNewWidth = (int)(nWidth / d2);
                     nNewHeight = nMaxHeight;
                  }
                  if ( nNewWidth > 0 && nNewHeight > 0 )
                  {
                     return fullImage.getScaledInstance( nNewWidth, nNewHeight, Image.SCALE_DEFAULT );
                  }
               }
            }
            else
            {
               return fullImage;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Returns raw-byte data for an image.
    * Used by FileButtonWidget after loading an image from a file.
    */
   public byte[] getImageData()
   {
      return imageData;
   }

   /**
    * Returns current image.
    */
   public Image getImage()
   {
      return fullImage;
   }

   private void waitForImageObserver()
   {
	  // Warten bis Abmessungen verfuegbar sind (synchrones Nachladen des Bildes)
	  while ( !imageObserver.isReady() )
	  {
		 try { Thread.sleep( 50 ); } catch( Exception ex ) {}
	  }
   }
   
   /**
    * ImageObserver (reads partly loaded image data).
    */
   private class MyImageObserver implements ImageObserver
   {
	  private int nFlags;
	  
	  /**
	   * Flags bereitstellen, die auf das Bild zutreffen muessen, damit
	   * imageUpdate() ein false zurueckgibt. Das Bild ist dann freigegeben.
	   */
	  public void init( int nFlags )
	  {
		 this.nFlags = nFlags;
		 bReady = false;
	  }

	  /**
	   * Wird aufgerufen, wenn das Bild-Objekt modifiziert wurde.
	   */
	  public boolean imageUpdate( Image image, int infoflags, int x, int y, int width, int height )
	  {
		 if ( ( infoflags & nFlags ) != 0 )
		 {
			bReady = true;
			return false;
		 }
		 return true;
	  }
      
	  /**
	   * Abfrage, ob Bild verfuegbar.
	   */
	  public boolean isReady()
	  {
		 return bReady;
	  }
	  
	  private boolean bReady;
   }
   
   private static final ResourceBundle rb = ResourceBundle.getBundle( ImageWidget.class.getName() );
   
   /**
    * If defined as true the image will scaled to the container.
    */
   protected boolean bAutoScale = false;
   
   /**
    * Max size (width x height).
    * Larger images will be scaled to that size after selection (FileButtonWidget).
    */
   protected Dimension maxSize;
   
   /**
    * Image loaded from the database or a file.
    */
   private Image fullImage;

   /**
    * Raw image data.
    */
   private byte[] imageData;

   /**
    * Observer for image-data.
    */
   private MyImageObserver imageObserver = new MyImageObserver();

   /**
    * ImageWidget: Original image changed?
    */
   private boolean bImageChanged;
}
