/*
 * Shows database rows as an XMLTree and reflects selection, create, copy, update, delete and
 * drag-move operations in it. init builds the tree and two jobs from one XMLTreeParameter and
 * hooks up the selection and node-move listeners. The single-row job runs in numbered modes: 1
 * create, 2 copy, 3 update and 4 delete are queued by the prepare methods and applied to the tree
 * by the job listener, while 5 moves a dragged node and is executed immediately. lastSelectedNode
 * is shared state: the selection listener sets it, create, copy and update place or update nodes
 * by it, and delete clears it. setParentWidgetIDs must be called before create or copy.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.job.ServerJobListener;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.ui.tree.TreeDataRow;
import de.zalririo.tools.ui.tree.XMLTree;
import de.zalririo.tools.ui.tree.XMLTreeListener;
import de.zalririo.tools.ui.tree.XMLTreeNodeMoveEvent;
import de.zalririo.tools.ui.tree.XMLTreeParameter;
import de.obnoro.photography.Client;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeDataBrowser extends AbstractDataBrowser
{
  protected XMLTreeParameter parameter;
  protected XMLTree xmlTree;
  
  protected TreeDataBrowserServerJob serverJob;
  protected TreeDataBrowserServerJob2 serverJob2;

  /**
   * Widget IDs that receive the parts of the parent key on create or copy; a null entry, written
   * as "*", skips that key part.
   */
  protected String[] parentWidgetIDs;
  /**
   * Node selected on its own most recently; null when nothing or several nodes are selected, and
   * after a delete.
   */
  protected DefaultMutableTreeNode lastSelectedNode;

  protected boolean bEditable;

  /**
   * Set while the listener restores a refused selection, so the selection event that this change
   * fires does not restore again.
   */
  private boolean bInTreeSelectionEvent;

  public TreeDataBrowser()
  {
    parameter = new XMLTreeParameter();
    bInTreeSelectionEvent = false;
  }
  
// Overrides
  public void init(PrimaryKeyInfo pkInfo, int nDBNr) throws Exception
  {
    super.init(pkInfo, nDBNr);

    parameter.setPrimaryKeyInfo(pkInfo);
    xmlTree = new XMLTree(parameter);
    
    serverJob = new TreeDataBrowserServerJob(parameter);
    serverJob2 = new TreeDataBrowserServerJob2(parameter);
    serverJob2.setServerJobListener(new TreeDataBrowserServerJob2Listener());

    xmlTree.getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        jTreeSelectionChanged(e);
      }        
    });

    xmlTree.addXMLTreeListener(new XMLTreeListener()
    {
      public void nodeMoved(XMLTreeNodeMoveEvent event)
      {
        xmlTreeNodeMoved(event);
      }
    });
  }
  
// Overrides
  public JComponent getComponent()
  {
    return xmlTree;
  }
  
// Overrides
  public void setEditable(boolean bEditable)
  {
    this.bEditable = bEditable;
  }
  
// Overrides
  public void setSelectionChangeAllowed(boolean bSelectionChangeAllowed)
  {
    super.setSelectionChangeAllowed(bSelectionChangeAllowed);
    // Dragging needs editing on, drag allowed in the parameter, and selection changes allowed; it
    // is recomputed only here, so a later setEditable takes effect on the next call.
    xmlTree.setDragAllowed(bEditable && parameter.isDragAllowed() && bSelectionChangeAllowed);
  }
  
// Overrides
  public void loadData(SQLPart[] whereParts) throws Exception
  {
    serverJob.setWhereParts(whereParts);
    TreeDataBrowserServerJob procedure = (TreeDataBrowserServerJob)ServerJobList.execute(serverJob, nCustomerNr);
    xmlTree.setNodeData(procedure.getDataRowList());
  }
  
// Overrides
  public void clearSelection()
  {
    xmlTree.getTree().clearSelection();
  }
  
// Overrides
  public void setSelectedDataRow(PrimaryKeyData pkData)
  {
    DefaultMutableTreeNode node = xmlTree.getNode(pkData);
    // An unknown key leaves the selection and lastSelectedNode unchanged.
    if (node != null) {
			TreePath treePath = new TreePath(node.getPath());
      xmlTree.getTree().setSelectionPath(treePath);
      xmlTree.getTree().scrollPathToVisible(treePath);
      // Set directly as well, so the node is remembered even when selection changes are currently
      // refused.
      lastSelectedNode = node;
    }
  }
  
