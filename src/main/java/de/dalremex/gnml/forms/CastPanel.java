/*
 * Shows the role descendants of an element as an editable list of names, with a detail form on the
 * right for the selected role. Roles with the same direct text are merged while the list is built.
 * Editing a list entry fires contentsChanged, which renames the role and its references, or
 * restores the old text, or merges the role into its namesake. Positions in the list model are
 * used as indices into the live role NodeList, so the model must stay in the same order as the
 * roles in the document. The elements map, keyed by display name, supplies the role for each
 * selection.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.EditListAction;
import de.dalremex.gnml.action.ListAction;
import de.dalremex.gnml.gui.DuplicateCastPanel;
import de.dalremex.gnml.gui.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The CastPanel is used to maintain and retrieve the entire cast of characters
 * 
 */
public class CastPanel extends JPanel {

	/** The XML Node */
	Element xmlNode;
	/** The current (selected in the list) XML Node */
	Element current;
	/** All elements that can potentially be visible */
	HashMap<String, Element> elements = new HashMap<String, Element>();
	/** Split Pane */
	JSplitPane jsp;

	/**
	 * Replaces a name with a new one
	 * @param el parent node
	 * @param oldName
	 * @param newName
	 */
	public void replaceName(Element el, String oldName, String newName) {
		// The whole owner document is searched, not only el. Four tag and attribute pairs are
		// checked: relation/who, gl:character/who, balloon/who and caption/narrator. Matching uses
		// exact, case-sensitive equals.
		Document doc = el.getOwnerDocument();
		NodeList nl = doc.getElementsByTagName("relation");
		for (int i = 0; i < nl.getLength(); ++i) {
			Element node = (Element) nl.item(i);
			if (node.getAttribute("who").equals(oldName)) {
				node.setAttribute("who", newName);
			}
		}
		nl = doc.getElementsByTagName("gl:character");
		for (int i = 0; i < nl.getLength(); ++i) {
			Element node = (Element) nl.item(i);
			if (node.getAttribute("who").equals(oldName)) {
				node.setAttribute("who", newName);
			}
		}
		nl = doc.getElementsByTagName("balloon");
		for (int i = 0; i < nl.getLength(); ++i) {
			Element node = (Element) nl.item(i);
			if (node.getAttribute("who").equals(oldName)) {
				node.setAttribute("who", newName);
			}
		}
		nl = doc.getElementsByTagName("caption");
		for (int i = 0; i < nl.getLength(); ++i) {
			Element node = (Element) nl.item(i);
			if (node.getAttribute("narrator").equals(oldName)) {
				node.setAttribute("narrator", newName);
			}
		}
	}

	/**
	 * Merges two nodes
	 * @param orig Original Node
	 * @param el Node to be removed
	 */
	private void merge(Element orig, Element el) {
		// showMessageDialog blocks until the dialog closes, so getValues then returns the user's
		// final choices. Indices 0 to 3 hold race, class, age and handicap. Each value goes into
		// orig, and a child element is created when one is missing. Finally el is detached from
		// its parent.
		DuplicateCastPanel dcp = new DuplicateCastPanel(orig, el);
		JOptionPane
				.showMessageDialog(
						EditorMain.frame,
						dcp,
						Messages.getString("RemoveDuplicate")
								+ getFirstLevelTextContent(orig),
						JOptionPane.WARNING_MESSAGE);
		String[] results = dcp.getValues();
		Element pEl;
		pEl = (Element) orig.getElementsByTagName("race").item(0);
		if (pEl == null) {
			Document doc = orig.getOwnerDocument();
			pEl = doc.createElement("race");
			orig.appendChild(pEl);
		}
		pEl.setTextContent(results[0]);
		pEl = (Element) orig.getElementsByTagName("class").item(0);
		if (pEl == null) {
			Document doc = orig.getOwnerDocument();
			pEl = doc.createElement("class");
			orig.appendChild(pEl);
		}
		pEl.setTextContent(results[1]);
		pEl = (Element) orig.getElementsByTagName("age").item(0);
		if (pEl == null) {
			Document doc = orig.getOwnerDocument();
			pEl = doc.createElement("age");
			orig.appendChild(pEl);
		}
		pEl.setTextContent(results[2]);
		pEl = (Element) orig.getElementsByTagName("handicap").item(0);
		if (pEl == null) {
			Document doc = orig.getOwnerDocument();
			pEl = doc.createElement("handicap");
			orig.appendChild(pEl);
		}
		pEl.setTextContent(results[3]);
		// Removing el shrinks the live role NodeList that callers iterate over. That is why the
		// constructor loop steps i back after a merge.
		el.getParentNode().removeChild(el);
	}

