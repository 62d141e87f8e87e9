package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.Client;
import de.obnoro.photography.Keywords;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.tools.ImageUtil;

import java.sql.SQLException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Model für die Verwaltung von Bildschlagworten
 * 
 */
public final class KeywordModel
{
	private KeywordTreeModel treeModel;
	private KeywordFrameModel frameModel;
	private KeywordListPanel listPanel;
	
	private final KeywordListModel listModel;
	
	/** Aktuelles ImageData */
	private ImageData[] imageDataArray;
    private final KeywordsDBModule keywordsDBModule =
        (KeywordsDBModule)Client.getInstance().getDatabaseModule("KEYWORDS");
	
	private boolean bDirty;
	private int nLastRemovedKeywordNr;
	private int[] lastRemovedKeywordPositions;
	
	
	/**
	 * Konstruktor
	 * 
	 */
	public KeywordModel()
	{
		listModel = new KeywordListModel(this);
		treeModel = new KeywordTreeModel();
	}

    /**
     * KeywordListPanel setzen
     * 
     * @param listPanel the keyword list panel
     */
    public void setKeywordListPanel(final KeywordListPanel listPanel)
    {
        this.listPanel = listPanel;
    }

    /**
     * Returns the keyword tree model.
     * 
     * @return the keyword tree model
     */
	public KeywordTreeModel getTreeModel()
	{
		return treeModel;
	}
	
    /**
     * Creates a new tree model.
     */
    public void refreshTreeModel()
    {
        treeModel = new KeywordTreeModel();
    }

	/**
	 * Returns the keyword list model.
	 * 
     * @return the keyword list model
	 */
	public KeywordListModel getListModel()
	{
		return listModel;
	}
	
	/**
	 * Returns the keyword frame model.
	 * 
     * @return the keyword frame model
	 */
	public KeywordFrameModel getFrameModel()
	{
	    if (frameModel == null) {
	        frameModel = new KeywordFrameModel(this);
	    }
	    
		return frameModel;
	}
	
    /**
	 * Returns the image data array.
	 * 
     * @return the image data array
	 */
	public ImageData[] getImageDataArray()
	{
		return imageDataArray;
	}
	
    /**
     * Sets dirty state.
     * 
     * @param bDirty the dirty
     */
	public void setDirty(final boolean bDirty)
	{
		this.bDirty = bDirty;
	}
	
    /**
     * Shows the given image data.
     * 
     * @param dataArray the data array
     */
	public final void showImageData(final ImageData[] dataArray,
                                    final boolean bStoreKeywordState)
	                      throws Exception
	{
        // Forget the last removal so that a keyword re-checked after switching to another set of
        // images is not put back at a position recorded for the previous images.
        nLastRemovedKeywordNr = -1;
        imageDataArray = dataArray;
        // Clear all image assignments before assigning the new images, so counts from the previous
        // selection do not carry over.
        Client.getInstance().getKeywords().reset();
        if (imageDataArray != null) {
            Client.getInstance().getKeywords().assignImagesToKeywords(
                imageDataArray);
            // When false, the state stored by an earlier call is kept, so a later change check
            // still compares against the keywords as they were before this reload.
            if (bStoreKeywordState) {
                for (final ImageData data : imageDataArray) {
                    data.storeKeywordState();
                }
            }
        }
        listModel.showImageData(dataArray);
        // This clears the dirty flag even when the caller just changed keywords. Callers that need
        // to save afterwards (resetKeywords) set it again after this call.
        bDirty = false;
	}

    /*
     * Wenn sich die Schlagworte der Bilder geändert haben, dann
     * diese Änderung in die DB speichern.
     */
	public void saveImageKeywordData() throws Exception
	{
		if (imageDataArray != null && bDirty)
		{
            // With a single image, the list model's keywords are applied to that image before the
            // change check, so reordering in the list also counts as a change.
            if (imageDataArray.length == 1) {
                listModel.setImageDataKeywords(imageDataArray[0]);
            }
            boolean bDataChanged = false;
            for (final ImageData imageData : imageDataArray) {
				if (imageData.isKeywordDataChanged())
				{
					bDataChanged = true;
				}
			}
			if (bDataChanged) {
				final ImagesDBModule dbModule =
                    (ImagesDBModule)Client.getInstance().getDatabaseModule(
                        "IMAGES");
				dbModule.changeImageKeywords(imageDataArray);
			}
			
			// Cleared even when no image reported a change, so a second call does nothing until
			// the next edit.
			bDirty = false;
		}
	}
	
