/*
 * Edits an element's text content in a text area of five rows and 25 columns. Each document event
 * copies the whole text into the element, records a TextEdit from the previous text to the new one
 * under the given panel id, and revalidates the main frame's trees.
 */
package de.dalremex.gnml.forms;

import io.github.geniot.jortho.SpellChecker;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.TextEdit;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;

public class NodeTextArea extends JTextArea {
	Element xmlNode;

	@Override
	public String getText() {
		// Returns the element's current text content rather than the area's own document.
		return xmlNode.getTextContent();
	}

	@Override
	public void setText(String t) {
		super.setText(t);
	}

	public NodeTextArea(Element node, String panelID) {
		xmlNode = node;

		// The text is set before the listener exists, so the initial text records no undo edit.
		setText(node.getTextContent());
		setColumns(25);
		setRows(5);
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
			// Starts as the element's text and afterwards holds the text from the previous update.
			String last = getText();

			public void update(DocumentEvent e) {
				Document doc = getDocument();
				String text = "";

				try {
					text = doc.getText(0, doc.getLength());
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}

				// setTextContent replaces any child elements with a single text node.
				xmlNode.setTextContent(text);
				EditorMain.image.undoManager.addEdit(new TextEdit(xmlNode, last, NodeTextArea.this.getText(), panelID));
				EditorMain.frame.validateTrees(xmlNode, true);
				last = text;
				repaint();
			}
		});

		SpellChecker.register(this);

	}
}
