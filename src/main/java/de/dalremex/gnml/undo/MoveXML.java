/*
 * Moves a DOM node, and an optional transition node, between two positions in the document that
 * are given as Boolean paths. Redo detaches both nodes from their current parents and inserts them
 * at targetPath; undo does the same with selectionPath. In each case node is inserted first and
 * transition second, at the same path, and then the trees are refreshed from the document root.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.xml.XMLUtils;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Node;

/**
 * This class implements a XML node move that can be undone/redone.
 * 
 * 
 * 
 */
public class MoveXML extends AbstractUndoableEdit {

	Vector<Boolean> selectionPath;
	Vector<Boolean> targetPath;
	Node node;
	Node transition;

	public MoveXML(Vector<Boolean> selectionPath, Vector<Boolean> targetPath,
			Node node, Node transition) {
		this.selectionPath = selectionPath;
		this.targetPath = targetPath;
		this.node = node;
		this.transition = transition;
	}

	public String getPresentationName() {
		return Messages.getString("ChangeStructure");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		// Both nodes are removed before either is inserted, so insertAt walks a document that no
		// longer contains them.
		this.node.getParentNode().removeChild(this.node);
		// transition is optional; when it is null, its removal and insertion are skipped.
		if (this.transition != null)
			this.transition.getParentNode().removeChild(this.transition);

		XMLUtils.insertAt(this.node, EditorMain.image.doc, this.targetPath);
		if (this.transition != null)
			XMLUtils.insertAt(this.transition, EditorMain.image.doc,
					this.targetPath);

		// The refresh starts at the document itself, because the move can touch any part of the
		// tree.
		EditorMain.frame.validateTrees(EditorMain.image.doc, true);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		this.node.getParentNode().removeChild(this.node);
		if (this.transition != null)
			this.transition.getParentNode().removeChild(this.transition);

		XMLUtils
				.insertAt(this.node, EditorMain.image.doc, this.selectionPath);
		if (this.transition != null)
			XMLUtils.insertAt(this.transition, EditorMain.image.doc,
					this.selectionPath);

		EditorMain.frame.validateTrees(EditorMain.image.doc, true);
	}
}
