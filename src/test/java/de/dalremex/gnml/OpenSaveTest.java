/*
 * Drives the editor through its menus and views to check opening a page image, saving, save as,
 * importing, and the two structure views. Tests build their files in a temporary folder, open them
 * through EditorFixture, and then read the shared static state in EditorMain: mainly the DOM in
 * EditorMain.image.doc and the frame's list and tree. File dialogs are answered in advance with
 * answerFileDialog, before the menu click that raises them. Swing calls run through onEdt, and
 * most tests rely on the document that openPage leaves as the current one.
 */
package de.dalremex.gnml;

import static de.dalremex.gnml.EditorFixture.answerFileDialog;
import static de.dalremex.gnml.EditorFixture.click;
import static de.dalremex.gnml.EditorFixture.menuItem;
import static de.dalremex.gnml.EditorFixture.onEdt;
import static de.dalremex.gnml.EditorFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.action.SaveAction;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.gui.BackgroundPanel;
import de.dalremex.gnml.model.DomTreeWalkerListModel;
import de.dalremex.gnml.model.DomTreeWalkerModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Open, save, save as, import, the XML list and the Tree tab (E2-E5, E15, E16). */
public class OpenSaveTest {
	/**
	 * JUnit creates a fresh folder for each test method and removes it afterwards; it holds the
	 * generated images and the saved XML.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each row describes one rectangular panel drawn on the page: two side by side starting at y
	 * 20, and a wider one starting at y 160 below them.
	 */
	static final int[][] THREE_PANELS = { { 20, 20, 170, 120 }, { 210, 20, 170, 120 }, { 20, 160, 360, 120 } };

	/** Opens a new page image with three drawn panels. */
	File openPage() throws Exception {
		File img = EditorFixture.page(tmp, "page1.png", THREE_PANELS);
		open(img);
		return img;
	}

	/**
	 * Looked up again on each call, so it always reads the document in EditorMain.image at that
	 * moment, even after another open.
	 */
	static NodeList panels() {
		return EditorMain.image.doc.getElementsByTagName("panel");
	}

	@Test
	public void openImageDetectsPanelsAndShowsThem() throws Exception {
		openPage();
		Element page = (Element) EditorMain.image.pageElement;
		assertEquals("gl:page", page.getNodeName());
		assertEquals("page1.png", page.getElementsByTagName("fileName").item(0).getTextContent());
		assertEquals("400", page.getElementsByTagName("width").item(0).getTextContent());
		// Only the length of the page's binaryObject text is checked here, not its content.
		assertEquals(32, page.getElementsByTagName("binaryObject").item(0).getTextContent().length());
		// Panel detection on the drawn page finds the three rectangles, and each one gets a
		// polygon.
		assertEquals(3, panels().getLength());
		for (int i = 0; i < 3; i++) {
			assertNotNull(EditorFixture.polyOf(panels().item(i)));
		}
		// The XML list holds the nodes, the Tree tab body, page and panels.
		assertTrue(EditorMain.frame.xmlTree.getModel().getSize() > 3);
		JTree tree = EditorMain.frame.structureTree;
		DomTreeWalkerModel model = (DomTreeWalkerModel) tree.getModel();
		assertEquals("body", ((Node) model.getRoot()).getNodeName());
		// The page node sits under the body root of the Tree tab, with the three panels as its
		// children.
		assertEquals(3, model.getChildCount(page));
		assertTrue(EditorMain.frame.rightBottom.indexOfTab("Tree") >= 0);
	}

