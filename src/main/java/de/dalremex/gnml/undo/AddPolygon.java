package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.gui.BackgroundPanel;

import java.awt.Point;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class implements a polygon creation that can be undone/redone.
 * 
 * 
 * 
 */
public class AddPolygon extends AbstractUndoableEdit {

	int pos = 0;
	Point p = null;
	// ID of the parent in which document the point was added
	String parentID = "";
	boolean wasFirst = false;
	BackgroundPanel.State state = null;

	public AddPolygon(String parent, Point point, int pos, boolean wasFirst,
			BackgroundPanel.State state) {
		this.pos = pos;
		this.p = point;
		this.parentID = parent;
		this.wasFirst = wasFirst;
		this.state = state;
	}

	public String getPresentationName() {
		return Messages.getString("AddVertex");
	}

	public void redo() throws CannotRedoException {
		super.redo();

		// Restore the editor state saved with this edit before touching any polygon; undo does the
		// same.
		EditorMain.image.changeState(this.state, false);
		
		PolygonElement parent;
		// wasFirst means the vertex started a new polygon, so redo rebuilds that polygon from the
		// single point under the saved ID.
		if (this.wasFirst) {
			EditorMain.image.addPoly(new int[] { this.p.x },
					new int[] { this.p.y }, this.parentID);
		} else {
			parent = EditorMain.image.getPoly(EditorMain.image.doc.getElementById(this.parentID));
			// No polygon has the saved ID, so one is created under it, already holding the point,
			// and read back from currentPanel.
			if (parent == null) {
				EditorMain.image.addPoly(new int[] { this.p.x },
						new int[] { this.p.y }, this.parentID);
				parent = EditorMain.image.currentPanel;
			} else {
				parent.appendVertex(this.p);
			}
			EditorMain.image.currentPanel = parent;
			EditorMain.image.selectNode(parent.getXmlNode());
		}
	}

	public void undo() throws CannotUndoException {
		super.undo();
		
		EditorMain.image.changeState(this.state, false);
		
		PolygonElement parent = EditorMain.image.getPoly(EditorMain.image.doc.getElementById(this.parentID));
		// The polygon is looked up by ID, because a redo may have replaced the object; the vertex
		// is removed by index.
		parent.remove(this.pos);
		EditorMain.image.currentPanel = parent;
	}
}