	/**
	 * Startet mehrere Schlagwortabfragen, um die Schlagworte für die Bilder
	 * aus den Dateiinformationen zu ermitteln.
	 * Es kann dazu kommen, dass mehrere Schlagworte für ein Bild existieren
	 * und mit welchem dann ausgewählt werden kann.
	 */
	public void resetKeywords() throws Exception
	{
		if (imageDataArray != null && imageDataArray.length > 0)
		{
            for (final ImageData imageData : imageDataArray) {
				// Schlagworte aus den Dateiinformationen übernehmen
				ImageUtil.readIPTCData(imageData, true);
			}
			
			// Schlagworte neu beladen
			showImageData(imageDataArray, false);
			
			// Um die DB-Änderung der Schlagworte der Bilder zu speichern
			bDirty = true;
		}
	}
	
	/**
     * Ein mehrdeutiges, ungültiges Schlagwort durch das Schlagwort mit der
     * angegebenen Nummer Auswählen.
     * 
     * @param nIndex the index
     * @param keyword the keyword
	 */
	public void chooseAmbiguousKeyword(final int nIndex, final Keyword keyword)
	{
		// Expects images to be shown; the loop below reads imageDataArray without a null check.
		if (nIndex >= 0 && keyword != null)
		{
		    // Schlagworteliste korrigieren
			final Keyword ambiguousKeyword =
                listModel.convertAmbiguousKeyword(nIndex, keyword);
			
			// ungültigen Schlagworte bei Bildern löschen
            for (final ImageData imageData : imageDataArray) {
				imageData.deleteKeyword(ambiguousKeyword);
			}
			
			keyword.assignToImages(imageDataArray);
			
			listPanel.updateKeywordsCount();
			bDirty = true;
		}
	}
	
	/**
	 * Tree-Node angeklickt.
     * 
     * @param node the tree node
	 */
	public void changeTreeState(final DefaultMutableTreeNode node)
	{
        final Keyword keyword = (Keyword)node.getUserObject();
        // The state cycles depending on the number of shown images, so imageDataArray must be set
        // here.
        keyword.switchState(imageDataArray.length);
        treeModel.nodeChanged(node);
        treeStateChangedIntern(keyword);
        List<Keyword> keywordList = null;
        // Alle Ober-Schlagworte ebenfalls komplett einbeziehen
        if (keyword.isIncludeParents() && keyword.getState() != Keyword.STATE_NONE) {
            keywordList = treeModel.getParentKeywords(keyword);
            changeTreeState(keywordList);
            // Reset so that parents alone do not block the synonym step below. Only a fetched
            // sub-keyword list does.
            keywordList = null;
        }
        // Alle Unter-Schlagworte ebenfalls komplett einbeziehen
        if (keyword.isIncludeChildren() && keyword.getState() != Keyword.STATE_NONE) {
            keywordList = treeModel.getSubKeywords(keyword);
            changeTreeState(keywordList);
        }
        // Alle Synonyme ebenfalls komplett einbeziehen
        if (keywordList == null && keyword.getState() == Keyword.STATE_ALL) {
            keywordList = treeModel.getSynonyms(keyword);
            changeTreeState(keywordList);
        }
	}
	
	/**
	 * Alle im Node enthaltenen Schlagworte ausgewählt.
     * 
     * @param node the tree node
	 */
	public void changeSubNodesStateSelected(final DefaultMutableTreeNode node)
	{
        if (node != null) {
            // Only the direct children are visited, not deeper levels. Children that are not
            // marked include are left unchanged.
            for (int i = 0; i < node.getChildCount(); i++)
            {
                final DefaultMutableTreeNode childNode =
                    (DefaultMutableTreeNode)node.getChildAt(i);
                final Keyword keyword = (Keyword)childNode.getUserObject();
				if (keyword.isInclude())
				{
					// 2 is the state addUnknownKeyword sets when every shown image has the
					// keyword.
					keyword.setState((byte) 2);
					treeModel.nodeChanged(keyword.getNr());
					treeStateChangedIntern(keyword);
				}
			}
		}
	}
	
	// Alle Schlagworte der Liste komplett einbeziehen
	private void changeTreeState(List<Keyword> keywordList)
	{
        if (keywordList != null) {
            for (final Keyword keyword : keywordList) {
                keyword.setState((byte) 2);
                treeModel.nodeChanged(keyword.getNr());
                treeStateChangedIntern(keyword);
            }
		}
	}