	/**
	 * Constructor
	 * @param xmlN XML Node
	 */
	public CastPanel(Element xmlN) {
		super(new BorderLayout());
		xmlNode = xmlN;
		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		current = null;
		final DefaultListModel<String> model = new DefaultListModel<String>();
		final JList<String> list = new JList<String>(model);

		// Only contentsChanged acts. It handles an in-place edit of one entry, with e.getIndex0()
		// giving the edited position.
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalRemoved(ListDataEvent e) {

			}

			@Override
			public void intervalAdded(ListDataEvent e) {

			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				int pos = e.getIndex0();
				NodeList nl = xmlNode.getElementsByTagName("role");
				// This relies on the model index equalling the role's index in the NodeList.
				Element el = (Element) nl.item(pos);

				String text = model.getElementAt(e.getIndex0());
				// The new text is unique only if its first and last occurrences are both pos.
				// replaceName runs before the name text is replaced because it needs the old name.
				if (model.indexOf(text) == pos && model.lastIndexOf(text) == pos) {
					// Rename path: the old name is read from the element's own text, every
					// reference is moved to the new name, and then the role's text, its name
					// attribute and the map key are updated.
					System.out.println("CASE1: " + getFirstLevelTextContent(el)
							+ "::" + text);
					String oldName = getFirstLevelTextContent(el);
					replaceName(el, oldName, text);
					NodeTextField.setFirstLevelText(el, text);
					el.setAttribute("name", text);
					elements.remove(oldName);
					elements.put(text, el);
				}
				else {
					String[] opts = { Messages.getString("UndoChange"),
							Messages.getString("Merge") };
					// The default selected option is passed as a literal string, not as one of the
					// localized options.
					int choice = JOptionPane.showOptionDialog(EditorMain.frame,
							text + Messages.getString("ExistsAlready?"),
							Messages.getString("ExistsAlready"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, opts,
							"Zusammenf\u00fcgen");
					// Restoring the old text fires contentsChanged again. The old text is unique,
					// so that call takes the rename path with identical old and new names and
					// changes nothing. Closing the dialog returns -1, which takes the merge
					// branch.
					if (choice == 0) {
						model.setElementAt(getFirstLevelTextContent(el), pos);
						System.out.println("CASE2: "
								+ getFirstLevelTextContent(el) + "::" + pos);
					}
					else {
						// indexOf returns the first match. If that is the edited entry itself, the
						// namesake comes later. Example: model [X, A], entry 0 edited to A:
						// indexOf gives 0, which equals pos, so lastIndexOf gives 1.
						int origPos = model.indexOf(text);
						if (origPos == pos) {
							origPos = model.lastIndexOf(text);
						}
						merge((Element) nl.item(origPos), el);
						// merge has removed el from the document, so this removal keeps the model
						// aligned with the shrunken role list.
						model.remove(pos);
						System.out.println("CASE3: "
								+ getFirstLevelTextContent(el) + "::" + text);
						// el is detached but still belongs to the document. References to its old
						// name are redirected to the name it was merged into.
						replaceName(el, getFirstLevelTextContent(el), text);
					}
				}
			}
		});
		NodeList nl = xmlNode.getElementsByTagName("role");
		// The first role becomes the initial selection. A role whose name is already in the model
		// is merged into the earlier role; the model index of that name is its NodeList index,
		// because earlier duplicates have been removed. Example: roles [A, B, A, C]: at i=2, A
		// matches index 0, the merge removes the role, and i returns to 2, where C now sits.
		for (int i = 0; i < nl.getLength(); ++i) {
			Element el = (Element) nl.item(i);
			if (i == 0) {
				current = el;
			}
			String name = getFirstLevelTextContent(el);
			if (model.contains(name)) {
				Element orig = (Element) nl.item(model.indexOf(name));
				merge(orig, el);
				--i;
			}
			else {
				model.addElement(name);
				elements.put(name, el);
			}

		}

