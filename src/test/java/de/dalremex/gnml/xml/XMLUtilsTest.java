package de.dalremex.gnml.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.gui.BackgroundPanel;
import de.dalremex.gnml.model.DomTreeWalkerModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

/** The rules of the annotation DOM that open, save, import, undo and the trees rest on. */
public class XMLUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String DOC = "<TEI><teiHeader><fileDesc/></teiHeader><text><body>"
			+ "<castList><castItem><role name=\"Anna\">Anna<age>30</age></role></castItem></castList>"
			+ "<gl:page xml:id=\"p1\"><fileName>a.png</fileName>"
			+ "<panel xml:id=\"a\"><gl:area/><balloon who=\"Anna\"><p>Hi</p></balloon></panel>"
			+ "<transition/><panel><gl:area/><panel xml:id=\"n\"><gl:area/></panel></panel>"
			+ "<transition/><panel/></gl:page></body></text></TEI>";

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static Element byName(Document d, String name, int i) {
		return (Element) d.getElementsByTagName(name).item(i);
	}

	@Test
	public void pathLeadsBackToEveryNode() throws Exception {
		Document d = parse(DOC);
		assertTrue(XMLUtils.getPathToRoot(d).isEmpty());
		NodeList all = d.getElementsByTagName("*");
		for (int i = 1; i < all.getLength(); i++) {
			Node n = all.item(i);
			Node parent = n.getParentNode();
			Node next = n.getNextSibling();
			Vector<Boolean> path = XMLUtils.getPathToRoot(n);
			String before = path.toString();
			parent.removeChild(n);
			XMLUtils.insertAt(n, d, path);
			assertEquals(parent, n.getParentNode());
			assertEquals(next, n.getNextSibling());
			assertEquals(before, path.toString());
		}
	}

	@Test
	public void twoInsertsAtOnePathPutTheSecondFirst() throws Exception {
		Document d = parse(DOC);
		Element panel = byName(d, "panel", 1);
		Node transition = panel.getPreviousSibling();
		Vector<Boolean> path = XMLUtils.getPathToRoot(transition);
		panel.getParentNode().removeChild(panel);
		transition.getParentNode().removeChild(transition);
		XMLUtils.insertAt(panel, d, path);
		XMLUtils.insertAt(transition, d, path);
		assertEquals(panel, transition.getNextSibling());
		assertEquals(byName(d, "panel", 0), transition.getPreviousSibling());
	}

	@Test
	public void indexCountsSiblingsOfTheSameName() throws Exception {
		Document d = parse(DOC);
		assertEquals(1, XMLUtils.indexOfNode(byName(d, "panel", 0)));
		assertEquals(2, XMLUtils.indexOfNode(byName(d, "panel", 1)));
		assertEquals(1, XMLUtils.indexOfNode(byName(d, "panel", 2)));
		assertEquals(3, XMLUtils.indexOfNode(byName(d, "panel", 3)));
		assertEquals(2, XMLUtils.indexOfNode(byName(d, "transition", 1)));
	}

	@Test
	public void idsAreNewFlaggedAndOnlyWhereWanted() throws Exception {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			String id = XMLUtils.getID();
			assertTrue(id, id.matches("[A-Za-z0-9]+"));
			ids.add(id);
		}
		assertEquals(1000, ids.size());

		Document d = parse(DOC);
		XMLUtils.makeIDs(d);
		assertEquals("a", byName(d, "panel", 0).getAttribute("xml:id"));
		for (String name : new String[] { "fileDesc", "panel", "balloon", "gl:page" }) {
			String id = byName(d, name, 1 % d.getElementsByTagName(name).getLength()).getAttribute("xml:id");
			assertFalse(name, id.isEmpty());
			assertNotNull(name, d.getElementById(id));
		}
		for (String name : new String[] { "role", "castItem", "p", "gl:area", "transition" }) {
			assertFalse(name, byName(d, name, 0).hasAttribute("xml:id"));
		}
		assertTrue(byName(d, "panel", 1).getAttribute("xml:id").startsWith("_"));

		Document plain = parse(DOC);
		assertNull(plain.getElementById("n"));
		XMLUtils.setIDs(plain);
		assertEquals(byName(plain, "panel", 2), plain.getElementById("n"));
	}

	@Test
	public void removingAPanelLiftsItsLevelChildrenAndTakesItsTransition() throws Exception {
		Document d = parse(DOC);
		Element outer = byName(d, "panel", 1);
		Element inner = byName(d, "panel", 2);
		Node page = outer.getParentNode();
		XMLUtils.removeXML(page, outer, false, false);
		assertNull(outer.getParentNode());
		assertEquals(page, inner.getParentNode());
		assertEquals(1, d.getElementsByTagName("transition").getLength());
		assertEquals("gl:area", outer.getFirstChild().getNodeName());

		Element balloon = byName(d, "balloon", 0);
		Element first = byName(d, "panel", 0);
		XMLUtils.removeXML(page, first, false, false);
		assertEquals(page, balloon.getParentNode());
		assertEquals(1, balloon.getElementsByTagName("p").getLength());
	}

	@Test
	public void recordedRemovalsAreUndoable() throws Exception {
		BackgroundPanel before = EditorMain.image;
		EditorMain.image = new BackgroundPanel();
		try {
			Document d = parse(DOC);
			Element page = byName(d, "gl:page", 0);
			Node body = page.getParentNode();
			XMLUtils.removeXML(body, page, false, true);
			assertFalse(EditorMain.image.undoManager.canUndo());
			assertEquals(0, d.getElementsByTagName("gl:page").getLength());

			Document d2 = parse(DOC);
			Element page2 = byName(d2, "gl:page", 0);
			Element panel = byName(d2, "panel", 0);
			XMLUtils.removeXML(page2, panel, true, false);
			// Without a polygon there is nothing to restore.
			assertFalse(EditorMain.image.undoManager.canUndo());
			XMLUtils.removeXML(page2.getParentNode(), page2, true, true);
			assertTrue(EditorMain.image.undoManager.canUndo());
		} finally {
			EditorMain.image = before;
		}
	}

	@Test
	public void importAppendsPagesAndMergesTheCastByName() throws Exception {
		Document d = parse(DOC);
		XMLUtils.makeIDs(d);
		File other = tmp.newFile("other.xml");
		Files.write(other.toPath(), ("<TEI><text><body><castList>"
				+ "<castItem><role xml:id=\"r1\" name=\"A1\">Anna</role></castItem>"
				+ "<role xml:id=\"Bob\"/></castList>"
				+ "<page xml:id=\"p1\"><fileName>b.png</fileName>"
				+ "<panel xml:id=\"a\" focCharacter=\"Bob\"><balloon who=\"A1\"/><gl:character who=\"Bob\"/>"
				+ "<caption narrator=\"Anna\"/></panel></page>"
				+ "<page><fileName>c.png</fileName></page></body></text></TEI>").getBytes(StandardCharsets.UTF_8));
		HashMap<String, String> mapping = new HashMap<String, String>();
		XMLUtils.fillMapping(mapping, byName(d, "castList", 0));
		assertEquals("Anna", mapping.get("Anna"));
		assertEquals("", mapping.get(""));

		XMLUtils.importXML(other.getPath(), d, mapping);
		NodeList pages = d.getElementsByTagName("gl:page");
		assertEquals(3, pages.getLength());
		Element imported = (Element) pages.item(1);
		assertEquals("b.png", imported.getElementsByTagName("fileName").item(0).getTextContent());
		assertEquals("c.png", ((Element) pages.item(2)).getElementsByTagName("fileName").item(0).getTextContent());
		// Anna is known and keeps her name; Bob joins the cast.
		assertEquals("Anna", byName(d, "balloon", 1).getAttribute("who"));
		assertEquals("Anna", byName(d, "caption", 0).getAttribute("narrator"));
		assertEquals("Bob", byName(d, "gl:character", 0).getAttribute("who"));
		assertEquals("Bob", ((Element) imported.getElementsByTagName("panel").item(0)).getAttribute("focCharacter"));
		assertEquals(2, d.getElementsByTagName("role").getLength());
		assertEquals("castItem", byName(d, "role", 1).getParentNode().getNodeName());
		assertEquals("Bob", mapping.get("Bob"));
		// Clashing ids are replaced.
		assertFalse("p1".equals(imported.getAttribute("xml:id")));
		assertFalse("a".equals(((Element) imported.getElementsByTagName("panel").item(0)).getAttribute("xml:id")));

		XMLUtils.importXML(new File(tmp.getRoot(), "missing.xml").getPath(), d, mapping);
		assertEquals(3, d.getElementsByTagName("gl:page").getLength());
		HashMap<String, String> empty = new HashMap<String, String>();
		XMLUtils.fillMapping(empty, null);
		assertTrue(empty.isEmpty());
	}

	@Test
	public void treeModelFollowsTheWalkerAndTheDom() throws Exception {
		Document d = parse(DOC);
		Element body = byName(d, "body", 0);
		DomTreeWalkerModel model = new DomTreeWalkerModel(((DocumentTraversal) d).createTreeWalker(body,
				NodeFilter.SHOW_ELEMENT, n -> n.getNodeName().equals("gl:area") || n.getNodeName().equals("p")
						? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT, false));
		Element inner = byName(d, "panel", 2);
		assertEquals(4, model.getPath(inner).getPathCount());
		assertNull(model.getPath(byName(d, "p", 0)));
		assertNull(model.getPath(byName(d, "teiHeader", 0)));
		assertNull(model.getPath(null));
		assertTrue(model.isLeaf(inner));

		Vector<Object> changed = new Vector<Object>();
		model.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				changed.add(e.getTreePath().getLastPathComponent());
			}

			public void treeNodesChanged(TreeModelEvent e) {
			}

			public void treeNodesInserted(TreeModelEvent e) {
			}

			public void treeNodesRemoved(TreeModelEvent e) {
			}
		});
		inner.appendChild(d.createElement("balloon"));
		assertFalse(model.isLeaf(inner));
		model.changedNode(byName(d, "gl:area", 0));
		model.changedNode(d);
		assertEquals(byName(d, "panel", 0), changed.get(0));
		assertEquals(body, changed.get(1));
	}
}
