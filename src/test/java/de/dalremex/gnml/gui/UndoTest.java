/*
 * Checks undo and redo of page edits, and that the Edit menu entries and toolbar buttons follow
 * the undo manager. The edits covered are single vertex additions, moves and deletions, polygon
 * removal, type changes, the wand, and the removal of a whole page. Each test makes an edit
 * through PageTestBase's mouse and key helpers, then steps back and forth. After each step it
 * compares element and gl:point counts with the counts from before.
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
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.elem.PolygonElement;

import javax.swing.JMenuItem;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Undo and redo of the edits on the page, through the Edit menu and the toolbar (E12). */
public class UndoTest extends PageTestBase {

	JMenuItem undoItem() throws Exception {
		return menuItem("UndoMenu");
	}

	void undo() throws Exception {
		click(undoItem());
	}

	void redo() throws Exception {
		click(menuItem("RedoMenu"));
	}

	/**
	 * The vertex count as stored in the document: the gl:point elements under the i-th element
	 * named name.
	 */
	static int points(String name, int i) {
		return ((Element) all(name).item(i)).getElementsByTagName("gl:point").getLength();
	}

	@Test
	public void widgetsFollowTheUndoManager() throws Exception {
		activate(2);
		click(EditorMain.frame.toolbar.polygon);
		clickAt(50, 50);
		assertTrue(undoItem().isEnabled());
		// The undo entry's label names the pending edit: the menu text, a colon and the edit's
		// name.
		assertEquals(Messages.getString("UndoMenu") + ": " + Messages.getString("AddVertex"), undoItem().getText());
		assertTrue(EditorMain.frame.toolbar.undo.isEnabled());
		assertFalse(EditorMain.frame.toolbar.redo.isEnabled());
		click(EditorMain.frame.toolbar.undo);
		assertFalse(undoItem().isEnabled());
		assertTrue(EditorMain.frame.toolbar.redo.isEnabled());
		assertTrue(menuItem("RedoMenu").getText().startsWith(Messages.getString("RedoMenu") + ": "));
		click(EditorMain.frame.toolbar.redo);
		// After redo the one-vertex balloon is back and nothing is left to redo.
		assertEquals(1, all("balloon").getLength());
		assertFalse(menuItem("RedoMenu").isEnabled());
	}

	@Test
	public void polygonAndVertexEditsGoBackAndForth() throws Exception {
		activate(2);
		click(EditorMain.frame.toolbar.polygon);
		clickAt(50, 50);
		clickAt(120, 50);
		clickAt(120, 100);
		key("ESCAPE");
		// The three clicks gave three edits. Undoing them one by one takes the points away, and
		// the last undo removes the balloon.
		assertEquals(3, points("balloon", 0));
		undo();
		assertEquals(2, points("balloon", 0));
		undo();
		undo();
		assertEquals(0, all("balloon").getLength());
		redo();
		redo();
		redo();
		assertEquals(3, points("balloon", 0));

		click(EditorMain.frame.toolbar.select);
		activate(0);
		clickAt(300, 80);
		PolygonElement second = (PolygonElement) page.activeElement;
		int n = second.npoints;
		// (300,21) is on the top border of the second panel.
		popup(300, 21, "AddVertex");
		assertEquals(n + 1, points("panel", 1));
		undo();
		assertEquals(n, points("panel", 1));
		redo();
		assertEquals(n + 1, points("panel", 1));

		PolygonElement p = poly("panel", 1);
		int vx = p.xpoints[0];
		int vy = p.ypoints[0];
		clickAt(300, 80);
		clickAt(vx, vy);
		// A drag of 10 by 10 moves the first vertex, and undo puts it back within a pixel.
		drag(new int[] { vx, vy }, new int[] { vx + 10, vy + 10 });
		assertTrue(poly("panel", 1).xpoints[0] > vx + 5);
		undo();
		assertEquals(vx, poly("panel", 1).xpoints[0], 1);

		clickAt(300, 80);
		p = poly("panel", 1);
		// The second point's text is kept, to check that undoing its deletion brings it back
		// unchanged.
		String vertex = ((Element) all("panel").item(1)).getElementsByTagName("gl:point").item(1).getTextContent();
		clickAt(p.xpoints[1], p.ypoints[1]);
		popup(p.xpoints[1], p.ypoints[1], "DeleteVertex");
		assertEquals(n, points("panel", 1));
		undo();
		assertEquals(n + 1, points("panel", 1));
		// At the same place, whatever the zoom.
		assertEquals(vertex, ((Element) all("panel").item(1)).getElementsByTagName("gl:point").item(1).getTextContent());
		redo();
		assertEquals(n, points("panel", 1));
	}

	@Test
	public void removalsTypeChangesAndWandGoBackAndForth() throws Exception {
		Node second = all("panel").item(1);
		clickAt(300, 80);
		// BACK_SPACE detaches the selected second panel; undo puts the same node back at index 1
		// with its polygon.
		key("BACK_SPACE");
		assertNull(second.getParentNode());
		undo();
		assertEquals(second, all("panel").item(1));
		assertNotNull(EditorFixture.polyOf(second));
		redo();
		assertEquals(2, all("panel").getLength());
		undo();

		clickAt(100, 80);
		// Level index 3 turns the first panel into a caption, and undo makes it a panel again.
		changeType(100, 80, 3);
		assertEquals(1, all("caption").getLength());
		undo();
		assertEquals(0, all("caption").getLength());
		assertEquals(3, all("panel").getLength());
		redo();
		assertEquals(1, all("caption").getLength());

		// Level 5 draws gl:onomatopoeia, here with the wand inside the third panel.
		activate(5);
		click(EditorMain.frame.toolbar.wand);
		clickAt(200, 220);
		assertEquals(1, all("gl:onomatopoeia").getLength());
		undo();
		assertEquals(0, all("gl:onomatopoeia").getLength());
		redo();
		assertEquals(1, all("gl:onomatopoeia").getLength());
		assertNotNull(poly("gl:onomatopoeia", 0));
	}

	@Test
	public void aRemovedPageComesBack() throws Exception {
		importSecondPage();
		Node second = page.pageElement;
		deleteShownPage(true);
		assertEquals(1, all("gl:page").getLength());
		undo();
		assertEquals(2, all("gl:page").getLength());
		assertEquals(second, all("gl:page").item(1));
		redo();
		assertEquals(1, all("gl:page").getLength());
		// A redo records nothing new: one undo brings the page back and ends the history.
		undo();
		assertEquals(2, all("gl:page").getLength());
		assertFalse(EditorMain.image.undoManager.canUndo());
	}
}