		// The selection listener is added only afterwards, so this call builds no pane; the right
		// pane for current is built further down.
		list.setSelectedIndex(0);
		Action edit = new EditListAction();
		new ListAction(list, edit);

		ListSelectionModel listSelectionModel = list.getSelectionModel();
		listSelectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// A merge removes the selected entry, which leaves nothing selected.
				if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
					// The role is looked up by its displayed name in the elements map.
					current = elements.get(list.getSelectedValue().toString());
					JScrollPane rightPane = makeRight(current);
					jsp.setRightComponent(rightPane);
				}
			}
		});

		JScrollPane listPane = new JScrollPane(list);
		listPane.setPreferredSize(new Dimension(200, 200));
		JScrollPane rightPane = new JScrollPane(new JPanel());
		rightPane.setPreferredSize(new Dimension(400, 400));

		// With no roles, current stays null and an empty placeholder pane is shown.
		if (current != null) {
			rightPane = makeRight(current);
		}
		// Without constraints, JSplitPane puts the first added component on the left and the
		// second on the right.
		jsp.add(listPane);
		jsp.add(rightPane);
		add(jsp, BorderLayout.CENTER);

	}

	/**
	 * Creates the right panel
	 * @param el XML Node
	 * @return Right panel
	 */
	public static JScrollPane makeRight(Element el) {
		// Static, so it can build the form for any role. It creates missing race, class, age and
		// handicap children before binding a text field to each, which means showing a role can
		// add elements to it.
		JPanel right = new JPanel(new SpringLayout());
		Element pEl;
		pEl = (Element) el.getElementsByTagName("race").item(0);
		if (pEl == null) {
			Document doc = el.getOwnerDocument();
			pEl = doc.createElement("race");
			el.appendChild(pEl);
		}
		right.add(new JLabel(Messages.getString("Ethnicity")));
		right.add(new NodeTextField(pEl, null));
		Element classEl = (Element) el.getElementsByTagName("class")
				.item(0);
		if (classEl == null) {
			Document doc = el.getOwnerDocument();
			classEl = doc.createElement("class");
			el.appendChild(classEl);
		}
		right.add(new JLabel(Messages.getString("Class")));
		right.add(new NodeTextField(classEl, null));
		Element ageEl = (Element) el.getElementsByTagName("age").item(0);
		if (ageEl == null) {
			Document doc = el.getOwnerDocument();
			ageEl = doc.createElement("age");
			el.appendChild(ageEl);
		}
		right.add(new JLabel(Messages.getString("Age")));
		right.add(new NodeTextField(ageEl, null));
		Element handicapEl = (Element) el.getElementsByTagName("handicap")
				.item(0);
		if (handicapEl == null) {
			Document doc = el.getOwnerDocument();
			handicapEl = doc.createElement("handicap");
			el.appendChild(handicapEl);
		}
		right.add(new JLabel(Messages.getString("Handicap")));
		right.add(new NodeTextField(handicapEl, null));

		// The grid is 4 rows by 2 columns, for the four label and field pairs.
		SpringUtilities.makeCompactGrid(right, 4, 2, 6, 6, 6, 6);
		JScrollPane rightPane = new JScrollPane(right);
		rightPane.setPreferredSize(new Dimension(400, 400));
		return rightPane;
	}

	/**
	 * Returns the concatenation of all text node children of an element
	 * @param node Element
	 * @return Concatenation of all text nodes
	 */
	public static String getFirstLevelTextContent(Node node) {
		// Only direct text nodes count. Text inside child elements such as race, and CDATA
		// sections, is ignored, and the result is trimmed. Example: a role with "  Anna " followed
		// by a race child gives "Anna".
		NodeList list = node.getChildNodes();
		StringBuilder textContent = new StringBuilder();
		for (int i = 0; i < list.getLength(); ++i) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.TEXT_NODE)
				textContent.append(child.getTextContent());
		}
		return textContent.toString().trim();
	}

}
