/*
 * Tree model that shows an image's tags as children of an unlabeled root, each tag with its terms'
 * descriptions as leaves. setImageTags rebuilds the whole tree and fires nodeStructureChanged so
 * that attached trees reload. A null array, null entries and entries without a tag are skipped.
 */
package de.obnoro.photography.importexport.deepmeta;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DeepMetaTreeModel extends DefaultTreeModel {
	private final DefaultMutableTreeNode rootNode;

	public DeepMetaTreeModel() {
		super(new DefaultMutableTreeNode());
		rootNode = (DefaultMutableTreeNode)getRoot();
	}

	public void setImageTags(DeepMetaImageTag[] imageTags) {
		rootNode.removeAllChildren();
		if (imageTags != null)
			for (DeepMetaImageTag imageTag : imageTags) {
				if (imageTag == null || imageTag.tag == null)
					continue;
				DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode(imageTag.tag.sName);
				// A tag without terms still appears, as a leaf node.
				if (imageTag.terms != null)
					for (DeepMetaTerm term : imageTag.terms) {
						DefaultMutableTreeNode termNode = new DefaultMutableTreeNode(term.sDescription);
						tagNode.add(termNode);
					}
				rootNode.add(tagNode);
			}
		nodeStructureChanged(rootNode);
	}
}
