package de.zalririo.jaf.client.bookmarks;

import de.zalririo.jaf.application.Bookmark;

/**
 * Listener für das BookmarkFrame
 */
public interface BookmarkFrameListener
{
    /**
     * tritt auf, wenn zum gewählten Lesezeichen gewechselt werden soll
     */
    public void openBookmark(Bookmark bookmark);
}
