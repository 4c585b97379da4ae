/*
 * Adapts a TreeWalker to a JTree model. Every navigation method moves the one walker's current
 * node, so they all share that state. Counting and indexing walk the siblings again on each call,
 * so getChild(p, i) takes i + 1 steps. The model fires no events by itself: after changing the
 * DOM, callers must call changedNode so the views refresh.
 */
package de.dalremex.gnml.model;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.TreeWalker;

/**
 * A tree model over the nodes a DOM tree walker shows. Children are read from the live DOM on
 * every call.
 */
public class DomTreeWalkerModel implements TreeModel {
	TreeWalker walker;

	Vector<TreeModelListener> listeners = new Vector<TreeModelListener>();

	public DomTreeWalkerModel(TreeWalker walker) {
		this.walker = walker;
	}

	public Object getRoot() {
		return walker.getRoot();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getChildCount(Object parent) {
		// The current node is set first, so the call does not depend on where the last call left
		// the walker.
		walker.setCurrentNode((Node) parent);
		int count = 0;
		for (Node n = walker.firstChild(); n != null; n = walker.nextSibling()) {
			count++;
		}
		return count;
	}

	public Object getChild(Object parent, int index) {
		walker.setCurrentNode((Node) parent);
		Node n = walker.firstChild();
		// An index past the last child yields null.
		for (int i = 0; i < index && n != null; i++) {
			n = walker.nextSibling();
		}
		return n;
	}

	public int getIndexOfChild(Object parent, Object child) {
		walker.setCurrentNode((Node) parent);
		int index = 0;
		for (Node n = walker.firstChild(); n != null; n = walker.nextSibling()) {
			if (n == child) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	/** The path from the root to n, or null if the tree does not show n. */
	public TreePath getPath(Node n) {
		if (n == null) {
			return null;
		}
		LinkedList<Object> path = new LinkedList<Object>();
		Node root = (Node) getRoot();
		path.add(n);
		// The path is built from DOM parents, so it is found only when every DOM ancestor up to
		// the root shows the next node as a child.
		while (n != root) {
			Node parent = n.getParentNode();
			// If the walker filters out n, or n lies beneath a node the walker does not show as
			// parent's child, the result is null.
			if (parent == null || getIndexOfChild(parent, n) < 0) {
				return null;
			}
			path.addFirst(parent);
			n = parent;
		}
		return new TreePath(path.toArray());
	}

	/** Tells the listeners that the subtree holding n has changed. */
	public void changedNode(Node n) {
		TreePath path = null;
		// The loop climbs to the nearest ancestor that has a path. A node just removed from the
		// DOM has no parent, so the event then falls back to the root.
		for (; n != null && path == null; n = n.getParentNode()) {
			path = getPath(n);
		}
		if (path == null) {
			path = new TreePath(getRoot());
		}
		TreeModelEvent e = new TreeModelEvent(this, path);
		// Listeners are notified from a copy, so one may add or remove listeners during
		// notification without breaking the iteration.
		for (TreeModelListener l : new Vector<TreeModelListener>(listeners)) {
			l.treeStructureChanged(e);
		}
	}

	/** Expands (or collapses) parent and everything below it. */
	public void expandAll(JTree t, TreePath parent, boolean expand) {
		if (parent == null) {
			return;
		}
		Object node = parent.getLastPathComponent();
		// Children are expanded before their parent. The child count is recomputed on each pass,
		// and each count walks the siblings again.
		for (int i = 0; i < getChildCount(node); i++) {
			expandAll(t, parent.pathByAddingChild(getChild(node, i)), expand);
		}
		if (expand) {
			t.expandPath(parent);
		} else {
			t.collapsePath(parent);
		}
	}

	public void expandAllNodes(JTree t) {
		// getRowCount grows as rows expand, so the loop reaches the rows each expansion reveals
		// and opens the whole tree from the top down.
		for (int i = 0; i < t.getRowCount(); i++) {
			t.expandRow(i);
		}
	}
}