	/**
	 * Applies a keyword's new tree state to the shown images and the list. A removal records each
	 * image's former index so that re-checking the same keyword restores its place. Does nothing
	 * when no images are shown or the keyword is null.
	 */
	private void treeStateChangedIntern(final Keyword keyword)
	{
        if (imageDataArray != null && keyword != null) {
            if (keyword.getState() == Keyword.STATE_NONE) {
                nLastRemovedKeywordNr = keyword.getNr();
                // The position array only grows. Entries past imageDataArray.length are stale and
                // never read.
                if (lastRemovedKeywordPositions == null ||
                    lastRemovedKeywordPositions.length <
                    imageDataArray.length) {
                    lastRemovedKeywordPositions =
                        new int[imageDataArray.length];
                }
                // Schlagwort bei den Bildern entfernen
                for (int i = 0; i < imageDataArray.length; i++) {
                    final ImageData imageData = imageDataArray[i];
                    final List<Integer> keywordList =
                        imageData.getValidKeywords();
                    // -1 when the image did not have the keyword. Such images are later added to
                    // with addKeyword instead of at a stored position.
                    lastRemovedKeywordPositions[i] =
                        keywordList.indexOf(keyword.getNr());
                    if (lastRemovedKeywordPositions[i] >= 0) {
                        keywordList.remove(lastRemovedKeywordPositions[i]);
                    }
				}
                listModel.removeKeyword(keyword);
			}
			else
			{
                // Only the keyword removed most recently can be put back at its old position. Any
                // other keyword drops that memory.
                if (nLastRemovedKeywordNr != keyword.getNr()) {
                    nLastRemovedKeywordNr = -1;
                }
                int nInsertPos = -1;
                // Schlagwort bei den Bildern hinzufügen
                for (int i = 0; i < imageDataArray.length; i++) {
                    final ImageData imageData = imageDataArray[i];
                    // STATE_ALL adds the keyword to every image. Other states only add it to
                    // images it is assigned to.
                    if (keyword.getState() == Keyword.STATE_ALL ||
                        keyword.isAssignedToImage(imageData.getImageNr())) {
                        final List<Integer> keywordList =
                            imageData.getValidKeywords();
                        if (!keywordList.contains(keyword.getNr())) {
                            if (nLastRemovedKeywordNr == keyword.getNr() &&
                                lastRemovedKeywordPositions[i] >= 0) {
                                // Position des zuletzt entfernten Schlagwortes
                                // ermitteln
                                nInsertPos = lastRemovedKeywordPositions[i];
                                // Schlagwort an der am zuletzt gelöschten Pos.
                                // wieder hinzufügen
                                keywordList.add(lastRemovedKeywordPositions[i],
                                    Integer.valueOf(keyword.getNr()));
                            } else {
                                imageData.addKeyword(keyword);
                            }
						}
					}
				}
                
                // Wenn für nur ein Bild einen Schlagwortliste existiert, dann
                // das Schlagwort an richtiger Position hinzufügen
                if (imageDataArray.length == 1 && nInsertPos >= 0) {
                    listModel.addKeywordToList(
                        keyword, nInsertPos + listModel.getListFirstCorrectIndex());
                } else {
                    listModel.addKeywordToList(keyword);
                }
			}
			
			listPanel.updateKeywordsCount();
			bDirty = true;
		}
	}
	
	/**
	 * Schlagwort in einen anderen Parent-Node verschieben.
	 * 
     * @param node
	 * @param newParentNode
	 */
    public void moveTreeNode(final DefaultMutableTreeNode node,
                             final DefaultMutableTreeNode newParentNode)
                                                                   throws SQLException
	{
        if (node != null && newParentNode != null) {
            final Keyword keyword = (Keyword)node.getUserObject();
            final Keyword newParentKeyword =
                (Keyword)newParentNode.getUserObject();
            // The database is updated before the in-memory keyword and the tree, so a failing
            // update leaves both unchanged.
            keywordsDBModule.moveKeyword(
                keyword.getNr(), newParentKeyword.getNr());
            keyword.setParentNr(newParentKeyword.getNr());
            treeModel.moveTreeNode(node, newParentNode);
		}
	}
	
