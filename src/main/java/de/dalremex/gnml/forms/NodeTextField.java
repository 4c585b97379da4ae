package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.TextEdit;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A one-line field that edits an element's text. An element with element children keeps them:
 * only its own text changes.
 */
public class NodeTextField extends JTextField {
	Element xmlNode;

	@Override
	public String getText() {
		return hasElementChildren(xmlNode) ? CastPanel.getFirstLevelTextContent(xmlNode) : xmlNode.getTextContent();
	}

	public NodeTextField(Element node, final String panelID) {
		xmlNode = node;

		setText(getText());
		setColumns(25);
		setMinimumSize(getPreferredSize());
		getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update();
			}

			// The text before the change, for the next TextEdit.
			String last = getText();

			public void update() {
				String text = NodeTextField.super.getText();
				write(xmlNode, text);
				// Without a panel id the edit could not be undone, so none is recorded.
				if (panelID != null) {
					EditorMain.image.undoManager.addEdit(new TextEdit(xmlNode, last, NodeTextField.this.getText(), panelID));
				}
				EditorMain.frame.validateTrees(xmlNode, true);
				last = text;
				repaint();
			}
		});
	}

	/** Sets the element's text; an element with element children keeps them. */
	public static void write(Element el, String text) {
		if (hasElementChildren(el)) {
			setFirstLevelText(el, text);
		} else {
			el.setTextContent(text);
		}
	}

	private static boolean hasElementChildren(Element el) {
		return el.getElementsByTagName("*").getLength() > 0;
	}

	/** Replaces the element's own text nodes by one holding text, before its first child. */
	public static void setFirstLevelText(Element el, String text) {
		NodeList nl = el.getChildNodes();
		for (int i = nl.getLength() - 1; i >= 0; i--) {
			if (nl.item(i).getNodeType() == Node.TEXT_NODE) {
				el.removeChild(nl.item(i));
			}
		}
		el.insertBefore(el.getOwnerDocument().createTextNode(text), el.getFirstChild());
	}
}
