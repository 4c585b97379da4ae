package de.dalremex.gnml.xml;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Level;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.forms.CastPanel;
import de.dalremex.gnml.model.TreeDragAndDrop;
import de.dalremex.gnml.undo.RemoveNode;
import de.dalremex.gnml.undo.RemovePolygon;

import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for the annotation DOM, which is parsed without namespaces: "xml:id" and "gl:*" are
 * plain names.
 */
public class XMLUtils {

	/** Elements that get an xml:id when they have none, besides the levels' elements. */
	private static final String[] ID_NODES = { "fileDesc", "gl:page", "page", "storyWorld" };

	/**
	 * The walk from the document node to n: false steps to the first child, true to the next
	 * sibling.
	 */
	public static Vector<Boolean> getPathToRoot(Node n) {
		Vector<Boolean> path = new Vector<Boolean>();
		while (n.getParentNode() != null) {
			if (n.getPreviousSibling() != null) {
				path.add(0, true);
				n = n.getPreviousSibling();
			} else {
				path.add(0, false);
				n = n.getParentNode();
			}
		}
		return path;
	}

	/**
	 * Inserts node where path leads: its last step false makes it the first child of the node
	 * reached, true its next sibling.
	 */
	public static void insertAt(Node node, Document doc, Vector<Boolean> path) {
		Node cur = doc;
		for (int i = 0; i < path.size() - 1; i++) {
			cur = path.get(i) ? cur.getNextSibling() : cur.getFirstChild();
		}
		if (path.get(path.size() - 1)) {
			cur.getParentNode().insertBefore(node, cur.getNextSibling());
		} else {
			cur.insertBefore(node, cur.getFirstChild());
		}
	}