	/**
	 * Korrigiertes Schlagwort hinzufügen.
     * 
     * @param keyword the keyword
	 */
    public void addUnknownKeyword(final Keyword keyword) throws SQLException
	{
        if (keyword != null) {
			// Set before addKeyword so that the database insert stores this type.
			keyword.setType((byte) 3);
			// Das ungültige Schlagwort eintragen
			listModel.removeKeyword(keyword);
			addKeyword(keyword, null);
			
			// Wenn Bilder existieren, dann bei den ungültigen Schlagworten
			// der Bilder das korrigierte Schlagwort hinzufügen
            if (imageDataArray != null) {
                for (final ImageData imageData : imageDataArray) {
                    // Only images that listed the invalid name get the corrected keyword. Matching
                    // uses the keyword's database name.
                    if (imageData.getInvalidKeywords().remove(
                        keyword.getDBName())) {
                        imageData.addKeyword(keyword);
                        keyword.addImage(imageData.getImageNr());
                    }
				}
                // Example: three images, two of which had the invalid name, give state 1; all
                // three give 2. If no image matched, the count from earlier assignments decides.
                keyword.setState(
                    imageDataArray.length == keyword.getImageCount()
                    ? (byte) 2 : (byte) 1);
			}
			
			listModel.addKeywordToList(keyword);
			
			bDirty = true;
		}
	}

	/**
	 * Schlagwort im Baum hinzufügen und ggf. den ausgewählten Bildern
	 * zuordnen.
	 * 
     * @param keyword the keyword
     * @param parentNode
     * @param bAssignToImages
     * @throws SQLException 
	 */
    public DefaultMutableTreeNode addKeywordTree(
        final Keyword keyword,
        final DefaultMutableTreeNode parentNode,
        final boolean bAssignToImages)
                                throws SQLException
	{
        final DefaultMutableTreeNode node = addKeyword(keyword, parentNode);
        
        // Schlagwort den ausgewählten Bildern hinzufügen
        if (bAssignToImages && imageDataArray != null) {
            // Drop an invalid entry with the same name first, so the list does not show it next to
            // the new keyword.
            deleteUnknownKeyword(keyword.getName());
            keyword.assignToImages(imageDataArray);
            listModel.addKeywordToList(keyword);
            listPanel.updateKeywordsCount();
            bDirty = true;
        }
        
        return node;
	}
	
	/**
	 * Ein Schlagwort hinzufügen.
     * 
     * @param keyword the keyword
     * @param parentNode the parent tree node
	 */
    public DefaultMutableTreeNode addKeyword(final Keyword keyword,
                                             final DefaultMutableTreeNode parentNode)
                                        throws SQLException
	{
        DefaultMutableTreeNode node = parentNode;
        if (node == null) {
            // Keywords without a parent are placed under the unsorted node.
            node = treeModel.getUnsortedNode();
        }
        
        final Keyword parentKeyword = (Keyword)node.getUserObject();
        keyword.setParentNr(parentKeyword.getNr());
        // The insert runs before the keyword is registered anywhere else, so a failing insert
        // leaves it only with its parent number set.
        keywordsDBModule.insertKeyword(keyword);
        Client.getInstance().getKeywords().addKeyword(keyword);
        if (frameModel != null) {
            frameModel.addKeyword(keyword);
        }
        
        return treeModel.addTreeNode(node, keyword);
	}
	
	/**
	 * Geändertes Schlagwort speichern.
     * 
     * @param keyword
     * @param bNameChanged 
     * @param sOldName 
     * @param bSynonymChanged 
     * @param bIncludeChanged 
     * @throws SQLException 
	 */
    public void changeKeyword(final Keyword keyword,
                              final boolean bNameChanged,
                              final String sOldName,
                              final boolean bSynonymChanged,
                              final boolean bIncludeChanged)
                                        throws SQLException
	{
        if (keyword != null) {
            // Schlagwort in DB speichern
            keywordsDBModule.updateKeyword(keyword);
            
            // Hilfstabelle neu setzen, wenn der Name geändert wurde
            // oder wenn die Eigenschaft "include" geändert wurde
            if (bNameChanged || bIncludeChanged) {
                // The old name is only passed on when the name actually changed.
                Client.getInstance().getKeywords().keywordChanged(
                    keyword, bNameChanged ? sOldName : null, bIncludeChanged);
            }
            
            // Liste neu einsortieren
            if (bNameChanged && imageDataArray != null) {
                // Several images share one sorted list, which must be re-sorted. A single image's
                // list keeps the image's own keyword order, so only the row is redrawn.
                if (imageDataArray.length > 1) {
                    // Liste muss neu sortiert werden
                    listModel.correctPosition(keyword);
                } else {
                    // Nur den Eintrag in der Liste updaten
                    listModel.fireKeywordChanged(keyword);
                }
			}
			
            // Baum neu einsortieren
            if (bNameChanged || bSynonymChanged) {
                treeModel.correctPosition(keyword.getNr());
			}
            // The node is always refreshed, since other properties may have changed without moving
            // it.
            treeModel.nodeChanged(keyword.getNr());
            
            // Das Schlagwort wurde geändert -> JTree entsprechend updaten
            // und Frame auffrischen
            if (frameModel != null) {
                frameModel.changeKeyword(keyword, bNameChanged, sOldName);
			}
		}
	}
	
