/*
 * Records a change of one attribute on a DOM element, with a new value that setValue can still
 * change after the edit is made. Redo writes the after value and undo writes the before value.
 * Each then selects the element with the stored ID, rebuilds the right-top form with a
 * DocumentPanel for the first fileDesc element when nothing is active, revalidates the frame and
 * refreshes the trees from the changed element.
 */
package de.dalremex.gnml.undo;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.forms.DocumentPanel;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

/**
 * This class implements a change of the character tag that can be undone/redone.
 * 
 * 
 * 
 */
public class CharacterSelection extends AbstractUndoableEdit {
	/**
	 * Values of the attribute attName on xmlNode before and after the change.
	 */
	String before;
	String after;
	String attName;
	Element xmlNode;
	// ID of the document in which the change was made
	String panelID = "";

	public CharacterSelection(Element xmlNode, String attName, String bef, String aft,
			String panelID) {
		this.attName = attName;
		this.before = bef;
		this.after = aft;
		this.xmlNode = xmlNode;
		this.panelID = panelID;
	}

	/**
	 * Only the value redo writes changes; undo still restores before. For example, after
	 * setValue("b") and then setValue("c"), redo writes c and undo writes the original value.
	 */
	public void setValue(String value) {
		this.after = value;
	}

	public String getPresentationName() {
		return "Change Character";
	}

	public void redo() throws CannotRedoException {
		super.redo();

		this.xmlNode.setAttribute(this.attName, this.after);
		EditorMain.image.selectNode(EditorMain.image.doc
				.getElementById(this.panelID));

		// With no active element after the selection, the right-top area is cleared and refilled
		// with a scrolled DocumentPanel for the first fileDesc element.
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
		// Calling invalidate first makes validate lay the frame out again, so the replaced
		// right-top content is sized.
		EditorMain.frame.invalidate();
		EditorMain.frame.validate();

		// The trees are refreshed after the attribute is written, so they show the value just set.
		EditorMain.frame.validateTrees(this.xmlNode, true);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		System.out.println(this.panelID + "::" + this.after + " --> "
				+ this.before);
		this.xmlNode.setAttribute(this.attName, this.before);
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

		EditorMain.frame.validateTrees(this.xmlNode, true);
	}
}