	/** 1 + the number of earlier element siblings with the same name. */
	public static int indexOfNode(Node n) {
		int index = 1;
		for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
			if (s.getNodeType() == Node.ELEMENT_NODE && s.getNodeName().equals(n.getNodeName())) {
				index++;
			}
		}
		return index;
	}

	public static String getID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean isLevelNode(Node n) {
		for (Level l : EditorMain.levels) {
			if (l.getNodeName().equals(n.getNodeName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes node from parent. A whole page is removed as it is; any other element leaves its
	 * level children in its place and takes its transition along. With record, the removal is
	 * added to the undo manager.
	 */
	public static void removeXML(Node parent, Node node, boolean record, boolean wholePage) {
		if (wholePage) {
			Vector<Boolean> path = getPathToRoot(node);
			parent.removeChild(node);
			if (record) {
				EditorMain.image.undoManager.addEdit(new RemoveNode(parent, path, node));
			}
			return;
		}
		Node transition = node.getNodeName().equals("panel") ? TreeDragAndDrop.getTransition(node) : null;
		Vector<Boolean> path = getPathToRoot(transition != null ? transition : node);
		Node owner = node.getParentNode();
		Vector<Node> children = new Vector<Node>();
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (isLevelNode(child) || child.getNodeName().equals("transition")) {
				children.add(child);
			}
		}
		for (Node child : children) {
			owner.insertBefore(child, node);
		}
		if (transition != null) {
			owner.removeChild(transition);
		}
		owner.removeChild(node);
		if (record) {
			PolygonElement poly = EditorMain.image.getPoly(node);
			if (poly != null) {
				EditorMain.image.undoManager.addEdit(new RemovePolygon(poly, node, path, transition, children));
			}
		}
	}

	/** Flags every xml:id of the document as an ID, so that getElementById finds it. */
	public static void setIDs(Document d) {
		NodeList nl = d.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (e.hasAttribute("xml:id")) {
				e.setIdAttribute("xml:id", true);
			}
		}
	}

	/** Gives every page, level element, fileDesc and storyWorld without one a new xml:id. */
	public static void makeIDs(Document d) {
		NodeList nl = d.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			boolean wanted = isLevelNode(e);
			for (String name : ID_NODES) {
				wanted |= name.equals(e.getNodeName());
			}
			if (wanted && !e.hasAttribute("xml:id")) {
				e.setAttribute("xml:id", "_" + getID());
			}
		}
		setIDs(d);
	}

	private static String roleName(Element role) {
		String name = role.getAttribute("name");
		return name.isEmpty() ? CastPanel.getFirstLevelTextContent(role) : name;
	}

	/** Maps each role's displayed name to the name that references use. */
	public static void fillMapping(HashMap<String, String> mapping, Element castList) {
		if (castList == null) {
			return;
		}
		mapping.put("", "");
		NodeList roles = castList.getElementsByTagName("role");
		for (int i = 0; i < roles.getLength(); i++) {
			Element role = (Element) roles.item(i);
			mapping.put(CastPanel.getFirstLevelTextContent(role), roleName(role));
		}
	}

	/** Renames the attribute att of page and its elements named by tags after names. */
	private static void rename(Element page, String att, HashMap<String, String> names, String... tags) {
		for (String tag : tags) {
			NodeList nl = page.getElementsByTagName(tag);
			for (int i = -1; i < nl.getLength(); i++) {
				Element e = i < 0 ? page : (Element) nl.item(i);
				if (e.getNodeName().equals(tag) && e.hasAttribute(att) && names.containsKey(e.getAttribute(att))) {
					e.setAttribute(att, names.get(e.getAttribute(att)));
				}
			}
		}
	}

	/**
	 * Appends the pages of file to doc and merges its cast: a role whose name is in mapping is
	 * taken as that role, any other is added to doc's cast list.
	 */
	public static void importXML(String file, Document doc, HashMap<String, String> mapping) {
		Document src;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			src = dbFactory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Element body = (Element) doc.getElementsByTagName("body").item(0);
		HashMap<String, String> names = new HashMap<String, String>();
		NodeList roles = src.getElementsByTagName("role");
		for (int i = 0; i < roles.getLength(); i++) {
			Element role = (Element) roles.item(i);
			String display = CastPanel.getFirstLevelTextContent(role);
			if (display.isEmpty() && !role.hasAttribute("name")) {
				display = role.getAttribute("xml:id");
			}
			String target = mapping.get(display);
			if (target == null) {
				Element castList = (Element) doc.getElementsByTagName("castList").item(0);
				if (castList == null) {
					castList = doc.createElement("castList");
					body.insertBefore(castList, body.getFirstChild());
				}
				Node imported;
				if (role.getParentNode().getNodeName().equals("castItem")) {
					imported = doc.importNode(role.getParentNode(), true);
				} else {
					imported = doc.createElement("castItem");
					imported.appendChild(doc.importNode(role, true));
				}
				castList.appendChild(imported);
				target = role.hasAttribute("name") ? role.getAttribute("name") : display;
				mapping.put(display, target);
			}
			names.put(display, target);
			if (role.hasAttribute("name")) {
				names.put(role.getAttribute("name"), target);
			}
			if (role.hasAttribute("xml:id")) {
				names.put(role.getAttribute("xml:id"), target);
			}
		}
		boolean glPages = doc.getElementsByTagName("gl:page").getLength() > 0;
		NodeList pages = src.getElementsByTagName("gl:page");
		if (pages.getLength() == 0) {
			pages = src.getElementsByTagName("page");
		}
		for (int p = 0; p < pages.getLength(); p++) {
			Element page = (Element) doc.importNode(pages.item(p), true);
			if (glPages && page.getNodeName().equals("page")) {
				Element glPage = doc.createElement("gl:page");
				NamedNodeMap atts = page.getAttributes();
				for (int i = 0; i < atts.getLength(); i++) {
					glPage.setAttribute(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
				}
				while (page.getFirstChild() != null) {
					glPage.appendChild(page.getFirstChild());
				}
				page = glPage;
			}
			rename(page, "who", names, "gl:character", "balloon", "relation");
			rename(page, "narrator", names, "caption");
			rename(page, "focCharacter", names, "gl:page", "page", "panel", "gl:subpanel");
			NodeList all = page.getElementsByTagName("*");
			for (int i = -1; i < all.getLength(); i++) {
				Element e = i < 0 ? page : (Element) all.item(i);
				if (e.hasAttribute("xml:id") && doc.getElementById(e.getAttribute("xml:id")) != null) {
					e.setAttribute("xml:id", "_" + getID());
				}
			}
			body.appendChild(page);
		}
	}
}
