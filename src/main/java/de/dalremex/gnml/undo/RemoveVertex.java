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
 * This class implements a vertex removal that can be undone/redone.
 * 
 * 
 * 
 */
public class RemoveVertex extends AbstractUndoableEdit {

	int pos = 0;
	Point p = null;
	// ID of the parent in which document the point was added
	String parentID = "";

	public RemoveVertex(String parent, Point point, int pos) {
		this.pos = pos;
		// The point is kept for undo, which inserts it back at pos.
		this.p = point;
		this.parentID = parent;
		UndoAction.enable();
	}

	public String getPresentationName() {
		return Messages.getString("DeleteVertex");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		PolygonElement parent = EditorMain.image.getPoly(EditorMain.image.doc
				.getElementById(this.parentID));
		// Redo removes by index, not by point.
		parent.remove(this.pos);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		PolygonElement parent = EditorMain.image.getPoly(EditorMain.image.doc
				.getElementById(this.parentID));
		// When no polygon has the saved ID, one is created under it, already holding the point,
		// and read back from currentPanel.
		if (parent == null) {
			EditorMain.image.addPoly(new int[] { this.p.x },
					new int[] { this.p.y }, this.parentID);
			parent = EditorMain.image.currentPanel;
		} else {
			parent.addVertex(this.pos, this.p);
		}
	}
}
