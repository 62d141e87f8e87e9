/*
 * Carries an ImageData array through a drag-and-drop transfer inside the same JVM. The static
 * block builds the single flavor once. setImageData must be called before the transfer, because
 * getTransferData returns whatever array was last set.
 */
package de.obnoro.photography.modules.images;

import de.obnoro.photography.data.ImageData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ImagesTransferable implements Transferable {
    public static DataFlavor DATA_FLAVOR;
    private static DataFlavor[] dataFlavors;
    static {
        try {
            // The local object reference MIME type passes the array reference itself, not a
            // serialized copy. If the class lookup fails, both static fields stay null.
            DATA_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=" +
                ImagesTransferable.class.getName());
            dataFlavors = new DataFlavor[] { ImagesTransferable.DATA_FLAVOR };
        } catch (ClassNotFoundException e) {
        }
    }

    private ImageData[] imageData;

    public ImagesTransferable() {
    }

    public DataFlavor[] getTransferDataFlavors() {
        return ImagesTransferable.dataFlavors;
    }

    public boolean isDataFlavorSupported(final DataFlavor dataFlavor) {
        return dataFlavor.equals(ImagesTransferable.DATA_FLAVOR);
    }

    /**
     * Returns the array for any flavor passed in, or null if setImageData was never called.
     */
    public Object getTransferData(final DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
        return this.imageData;
    }

    public void setImageData(final ImageData[] newImageData) {
        this.imageData = newImageData;
    }
}
