package de.zalririo.tools.ui.tree;

import java.util.EventObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class XMLTreeNodeMoveEvent extends EventObject
{
	protected DefaultMutableTreeNode node;
	protected DefaultMutableTreeNode destinationNode;


	/**
	 * @param source
	 */
	public XMLTreeNodeMoveEvent(Object source, DefaultMutableTreeNode node, DefaultMutableTreeNode destinationNode)
	{
		super(source);
		
		this.node = node;
		this.destinationNode = destinationNode;
	}


	/**
	 * @return the node
	 */
	public DefaultMutableTreeNode getNode()
	{
		return node;
	}


	/**
	 * @param node the node to set
	 */
	public void setNode(DefaultMutableTreeNode node)
	{
		this.node = node;
	}


	/**
	 * @return the destinationNode
	 */
	public DefaultMutableTreeNode getDestinationNode()
	{
		return destinationNode;
	}


	/**
	 * @param destinationNode the destinationNode to set
	 */
	public void setDestinationNode(DefaultMutableTreeNode destinationNode)
	{
		this.destinationNode = destinationNode;
	}

}
