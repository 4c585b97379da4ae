package de.dalremex.gnml.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Row of linked combo boxes, one per level of the category hierarchy. The chosen path is written
 * space-separated into attribute att of node.
 */
public class CategoryPanel extends JPanel {
	private static final long serialVersionUID = -7676291417411064516L;

	private JPanel innerPanel;

	private Document doc;

	private Vector<JComboBox<String>> boxes = null;

	private JScrollPane jsp = null;

	private Element node;

	private String att;

	/**
	 * Get selected item as single nodes in an XML
	 */
	public String getSelectedItemAsHierarchy() {
		// Walks the boxes until the first blank choice (index 0). The closing loop stops at the
		// same box, so the tags balance. Example: choices "A", "B", then blank gives <category
		// name="A">, then " <category name="B">", then " </category>", then "</category>", one per
		// line.
		StringBuilder ret = new StringBuilder();
		int indent = 0;
		for (JComboBox<String> n : boxes) {
			if (n.getSelectedIndex() == 0) {
				break;
			}
			for (int i = 0; i < indent; i++) {
				ret.append(" ");
			}
			ret.append("<category name=\"" + n.getSelectedItem() + "\">\n");
			indent++;
		}
		for (JComboBox<String> n : boxes) {
			if (n.getSelectedIndex() == 0) {
				break;
			}
			indent--;
			for (int i = 0; i < indent; i++) {
				ret.append(" ");
			}
			ret.append("</category>\n");
		}
		return ret.toString();
	}

	/**
	 * Get a list of the selected items each separated by a single whitespace
	 */
	public String getSelectedItemAsList() {
		StringBuilder ret = new StringBuilder();
		// Stops at the first blank choice and trims the trailing space. The result is "" if the
		// first box is blank.
		for (JComboBox<String> n : boxes) {
			if (n.getSelectedIndex() == 0) {
				break;
			}
			ret.append(n.getSelectedItem() + " ");
		}
		return ret.toString().trim();
	}

	/**
	 * Creates a new dropdown select box for a given attribute in an given
	 * XML-Element
	 * 
	 * @param is
	 * @param element
	 * @param attribute
	 */
	public CategoryPanel(InputStream is, Element element, String attribute) {
		super();
		node = element;
		att = attribute;
		init(is);
	}

	/**
	 * Generate the whole panel
	 * 
	 * @param is
	 */
	public void init(InputStream is) {
		setLayout(new BorderLayout());
		boxes = new Vector<JComboBox<String>>();
		innerPanel = new JPanel();
		jsp = new JScrollPane(innerPanel);
		add(jsp, BorderLayout.CENTER);

		// If setFeature or parsing throws, the exception is caught below and only printed.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		try {
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Only the first hierarchy element is used. Its element children become the options of the
		// first box.
		Node hierarchy = doc.getElementsByTagName("hierarchy").item(0);

		JComboBox<String> first = createComboBox(hierarchy);
		// Left-aligned FlowLayout keeps the boxes in level order, left to right.
		innerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		innerPanel.add(first);
		boxes.add(first);

		String selected = node.getAttribute(this.att);

		// Restores a saved path. Token k selects in box k. The listeners are run so that box k+1
		// is built from this choice before token k+1 is applied.
		StringTokenizer st = new StringTokenizer(selected);
		int pos = 0;
		while (st.hasMoreTokens() && pos < boxes.size()) {
			String s = st.nextToken();
			boxes.get(pos).setSelectedItem(s);
			for (ActionListener listener : boxes.get(pos).getActionListeners()) {
				ActionEvent e = new ActionEvent(boxes.get(pos), ActionEvent.ACTION_PERFORMED, "Anything", System.currentTimeMillis(), 0);
				listener.actionPerformed(e);
			}
			pos++;
		}

	}

	/**
	 * repaints the parent frame
	 * 
	 * @param tP
	 */
	private void repack(JComponent tP) {
		// Climbs parents to the window, a frame or a dialog; without one there is nothing to lay out.
		Container cont = tP.getParent();
		while (cont != null && !(cont instanceof Window)) {
			cont = cont.getParent();
		}
		if (cont == null) {
			return;
		}

		Window parent = (Window) cont;
		parent.setVisible(true);

	}

	/**
	 * Create a SelectBox for a given XML element. This is designed to have
	 * child-elements in the XML (similar to a tree) so
	 * infinitely-nested-dropdown-boxes are created as long as they are defined
	 * in the XML.
	 * 
	 * @param n
	 * @return the new box, or null if the element has no child elements
	 */
	public JComboBox<String> createComboBox(Node n) {
		Vector<String> data = new Vector<String>();
		Vector<Node> nodes = new Vector<Node>();

		// Index 0 is a blank entry with a null node, so combo indices match nds and index 0 means
		// "nothing chosen".
		data.add("");
		nodes.add(null);

		NodeList nl = n.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				data.add(((Element) child).getAttribute("name"));
				nodes.add(child);
			}
		}
		final Vector<Node> nds = nodes;
		// Only the blank entry means the element has no children. No box is created and the
		// cascade ends here.
		if (data.size() == 1) {
			return null;
		}
		JComboBox<String> ret = new JComboBox<String>(data);
		ret.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> selectedChoice = (JComboBox<String>) e.getSource();

				/* Clean up after selecting */
				int pos = boxes.indexOf(selectedChoice);

				// Removes from the end down to just after the changed box. Indices of the boxes
				// kept stay valid and every deeper level is dropped.
				for (int i = boxes.size() - 1; i > pos; i--) {
					JComboBox<String> del = boxes.get(i);
					innerPanel.remove(del);
					boxes.remove(i);
				}
				// Written once the deeper levels are gone, so the path ends at this box.
				node.setAttribute(att, getSelectedItemAsList());
				CategoryPanel.this.firePropertyChange("Value", "", "");

				repack(selectedChoice);

				selectedChoice.scrollRectToVisible(selectedChoice.getBounds(null));
				innerPanel.repaint();
				int index = selectedChoice.getSelectedIndex();
				// A blank choice leaves no deeper box.
				if (index == 0) {
					return;
				}
				// nds shares its indices with the options, so the selected index gives the
				// matching XML node.
				JComboBox<String> newBox = createComboBox(nds.get(index));
				if (newBox == null) {
					return;
				}
				innerPanel.add(newBox);
				boxes.add(newBox);

				/* Set Size */
				repack(newBox);

				newBox.scrollRectToVisible(newBox.getBounds(null));

			}
		});

		return ret;
	}
}
