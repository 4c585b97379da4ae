/*
 * Records the move of one polygon vertex from a start point to an end point, where the vertex is
 * found by the polygon element's document ID and its index. Redo and undo both look up the polygon
 * by ID, select it, move the vertex at pos to the end or the start point, and repaint the image.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.UndoAction;
import de.dalremex.gnml.elem.PolygonElement;

import java.awt.Point;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class implements a vertex move that can be undone/redone.
 * 
 * 
 * 
 */
public class MoveVertex extends AbstractUndoableEdit {

	int pos = 0;
	Point startPoint = null;
	Point endPoint = null;
	// ID of the parent in which document the point was added
	String parentID = "";

	public MoveVertex(String parent, Point sPoint, Point ePoint, int pos) {
		this.pos = pos;
		// Copies are stored, because Point is mutable: later changes to the caller's objects then
		// cannot alter the recorded positions.
		this.startPoint = new Point(sPoint.x, sPoint.y);
		this.endPoint = new Point(ePoint.x, ePoint.y);
		this.parentID = parent;
		// The undo entry is enabled as soon as the edit is built, separately from adding it to a
		// manager.
		UndoAction.enable();
	}

	public String getPresentationName() {
		return Messages.getString("MoveVertex");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		// The polygon is looked up by ID on each call rather than held as a reference, so the edit
		// acts on whatever PolygonElement getPoly returns for that element now.
		final PolygonElement parent = EditorMain.image.getPoly(EditorMain.image.doc.getElementById(this.parentID));
		EditorMain.image.selectNode(parent.getXmlNode());
		parent.moveChild(this.pos, this.endPoint);
		EditorMain.image.repaint();
	}

	public void undo() throws CannotUndoException {
		super.undo();

		final PolygonElement parent = EditorMain.image.getPoly(EditorMain.image.doc.getElementById(this.parentID));
		EditorMain.image.selectNode(parent.getXmlNode());
		parent.moveChild(this.pos, this.startPoint);
		EditorMain.image.repaint();
	}
}
