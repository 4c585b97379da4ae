/*
 * Records a change of an element's text so that undo and redo can write the old or new string back
 * through NodeTextField.write. Each direction then selects the element with the stored ID in the
 * image view, refills the right-top form with a DocumentPanel for the first fileDesc element when
 * nothing is active, revalidates the frame and refreshes the trees from the edited element.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.forms.DocumentPanel;
import de.dalremex.gnml.forms.NodeTextField;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

/**
 * This class implements a text edit that can be undone/redone.
 * 
 * 
 * 
 */
public class TextEdit extends AbstractUndoableEdit {
	String before;
	String after;
	Element xmlNode;
	// ID of the document in which the change was made
	String panelID = "";

	/**
	 * The strings are kept as passed, so bef must be the element's text before the edit for undo
	 * to restore it.
	 */
	public TextEdit(Element xmlNode, String bef, String aft, String panelID) {
		this.before = bef;
		this.after = aft;
		this.xmlNode = xmlNode;
		this.panelID = panelID;
	}

	public String getPresentationName() {
		return "Text";
	}

	public void redo() throws CannotRedoException {
		super.redo();

		// The text replaces the element's text; element children stay.
		NodeTextField.write(this.xmlNode, this.after);
		EditorMain.image.selectNode(EditorMain.image.doc
				.getElementById(this.panelID));

		// When the selection leaves no active element, the right-top area is emptied and rebuilt
		// around the first fileDesc element, so the form still shows content.
		if (EditorMain.image.activeElement == null) {
			EditorMain.frame.rightTop.removeAll();
			final JPanel p22 = new JPanel(new FlowLayout());
			p22.add(new DocumentPanel(
					(Element) EditorMain.image.doc.getElementsByTagName(
							"fileDesc").item(0)));
			EditorMain.frame.rightTop.add(new JScrollPane(p22));
			EditorMain.frame.rightTop.revalidate();
			EditorMain.frame.rightTop.repaint();
		}
		// Calling invalidate before validate makes the frame lay out again even when Swing
		// considers it valid, so the rebuilt content gets sized.
		EditorMain.frame.invalidate();
		EditorMain.frame.validate();

		EditorMain.frame.validateTrees(this.xmlNode, true);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		// Undo goes through the same write, so it sets the text back to before without touching
		// the element's child elements.
		NodeTextField.write(this.xmlNode, this.before);
		EditorMain.image.selectNode(EditorMain.image.doc
				.getElementById(this.panelID));

		if (EditorMain.image.activeElement == null) {
			EditorMain.frame.rightTop.removeAll();
			final JPanel p22 = new JPanel(new FlowLayout());
			p22.add(new DocumentPanel(
					(Element) EditorMain.image.doc.getElementsByTagName(
							"fileDesc").item(0)));
			EditorMain.frame.rightTop.add(new JScrollPane(p22));
			EditorMain.frame.rightTop.revalidate();
			EditorMain.frame.rightTop.repaint();
		}
		EditorMain.frame.invalidate();
		EditorMain.frame.validate();

		// The trees are refreshed last, after the text is written, so they show the restored text.
		EditorMain.frame.validateTrees(this.xmlNode, true);
	}
}