// Overrides
  public PrimaryKeyData[] getSelectedPrimaryKeys()
  {
    return xmlTree.getSelectedPrimaryKeys();
  }
  
// Overrides
  public void prepareDataRowCreate(ServerJobList serverJobList) throws Exception
  {
    // Create node -> root if no selection exists
    DefaultMutableTreeNode node = lastSelectedNode;
    // Without a single selected node, the new node's parent key is taken from the root.
    if (node == null) {
      node = xmlTree.getRootNode();
    }

    setParentKey(node);

    serverJob2.setMode((byte) 1);
    serverJob2.prepare();
    serverJobList.addJob(serverJob2);
  }
  
// Overrides
  public void prepareDataRowCopy(ServerJobList serverJobList) throws Exception
  {
    // Copy node -> root if no selection or root selected
    DefaultMutableTreeNode node = lastSelectedNode;
    // A copy is placed under the selected node's parent, so it becomes a sibling of the original;
    // with no selection, or with the root selected, it goes under the root.
    if ((node != null) && (node.getParent() != null)) {
      node = (DefaultMutableTreeNode)node.getParent();
    }
    else {
      node = xmlTree.getRootNode();
    }

    setParentKey(node);

    serverJob2.setMode((byte) 2);
    serverJob2.prepare();
    serverJobList.addJob(serverJob2);
  }

// ---------------------------------------------------------------------------------------------------------
/**
 * Set parent node key
 *
 * @param node Parent node
 */
protected void setParentKey(DefaultMutableTreeNode node)
{
  // Every node's user object is expected to be a TreeDataRow.
  TreeDataRow dataRow = (TreeDataRow)node.getUserObject();
  PrimaryKeyData pkData = dataRow.getPrimaryKeyData();
  // A node without primary key data sends null to each listed widget.
  Object data = pkData != null ? pkData.getData() : null;
  for (int i=0; i<parentWidgetIDs.length; i++) {
    if (parentWidgetIDs[i] != null) {
      // A composite key (Object[]) sends part i to widget i, e.g. IDs "a,*,c" with key {10, 20,
      // 30} set a=10 and c=30; a single key sends the same value to every non-null widget.
      fireSetDataValue(parentWidgetIDs[i], data instanceof Object[] ? ((Object[])data)[i] : data);
    }
  }
}
  
// Overrides
  public void prepareDataRowUpdate(ServerJobList serverJobList) throws Exception
  {
    serverJob2.setMode((byte) 3);
    serverJob2.prepare();
    serverJobList.addJob(serverJob2);
  }
 