	@Test
	public void saveThenOpenShowsTheSameAnnotations() throws Exception {
		openPage();
		// A copy of the first panel's x coordinates, compared with the reopened document.
		int[] xs = EditorFixture.polyOf(panels().item(0)).xpoints.clone();
		File target = new File(tmp.getRoot(), "annotation");
		// The next file dialog returns this name, which has no extension.
		answerFileDialog(target);
		click(menuItem("SaveMenu"));
		// Saving appends .xml to the chosen name and remembers the file as the image's outputFile.
		File saved = new File(tmp.getRoot(), "annotation.xml");
		assertTrue(saved.exists());
		assertEquals(saved, EditorMain.image.outputFile);

		// Save again goes to the same file without asking.
		Files.delete(saved.toPath());
		// Once outputFile is set, Save needs no dialog answer and writes straight to it,
		// recreating the deleted file.
		click(menuItem("SaveMenu"));
		assertTrue(saved.exists());

		open(saved);
		assertEquals(3, panels().getLength());
		assertArrayEquals(xs, EditorFixture.polyOf(panels().item(0)).xpoints);
		assertNotNull(EditorMain.image.getImage());
		// A document that was opened rather than saved has no outputFile, so the Save below needs
		// its dialog answered.
		assertNull(EditorMain.image.outputFile);

		// Saving the opened file again keeps its bytes.
		byte[] bytes = Files.readAllBytes(saved.toPath());
		answerFileDialog(saved);
		click(menuItem("SaveMenu"));
		// Writing the just-read document back to the same file gives identical bytes.
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void saveAsAlwaysAsksAndCancelWritesNothing() throws Exception {
		openPage();
		// An upper-case .XML extension counts as present, so the file is written under exactly
		// this name.
		File first = new File(tmp.getRoot(), "first.XML");
		answerFileDialog(first);
		click(menuItem("SaveAsMenu"));
		assertTrue(first.exists());

		// A null answer cancels the dialog: Save as then writes nothing and keeps the previous
		// outputFile.
		answerFileDialog(null);
		click(menuItem("SaveAsMenu"));
		assertEquals(first, EditorMain.image.outputFile);

		File second = new File(tmp.getRoot(), "second.xml");
		answerFileDialog(second);
		click(menuItem("SaveAsMenu"));
		assertTrue(second.exists());
		assertEquals(second, EditorMain.image.outputFile);
	}

	@Test
	public void saveWithoutDocumentDoesNothing() throws Exception {
		EditorFixture.frame();
		// EditorMain.image is shared static state, so it is kept here and put back in the finally
		// block for the tests that follow.
		BackgroundPanel before = EditorMain.image;
		onEdt(() -> {
			try {
				// Both SaveAction variants run once with no image and once with an empty
				// BackgroundPanel; the test passes as long as neither throws.
				EditorMain.image = null;
				new SaveAction(false).actionPerformed(null);
				EditorMain.image = new BackgroundPanel();
				new SaveAction(true).actionPerformed(null);
			} finally {
				EditorMain.image = before;
			}
			return null;
		});
	}

	@Test
	public void importAddsAnImagePageAndTheOtherDocumentsPages() throws Exception {
		// A one-panel page is opened and saved as other.xml, to serve later as a second document
		// to import.
		File other = EditorFixture.page(tmp, "page2.png", new int[] { 20, 20, 360, 260 });
		open(other);
		File otherXml = new File(tmp.getRoot(), "other.xml");
		answerFileDialog(otherXml);
		click(menuItem("SaveMenu"));

		openPage();
		// Importing an image appends a new page with its own detected panels (two here) and makes
		// that page the active one.
		answerFileDialog(EditorFixture.page(tmp, "page3.png", new int[] { 20, 20, 170, 260 }, new int[] { 210, 20, 170, 260 }));
		click(menuItem("ImportMenu"));
		NodeList pages = EditorMain.image.doc.getElementsByTagName("gl:page");
		assertEquals(2, pages.getLength());
		assertEquals(pages.item(1), EditorMain.image.pageElement);
		assertEquals(2, ((Element) pages.item(1)).getElementsByTagName("panel").getLength());
		assertEquals("400", ((Element) pages.item(1)).getElementsByTagName("width").item(0).getTextContent());

		answerFileDialog(otherXml);
		click(menuItem("ImportMenu"));
		// getElementsByTagName returns a live list, so the same pages object now also counts the
		// page imported from other.xml.
		assertEquals(3, pages.getLength());
		assertEquals(pages.item(2), EditorMain.image.pageElement);
		// The imported page keeps the fileName of its own image.
		assertEquals("page2.png", ((Element) pages.item(2)).getElementsByTagName("fileName").item(0).getTextContent());
		// The other document's pages come in without adding a second castList.
		assertEquals(1, EditorMain.image.doc.getElementsByTagName("castList").getLength());
		DomTreeWalkerModel model = (DomTreeWalkerModel) EditorMain.frame.structureTree.getModel();
		// All three pages are children of the Tree tab's body root.
		assertEquals(3, model.getChildCount(model.getRoot()) - 0);

		// Refreshing a node of a later page tells the XML list.
		int[] changes = { 0 };
		// The listener counts into changes, a one-element array, because the inner class cannot
		// reassign a captured local.
		DomTreeWalkerListModel list = (DomTreeWalkerListModel) EditorMain.frame.xmlTree.getModel();
		onEdt(() -> {
			list.addListDataListener(new javax.swing.event.ListDataListener() {
				public void intervalAdded(javax.swing.event.ListDataEvent e) {
				}

				public void intervalRemoved(javax.swing.event.ListDataEvent e) {
				}

				public void contentsChanged(javax.swing.event.ListDataEvent e) {
					changes[0]++;
				}
			});
			// The refreshed panel lies on the second page; exactly one contentsChanged event must
			// follow.
			list.refresh(((Element) pages.item(1)).getElementsByTagName("panel").item(0));
			return null;
		});
		assertEquals(1, changes[0]);
	}

	@Test
	public void selectingInTheXmlListSelectsThePolygon() throws Exception {
		openPage();
		Node second = panels().item(1);
		onEdt(() -> {
			// Selecting a node in the XML list activates and marks its polygon on the image, and
			// selects the same node in the Tree tab.
			EditorMain.frame.xmlTree.setSelectedValue(second, true);
			return null;
		});
		assertEquals(second, ((PolygonElement) EditorMain.image.activeElement).getXmlNode());
		assertTrue(((PolygonElement) EditorMain.image.activeElement).isMarked());
		assertEquals(second, EditorMain.frame.structureTree.getSelectionPath().getLastPathComponent());
	}

	@Test
	public void dropInTheTreeMovesAPanelWithItsTransition() throws Exception {
		openPage();
		Node first = panels().item(0);
		Node third = panels().item(2);
		JTree tree = EditorMain.frame.structureTree;
		DomTreeWalkerModel model = (DomTreeWalkerModel) tree.getModel();
		onEdt(() -> {
			// The third panel is the selected node, and the drop is aimed one pixel below the top
			// of the first panel's row; the asserts below expect the third panel to end up first.
			tree.setSelectionPath(model.getPath(third));
			Rectangle row = tree.getPathBounds(model.getPath(first));
			tree.getDropTarget().drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
					new Point(row.x + 5, row.y + 1), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
			return null;
		});
		assertEquals(third, panels().item(0));
		// The move puts a transition element directly in front of the moved panel.
		Node before = third.getPreviousSibling();
		assertEquals("transition", before.getNodeName());
		assertEquals(3, panels().getLength());
		assertTrue(EditorMain.image.undoManager.canUndo());
		onEdt(() -> {
			// A single undo restores the original order, with the third panel still attached to
			// the document.
			EditorMain.image.undoManager.undo();
			return null;
		});
		assertEquals(first, panels().item(0));
		assertFalse(third.getParentNode() == null);
		assertEquals(third, panels().item(2));

		// Onto itself: nothing moves and no transition is added.
		int transitions = EditorMain.image.doc.getElementsByTagName("transition").getLength();
		onEdt(() -> {
			// Dropping the first panel onto the middle of its own row changes neither the order
			// nor the number of transition elements.
			tree.setSelectionPath(model.getPath(first));
			Rectangle row = tree.getPathBounds(model.getPath(first));
			tree.getDropTarget().drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
					new Point(row.x + 5, row.y + row.height / 2), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
			return null;
		});
		assertEquals(first, panels().item(0));
		assertEquals(3, panels().getLength());
		assertEquals(transitions, EditorMain.image.doc.getElementsByTagName("transition").getLength());
	}

	@Test
	public void anUnreadableFileLeavesTheOpenDocument() throws Exception {
		openPage();
		BackgroundPanel shown = EditorMain.image;
		String title = EditorMain.frame.getTitle();
		File bad = new File(tmp.getRoot(), "bad.xml");
		// The truncated TEI text cannot be parsed as XML, so opening it must report an error
		// instead of replacing the document.
		Files.write(bad.toPath(), "<TEI><text>".getBytes("UTF-8"));
		// open answers the file dialog; the message after it is a JDialog, which the file dialog is not.
		new Thread(() -> {
			try {
				// This thread waits for the error message and clicks its localized OK button on
				// the event thread, so that the open call below can return.
				JDialog message = EditorFixture.waitFor(JDialog.class);
				SwingUtilities.invokeLater(() -> EditorFixture.clickButton(message, UIManager.getString("OptionPane.okButtonText")));
			} catch (InterruptedException e) {
				// Restores the interrupt flag, which catching InterruptedException clears.
				Thread.currentThread().interrupt();
			}
		}).start();
		open(bad);
		// After the failed open, the same BackgroundPanel, the same title and the three panels
		// remain.
		assertEquals(shown, EditorMain.image);
		assertEquals(title, EditorMain.frame.getTitle());
		assertEquals(3, panels().getLength());
	}

	@Test
	public void aVertexGoesInOrderIntoAnIndentedArea() throws Exception {
		File img = EditorFixture.page(tmp, "indented.png", THREE_PANELS);
		// A newline and two spaces before each gl:point leave whitespace text nodes between the
		// points, yet the new vertex must still become the second gl:point element.
		String indented = EditorFixture.area(20, 20, 170, 120).replace("<gl:point>", "\n  <gl:point>");
		open(EditorFixture.annotation(tmp, img, "", "<panel xml:id=\"p1\">" + indented + "</panel>"));
		PolygonElement p = EditorFixture.polyOf(EditorMain.image.doc.getElementById("p1"));
		onEdt(() -> {
			// Inserts the new vertex at index 1, right after the first point.
			p.addVertex(1, new java.awt.Point(100, 15));
			return null;
		});
		// The second gl:point element now carries the new x of 100, and the area holds five
		// points.
		Element second = (Element) ((Element) p.getXmlNode()).getElementsByTagName("gl:point").item(1);
		assertEquals("100", second.getElementsByTagName("gl:x-coord").item(0).getTextContent());
		assertEquals(5, ((Element) p.getXmlNode()).getElementsByTagName("gl:point").getLength());
	}
}
