/*
 * The items come either from a map of id to label, in the map's iteration order, or from a list
 * where each value is its own label. init selects the attribute's current value and then listens.
 * Each action writes the chosen id into the attribute, records an AttributeEdit under the nearest
 * panel id, and has the frame revalidate its trees.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.AttributeEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A combo box that edits one attribute of an element. Each item pairs the attribute value with
 * the label shown.
 */
public class NodeAttComboBox extends JComboBox<NodeAttComboBox.Item> {

	public static class Item {
		String id;
		String label;

		public Item(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public String toString() {
			return label;
		}
	}

	public NodeAttComboBox(Element node, String att, HashMap<String, String> idToLabel) {
		for (Map.Entry<String, String> e : idToLabel.entrySet()) {
			addItem(new Item(e.getKey(), e.getValue()));
		}
		init(node, att);
	}

	public NodeAttComboBox(Element node, String att, Vector<String> values) {
		for (String v : values) {
			addItem(new Item(v, v));
		}
		init(node, att);
	}

	/** Selects the item of the attribute's value, then records each change of the user's. */
	private void init(final Element node, final String att) {
		// The loop does not stop at a match, so with duplicate ids the last one wins. With no
		// match, the selection left by adding the items stays.
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).getId().equals(node.getAttribute(att))) {
				setSelectedIndex(i);
			}
		}
		// The climb starts at the element itself. If it reaches the Document, which is not an
		// Element, panelID ends up null.
		Node n = node;
		while (n instanceof Element && !((Element) n).hasAttribute("xml:id")) {
			n = n.getParentNode();
		}
		final String panelID = n instanceof Element ? ((Element) n).getAttribute("xml:id") : null;
		// The listener is added after the initial selection, so selecting the stored value neither
		// writes the attribute nor records an edit.
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The old value is read before the write, so the edit can restore it.
				String before = node.getAttribute(att);
				String id = ((Item) getSelectedItem()).getId();
				node.setAttribute(att, id);
				// Without a panel id the attribute still changes, but the change cannot be undone.
				if (panelID != null) {
					EditorMain.image.undoManager.addEdit(new AttributeEdit(node, before, id, panelID, att));
				}
				EditorMain.frame.validateTrees(node, true);
			}
		});
	}
}