// Overrides
  public void prepareDataRowDelete(ServerJobList serverJobList, PrimaryKeyData[] pkDataArray) throws Exception
  {
    serverJob2.setMode((byte) 4);
    serverJob2.prepare();
    serverJob2.setPrimaryKeyDataArray(pkDataArray);
    serverJobList.addJob(serverJob2);
    // The deleted node may be the remembered one, so it is dropped before a later create, copy or
    // update can target it.
    lastSelectedNode = null;
  }
  
    private void jTreeSelectionChanged(TreeSelectionEvent e)
    {
        // Selection events during a drag are ignored, so the move handler alone decides what ends
        // up selected.
        if (!xmlTree.isDragging()) {
            if (bSelectionChangeAllowed) {
                TreePath[] treePaths = xmlTree.getTree().getSelectionPaths();
                if ((treePaths != null) && (treePaths.length == 1)) {
                    lastSelectedNode = (DefaultMutableTreeNode) treePaths[0].getLastPathComponent();
                }
                else {
                    lastSelectedNode = null;
                }

                fireSelectionChanged(xmlTree.getSelectedPrimaryKeys());
            }
            else if (!bInTreeSelectionEvent) {
                bInTreeSelectionEvent = true;
                if (e.getOldLeadSelectionPath() != null) {
                    xmlTree.getTree().setSelectionPath(e.getOldLeadSelectionPath());
                }
                else {
                    xmlTree.getTree().clearSelection();
                }
                bInTreeSelectionEvent = false;
            }
        }
    }
    
    private void xmlTreeNodeMoved(XMLTreeNodeMoveEvent event)
    {
        serverJob2.setMode((byte) 5);
        serverJob2.prepare();

        // Holds the destination key at index 0 and the moved node's key at index 1; a destination
        // without a user object gives a null key.
        PrimaryKeyData[] pkDataArray = new PrimaryKeyData[2];
        if (event.getDestinationNode().getUserObject() != null) {
            pkDataArray[0] = ((TreeDataRow) event.getDestinationNode().getUserObject()).getPrimaryKeyData();
        }
        else {
            pkDataArray[0] = null;
        }
        pkDataArray[1] = ((TreeDataRow) event.getNode().getUserObject()).getPrimaryKeyData();
        serverJob2.setPrimaryKeyDataArray(pkDataArray);

        try {
            // Runs at once rather than being queued; the tree is changed only after the job
            // succeeds, so on an exception the tree stays as it was and the error is shown.
            ServerJobList.execute(serverJob2, nCustomerNr);
            xmlTree.moveNode(event.getNode(), event.getDestinationNode());
            // The destination is expanded and the moved node selected, so the node stays visible
            // at its new place.
            xmlTree.getTree().expandPath(new TreePath(event.getDestinationNode().getPath()));
            xmlTree.getTree().setSelectionPath(new TreePath(event.getNode().getPath()));
        }
        catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }
  
  public XMLTreeParameter getParameter()
  {
    return parameter;
  }
  
  public XMLTree getXMLTree()
  {
    return xmlTree;
  }
  
  public DefaultMutableTreeNode getLastSelectedNode()
  {
    return lastSelectedNode;
  }
  
  public void setParentWidgetIDs(String sParentWidgetIDs)
  {
    // Splits on space, comma or semicolon and turns "*" into null, e.g. "a;*;c" becomes [a, null,
    // c].
    parentWidgetIDs = StringUtil.getTokenArray(sParentWidgetIDs, " ,;");
    for (int i=0; i<parentWidgetIDs.length; i++) {
      if (parentWidgetIDs[i].equals("*")) {
        parentWidgetIDs[i] = null;
      }
    }
  }
    
    private class TreeDataBrowserServerJob2Listener implements ServerJobListener
    {
        public void jobFinished(ServerJobList clientJobList, ServerJobList serverJobList, ServerJob clientJob, ServerJob serverJob) throws Exception
        {
            TreeDataBrowserServerJob2 job = (TreeDataBrowserServerJob2) clientJob;
            TreeDataBrowserServerJob2 result = (TreeDataBrowserServerJob2) serverJob;

            TreeDataRow dataRow = result.getDataRow();
            // The mode comes from the client job and the row from the server job. Modes 1 to 3
            // build the node text by filling the placeholders of the parameter's description
            // format with the row's data.
            switch (job.getMode()) {
                case 1:
                    dataRow.setDesciption(MessageFormat.format(parameter.getDescriptionFormat(), dataRow.getData()));
                    getXMLTree().addNode(getLastSelectedNode(), dataRow);
                    break;
                case 2:
                    dataRow.setDesciption(MessageFormat.format(parameter.getDescriptionFormat(), dataRow.getData()));

                    DefaultMutableTreeNode node = getLastSelectedNode();
                    if ((node != null) && (node.getParent() != null)) {
                        node = (DefaultMutableTreeNode) node.getParent();
                    }
                    // Mirrors prepareDataRowCopy, so the copy is added next to the selected node,
                    // under its parent.
                    getXMLTree().addNode(node, dataRow);
                    break;
                case 3:
                    dataRow.setDesciption(MessageFormat.format(parameter.getDescriptionFormat(), dataRow.getData()));
                    getXMLTree().updateNode(getLastSelectedNode(), dataRow);
                    break;
                case 4:
                    XMLTree xmlTree = getXMLTree();
                    // The keys are read from the client job, as set by prepareDataRowDelete; there
                    // is no case for mode 5, because moves are applied to the tree in
                    // xmlTreeNodeMoved.
                    for (PrimaryKeyData pkData : job.pkDataArray) {
                        xmlTree.deleteNode(pkData);
                    }
                    break;
            }
        }
    }
}
