/*
 * Loads a feature schema from the classpath and lets the user pick features in a tree, with the
 * resulting selection shown as XML text beside it. The tree lists each SYSTEM whose EC condition
 * holds for the current selection, with its feature names as leaves, and highlights the selected
 * names. Double-clicking a leaf toggles it and deselects the other names of its system. It then
 * calls makeTree, which rebuilds the tree, drops the features of systems that no longer qualify
 * and refreshes the XML text. All parts share the selectedFeatures set, the systems element and
 * the order numbers that assignPre stores as user data; load must run before the panel is shown.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureSelector extends JPanel {
	private JTree tree = new JTree();
	private JTextArea jta = new JTextArea();

	/**
	 * Holds the names of the chosen features. The renderer, the condition checks and the XML
	 * output all read it; double clicks and makeTree change it.
	 */
	private final HashSet<String> selectedFeatures = new HashSet<String>();

	/**
	 * The first SYSTEMS element of the loaded schema; makeTree iterates over its SYSTEM
	 * descendants.
	 */
	private Element systems = null;

	DefaultMutableTreeNode top = null;

	/**
	 * A cursor into the EC child list, shared across the recursive calls of recCheckCon.
	 */
	private int currentListPos = 0;

	/**
	 * Numbers nodes in document order through first-child and next-sibling recursion and stores
	 * each number as "pre" user data. A null node returns the number it was given, so the numbers
	 * leave gaps but keep their order. For a document whose root R has children A and B, the
	 * document gets 0, R gets 1, A gets 2 and B gets 4.
	 */
	private int assignPre(Node n, int pre) {
		if (n == null)
			return pre;
		int myPre = pre;
		n.setUserData("pre", myPre, null);
		myPre = assignPre(n.getFirstChild(), myPre + 1);
		myPre = assignPre(n.getNextSibling(), myPre + 1);
		return myPre;
	}

	/**
	 * Concatenates the EC's text children. If there is no OP element, that text, untrimmed, is
	 * treated as one feature name that must be selected. At the first OP child the cursor is set
	 * to its index and the rest is evaluated as an expression, and the text gathered so far is
	 * ignored.
	 */
	private boolean checkCondition(Element ec) {
		NodeList childNodes = ec.getChildNodes();
		String text = "";
		boolean isSimple = true;
		int i = 0;
		for (i = 0; i < childNodes.getLength(); i++) {
			Node n = childNodes.item(i);
			if (n.getNodeType() == Node.TEXT_NODE) {
				text += n.getTextContent();
			} else if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("OP")) {
				isSimple = false;
				currentListPos = i;
				return recCheckCon(childNodes);
			}
		}

		if (isSimple)
			return selectedFeatures.contains(text);

		return false;
	}

	/**
	 * Evaluates a prefix expression among the sibling nodes. An OP holding and or or is followed
	 * by two operands, each a FEATURE or another OP. For the children OP(and), FEATURE(A),
	 * FEATURE(B), the result is true only when both A and B are selected.
	 */
	private boolean recCheckCon(NodeList nl) {
		Node n;

		n = nl.item(currentListPos);
		// Skips text and other non-element children. An OP needs two element operands after it;
		// otherwise item returns null and this loop throws.
		while (n.getNodeType() != Node.ELEMENT_NODE) {
			currentListPos++;
			n = nl.item(currentListPos);
		}

		String nName = n.getNodeName();

		if (nName.equals("OP")) {
			String op = n.getTextContent();
			currentListPos++;
			boolean first = recCheckCon(nl);
			currentListPos++;
			boolean second = recCheckCon(nl);

			if (op.equals("and")) {
				if (first && second)
					return true;
				else
					return false;
			} else if (op.equals("or")) {
				if ((!first) && (!second))
					return false;
				else
					return true;
			}
		} else if (nName.equals("FEATURE")) {
			// A FEATURE leaves the cursor on itself, and the caller's increment moves past it. A
			// nested OP likewise returns with the cursor on its last operand.
			return selectedFeatures.contains(((Element) n).getElementsByTagName("NAME").item(0).getTextContent());
		}

		// Any op other than and or or, and any other element name, evaluates to false.
		return false;
	}

	/**
	 * Rebuilds the tree from scratch under top, giving each system whose EC holds a node with one
	 * child per feature. Every SYSTEM needs NAME, EC and FEATURES descendants, or a lookup returns
	 * null and throws.
	 */
	private void makeTree() {

		top.removeAllChildren();

		NodeList nodes = systems.getElementsByTagName("SYSTEM");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element system = (Element) nodes.item(i);

			String name = system.getElementsByTagName("NAME").item(0).getTextContent();
			Element ec = (Element) system.getElementsByTagName("EC").item(0);

			if (checkCondition(ec)) {
				DefaultMutableTreeNode myNode = new DefaultMutableTreeNode(name);
				top.add(myNode);

				NodeList features = ((Element) system.getElementsByTagName("FEATURES").item(0))
						.getElementsByTagName("FEATURE");
				for (int j = 0; j < features.getLength(); j++) {
					Element feature = (Element) features.item(j);
					String fName = feature.getElementsByTagName("NAME").item(0).getTextContent();
					DefaultMutableTreeNode myFeature = new DefaultMutableTreeNode(fName);
					myNode.add(myFeature);
					((DefaultTreeModel) tree.getModel()).reload();

				}

			} else {
				NodeList features = ((Element) system.getElementsByTagName("FEATURES").item(0))
						.getElementsByTagName("FEATURE");
				for (int j = 0; j < features.getLength(); j++) {
					Element feature = (Element) features.item(j);
					String fName = feature.getElementsByTagName("NAME").item(0).getTextContent();
					// Features of a failing system are deselected here. Systems later in this same
					// pass are checked against the reduced set, but earlier ones are not
					// rechecked.
					selectedFeatures.remove(fName);
				}
			}
		}

		expandAllNodes(tree, 0, tree.getRowCount());
		tree.revalidate();

		jta.setText(toXML());
	}

	/**
	 * Expanding a row adds its children as new rows, so each pass then expands the rows beyond the
	 * old count until the count stops growing. With one root row, row 0 expands to give three
	 * rows, then rows 1 and 2 are expanded.
	 */
	private void expandAllNodes(JTree tree, int startingIndex, int rowCount) {
		for (int i = startingIndex; i < rowCount; ++i) {
			tree.expandRow(i);
		}

		if (tree.getRowCount() != rowCount) {
			expandAllNodes(tree, rowCount, tree.getRowCount());
		}
	}

	/**
	 * Builds one line per selected feature that belongs to a system, naming the system and the
	 * feature, in document order. Names that match no FEATURE, such as ROOT names, produce no
	 * line.
	 */
	public String toXML() {
		String ret = "";

		Vector<Node> matched = new Vector<Node>();

		for (String sel : selectedFeatures) {
			// A fresh XPath is made for each name, since each needs a resolver that returns that
			// name.
			XPath xPath = XPathFactory.newInstance().newXPath();
			// The name goes in as a variable, so any quote in it is matched as text.
			xPath.setXPathVariableResolver(name -> sel);
			try {
				// From the FEATURE whose NAME equals the name, two steps up reach its SYSTEM, and
				// that SYSTEM's NAME child is taken; only the first match is used.
				NodeList nodes = (NodeList) xPath.evaluate(
						"//FEATURES/FEATURE[./NAME=$sel]/../../NAME",
						systems.getOwnerDocument().getDocumentElement(), XPathConstants.NODESET);
				Element el = (Element) nodes.item(0);
				if (el != null) {
					// The feature name is stored on the system's NAME element so the output loop
					// can read it back after sorting.
					el.setUserData("feature", sel, null);
					matched.add(el);
				}

			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
		}

		// HashSet order is arbitrary, so entries are sorted by the assignPre numbers to follow the
		// schema's order.
		Collections.sort(matched, new Comparator<Node>() {

			@Override
			public int compare(Node o1, Node o2) {
				return (int) (o1.getUserData("pre")) - (int) (o2.getUserData("pre"));
			}
		});

		for (Node myN : matched) {
			// For system Sys with selected feature F, this gives <feature name='Sys' value='F'/>.
			ret += "<feature name='" + myN.getTextContent() + "' value='" + myN.getUserData("feature") + "'/>\n";
		}

		return ret;

	}

	/**
	 * schema is a classpath resource name, parsed from its URL. A schema that cannot be loaded
	 * throws an IllegalArgumentException. Every ROOT element's NAME starts out selected.
	 */
	public void load(String schema) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ClassLoader cl = EditorMain.class.getClassLoader();
			URL url = cl.getResource(schema);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The URL as a whole, so a schema inside a jar is read too.
			Document doc = dBuilder.parse(url.toString());

			// Numbers every node so that toXML can sort its output.
			assignPre(doc, 0);

			systems = (Element) doc.getElementsByTagName("SYSTEMS").item(0);

			NodeList root = doc.getElementsByTagName("ROOT");
			for (int i = 0; i < root.getLength(); i++) {
				Element r = (Element) root.item(i);
				String text = r.getElementsByTagName("NAME").item(0).getTextContent();
				selectedFeatures.add(text);
			}

			System.out.println(selectedFeatures);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Cannot load " + schema, ex);
		}

		// The tree made at field initialisation is replaced, so the listener and renderer below
		// attach to this new one.
		top = new DefaultMutableTreeNode("Features");

		tree = new JTree(top) {
			@Override
			protected void setExpandedState(TreePath path, boolean state) {
				// Collapse requests are dropped, so together with expandAllNodes every row stays
				// expanded.
				if (state)
					super.setExpandedState(path, state);
			}
		};

		makeTree();

		expandAllNodes(tree, 0, tree.getRowCount());

		MouseListener ml = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				// A path longer than two (root, system, feature) means a feature leaf was hit;
				// clicks on the root or a system row do nothing.
				if (selPath != null && selPath.getPath().length > 2) {
					if (selRow != -1) {
						if (e.getClickCount() == 2) {
							String name = selPath.getLastPathComponent().toString();
							if (selectedFeatures.contains(name)) {
								selectedFeatures.remove(name);
							} else {
								selectedFeatures.add(name);
								// Every other NAME under a FEATURES list that holds the clicked
								// name is deselected, so features within a system exclude each
								// other.
								XPath xPath = XPathFactory.newInstance().newXPath();
								try {
									NodeList nodes = (NodeList) xPath.evaluate(
											"//FEATURES/FEATURE[./NAME='" + name + "']/..//NAME",
											systems.getOwnerDocument().getDocumentElement(), XPathConstants.NODESET);
									for (int i = 0; i < nodes.getLength(); i++) {
										Element el = (Element) nodes.item(i);
										String nodeText = el.getTextContent();
										if (!nodeText.equals(name)) {
											selectedFeatures.remove(nodeText);
										}
									}

								} catch (XPathExpressionException e1) {
									e1.printStackTrace();
								}

							}
							// The tree is rebuilt after either change, since the selection can
							// switch other systems' conditions on or off.
							makeTree();

							System.out.println(selectedFeatures);
						}
					}
				}
			}

		};
		tree.addMouseListener(ml);

		setLayout(new BorderLayout());

		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jsp.add(new JScrollPane(tree));
		jsp.add(new JScrollPane(jta));
		add(jsp, BorderLayout.CENTER);

		TreeCellRenderer rend = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				JComponent comp = (JComponent) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						hasFocus);
				// The renderer reuses one component for every cell, so the background must be
				// reset to white once it has been made opaque. Names are matched by text, so equal
				// names anywhere in the tree are highlighted together.
				if (selectedFeatures.contains(value.toString())) {
					comp.setBackground(Color.BLUE);
					comp.setOpaque(true);
				} else {
					comp.setBackground(Color.WHITE);
				}
				return comp;
			}

		};

		tree.setCellRenderer(rend);
	}

	public static void main(String[] args) {
		JFrame f = new JFrame("Test: Feature Selector");
		f.setPreferredSize(new Dimension(800, 600));
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();

		FeatureSelector fs = new FeatureSelector();
		// This standalone preview loads a schema by its classpath resource name.
		fs.load("anotations.xml");

		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(fs, BorderLayout.CENTER);

		f.setVisible(true);
	}
}
