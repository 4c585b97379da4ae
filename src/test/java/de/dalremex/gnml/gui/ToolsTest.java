/*
 * Exercises the page tools through synthetic mouse and key events on the three-panel page that
 * PageTestBase opens. It covers selecting and moving vertices, the popup menu, drawing polygons by
 * clicks and by drags, the wand, union, backspace deletion, zoom and the level list. Most tests
 * pick a level with activate and a tool from the toolbar, act at image coordinates, then check the
 * drawn PolygonElement and the XML element behind it. Two tests call a helper directly: the point
 * sorting of simple_polygon and the placement of ButtonPopup.
 */
package de.dalremex.gnml.gui;

import static de.dalremex.gnml.EditorFixture.click;
import static de.dalremex.gnml.EditorFixture.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.EditorFixture;
import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.elem.RectangleElement;
import de.dalremex.gnml.forms.PanelPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The tools on the page: select, polygon, wand, union, delete, zoom and the level list (E6-E11, E13). */
public class ToolsTest extends PageTestBase {
	@Test
	public void selectShowsTheFormAndMovesAVertex() throws Exception {
		// Looked up before any click; it is only checked to be non-null further down.
		PolygonElement second = poly("panel", 1);
		// (300,80) lies inside the second panel, which spans x 210 to 380 and y 20 to 140.
		clickAt(300, 80);
		assertTrue(page.activeElement instanceof PolygonElement);
		assertEquals(all("panel").item(1), ((PolygonElement) page.activeElement).getXmlNode());
		// The form sits in a scroll pane in the right-top area, and its first component is the
		// panel form.
		Component form = ((JScrollPane) EditorMain.frame.rightTop.getComponent(0)).getViewport().getView();
		assertTrue(((Container) form).getComponent(0) instanceof PanelPanel);
		assertEquals(all("panel").item(1), EditorMain.frame.structureTree.getSelectionPath().getLastPathComponent());

		PolygonElement marked = (PolygonElement) page.activeElement;
		int vx = marked.xpoints[0];
		int vy = marked.ypoints[0];
		// A click on the first vertex selects its handle, a RectangleElement, rather than the
		// polygon.
		clickAt(vx, vy);
		assertTrue(page.activeElement instanceof RectangleElement);
		// Drags by 20 and 10 in two steps; both the first gl:point's gl:x-coord and the polygon's
		// array must follow.
		drag(new int[] { vx, vy }, new int[] { vx + 10, vy + 5 }, new int[] { vx + 20, vy + 10 });
		PolygonElement moved = poly("panel", 1);
		Element point = (Element) ((Element) all("panel").item(1)).getElementsByTagName("gl:point").item(0);
		// Screen offsets are divided by the zoom factor, so a pixel may be lost.
		assertEquals(vx + 20, Integer.parseInt(point.getElementsByTagName("gl:x-coord").item(0).getTextContent()), 1);
		assertEquals(vx + 20, moved.xpoints[0], 1);
		assertNotNull(second);
		// The drag is recorded as one undoable MoveVertex edit.
		assertEquals(de.dalremex.gnml.Messages.getString("MoveVertex"), EditorMain.image.undoManager.getPresentationName());

		// Moved past the polygon's bounds, the vertex widens them.
		Rectangle before = moved.getBounds();
		// A target 30 pixels past the right edge of the current bounds.
		int right = before.x + before.width + 30;
		clickAt(moved.xpoints[0], moved.ypoints[0]);
		drag(new int[] { moved.xpoints[0], moved.ypoints[0] }, new int[] { right, moved.ypoints[0] });
		assertEquals(right, moved.getBounds().x + moved.getBounds().width, 1);
	}

