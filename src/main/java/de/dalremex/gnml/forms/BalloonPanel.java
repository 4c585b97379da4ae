/*
 * Builds a two-row form for a speech balloon element. The speaker picker is bound to the element's
 * "who" attribute and takes its names from the first castList in the editor's document. A text
 * area edits the element's first p descendant. Building the panel can change the document, because
 * a missing p is created, and the picker may add a missing role.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * The BalloonPanel enables to specify Speech Balloons in a speech
 * 
 */
public class BalloonPanel extends JPanel {

	/** The XML Node */
	Element xmlNode;

	/**
	 * Constructor
	 * @param xmlNode XMLNode
	 */
	public BalloonPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;
		add(new JLabel(Messages.getString("Speaker")));
		final Element castList = (Element) EditorMain.image.doc
				.getElementsByTagName("castList").item(0);
		add(new CharacterAutoCombo(xmlNode, castList, "who"));

		// getElementsByTagName searches all descendants, so a p nested deeper than one level is
		// reused instead of creating a new one.
		Element pEl = (Element) xmlNode.getElementsByTagName("p").item(0);
		if (pEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			pEl = doc.createElement("p");
			xmlNode.appendChild(pEl);
		}
		add(new JLabel(Messages.getString("Content")));
		add(new NodeTextArea(pEl, xmlNode.getAttribute("xml:id")));
		// The grid of 2 rows by 2 columns must match the four components added above, label and
		// then editor on each row.
		SpringUtilities.makeCompactGrid(this, 2, 2, 6, 6, 6, 6);
	}
}