	/**
     * Löscht ein ungültiges Schlagwort aum Bild. Evtl. notwendige Änderungen
     * bei der Schlagwortliste werden übernommen.
     * 
     * @param sKeyword the keyword
	 */
	public void deleteUnknownKeyword(final String sKeyword)
	{
        // When an entry is found, imageDataArray must be set, as the loop does not check for null.
        final Keyword keyword = listModel.removeUnknownKeyword(sKeyword);
        if (keyword != null) {
            // Schlagwort aus allen Bildern entfernen
            for (final ImageData imageData : imageDataArray) {
                imageData.deleteKeyword(keyword);
            }
		}
	}
	
    /**
     * Löscht die ausgewählten Einträge aus der Liste.
     * 
     * @param indices
     */
    public void deleteSelectedKeywords(final int[] indices)
    {
        if (imageDataArray != null && indices != null && indices.length > 0)
        {
            // Wenn mehrere Bilder geöffnet sind, zu löschende Schlagwort
            // bei allen geöffneten Bildern entfernen
            for (int i = 0; i < indices.length; i++)
            {
                // Keywords are read by index before removeKeywords runs, so the indices still
                // match the list while looping.
                final Keyword keyword =
                    (Keyword)listModel.getElementAt(indices[i]);
                // Schlagwort entfernen
                for (final ImageData imageData : imageDataArray) {
                    imageData.deleteKeyword(keyword);
                }
                
                keyword.reset();
            }
            // Die ausgewählten Schlagworte aus Liste entfernen
            listModel.removeKeywords(indices);
            bDirty = true;
        }
    }
	
    /**
     * Löscht das ausgewählte Schlagwort samt den Schlagworten unterhalb
     * des Nodes.
     * 
     * @param node the tree node
     * @throws SQLException 
     */
    public void deleteKeyword(final DefaultMutableTreeNode node)
                                                       throws SQLException
    {
        if (node != null) {
            // Returns the numbers of the node and all keywords below it. Each one is removed from
            // the database, images, registry, frame and list.
            final List<Integer> numberList = treeModel.removeTreeNode(node);
            keywordsDBModule.deleteKeywords(numberList);
            
            final Keywords keywords = Client.getInstance().getKeywords();
            Keyword kw = null;
            for (final Integer nr : numberList) {
                kw = keywords.getKeyword(nr.intValue());
                // Schlagwort entfernen
                if (imageDataArray != null) {
                    for (final ImageData imageData : imageDataArray) {
                        imageData.deleteKeyword(kw);
                    }
                }
                keywords.deleteKeyword(kw);
                if (frameModel != null) {
                    frameModel.deleteKeyword(kw);
                }
                listModel.removeKeyword(kw);
            }
            
            listPanel.updateKeywordsCount();
            bDirty = true;
        }
    }
    
    /**
     * Redundante Schlagworte zu einem Schlagwort kombinieren.
     * 
     * @param keyword keyword
     * @param redundantKeywords redundante Schlagworte
     * @throws Exception 
     */
    public void combineKeywords(final Keyword keyword,
                                final Keyword[] redundantKeywords)
                                                   throws Exception
    {
        // Änderungen an Bild-Schlagworte speichern
        saveImageKeywordData();
        
        final Keywords keywords = Client.getInstance().getKeywords();
        // Redundante Schlagworte aus allen Frames, Baum und Keywords-Manager
        // löschen
        for (final Keyword kw : redundantKeywords) {
            treeModel.removeTreeNode(kw);
            keywords.deleteKeyword(kw);
            if (frameModel != null) {
                frameModel.deleteKeyword(kw);
            }
        }
        // Änderungen der Schlagworte in DB speichern (enthält keine
        // Bild-Schlagworte!)
        keywordsDBModule.combineKeywords(keyword, redundantKeywords);
        // Map mit Bild-Schlagworte updaten
        Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().updateKeywords();
        // Alle Bild-Schlagworte neu setzen
        if (imageDataArray != null) {
            // True stores the combined keywords as the new reference state for later change
            // checks.
            showImageData(imageDataArray, true);
        }
        
        listPanel.updateKeywordsCount();
    }
}