	@Test
	public void popupAddsAndDeletesVerticesChangesTypeAndRemoves() throws Exception {
		clickAt(100, 80);
		PolygonElement first = (PolygonElement) page.activeElement;
		int n = first.npoints;
		// (100,21) is on the top border of the first panel; AddVertex puts the point into both the
		// polygon and its gl:point list.
		popup(100, 21, "AddVertex");
		assertEquals(n + 1, first.npoints);
		assertEquals(n + 1, ((Element) first.getXmlNode()).getElementsByTagName("gl:point").getLength());

		clickAt(first.xpoints[0], first.ypoints[0]);
		assertTrue(page.activeElement instanceof RectangleElement);
		// With the vertex handle selected, DeleteVertex brings the count back to n.
		popup(first.xpoints[0], first.ypoints[0], "DeleteVertex");
		assertEquals(n, ((Element) all("panel").item(0)).getElementsByTagName("gl:point").getLength());

		clickAt(100, 80);
		// Level index 2 turns the first panel into a balloon: one panel fewer, and one balloon
		// with a polygon.
		changeType(100, 80, 2);
		assertEquals(2, all("panel").getLength());
		assertEquals(1, all("balloon").getLength());
		assertNotNull(poly("balloon", 0));

		clickAt(300, 80);
		// RemovePanel on the second panel leaves one of the two remaining panels, and the edit is
		// named after it.
		popup(300, 80, "RemovePanel");
		assertEquals(1, all("panel").getLength());
		assertEquals(de.dalremex.gnml.Messages.getString("RemovePanel"), EditorMain.image.undoManager.getPresentationName());
	}

	@Test
	public void aRightClickBesideTheSelectedPolygonAddsAVertexThere() throws Exception {
		clickAt(100, 80);
		PolygonElement first = (PolygonElement) page.activeElement;
		int n = first.npoints;
		// Above the panel: the click keeps the selection for the popup.
		popup(100, 12, "AddVertex");
		assertEquals(first, page.activeElement);
		assertEquals(n + 1, first.npoints);
		// The new vertex sits at the click, so the polygon now reaches above its former top edge
		// and holds (100,13).
		assertTrue(first.contains(100, 13));
	}

	@Test
	public void polygonClicksDrawANestedPolygonOnTheActiveLevel() throws Exception {
		// Level 2 is the balloon level.
		activate(2);
		assertEquals("balloon", EditorMain.frame.levels.getActiveLevel().getNodeName());
		click(EditorMain.frame.toolbar.polygon);
		assertEquals(BackgroundPanel.State.POLYGON, page.state);
		// Three clicks place three vertices, and ESCAPE ends the polygon.
		clickAt(50, 50);
		clickAt(120, 50);
		clickAt(120, 100);
		key("ESCAPE");
		NodeList balloons = all("balloon");
		assertEquals(1, balloons.getLength());
		Element balloon = (Element) balloons.item(0);
		// Drawn inside the first panel, the balloon becomes a child of that panel.
		assertEquals(all("panel").item(0), balloon.getParentNode());
		assertEquals(3, balloon.getElementsByTagName("gl:point").getLength());
		assertEquals(3, poly("balloon", 0).npoints);
		// Ending the polygon clears the panel being drawn.
		assertNull(page.currentPanel);
	}

	@Test
	public void polygonDragFollowsTheDrawnBorder() throws Exception {
		// Level 4 draws gl:character polygons.
		activate(4);
		click(EditorMain.frame.toolbar.polygon);
		int[][] stroke = new int[12][];
		for (int i = 0; i < stroke.length; i++) {
			// Slightly off the border, which runs from y 20 to 23.
			stroke[i] = new int[] { 40 + 10 * i, 27 - i % 3 };
		}
		// Twelve points from x 40 to 150, with y cycling 27, 26, 25, just below the top border of
		// the first panel.
		drag(stroke);
		Element character = (Element) all("gl:character").item(0);
		assertNotNull(character);
		PolygonElement p = poly("gl:character", 0);
		assertTrue(p.npoints >= 2);
		// Each vertex stays within y 16 to 27, around the border band that the stroke follows.
		for (int i = 0; i < p.npoints; i++) {
			assertTrue("vertex " + p.xpoints[i] + "," + p.ypoints[i], p.ypoints[i] >= 16 && p.ypoints[i] <= 27);
		}
		// The outline spans more than 80 of the 110 pixels dragged.
		assertTrue(p.xpoints[p.npoints - 1] - p.xpoints[0] > 80);
	}

	@Test
	public void wandOutlinesTheRegionAroundTheClick() throws Exception {
		// Level 1 draws gl:subpanel polygons.
		activate(1);
		click(EditorMain.frame.toolbar.wand);
		assertEquals(BackgroundPanel.State.WAND, page.state);
		// The click is inside the white second panel, so the outline should cover about that
		// panel: x near 210 and width between 100 and 180.
		clickAt(300, 80);
		Element sub = (Element) all("gl:subpanel").item(0);
		assertNotNull(sub);
		Rectangle bounds = poly("gl:subpanel", 0).getBounds();
		assertTrue(bounds.toString(), bounds.x >= 200 && bounds.x <= 235 && bounds.width > 100 && bounds.width <= 180);
		assertTrue(bounds.toString(), bounds.y >= 10 && bounds.height > 60 && bounds.height <= 130);
		// The wand result is one undoable edit named after the tool.
		assertEquals(de.dalremex.gnml.Messages.getString("WandTool"), EditorMain.image.undoManager.getPresentationName());
	}

