/*
 * Edits one attribute of an element through a text field. Every insert, removal or change in the
 * field's document copies the whole text into the attribute, records an AttributeEdit from the
 * previous value to the new one under the given panel id, and revalidates the main frame's trees.
 */
package de.dalremex.gnml.forms;

import io.github.geniot.jortho.SpellChecker;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.AttributeEdit;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;

public class NodeAttTextField extends JTextField {
	Element xmlNode;
	String attName;

	/**
	 * Reads the attribute rather than the field's document, so it reports the DOM value; after
	 * each update the two agree.
	 */
	@Override
	public String getText() {
		return xmlNode.getAttribute(attName);
	}

	public NodeAttTextField(Element node, String att, String panelID) {

		xmlNode = node;
		attName = att;

		// The text is set before the listener is attached, so the initial fill records no undo
		// edit.
		setText(node.getAttribute(attName));
		setColumns(25);
		setMinimumSize(getPreferredSize());

		getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				update(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update(e);
			}

			JTextComponent invoker = null;
			// Starts as the attribute value, read through the overridden getText; after that it
			// holds the text from the previous update.
			String last = getText();

			public void update(DocumentEvent e) {
				Document doc = getDocument();
				String text = "";

				try {
					text = doc.getText(0, doc.getLength());
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}

				xmlNode.setAttribute(attName, text);
				EditorMain.image.undoManager
						.addEdit(new AttributeEdit(xmlNode, last, NodeAttTextField.this.getText(), panelID, attName));
				EditorMain.frame.validateTrees(xmlNode, true);
				last = text;
				repaint();
			}
		});

		SpellChecker.register(this);

	}
}
