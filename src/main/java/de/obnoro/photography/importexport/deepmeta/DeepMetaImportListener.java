package de.obnoro.photography.importexport.deepmeta;

/**
 * Listener Interface used while importing from Deep Meta.
 */
public interface DeepMetaImportListener {

    /**
     * Notifies about the current progress.
     * @param sMessage Message to show
     * @param nProgress Percentage of progress (0-100)
     */
    void progress (String sMessage, int nProgress);
}