	@Test
	public void unionMergesTheClickedPolygonIntoTheSelectedOne() throws Exception {
		clickAt(100, 80);
		PolygonElement first = (PolygonElement) page.activeElement;
		int n = first.npoints;
		// With the first panel selected, union mode merges the next clicked polygon into it: two
		// panels remain and the first gains vertices.
		click(EditorMain.frame.toolbar.union);
		assertEquals(BackgroundPanel.State.UNION, page.state);
		clickAt(300, 80);
		assertEquals(2, all("panel").getLength());
		assertTrue(first.npoints > n);
	}

	@Test
	public void unionOfTwoBalloonsInAPanelKeepsThePanel() throws Exception {
		activate(2);
		click(EditorMain.frame.toolbar.polygon);
		// Two five-vertex balloons side by side in the first panel, spanning x 40 to 90 and x 110
		// to 160.
		for (int x : new int[] { 40, 110 }) {
			clickAt(x, 40);
			clickAt(x + 50, 40);
			clickAt(x + 50, 90);
			// A fifth vertex: the polygon's arrays then hold more slots than vertices.
			clickAt(x + 25, 95);
			clickAt(x, 90);
			key("ESCAPE");
		}
		click(EditorMain.frame.toolbar.select);
		// (60,70) is inside the first balloon.
		clickAt(60, 70);
		PolygonElement first = (PolygonElement) page.activeElement;
		assertEquals(all("balloon").item(0), first.getXmlNode());
		click(EditorMain.frame.toolbar.union);
		clickAt(130, 70);
		// All three panels remain, and the two balloons become one that covers both, from x 40 or
		// less to at least 155.
		assertEquals(3, all("panel").getLength());
		assertEquals(1, all("balloon").getLength());
		Rectangle bounds = poly("balloon", 0).getBounds();
		assertTrue(bounds.toString(), bounds.x <= 40 && bounds.x + bounds.width >= 155 && bounds.y >= 40);
	}

	@Test
	public void polygonStrokeNearTheImageCornerStaysInTheImage() throws Exception {
		activate(4);
		click(EditorMain.frame.toolbar.polygon);
		// A stroke from (6,6) to (2,2), close to the image's top-left corner; no vertex may go
		// negative.
		drag(new int[] { 6, 6 }, new int[] { 4, 4 }, new int[] { 2, 2 });
		PolygonElement p = poly("gl:character", 0);
		for (int i = 0; i < p.npoints; i++) {
			assertTrue("vertex " + p.xpoints[i] + "," + p.ypoints[i], p.xpoints[i] >= 0 && p.ypoints[i] >= 0);
		}
	}

	@Test
	public void simplePolygonSortsItsRangeFromThePivot() throws Exception {
		// Five points, with the range from index 1 up to 5, end excluded. (0,0) is the pivot, and
		// (5,5) at index 0 is outside the range, so it must not move.
		double[][] xy = { { 5, 5 }, { 0, 0 }, { 2, -2 }, { 3, 1 }, { 1, 3 } };
		de.dalremex.gnml.detect.panel.Point[] pts = new de.dalremex.gnml.detect.panel.Point[xy.length];
		for (int i = 0; i < xy.length; i++) {
			pts[i] = new de.dalremex.gnml.detect.panel.Point();
			pts[i].x = xy[i][0];
			pts[i].y = xy[i][1];
		}
		de.dalremex.gnml.detect.panel.Point outside = pts[0];
		de.dalremex.gnml.detect.panel.Point pivot = pts[1];
		poly("panel", 0).simple_polygon(pts, 1, 5);
		assertEquals(outside, pts[0]);
		assertEquals(pivot, pts[1]);
		// Sorted by angle around the pivot (0,0): (2,-2) at -45 degrees comes first, (3,1) next
		// and (1,3) at about 72 degrees last.
		assertEquals(-2, pts[2].y, 0);
		assertEquals(3, pts[4].y, 0);
	}

