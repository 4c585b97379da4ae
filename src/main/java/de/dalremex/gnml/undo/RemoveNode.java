/*
 * Records the removal of a DOM node so that it can be put back. Redo removes it from the stored
 * parent through XMLUtils.removeXML. Undo inserts it again at the saved Boolean path, refreshes
 * the xmlTree list model for it, marks the structure tree's document as changed and expands that
 * tree along the current page element's path.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.model.DomTreeWalkerListModel;
import de.dalremex.gnml.model.DomTreeWalkerModel;
import de.dalremex.gnml.xml.XMLUtils;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Node;

/**
 * This class implements a node removal that can be undone/redone.
 * 
 * 
 * 
 */
public class RemoveNode extends AbstractUndoableEdit {
	Node parent;
	Vector<Boolean> path;
	Node node;

	public RemoveNode(Node parent, Vector<Boolean> path, Node node) {
		this.parent = parent;
		this.node = node;
		this.path = path;
	}

	public String getPresentationName() {
		return Messages.getString("RemovePage");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		XMLUtils.removeXML(this.parent, this.node, false, true);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		// A node detached by DOM removal keeps its owner document, so undo inserts into the node's
		// own document rather than whichever one the image now holds.
		XMLUtils.insertAt(this.node, this.node.getOwnerDocument(), this.path);

		((DomTreeWalkerListModel) EditorMain.frame.xmlTree.getModel()).refresh(this.node);
		EditorMain.frame.xmlTree.revalidate();

		((DomTreeWalkerModel) EditorMain.frame.structureTree.getModel())
				.changedNode(this.node.getOwnerDocument());
		((DomTreeWalkerModel) EditorMain.frame.structureTree.getModel())
				.expandAll(
						EditorMain.frame.structureTree,
						((DomTreeWalkerModel) EditorMain.frame.structureTree
								.getModel()).getPath(EditorMain.image.pageElement),
						true);
	}
}
