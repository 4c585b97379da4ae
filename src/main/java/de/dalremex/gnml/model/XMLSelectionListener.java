package de.dalremex.gnml.model;

import de.dalremex.gnml.EditorMain;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * This class handles selection events in the XML structure trees and polygon
 * lists. If a user selects a node in one of these lists or trees, this node
 * will be selected in all other lists and trees.
 * 
 * 
 * 
 */
public class XMLSelectionListener implements TreeSelectionListener,
		ListSelectionListener {

	/**
	 * Shared by every instance: each constructor adds its component, so selectNode reaches every
	 * tree and list created so far.
	 */
	public static Vector<JTree> trees = new Vector<JTree>();
	public static Vector<JList> lists = new Vector<JList>();

	public XMLSelectionListener(JTree t) {
		XMLSelectionListener.trees.add(t);
	}

	public XMLSelectionListener(JList t) {
		XMLSelectionListener.lists.add(t);
	}

	/**
	 * Select a node.
	 * 
	 * @param node
	 *            the node.
	 */
	public static void selectNode(Node node) {
		for (JTree t : XMLSelectionListener.trees) {
			// Every registered tree must use a DomTreeWalkerModel, or this cast throws a
			// ClassCastException.
			final DomTreeWalkerModel model = (DomTreeWalkerModel) t.getModel();
			final TreePath modelPath = model.getPath(node);
			t.setSelectionPath(modelPath);
		}

		for (JList t : XMLSelectionListener.lists) {
			// Nodes named "body" are never pushed into the lists; the trees above still select
			// them.
			if (!node.getNodeName().equals("body")) {
				t.setSelectedValue(node, true);
			}
		}
	}

	/**
	 * A node was selected in a tree.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		final TreePath tp = e.getPath();
		final Node selectedNode = (Node) tp.getLastPathComponent();
		// A path that left the selection is no selection.
		if (selectedNode != null && e.isAddedPath()) {
			XMLSelectionListener.selectNode(selectedNode);
			EditorMain.image.selectNode(selectedNode);
		}
	}

	/**
	 * A node was selected in a polygon list.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		final JList source = (JList) e.getSource();
		final Node selectedNode = (Node) source.getSelectedValue();

		Node ancPage = selectedNode;
		// Walk up to the nearest element named "gl:page" or "page"; ancPage ends as null when
		// there is none or nothing is selected.
		while (ancPage != null
				&& (ancPage.getNodeType() != Node.ELEMENT_NODE || (!ancPage
						.getNodeName().equals("gl:page") && !ancPage
						.getNodeName().equals("page")))) {
			System.out.println(ancPage);
			ancPage = ancPage.getParentNode();
		}

		// Switch pages only when the ancestor page differs from the one currently shown.
		if (ancPage != null && !ancPage.equals(EditorMain.image.pageElement)) {
			EditorMain.image.setPage(ancPage, null);
		}

		if (selectedNode != null) {
			XMLSelectionListener.selectNode(selectedNode);
			EditorMain.image.selectNode(selectedNode);
		}
	}
}