	@Test
	public void buttonPopupOpensBesideItsButtonOnTheScreen() throws Exception {
		ButtonPopup bp = new ButtonPopup();
		javax.swing.JButton invoker = new javax.swing.JButton("tools");
		javax.swing.JFrame frame = EditorFixture.onEdt(() -> {
			javax.swing.JFrame f = new javax.swing.JFrame("popup");
			javax.swing.JToolBar bar = new javax.swing.JToolBar();
			bar.add(new javax.swing.JButton("first"));
			bar.add(invoker);
			f.getContentPane().add(bar, java.awt.BorderLayout.NORTH);
			// The frame is placed and shown, so the invoker has a real screen location.
			f.setBounds(300, 200, 400, 300);
			f.setVisible(true);
			bp.addButton(new javax.swing.JButton("a"));
			bp.setInvoker(invoker);
			return f;
		});
		// Gives the window system time to show the frame before screen positions are read.
		Thread.sleep(500);
		java.awt.Point expected = EditorFixture.onEdt(() -> {
			invoker.doClick(0);
			java.awt.Point p = invoker.getLocationOnScreen();
			// Expected corner: the invoker's right edge, one and a half button heights below its
			// top.
			return new java.awt.Point(p.x + invoker.getWidth(), p.y + (int) Math.round(invoker.getHeight() * 1.5));
		});
		assertEquals(expected, EditorFixture.onEdt(() -> bp.pane.getLocationOnScreen()));
		EditorFixture.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	public void backspaceDeletesThePolygonOrAPageButNotTheLast() throws Exception {
		// BACK_SPACE with the first panel selected deletes its polygon, leaving two panels.
		clickAt(100, 80);
		key("BACK_SPACE");
		assertEquals(2, all("panel").getLength());

		// The only page stays.
		deleteShownPage(false);
		assertEquals(1, all("gl:page").getLength());

		// With a second page imported and shown, deleting it leaves one page; that page becomes
		// the shown one, and the edit is named RemovePage.
		importSecondPage();
		assertEquals(2, all("gl:page").getLength());
		deleteShownPage(true);
		assertEquals(1, all("gl:page").getLength());
		assertEquals(all("gl:page").item(0), page.pageElement);
		assertEquals(de.dalremex.gnml.Messages.getString("RemovePage"), EditorMain.image.undoManager.getPresentationName());
	}

	@Test
	public void backspaceDeletesThePageSelectedInTheTreeAfterAPolygon() throws Exception {
		importSecondPage();
		// (200,150) is inside the wide third panel. The tree selection set by deleteShownPage
		// still makes BACK_SPACE delete the page, not that polygon.
		clickAt(200, 150);
		assertTrue(page.activeElement instanceof PolygonElement);
		deleteShownPage(true);
		assertEquals(1, all("gl:page").getLength());
		// The remaining first page still holds all three panels.
		assertEquals(3, all("panel").getLength());
	}

	@Test
	public void zoomChangesTheDrawnSize() throws Exception {
		float start = page.factor;
		int width = page.getPreferredSize().width;
		// Each zoom step changes the factor by 0.1, so one step in and two out end 0.1 below the
		// start.
		click(menuItem("ZoomInMenu"));
		assertEquals(start + 0.1f, page.factor, 0.001f);
		assertTrue(page.getPreferredSize().width > width);
		click(EditorMain.frame.toolbar.zoomOut);
		click(EditorMain.frame.toolbar.zoomOut);
		assertEquals(start - 0.1f, page.factor, 0.001f);
		// Reset returns the factor to 1, where the preferred width is 400.
		click(menuItem("ZoomResetMenu"));
		assertEquals(1.0f, page.factor, 0.001f);
		assertEquals(400, page.getPreferredSize().width);
	}

	@Test
	public void levelListClicksHideShowAndActivate() throws Exception {
		LevelList list = EditorMain.frame.levels;
		assertTrue(list.isSelected("panel"));
		// A single click toggles a level's visibility, while activate double-clicks.
		levelClick(2, 1);
		assertFalse(list.isSelected("balloon"));
		levelClick(2, 1);
		assertTrue(list.isSelected("balloon"));
		// The active level cannot be hidden.
		levelClick(0, 1);
		assertTrue(list.isSelected("panel"));
		// Once the caption level at index 3 is active, the panel level at index 0 may be hidden.
		activate(3);
		assertEquals("CaptionTool", list.getActiveLevel().getLevelName());
		levelClick(0, 1);
		assertFalse(list.isSelected("panel"));
		// Hidden polygons take no clicks.
		clickAt(100, 80);
		assertNull(page.activeElement);
		levelClick(0, 1);
		clickAt(100, 80);
		assertNotNull(page.activeElement);
	}
}
