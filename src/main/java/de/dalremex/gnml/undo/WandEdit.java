/*
 * Records one magic-wand outline for the undo history. Undo removes the polygon from the page.
 * Redo rebuilds it from the stored node and path through restorePoly.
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
 * This class implements a magic wand outline that can be undone/redone.
 */
public class WandEdit extends AbstractUndoableEdit {
	PolygonElement poly;
	Element node;
	/**
	 * Position at which redo reinserts the outline's node.
	 */
	Vector<Boolean> path;

	public WandEdit(PolygonElement poly, Element node, Vector<Boolean> path) {
		this.poly = poly;
		this.node = node;
		this.path = path;
	}

	public String getPresentationName() {
		return Messages.getString("WandTool");
	}

	public void redo() throws CannotRedoException {
		// super.redo throws if this edit cannot be redone, before the page is touched.
		super.redo();

		// The rebuilt polygon replaces the stored one, so a later undo removes the polygon that is
		// actually shown.
		this.poly = EditorMain.image.restorePoly(this.poly, this.node, this.path, null, new Vector<Node>());
	}

	public void undo() throws CannotUndoException {
		super.undo();

		this.poly.remove(false);
	}
}
