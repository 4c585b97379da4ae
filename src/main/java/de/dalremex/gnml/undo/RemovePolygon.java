/*
 * Records the removal of a polygon element, together with the parent, path, transition node and
 * children that are needed to restore it. Redo removes the polygon through its own remove method,
 * and undo rebuilds it with restorePoly.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.elem.PolygonElement;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements a label panel removal that can be undone/redone.
 * 
 * 
 * 
 */
public class RemovePolygon extends AbstractUndoableEdit {
	Node parent;
	Node transition;
	Vector<Boolean> path;
	Vector<Node> children;
	PolygonElement poly;

	public RemovePolygon(PolygonElement elem, Node parent,
			Vector<Boolean> path, Node transition, Vector<Node> children) {
		this.parent = parent;
		this.poly = elem;
		this.path = path;
		this.transition = transition;
		this.children = children;
	}

	public String getPresentationName() {
		return Messages.getString("RemovePanel");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		this.poly.remove(false);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		// restorePoly returns a PolygonElement that replaces the stored one, so a later redo
		// removes the restored object and not the one removed at first.
		this.poly = EditorMain.image.restorePoly(this.poly, (Element) this.parent, this.path,
				this.transition, this.children);
	}
}
