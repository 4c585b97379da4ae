/*
 * Builds a two-row form that edits the name and context attributes of one element. Each field uses
 * the element's xml:id as the panel id for its undo edits.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Element;

public class ObjectPanel extends JPanel {
	Element xmlNode;

	public ObjectPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;

		add(new JLabel(Messages.getString("Name")));
		add(new NodeAttTextField(xmlNode, "name", xmlNode.getAttribute("xml:id")));
		add(new JLabel("Context"));
		add(new NodeAttTextField(xmlNode, "context", xmlNode.getAttribute("xml:id")));

		// Two rows by two columns hold the four label and field components.
		SpringUtilities.makeCompactGrid(this, 2, 2, 6, 6, 6, 6);
	}
}
