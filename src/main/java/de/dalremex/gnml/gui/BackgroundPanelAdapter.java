/*
 * Turns mouse events on a BackgroundPanel into editing actions, chosen by the panel's state. In
 * SELECT it picks polygons or vertex handles, drags handles and opens right-button menus. In UNION
 * it merges a polygon into the selected one. In POLYGON it adds vertices by clicks or by a dragged
 * path that follows edges of the detected image via Dijkstra and is then simplified. In WAND it
 * detects a region from a click or a scribble. A press starts a gesture, drags extend it through
 * the shared drag flag and scribbleScaled, and a release finishes it, recording each change in the
 * undo manager.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.detect.panel.PolygonSimplification;
import de.dalremex.gnml.detect.panel.SelectAction;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.elem.RectangleElement;
import de.dalremex.gnml.forms.PagePanel;
import de.dalremex.gnml.gui.BackgroundPanel.State;
import de.dalremex.gnml.model.XMLSelectionListener;
import de.dalremex.gnml.undo.AddPolygon;
import de.dalremex.gnml.undo.MoveVertex;
import de.dalremex.gnml.undo.WandEdit;
import de.dalremex.gnml.xml.DijkstraAlgorithm;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class BackgroundPanelAdapter extends MouseAdapter {

	/**
	 * Panel whose state, view offset (x, y), scale factor and polygon list drive every handler;
	 * setInvoker can swap it.
	 */
	BackgroundPanel invoker;

	/**
	 * Shortest-path search over the detected image, used to let a dragged path follow edges;
	 * created on first use unless setDijkstra supplies one.
	 */
	DijkstraAlgorithm dijkstra;

	public void setDijkstra(DijkstraAlgorithm dijkstra) {
		this.dijkstra = dijkstra;
	}

	public BackgroundPanelAdapter(BackgroundPanel inv) {

		this.invoker = inv;
		// polygonAcc is static, so a parseable "polygonAcc" property replaces the snapping radius
		// for every adapter; a missing or unparsable value keeps the default of 25.
		try {
			polygonAcc = Integer.parseInt(EditorMain.props.getProperty("polygonAcc"));
		} catch (Exception e) {
		}
	}

	public void setInvoker(BackgroundPanel inv) {
		this.invoker = inv;
	}

	/**
	 * True while a press-drag gesture is underway: set on a press over the active vertex handle in
	 * SELECT, or by any drag event in WAND and POLYGON; each release branch that acts on it resets
	 * it.
	 */
	boolean drag = false;
	Point dragStart = null;

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);

		// Panel coordinates to image coordinates: e.g. a click at x 110 with view offset 10 and
		// factor 2 gives image x 50.
		Point imagePoint = new Point((int) ((e.getX() - invoker.x) / invoker.factor),
				(int) ((e.getY() - invoker.y) / invoker.factor));
		// Clicks left of or above the image, or past its extent, are ignored. bwImage has a
		// one-pixel border on every side: its rows less two give the height, and the length of
		// its first row, which is all set, less two gives the width.
		if (imagePoint.x < 0 || imagePoint.x >= invoker.bwImage[0].length() - 2 || imagePoint.y < 0
				|| imagePoint.y >= invoker.bwImage.length - 2)
			return;
		// Note: Selecting and editing polygons currently only works for left
		// clicks
		if (SwingUtilities.isRightMouseButton(e))
			return;
		if (invoker.state == State.SELECT) {
			Point point = e.getPoint();
			Point offsetPoint = new Point((int) (point.x - invoker.x), (int) (point.y - invoker.y));
			invoker.activeElement = null;
			// A sorted, reversed copy of the polygon list, so the order is descending by the
			// polygons' own ordering and the panel's list is left as it is.
			List<PolygonElement> polys = (List<PolygonElement>) invoker.polys.clone();
			Collections.sort(polys);
			Collections.reverse(polys);
			// Every polygon is asked for a vertex handle under the point; the last one found in
			// this order becomes active.
			for (PolygonElement poly : polys) {
				RectangleElement rect = null;
				if ((rect = poly.notifyRects(offsetPoint)) != null) {
					invoker.activeElement = rect;
				}
			}
			// Polygons on unselected levels are skipped. Without a handle hit, only the first
			// polygon containing the point is selected and marked; polygons before it are unmarked
			// and those after it keep their mark. With a handle hit, polygons containing that
			// handle keep their mark and the rest are unmarked.
			for (PolygonElement poly : polys) {
				if (!EditorMain.frame.levels.isSelected(poly.nodeName)) {
					continue;

				}
				if (invoker.activeElement == null && poly.contains(imagePoint)) {
					if (invoker.activeElement == null)
						invoker.activeElement = poly;
					XMLSelectionListener.selectNode(poly.getXmlNode());
					poly.setMarked(true);
				} else {
					if (invoker.activeElement != null && (!(invoker.activeElement instanceof RectangleElement)
							|| poly.containsRect((RectangleElement) invoker.activeElement)))
						continue;
					poly.setMarked(false);
				}
			}
			// With nothing hit, the right-top area is rebuilt to show the page's own panel.
			if (invoker.activeElement == null) {
				EditorMain.frame.rightTop.removeAll();
				JPanel panel = new JPanel(new FlowLayout());
				panel.add(new PagePanel((Element) EditorMain.image.pageElement));
				EditorMain.frame.rightTop.add(new JScrollPane(panel));
				EditorMain.frame.rightTop.revalidate();
				EditorMain.frame.rightTop.repaint();
			}
			invoker.repaint();
		} else if (invoker.state == State.UNION) {
			System.out.println(invoker.activeElement);
			// union1 and union2 are fields, so a value survives from earlier clicks when this
			// click supplies none. union2 is merged into union1, then removed and cleared.
			if (invoker.activeElement != null && invoker.activeElement instanceof PolygonElement) {
				union1 = (PolygonElement) invoker.activeElement;
			}
			List<PolygonElement> polys = (List<PolygonElement>) invoker.polys.clone();
			Collections.sort(polys);
			Collections.reverse(polys);

			for (PolygonElement poly : polys) {
				if (!EditorMain.frame.levels.isSelected(poly.nodeName)) {
					continue;

				}
				// The topmost polygon under the pointer, as in SELECT, other than the selected one.
				if (poly.contains(imagePoint) && poly != union1) {
					union2 = poly;
					break;
				}
			}
			System.out.println(union1);
			System.out.println(union2);
			if (union1 != null && union2 != null) {
				System.out.println("ADD");
				union1.add(union2);
				union2.remove(false);
				// The removed polygon must not be merged again by a later click.
				union2 = null;
			}
		} else if (invoker.state == State.POLYGON) {
			// The first click starts a polygon with one vertex, read back as currentPanel; the
			// undo edit records its xml:id, the point, index 0 and true for a new polygon. Later
			// clicks append a vertex and record its index, npoints - 1.
			if (invoker.currentPanel == null) {
				invoker.addPoly(new int[] { imagePoint.x }, new int[] { imagePoint.y }, "");
				EditorMain.image.undoManager.addEdit(new AddPolygon(
						((Element) invoker.currentPanel.getXmlNode()).getAttribute("xml:id"), imagePoint, 0, true, invoker.state));
			} else {
				EditorMain.image.activeElement = invoker.currentPanel;
				invoker.currentPanel.appendVertex(imagePoint);
				invoker.selectNode(invoker.currentPanel.getXmlNode());
				EditorMain.image.undoManager.addEdit(new AddPolygon(
						((Element) invoker.currentPanel.getXmlNode()).getAttribute("xml:id"), imagePoint, invoker.currentPanel.npoints - 1, false, invoker.state));
			}
		} else if (invoker.state == State.WAND) {
			drag = false;
			SelectAction sa = new SelectAction();
			// The detected result carries the outline as int arrays: x values first, y values
			// second.
			Vector v = sa.detect(invoker.getGrayscale(), imagePoint.x, imagePoint.y);
			
			int[] xP = (int[]) v.get(0);
			int[] yP = (int[]) v.get(1);
			invoker.addPoly(xP, yP, "");
			EditorMain.image.undoManager.addEdit(new WandEdit(invoker.currentPanel,
					((Element) invoker.currentPanel.getXmlNode()), XMLUtils.getPathToRoot(invoker.currentPanel.getXmlNode())));

		}

	}

	/**
	 * Merge operands kept across clicks in UNION: union1 receives, union2 is merged in.
	 */
	PolygonElement union1;
	PolygonElement union2;


	/**
	 * Offers add-vertex, remove and change-type actions on the active polygon at the pressed
	 * position.
	 */
	private void doPolygonPop(final MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem addVertexItem = new JMenuItem(Messages.getString("AddVertex"));
		menu.add(addVertexItem);

		JMenuItem removeItem = new JMenuItem(Messages.getString("RemovePanel"));
		menu.add(removeItem);

		JMenuItem changeTypeItem = new JMenuItem(Messages.getString("ChangePolyType"));
		menu.add(changeTypeItem);

		final int x = e.getPoint().x;
		final int y = e.getPoint().y;

		addVertexItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The press position is converted to image coordinates only when the item is
				// chosen, using the view offset and factor of that moment.
				Point p2 = new Point((int) ((x - invoker.x) / invoker.factor),
						(int) ((y - invoker.y) / invoker.factor));

				((PolygonElement) invoker.activeElement).addVertex(p2);
			}
		});

		removeItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				((PolygonElement) invoker.activeElement).remove(true);
			}
		});
		changeTypeItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				((PolygonElement) invoker.activeElement).changeType();
			}
		});
		menu.show(e.getComponent(), x, y);

	}


	/**
	 * Offers deleting the active vertex handle, shown at the pressed position.
	 */
	private void doRectanglePop(final MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem(Messages.getString("DeleteVertex"));
		menu.add(deleteItem);

		final int x = e.getX();
		final int y = e.getY();

		deleteItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				RectangleElement el = (RectangleElement) invoker.activeElement;
				el.remove();
			}
		});
		menu.show(e.getComponent(), x, y);

	}

	@SuppressWarnings("unused")
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (invoker.state == State.SELECT) {
			// Right presses only open a menu when something is active; the menu type follows the
			// active element's class.
			if (SwingUtilities.isRightMouseButton(e) && invoker.activeElement != null) {

				if (invoker.activeElement instanceof PolygonElement) {

					doPolygonPop(e);
				} else if (invoker.activeElement instanceof RectangleElement) {

					doRectanglePop(e);
				}
			} else {
				Point point = e.getPoint();
				Point offsetPoint = new Point((int) (point.x - invoker.x), (int) (point.y - invoker.y));
				drag = false;
				if (invoker.activeElement instanceof RectangleElement) {
					RectangleElement rect = (RectangleElement) invoker.activeElement;
					if (rect.contains(offsetPoint)) {
						drag = true;
						// The start recorded for the undo edit is the handle's origin plus 4 on
						// each axis.
						dragStart = new Point(rect.x + 4, rect.y + 4);
					}
				}

			}
		} else if ((invoker.state == State.WAND) || (invoker.state == State.POLYGON)) {
			System.out.println("PRESSED");
			// Convert to image coords
			Point imagePoint = new Point((int) ((e.getX() - invoker.x) / invoker.factor),
					(int) ((e.getY() - invoker.y) / invoker.factor));
			if (invoker.state == State.POLYGON) {
				// Snaps the press to the nearest edge pixel within polygonAcc, so a dragged path
				// begins on an edge.
				imagePoint = getNextEdgePoint(imagePoint.x, imagePoint.y, polygonAcc);
				source = imagePoint;

				if (dijkstra == null)
					dijkstra = new DijkstraAlgorithm(EditorMain.detectedImage);
			}
			// Each press discards any earlier scribble and starts a new one with the press point;
			// mouseDragged reads its last element.
			scribbleScaled = new Vector<Point>();
			scribbleScaled.add(imagePoint);
			invoker.repaint();
		}

	}

	/**
	 * Points of the current gesture in image coordinates, from press through drags to release.
	 */
	Vector<Point> scribbleScaled = new Vector<Point>();

	boolean dijkstraOutdated = false;
	int dijkstraDist = -1;

	// Searches outward in growing diamond rings for the nearest non-black pixel
	// of the detected image; returns the start point if none is found.
	private Point getNextEdgePoint(int x, int y, int threshold) {
		// Ring i covers offsets with |dx| + |dy| = i, for i from 0 to threshold - 1. With the
		// default of 25, points up to distance 24 are tried. A threshold of 0 or less returns the
		// start point unchanged. Sampled points are scaled by detectedFactor; those outside
		// detectedImage are skipped.
		dijkstraOutdated = true;
		Point ret = new Point(x, y);
		// Within a ring the order is below, above, right, left: ring 1 tries (x, y+1), (x, y-1),
		// then (x+1, y), (x-1, y).
		for (int i = 0; i < threshold; i++)
			for (int j = 0; j <= i; j++) {
				int xOff = j;
				int yOff = i - j;
				if (isEdge(x + xOff, y + yOff)) {
					return new Point(x + xOff, y + yOff);
				} else if (isEdge(x + xOff, y - yOff)) {
					return new Point(x + xOff, y - yOff);
				} else if (isEdge(x - xOff, y + yOff)) {
					return new Point(x - xOff, y + yOff);
				} else if (isEdge(x - xOff, y - yOff)) {
					return new Point(x - xOff, y - yOff);
				}

			}

		return ret;
	}

	// Whether the detected image has a non-black pixel at image point (x, y); none lies outside it.
	private boolean isEdge(int x, int y) {
		// detectedFactor maps image to detected coordinates with rounding: factor 0.5 takes (7, 3)
		// to (4, 2).
		int dx = Math.round(x * EditorMain.detectedFactor);
		int dy = Math.round(y * EditorMain.detectedFactor);
		return dx >= 0 && dy >= 0 && dx < EditorMain.detectedImage.getWidth() && dy < EditorMain.detectedImage.getHeight()
				&& EditorMain.detectedImage.getRGB(dx, dy) != Color.BLACK.getRGB();
	}

	Point source = null;

	public void mouseReleased(MouseEvent e) {
		super.mousePressed(e);
		System.out.println("MOUSE PRESSED");
		if (invoker.state == State.SELECT) {
			if (SwingUtilities.isRightMouseButton(e) && invoker.activeElement != null) {
			} else {
				// The vertex was already moved by mouseDragged; this only records the move, from
				// dragStart to the release point, under the parent polygon's xml:id and the vertex
				// index.
				if (drag) {
					Point point = e.getPoint();
					Point dragStop = new Point((int) (point.x - invoker.x), (int) (point.y - invoker.y));
					String id = ((Element) ((RectangleElement) invoker.activeElement).getParent().getXmlNode()).getAttribute("xml:id");
					EditorMain.image.undoManager.addEdit(new MoveVertex(id,
							dragStart, dragStop, ((RectangleElement) invoker.activeElement).pIndex));
					drag = false;
				}
			}
		} else if (invoker.state == State.WAND) {
			// Only a dragged gesture ends here; a plain click in WAND is handled by mouseClicked.
			if (drag) {

				// Convert to image coords
				Point imagePoint = new Point((int) ((e.getX() - invoker.x) / invoker.factor),
						(int) ((e.getY() - invoker.y) / invoker.factor));
				scribbleScaled.add(imagePoint);
				drag = false;
				invoker.repaint();
				SelectAction sa = new SelectAction();
				// The whole scribble, including the release point, seeds the region detection.
				Vector v = sa.detect(invoker.getGrayscale(), scribbleScaled);
				int[] xP = (int[]) v.get(0);
				int[] yP = (int[]) v.get(1);

				invoker.addPoly(xP, yP, "");
				EditorMain.image.undoManager.addEdit(new WandEdit(invoker.currentPanel,
						((Element) invoker.currentPanel.getXmlNode()), XMLUtils.getPathToRoot(invoker.currentPanel.getXmlNode())));
				scribbleScaled = new Vector<Point>();

			}
		} else if (invoker.state == State.POLYGON) {
			if (drag) {

				// Convert to image coords
				Point imagePoint = new Point((int) ((e.getX() - invoker.x) / invoker.factor),
						(int) ((e.getY() - invoker.y) / invoker.factor));

					if (invoker.state == State.POLYGON) {
						imagePoint = getNextEdgePoint(imagePoint.x, imagePoint.y, polygonAcc);
					}
				scribbleScaled.add(imagePoint);
				drag = false;
				invoker.repaint();

				ArrayList<Integer> xP = new ArrayList<Integer>();
				ArrayList<Integer> yP = new ArrayList<Integer>();
				for (Point scribblePoint : scribbleScaled) {
					xP.add(scribblePoint.x);
					yP.add(scribblePoint.y);
				}
				BufferedImage image = invoker.getGrayscale();
				int height = image.getHeight();
				// Simplification tolerance: a 1000 wide, 2000 high grayscale gives 1000 * 2000 /
				// 100 = 20000, so a factor of 20000 / 40000 = 0.5.
				height = image.getWidth(null) * height / 100;
				System.out.println(xP.size());
				System.out.println("FACTOR: " + (float) height / 40000);
				PolygonSimplification ps = new PolygonSimplification(xP, yP, (float) height / 40000);
				PolygonElement pe = ps.simplify();

				System.out.println(pe.npoints);
				int i = 0;
				// Without a current polygon, the first simplified point creates one and the loop
				// resumes at index 1; otherwise every point is appended to the existing polygon.
				// Each vertex gets its own undo edit.
				if (invoker.currentPanel == null) {
					Point temp = new Point(pe.xpoints[0], pe.ypoints[0]);
					invoker.addPoly(new int[] { temp.x }, new int[] { temp.y }, "");
					EditorMain.image.undoManager.addEdit(new AddPolygon(((Element) invoker.currentPanel.getXmlNode())
							.getAttribute("xml:id"), temp, i, true, invoker.state));
					i = 1;
				}
				for (; i < pe.npoints; i++) {
					Point temp = new Point(pe.xpoints[i], pe.ypoints[i]);
					invoker.currentPanel.appendVertex(temp);
					EditorMain.image.undoManager.addEdit(new AddPolygon(((Element) invoker.currentPanel.getXmlNode())
							.getAttribute("xml:id"), temp, invoker.currentPanel.npoints - 1, false, invoker.state));
				}
				scribbleScaled = new Vector<Point>();

				// The live path is cleared once its points are part of the polygon.
				invoker.dijkstraPath = null;
				invoker.selectNode(invoker.currentPanel.getXmlNode());
				invoker.repaint();
			}
		}
	}

	/**
	 * Search radius for edge snapping, in image pixels.
	 */
	public static int polygonAcc = 25;

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);

		if (invoker.state == State.SELECT) {
			Point point = e.getPoint();
			Point offsetPoint = new Point((int) (point.x - invoker.x), (int) (point.y - invoker.y));
			if (drag && invoker.activeElement instanceof RectangleElement) {
				((RectangleElement) invoker.activeElement).move(offsetPoint);
				invoker.repaint();
			}

		} else if ((invoker.state == State.WAND) || (invoker.state == State.POLYGON)) {
			drag = true;
			Point point = e.getPoint();
			// Convert to image coords
			Point imagePoint = new Point((int) ((point.x - invoker.x) / invoker.factor),
					(int) ((point.y - invoker.y) / invoker.factor));
			
			Point before = scribbleScaled.get(scribbleScaled.size()-1);
			// An unchanged image point is added again without a path search.
			if(before.equals(imagePoint)){
				scribbleScaled.add(imagePoint);

			}else{

				if (dijkstra == null)
					dijkstra = new DijkstraAlgorithm(EditorMain.detectedImage);
				// Search limit in detected pixels: 1.2 times the step length, scaled, capped at
				// 100. A step from (0, 0) to (3, 4) at factor 0.5 gives 1.2 * 5 * 0.5 = 3.
				long dist = Math.round(1.2*Math.sqrt( (before.x - imagePoint.x) * (before.x - imagePoint.x) + (before.y - imagePoint.y) * (before.y - imagePoint.y)) * EditorMain.detectedFactor);
				dist = Math.min(100, dist);
				Point start = new Point(Math.round(before.x * EditorMain.detectedFactor), Math.round(before.y * EditorMain.detectedFactor));
				dijkstra.execute(start, dist);
				// Path from the last scribble point to the pointer, both in detected coordinates;
				// it may be null.
				LinkedList<Point> points = dijkstra.getPath(new Point(Math.round(imagePoint.x * EditorMain.detectedFactor), Math.round(imagePoint.y * EditorMain.detectedFactor)));
				
				LinkedList<Point> wPoints = new LinkedList<Point>();
				if (points != null) {
					for (Point myP : points) {
						// Only non-black path pixels other than the start are kept, converted back
						// to image coordinates. An empty result falls back to snapping.
						if (!myP.equals(start))
							if (EditorMain.detectedImage.getRGB(myP.x, myP.y) != Color.BLACK.getRGB() )
								wPoints.add(new Point(Math.round(myP.x / EditorMain.detectedFactor), Math.round(myP.y / EditorMain.detectedFactor)));
					}
				}

				if (!wPoints.isEmpty()) {
					scribbleScaled.addAll(wPoints);
				} else {
					// No path found, fall back to the nearest edge point
					scribbleScaled.add(getNextEdgePoint(imagePoint.x, imagePoint.y, polygonAcc));
				}
				// The panel receives a copy of the whole scribble so far as its path.
				invoker.dijkstraPath = new LinkedList<Point>(scribbleScaled) ;
			}
			
			invoker.repaint();
		}

	}

}
