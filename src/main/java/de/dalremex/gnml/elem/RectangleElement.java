package de.dalremex.gnml.elem;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.RemoveVertex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import org.w3c.dom.Element;

/**
 * A 9x9 handle centred on vertex pIndex of its parent polygon. x and y hold the top-left corner, 4
 * pixels up and left of the vertex.
 */
public class RectangleElement extends Rectangle {

	Color color = Color.black;
	boolean marked = false;
	private PolygonElement parent;
	public int pIndex = 0;

	/**
	 * The Constructor.
	 *
	 * @param x
	 *            the x- coordinate of the point
	 * @param y
	 *            the y- coordinate of the point
	 * @param p
	 *            the polygon that the point is part of
	 * @param index
	 *            the index of the point in the polygon element
	 */
	public RectangleElement(final int x, final int y, final PolygonElement p,
			final int index) {
		super(x - 4, y - 4, 9, 9);
		this.setParent(p);
		pIndex = index;
	}

	public void draw(Graphics2D g2d) {
		g2d.setColor(color);
		g2d.fillRect(x, y, width, height);
	}

	/**
	 * Move the point to new position Updates points of the polygon also.
	 * 
	 * @param p
	 *            the new position
	 */
	public void move(Point p) {

		// The handle and the parent's vertex are both updated so they stay in step.
		this.setX(p.x);
		this.setY(p.y);
		this.getParent().moveChild(pIndex, p);
	}

	/**
	 * Checks if the point is marked.
	 * 
	 * @return true, if is marked
	 */
	public boolean isMarked() {
		return marked;
	}

	public void setMarked(final boolean marked) {
		this.marked = marked;
		if (marked)
			color = Color.blue;
		else
			color = Color.black;
	}

	/**
	 * removes the point from the attached polygon.
	 */
	public void remove() {
		// The undo edit records the vertex in image coordinates and its index, keyed by the
		// parent's xml:id.
		Point vertex = new Point(getParent().xpoints[pIndex], getParent().ypoints[pIndex]);
		this.getParent().remove(pIndex);
		EditorMain.image.undoManager.addEdit(new RemoveVertex(
				((Element) this.getParent().xmlNode).getAttribute("xml:id"),
				vertex, pIndex));
	}

	/**
	 * Takes the centre coordinate and stores the corner, 4 pixels less.
	 */
	public void setX(final int x) {
		this.x = x - 4;
	}

	public void setY(final int y) {
		this.y = y - 4;
	}

	/**
	 * Gets the parent.
	 * 
	 * @return the parent
	 */
	public PolygonElement getParent() {
		return parent;
	}

	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(final PolygonElement parent) {
		this.parent = parent;
	}
}
