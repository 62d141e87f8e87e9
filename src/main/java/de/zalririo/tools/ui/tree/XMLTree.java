/*
 * A Swing panel that shows rows as a single-selection JTree inside a scroll pane, under a root row
 * built from XMLTreeParameter. setNodeData rebuilds the whole tree from a flat row list. It links
 * each row to its parent by matching the getKey string of its parent data against the getKey
 * strings of the primary key data. addNode, updateNode, moveNode and deleteNode then edit the tree
 * step by step, keeping siblings ordered by description through getInsertPos. The mouse drag and
 * release handlers share dragNode and oldCursor to follow one drag at a time. A valid drop is only
 * reported to the registered XMLTreeListeners, which must perform the move themselves, for
 * instance through moveNode.
 */
package de.zalririo.tools.ui.tree;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class XMLTree extends JPanel
{
	protected XMLTreeParameter parameter;
	
	protected JTree               jTree;
	protected DefaultMutableTreeNode rootNode;

	private int mouseX;
	private int mouseY;

	/**
	 * Cursor saved when a drag starts and restored on mouse release.
	 */
	private Cursor oldCursor = null;

	/**
	 * Node grabbed on the first drag event; it is non-null exactly while a drag is in progress and
	 * is cleared on release.
	 */
	private DefaultMutableTreeNode dragNode;
	/**
	 * When false, drag events are ignored, so no drag can start.
	 */
	protected boolean bDragAllowed = true;

	/**
	 * Created lazily by addXMLTreeListener, so it stays null until the first listener is added.
	 */
	protected List<XMLTreeListener> xmlTreeListenerList;

	
	public XMLTree(XMLTreeParameter parameter)
	{
		this.parameter = parameter;

		// Must run before jScrollPane is used below, because it creates the scroll pane.
		initComponents();

		TreeDataRow rootRow = new TreeDataRow();
		rootRow.setDesciption(parameter.getRootDescription());

		// The root data string is split on commas or semicolons, and each trimmed token is
		// converted with the primary key column type at the same index; e.g. "3; 9" with two key
		// columns gives the tokens "3" and "9" as the two key values.
		String sRootData = parameter.getRootData();
		if (sRootData != null && sRootData.length() > 0)
		{
			PrimaryKeyData pkData = parameter.getPrimaryKeyInfo().create();
			byte[] types = parameter.getPrimaryKeyInfo().getColumnTypes();
			Object[] data = new Object[types.length];
			int n = 0;
			StringTokenizer st = new StringTokenizer(sRootData, ",;");
			while (st.hasMoreTokens())
			{
				data[n] = WidgetUtil.stringToObject(st.nextToken().trim(), types[n]);
				n++;
			}

			pkData.setData(data);
			rootRow.setPrimaryKeyData(pkData);
		}

		rootNode = new DefaultMutableTreeNode(rootRow);

		jTree = new JTree(rootNode);
		jTree.setRootVisible(parameter.isRootVisible());
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		jScrollPane.setViewportView(jTree);

		// Release and drag events are forwarded to the drag-and-drop handlers below.
		jTree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				jTreeMouseReleased(evt);
			}
		});

		jTree.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
		{
			@Override
			public void mouseDragged(java.awt.event.MouseEvent evt)
			{
				jTreeMouseDragged(evt);
			}
		});

	}

	
	public void setNodeData(List<TreeDataRow> dataRowList) throws Exception
	{
		// All children of the root are replaced; with a null list the tree keeps only the root.
		rootNode.removeAllChildren();

		if (dataRowList != null)
		{
			DefaultMutableTreeNode[] nodeArray = new DefaultMutableTreeNode[dataRowList
					.size()];
			// Each row's description is its data array formatted with the configured pattern; e.g.
			// the pattern "{0} ({1})" with data {"Box", 4} gives "Box (4)".
			MessageFormat mf = new MessageFormat(parameter.getDescriptionFormat());

			Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
			// A null key maps to the root, so rows whose parent key is null because a parent value
			// is missing become top-level nodes.
			nodes.put(null, rootNode);

			for (int i = 0; i < dataRowList.size(); i++)
			{
				TreeDataRow dataRow = dataRowList.get(i);

				dataRow.setDesciption(mf.format(dataRow.getData()));

				DefaultMutableTreeNode node = new DefaultMutableTreeNode(dataRow);
				// Rows with equal keys overwrite each other here, so children of a duplicated key
				// attach to the last such row.
				nodes.put(getKey(dataRow.getPrimaryKeyData().getData()), node);

				nodeArray[i] = node;
			}

			// This second pass links nodes only after every row is in the map, so a parent may
			// come after its children in the list.
			for (DefaultMutableTreeNode node : nodeArray)
			{
				TreeDataRow nodeData = (TreeDataRow) node.getUserObject();

				DefaultMutableTreeNode parentNode = nodes.get(getKey(nodeData.getParentData()));
				// Parent data is only needed for this linking and is cleared afterwards.
				nodeData.setParentData(null);

				// A parent key with no matching row also falls back to the root; children are
				// appended in list order here, not sorted by getInsertPos.
				if (parentNode != null)
					parentNode.add(node);
				else
					rootNode.add(node);
			}

			// Only the root path is expanded, which shows the first level.
			jTree.expandPath(new TreePath(rootNode.getPath()));
		}

		jTree.updateUI();
	}

	
	/**
	 * Builds the lookup key of a key or parent data array; null if a used value is missing.
	 */
	protected String getKey(Object data)
	{
		if (data != null)
		{
			if (data instanceof Object[])
			{
				int nLen = ((Object[])data).length;

				// For several values, only positions whose parent field is configured are joined
				// with commas; e.g. data {5, 7} with parent fields {"A", "B"} gives "5,7", and
				// with {"A", null} gives "5". Key and parent arrays use the same positions, so
				// their keys can match.
				if (nLen > 1)
				{
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < nLen; i++)
					{
						if (parameter.getParentFields()[i] != null)
						{
							Object o = ((Object[])data)[i];
							if (o != null)
								sb.append(o.toString()).append(',');
							else
								return null;
						}
					}
					// Drops the trailing comma.
					sb.deleteCharAt(sb.length() - 1);
					return sb.toString();
				} else
				{
					// A one-element array gives that element's string and ignores the parent field
					// configuration.
					Object o = ((Object[])data)[0];
					return (o != null) ? o.toString() : null;
				}
			} else
				return data.toString();
		} else
			return null;
	}

	
	public JTree getTree()
	{
		return jTree;
	}

	
	public DefaultMutableTreeNode getRootNode()
	{
		return rootNode;
	}


	/**
	 * @return the primary keys of the selected rows
	 */
	public PrimaryKeyData[] getSelectedPrimaryKeys()
	{
		TreePath[] treePaths = jTree.getSelectionPaths();

		PrimaryKeyData[] pkDataArray;

		if (treePaths != null)
		{
			List<TreeDataRow> selectedRows = new Vector<TreeDataRow>();
			for (TreePath tp : treePaths)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
	
				// The root node is skipped; no selection gives an empty array rather than null.
				if (node != rootNode)
					selectedRows.add((TreeDataRow)node.getUserObject());
			}
	
			pkDataArray = new PrimaryKeyData[selectedRows.size()];
			for (int i = 0; i < selectedRows.size(); i++)
			{
				TreeDataRow dataRow = selectedRows.get(i);
				pkDataArray[i] = dataRow.getPrimaryKeyData();
			}
		} else
			pkDataArray = new PrimaryKeyData[0];

		return pkDataArray;
	}

	
	public void addNode(DefaultMutableTreeNode parentNode, TreeDataRow dataRow)
	{
		// A null parent means the root; the new node is placed among its siblings by description.
		if (parentNode == null)
			parentNode = rootNode;

		parentNode.insert(new DefaultMutableTreeNode(dataRow), getInsertPos(dataRow, parentNode));

		jTree.updateUI();
	}


	public void updateNode(DefaultMutableTreeNode node, TreeDataRow dataRow)
	{
		if (node != null)
		{
			TreeDataRow oldDataRow = (TreeDataRow)node.getUserObject();
			// Only a changed description can change the sort position, so the node is removed and
			// reinserted; removing it first keeps it out of the sibling scan in getInsertPos.
			if (!StringUtil.isEqual(oldDataRow.getDesciption(), dataRow.getDesciption()))
			{
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
				parentNode.remove(node);
				parentNode.insert(node, getInsertPos(dataRow, parentNode));
			}
	
			// The row is replaced in every case, even when the position stays the same.
			node.setUserObject(dataRow);
	
			jTree.updateUI();
		}
	}
	

	public void deleteNode(PrimaryKeyData pkData)
	{
		// The node is found by primary key through a depth-first search; an unknown key does
		// nothing.
		DefaultMutableTreeNode node = getNode(pkData);
		if (node != null)
		{
			((DefaultMutableTreeNode)node.getParent()).remove(node);
			jTree.updateUI();
		}
	}


	public void moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode newParentNode)
	{
		// DefaultMutableTreeNode.insert first detaches the node from its old parent, so this moves
		// the whole subtree under newParentNode at its sorted position.
		newParentNode.insert(node, getInsertPos((TreeDataRow)node.getUserObject(), newParentNode));
		jTree.updateUI();
	}

	
	/**
	 * Returns the index of the first child whose description sorts after the given one by
	 * StringUtil.compare, or else the child count, so equal descriptions go after existing ones.
	 * With children "Apple" and "Cherry" and the new row "Banana", the result is 1. Order holds
	 * only if the siblings are already sorted.
	 */
	protected int getInsertPos(TreeDataRow dataRow, DefaultMutableTreeNode parentNode)
	{
		String s1 = dataRow.getDesciption();

		int i;
		for(i=0; i<parentNode.getChildCount(); i++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			
			if (StringUtil.compare(s1, ((TreeDataRow)n.getUserObject()).getDesciption()) < 0)
				break;
		}

		return i;
	}


	public DefaultMutableTreeNode getNode(PrimaryKeyData pkData)
	{
		return findNode(rootNode, pkData);
	}

	/**
	 * Pre-order depth-first search using PrimaryKeyData.equals; the parent passed in is not
	 * tested, so the root is never returned, and the first match wins.
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, PrimaryKeyData pkData)
	{
		for(int i=0; i<parent.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);

			TreeDataRow dataRow = (TreeDataRow)node.getUserObject();
			if (dataRow.getPrimaryKeyData().equals(pkData))
				return node;
			else
			{
				if (node.getChildCount() > 0)
				{
					node = findNode(node, pkData);
					if (node != null)
						return node;
				}
			}
		}

		return null;
	}

	/*------------------------------------------------------------------------*/
	/* Drag-and-Drop                                                          */
	/*------------------------------------------------------------------------*/

	
	private void jTreeMouseDragged(java.awt.event.MouseEvent evt)
	{
		if (!bDragAllowed)
			return;

		// Only drags with the first mouse button count; the first such event picks the node under
		// the pointer, and later events only update the feedback.
		if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
		{
			if (dragNode == null)
			{
				TreePath tp = jTree.getPathForLocation(evt.getX(), evt.getY());
				if (tp != null)
				{
					dragNode = (DefaultMutableTreeNode) tp.getLastPathComponent();

					oldCursor = jTree.getCursor();
					jTree.setCursor(DragSource.DefaultMoveNoDrop);
				}
			} else
			{
				TreePath destinationPath = jTree.getPathForLocation(evt.getX(), evt.getY());
				// A valid target is shown by selecting it, so dragging changes the tree selection;
				// an invalid spot clears the selection.
				if (destinationPath != null && isDragPossible(destinationPath))
				{
					jTree.setSelectionPath(destinationPath);
					jTree.setCursor(DragSource.DefaultMoveDrop);
				} else
				{
					jTree.clearSelection();
					jTree.setCursor(DragSource.DefaultMoveNoDrop);
				}

				// Auto-scroll: within 30 pixels of the top of the visible area the view scrolls up
				// 12 pixels, and within 30 pixels of its bottom it scrolls down 12; e.g. scroll
				// value 200 and pointer y 215 give 15 < 30, so the value becomes 188.
				JScrollBar bar = jScrollPane.getVerticalScrollBar();

				if (evt.getY() - bar.getValue() < 30)
					bar.setValue(bar.getValue() - 12);
				else if (bar.getValue() + jScrollPane.getHeight() - evt.getY() < 30)
					bar.setValue(bar.getValue() + 12);
			}
		}

	}

	private void jTreeMouseReleased(java.awt.event.MouseEvent evt)
	{
		// A release with no drag in progress does nothing.
		if (dragNode != null)
		{
			jTree.setCursor(oldCursor);
			oldCursor = null;

			TreePath destinationPath = jTree.getPathForLocation(evt.getX(), evt.getY());
			if (destinationPath != null)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) destinationPath.getLastPathComponent();

				if (isDragPossible(destinationPath))
				{
					// The event carries the dragged node and the drop target; the tree itself is
					// not changed here, so listeners must perform the move.
					fireNodeMoved(new XMLTreeNodeMoveEvent(this, dragNode, node));
				}
			}

			// Cleared even after an invalid drop, so the next drag starts fresh.
			dragNode = null;
		}
	}

	/**
	 * Rejects the dragged node's current parent, where a drop would change nothing, and any target
	 * whose path contains the dragged node (the node itself or one of its descendants), which
	 * would put the node inside its own subtree.
	 */
	private boolean isDragPossible(TreePath treePath)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		if (node == dragNode.getParent())
			return false;

		Object[] destinationPath = treePath.getPath();
		for (int i = 0; i < destinationPath.length; i++)
		{
			if (destinationPath[i] == dragNode)
				return false;
		}

		return true;
	}

	public boolean isDragging()
	{
		return dragNode != null;
	}

	public boolean isDragAllowed()
	{
		return bDragAllowed;
	}


	public void setDragAllowed(boolean bDragAllowed)
	{
		this.bDragAllowed = bDragAllowed;
	}

	public void addXMLTreeListener(XMLTreeListener listener)
	{
		if (xmlTreeListenerList == null)
			xmlTreeListenerList = new Vector<XMLTreeListener>(2);
	
		xmlTreeListenerList.add(listener);
	}

	public void removeDataBrowserListener(XMLTreeListener listener)
	{
		if (xmlTreeListenerList != null)
			xmlTreeListenerList.remove(listener);
	}
	
	protected void fireNodeMoved(XMLTreeNodeMoveEvent event)
	{
		if (xmlTreeListenerList != null)
		{
			// Listeners are called in the order they were added, from the mouse release handler.
			for (XMLTreeListener l : xmlTreeListenerList)
				l.nodeMoved(event);
		}
	}
	
	
	/*------------------------------------------------------------------------*/
	/* GUI Building                                                           */
	/*------------------------------------------------------------------------*/

	private JScrollPane jScrollPane;
	
	/**
	 * Creates the scroll pane that the constructor later fills with the tree, placed in the
	 * panel's centre.
	 */
	private void initComponents()
	{

		jScrollPane = new JScrollPane();

		setLayout(new BorderLayout());

		add(jScrollPane, BorderLayout.CENTER);

	}
}
