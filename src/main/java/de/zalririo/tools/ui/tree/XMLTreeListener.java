/*
 * Callback notified when a dragged tree node is dropped onto a valid target.
 */
package de.zalririo.tools.ui.tree;

import java.util.EventListener;

public interface XMLTreeListener extends EventListener
{
	public void nodeMoved(XMLTreeNodeMoveEvent event);
}
