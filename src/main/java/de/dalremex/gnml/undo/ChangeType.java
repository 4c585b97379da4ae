/*
 * Swaps one DOM node for another in the same place: redo puts newNode where oldNode sits, and undo
 * puts oldNode back. Each direction then selects the node now in place in every registered tree
 * and list, rebuilds the polygons from the document, refreshes the trees from that node's parent
 * and repaints.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.model.XMLSelectionListener;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Node;

/**
 * This class implements a change of a label panel type that can be undone/redone.
 * 
 * 
 * 
 */
public class ChangeType extends AbstractUndoableEdit {

	Node parent;
	Node newNode;
	Node oldNode;

	public ChangeType(Node parent, Node newNode, Node oldNode) {
		this.parent = parent;
		this.newNode = newNode;
		this.oldNode = oldNode;
	}

	public String getPresentationName() {
		return Messages.getString("ChangePolyType");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		// replaceChild keeps the position among the siblings, so the replacement takes exactly the
		// old node's place.
		this.oldNode.getParentNode().replaceChild(this.newNode, this.oldNode);
		XMLSelectionListener.selectNode(this.newNode);

		EditorMain.image.restorePolys();
		EditorMain.frame.validateTrees(this.newNode.getParentNode(), true);
		EditorMain.image.repaint();
	}

	public void undo() throws CannotUndoException {
		super.undo();

		this.newNode.getParentNode().replaceChild(this.oldNode, this.newNode);
		XMLSelectionListener.selectNode(this.oldNode);

		EditorMain.image.restorePolys();
		EditorMain.frame.validateTrees(this.oldNode.getParentNode(), true);
		EditorMain.image.repaint();
	}
}
