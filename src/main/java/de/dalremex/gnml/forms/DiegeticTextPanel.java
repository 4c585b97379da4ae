/*
 * Builds a form for a diegetic text element: a text area over its first p descendant and a text
 * field for its "object" attribute, each given the element's xml:id. A p is appended when none
 * exists, so opening the form can change the document.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * The DiegeticTextPanel enables to specify diegetic text objects
 * 
 */
public class DiegeticTextPanel extends JPanel {

	/** The XML Node */
	Element xmlNode;

	/**
	 * Constructor
	 * @param xmlNode XML Node
	 */
	public DiegeticTextPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;
		Element pEl = (Element) xmlNode.getElementsByTagName("p").item(0);
		if (pEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			pEl = doc.createElement("p");
			xmlNode.appendChild(pEl);
		}
		add(new JLabel(Messages.getString("Content")));
		add(new NodeTextArea(pEl, xmlNode.getAttribute("xml:id")));
		add(new JLabel(Messages.getString("Object")));
		add(new NodeAttTextField(xmlNode, "object", xmlNode.getAttribute("xml:id")));
		// The four components fill 2 rows by 2 columns.
		SpringUtilities.makeCompactGrid(this, 2, 2, 6, 6, 6, 6);
	}
}
