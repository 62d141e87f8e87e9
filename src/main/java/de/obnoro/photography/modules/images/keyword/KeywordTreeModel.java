package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.Client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Baum der Schlagworte.
 * <p>
 * Jeder Node enthält ein {@link Keyword} als UserObject, auch die Wurzel (Nr. 0) und der
 * Node für die unsortierten Schlagworte (Nr. {@link Keyword#UNSORTED_KEYWORD_NR}), der immer
 * der letzte Node unter der Wurzel ist. Die Kinder eines Nodes sind sortiert: zuerst die
 * Synonyme, dann die übrigen Schlagworte, jeweils nach {@link Keyword#compareTo(Keyword)}.
 */
public final class KeywordTreeModel extends DefaultTreeModel
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordTreeModel.class.getName());

	/** Reihenfolge der Kinder eines Nodes */
	private static final Comparator<DefaultMutableTreeNode> NODE_COMPARATOR = new Comparator<DefaultMutableTreeNode>()
	{
		public int compare(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2)
		{
			Keyword keyword1 = (Keyword) node1.getUserObject();
			Keyword keyword2 = (Keyword) node2.getUserObject();
			if (keyword1.isSynonym() != keyword2.isSynonym())
				return keyword1.isSynonym() ? -1 : 1;
			return keyword1.compareTo(keyword2);
		}
	};

	private final DefaultMutableTreeNode rootNode;
	private final DefaultMutableTreeNode unsortedNode;

	/** Schlagwortnummer -> Node, inkl. Wurzel und Node für unsortierte Schlagworte */
	private final Map<Integer, DefaultMutableTreeNode> nodeMap = new HashMap<Integer, DefaultMutableTreeNode>();

	private final KeywordsDBModule keywordsDBModule =
		(KeywordsDBModule) Client.getInstance().getDatabaseModule("KEYWORDS");

	/**
	 * Erzeugt den Baum aus den Schlagworten von <code>Client.getKeywords()</code>.
	 */
	public KeywordTreeModel()
	{
		super(new DefaultMutableTreeNode());
		rootNode = (DefaultMutableTreeNode) getRoot();
		rootNode.setUserObject(new Keyword(0, Keyword.TYPE_NORMAL, rb.getString("rootNode.text")));
		nodeMap.put(0, rootNode);

		unsortedNode = new DefaultMutableTreeNode(
			new Keyword(Keyword.UNSORTED_KEYWORD_NR, Keyword.TYPE_NORMAL, rb.getString("unsortedNode.text")));
		nodeMap.put(Keyword.UNSORTED_KEYWORD_NR, unsortedNode);

		Map<Integer, Keyword> keywordMap = Client.getInstance().getKeywords().getKeywordMap();
		for (Keyword keyword : keywordMap.values())
			nodeMap.put(keyword.getNr(), new DefaultMutableTreeNode(keyword));

		for (Keyword keyword : keywordMap.values())
		{
			DefaultMutableTreeNode parentNode = nodeMap.get(keyword.getParentNr());
			// Schlagworte ohne vorhandenes Ober-Schlagwort gelten als unsortiert
			if (parentNode == null || keyword.getParentNr() == keyword.getNr())
				parentNode = unsortedNode;
			parentNode.add(nodeMap.get(keyword.getNr()));
		}

		sortChildren(rootNode);
		rootNode.add(unsortedNode);
		sortChildren(unsortedNode);
	}

	// Kinder aller Nodes unterhalb des Nodes sortieren
	private void sortChildren(DefaultMutableTreeNode node)
	{
		if (node.getChildCount() > 0)
		{
			List<DefaultMutableTreeNode> children = getChildren(node);
			Collections.sort(children, NODE_COMPARATOR);
			node.removeAllChildren();
			for (DefaultMutableTreeNode child : children)
			{
				node.add(child);
				if (child != unsortedNode)
					sortChildren(child);
			}
		}
	}

	private static List<DefaultMutableTreeNode> getChildren(DefaultMutableTreeNode node)
	{
		List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>(node.getChildCount());
		for (int i = 0; i < node.getChildCount(); i++)
			children.add((DefaultMutableTreeNode) node.getChildAt(i));
		return children;
	}

	// Position, an der der Node unter dem Parent-Node einsortiert wird
	private int getInsertIndex(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode node)
	{
		int nCount = parentNode.getChildCount();
		// Der Node für unsortierte Schlagworte bleibt immer am Ende der Wurzel
		if (parentNode == rootNode && unsortedNode.getParent() == rootNode)
			nCount--;
		int i = 0;
		while (i < nCount)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode.getChildAt(i);
			if (child != node && NODE_COMPARATOR.compare(node, child) < 0)
				break;
			i++;
		}
		return i;
	}

	// Node sortiert unter dem Parent-Node einfügen
	private void insertSorted(DefaultMutableTreeNode node, DefaultMutableTreeNode parentNode)
	{
		insertNodeInto(node, parentNode, getInsertIndex(parentNode, node));
	}

	private static boolean isAssignable(Keyword keyword)
	{
		return keyword.getNr() > 0 && keyword.isInclude();
	}

	/**
	 * Map Schlagwortnummer -> Node.
	 *
	 * @return die Map
	 */
	public Map<Integer, DefaultMutableTreeNode> getNodeMap()
	{
		return nodeMap;
	}

	/**
	 * Node für die unsortierten Schlagworte.
	 *
	 * @return der Node
	 */
	public DefaultMutableTreeNode getUnsortedNode()
	{
		return unsortedNode;
	}

	/**
	 * Alle zuweisbaren Ober-Schlagworte des Schlagwortes, vom direkten Parent bis zur Wurzel.
	 *
	 * @param keyword das Schlagwort
	 * @return Liste der Ober-Schlagworte (leer, wenn es keine gibt)
	 */
	public List<Keyword> getParentKeywords(Keyword keyword)
	{
		List<Keyword> list = new ArrayList<Keyword>();
		DefaultMutableTreeNode node = nodeMap.get(keyword.getNr());
		if (node != null)
		{
			node = (DefaultMutableTreeNode) node.getParent();
			while (node != null)
			{
				Keyword parentKeyword = (Keyword) node.getUserObject();
				if (isAssignable(parentKeyword))
					list.add(parentKeyword);
				node = (DefaultMutableTreeNode) node.getParent();
			}
		}
		return list;
	}

	/**
	 * Alle zuweisbaren Unter-Schlagworte des Schlagwortes (über alle Ebenen).
	 *
	 * @param keyword das Schlagwort
	 * @return Liste der Unter-Schlagworte (leer, wenn es keine gibt)
	 */
	public List<Keyword> getSubKeywords(Keyword keyword)
	{
		List<Keyword> list = new ArrayList<Keyword>();
		DefaultMutableTreeNode node = nodeMap.get(keyword.getNr());
		if (node != null)
		{
			Enumeration<TreeNode> e = node.preorderEnumeration();
			// den Node selbst überspringen
			e.nextElement();
			while (e.hasMoreElements())
			{
				Keyword subKeyword = (Keyword) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (isAssignable(subKeyword))
					list.add(subKeyword);
			}
		}
		return list;
	}

	/**
	 * Die Synonyme des Schlagwortes: seine Kinder, die Synonyme sind, und, wenn es selbst
	 * ein Synonym ist, sein Parent-Schlagwort und dessen übrige Synonyme.
	 *
	 * @param keyword das Schlagwort
	 * @return Liste der zuweisbaren Synonyme (leer, wenn es keine gibt)
	 */
	public List<Keyword> getSynonyms(Keyword keyword)
	{
		List<Keyword> list = new ArrayList<Keyword>();
		DefaultMutableTreeNode node = nodeMap.get(keyword.getNr());
		if (node != null)
		{
			addSynonymChildren(list, node, keyword);
			if (keyword.isSynonym())
			{
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
				if (parentNode != null)
				{
					Keyword parentKeyword = (Keyword) parentNode.getUserObject();
					if (isAssignable(parentKeyword))
						list.add(parentKeyword);
					addSynonymChildren(list, parentNode, keyword);
				}
			}
		}
		return list;
	}

	private void addSynonymChildren(List<Keyword> list, DefaultMutableTreeNode node, Keyword excludedKeyword)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			Keyword child = (Keyword) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
			if (child != excludedKeyword && child.isSynonym() && isAssignable(child))
				list.add(child);
		}
	}

	/**
	 * Meldet die Änderung des Schlagwortes mit der Nummer an den Baum.
	 *
	 * @param nKeywordNr Nummer des Schlagwortes
	 */
	public void nodeChanged(int nKeywordNr)
	{
		DefaultMutableTreeNode node = nodeMap.get(nKeywordNr);
		if (node != null)
			nodeChanged(node);
	}

	/**
	 * Fügt ein neues Schlagwort sortiert unter dem Parent-Node ein.
	 *
	 * @param parentNode Parent-Node
	 * @param keyword das neue Schlagwort
	 * @return der neue Node
	 */
	public DefaultMutableTreeNode addTreeNode(DefaultMutableTreeNode parentNode, Keyword keyword)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(keyword);
		nodeMap.put(keyword.getNr(), node);
		insertSorted(node, parentNode);
		return node;
	}

	/**
	 * Verschiebt einen Node unter einen anderen Parent-Node (die DB-Änderung macht der Aufrufer).
	 *
	 * @param node der zu verschiebende Node
	 * @param newParentNode der neue Parent-Node
	 */
	public void moveTreeNode(DefaultMutableTreeNode node, DefaultMutableTreeNode newParentNode)
	{
		removeNodeFromParent(node);
		insertSorted(node, newParentNode);
	}

	/**
	 * Sortiert den Node des Schlagwortes neu ein, z.B. nach einer Namensänderung oder
	 * wenn sich die Eigenschaft "Synonym" geändert hat.
	 *
	 * @param nKeywordNr Nummer des Schlagwortes
	 */
	public void correctPosition(int nKeywordNr)
	{
		DefaultMutableTreeNode node = nodeMap.get(nKeywordNr);
		if (node != null)
		{
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			if (parentNode != null)
			{
				int nOldIndex = parentNode.getIndex(node);
				int nNewIndex = getInsertIndex(parentNode, node);
				// getInsertIndex zählt den Node selbst mit, wenn er vor der neuen Position steht
				if (nNewIndex > nOldIndex)
					nNewIndex--;
				if (nNewIndex != nOldIndex)
				{
					removeNodeFromParent(node);
					insertNodeInto(node, parentNode, nNewIndex);
				}
			}
		}
	}

	/**
	 * Entfernt den Node samt allen Unter-Nodes aus dem Baum.
	 *
	 * @param node der zu entfernende Node
	 * @return die Nummern des Schlagwortes und aller Unter-Schlagworte
	 */
	public List<Integer> removeTreeNode(DefaultMutableTreeNode node)
	{
		List<Integer> numberList = new ArrayList<Integer>();
		Enumeration<TreeNode> e = node.preorderEnumeration();
		while (e.hasMoreElements())
		{
			Keyword keyword = (Keyword) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			numberList.add(keyword.getNr());
		}
		for (Integer nr : numberList)
			nodeMap.remove(nr);
		removeNodeFromParent(node);
		return numberList;
	}

	/**
	 * Entfernt den Node des Schlagwortes aus dem Baum.
	 *
	 * @param keyword das Schlagwort
	 */
	public void removeTreeNode(Keyword keyword)
	{
		DefaultMutableTreeNode node = nodeMap.get(keyword.getNr());
		if (node != null)
			removeTreeNode(node);
	}

	/**
	 * Sucht das nächste Schlagwort, dessen Name mit dem Text beginnt.
	 *
	 * @param sLowerText Suchtext in Kleinbuchstaben
	 * @param startAfter Suche nach diesem Pfad beginnen (null = am Anfang bzw. am Ende des Baums)
	 * @param bForward vorwärts oder rückwärts suchen
	 * @return der Pfad des gefundenen Schlagwortes oder null
	 */
	public TreePath searchKeyword(String sLowerText, TreePath startAfter, boolean bForward)
	{
		List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>(nodeMap.size());
		Enumeration<TreeNode> e = rootNode.preorderEnumeration();
		while (e.hasMoreElements())
			nodes.add((DefaultMutableTreeNode) e.nextElement());

		int nIndex = bForward ? -1 : nodes.size();
		if (startAfter != null)
		{
			int n = nodes.indexOf(startAfter.getLastPathComponent());
			if (n >= 0)
				nIndex = n;
		}

		int nStep = bForward ? 1 : -1;
		for (int i = nIndex + nStep; i >= 0 && i < nodes.size(); i += nStep)
		{
			DefaultMutableTreeNode node = nodes.get(i);
			Keyword keyword = (Keyword) node.getUserObject();
			if (keyword.getNr() > 0 && keyword.getName().toLowerCase().startsWith(sLowerText))
				return new TreePath(node.getPath());
		}
		return null;
	}

	/**
	 * Setzt eine Eigenschaft des Schlagwortes, speichert sie in der DB und aktualisiert den Baum.
	 *
	 * @param node Node des Schlagwortes
	 * @param nFlag {@link Keyword#FIELD_INCLUDE_PARENTS}, {@link Keyword#FIELD_INCLUDE_CHILDREN} oder {@link Keyword#FIELD_SYNONYM}
	 * @param bValue neuer Wert
	 * @throws SQLException bei einem DB-Fehler
	 */
	public void changeKeywordFlag(DefaultMutableTreeNode node, byte nFlag, boolean bValue) throws SQLException
	{
		Keyword keyword = (Keyword) node.getUserObject();
		// Wurzel und unsortierte Schlagworte haben keine Eigenschaften
		if (keyword.getNr() <= 0)
			return;

		boolean bOldValue;
		switch (nFlag)
		{
			case Keyword.FIELD_INCLUDE_PARENTS:
				bOldValue = keyword.isIncludeParents();
				break;
			case Keyword.FIELD_INCLUDE_CHILDREN:
				bOldValue = keyword.isIncludeChildren();
				break;
			case Keyword.FIELD_SYNONYM:
				bOldValue = keyword.isSynonym();
				break;
			default:
				return;
		}
		if (bOldValue == bValue)
			return;

		keywordsDBModule.updateKeywordFlag(keyword, nFlag, bValue);
		switch (nFlag)
		{
			case Keyword.FIELD_INCLUDE_PARENTS:
				keyword.setIncludeParents(bValue);
				break;
			case Keyword.FIELD_INCLUDE_CHILDREN:
				keyword.setIncludeChildren(bValue);
				break;
			case Keyword.FIELD_SYNONYM:
				keyword.setSynonym(bValue);
				break;
		}
		nodeChanged(node);
		if (nFlag == Keyword.FIELD_SYNONYM)
			correctPosition(keyword.getNr());
	}
}
