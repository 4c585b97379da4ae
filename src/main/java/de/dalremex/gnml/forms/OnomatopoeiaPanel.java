/*
 * Builds a one-row form, a label beside a text area, that edits the text of the first p under the
 * given element and passes the text area that element's xml:id.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OnomatopoeiaPanel extends JPanel {
	Element xmlNode;

	public OnomatopoeiaPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;
		// Searches all descendants, not only direct children.
		Element pEl = (Element) xmlNode.getElementsByTagName("p").item(0);
		if (pEl == null) {
			Document doc = xmlNode.getOwnerDocument();

			pEl = doc.createElement("p");
			xmlNode.appendChild(pEl);
		}
		add(new JLabel(Messages.getString("Content")));
		add(new NodeTextArea(pEl, xmlNode.getAttribute("xml:id")));

		SpringUtilities.makeCompactGrid(this, 1, 2, 6, 6, 6, 6);
	}

}
