/*
 * Records one change of a named attribute on a DOM element, keeping the old and new strings so
 * that undo and redo can each write one of them back. Both directions set the attribute, select
 * the element with the stored ID in the image view, rebuild the right-top form when no element is
 * active, then revalidate the frame and refresh the trees from the changed element.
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
 * This class implements an attribute edit that can be undone/redone.
 * 
 * 
 * 
 */
public class AttributeEdit extends AbstractUndoableEdit {
	String before;
	String after;
	Element xmlNode;
	// ID of the document in which the change was made
	String panelID = "";
	// Name of the changed attribute
	String attName = "";

	/**
	 * The values are stored as passed, without reading the element, so bef must equal the
	 * attribute as it stood before the edit for undo to restore it.
	 */
	public AttributeEdit(Element xmlNode, String bef, String aft,
			String panelID, String attName) {
		this.before = bef;
		this.after = aft;
		this.xmlNode = xmlNode;
		this.panelID = panelID;
		this.attName = attName;
	}

	public String getPresentationName() {
		return "Text";
	}

	public void redo() throws CannotRedoException {
		super.redo();

		System.out.println(this.before + " --> " + this.after);
		this.xmlNode.setAttribute(this.attName, this.after);
		EditorMain.image.selectNode(EditorMain.image.doc
				.getElementById(this.panelID));

		// When the selection leaves no active element, the right-top area is cleared and refilled
		// with a scrolled DocumentPanel for the first fileDesc element of the document.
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
		// Calling invalidate before validate makes the frame lay itself out again even if Swing
		// thinks it is valid, so the rebuilt right-top content gets sized.
		EditorMain.frame.invalidate();
		EditorMain.frame.validate();

		// The trees are refreshed last, after the attribute is written, so they show the new
		// value.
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
