/*
 * Renders DOM nodes in a list in a monospaced font, italic for text nodes and bold dark grey for
 * all others, each labelled with its "content" user data. An unselected row equal to the hover
 * node gets a light grey background. So does an unselected element that is a descendant of a hover
 * element, and any non-element node lying anywhere below it, whether selected or not.
 */
package de.dalremex.gnml.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLEditorListRenderer extends DefaultListCellRenderer {
	Node hover;

	public void setHover(Node n) {
		hover = n;
	}
	
	@Override
	public Component getListCellRendererComponent(JList tree, Object value,
			int index, boolean selected, boolean hasFocus) {
		JLabel comp = (JLabel) super.getListCellRendererComponent(tree, value, index, selected, hasFocus);

		Node node = (Node) value;
		
		if (node.getNodeType() == Node.TEXT_NODE) {
			comp.setFont(new Font("Courier New", Font.ITALIC, 12));
		} else {
			comp.setFont(new Font("Courier New", Font.BOLD, 12));
			comp.setForeground(Color.DARK_GRAY );
		}
		
		if (!selected && node.equals(hover)) {
			comp.setBackground(Color.LIGHT_GRAY);
		} else if (hover != null && hover instanceof Element) {
			// highlight descendant elements too
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// The search covers only the elements below hover, so hover itself never matches
				// here; asking for the row's own tag name keeps the list small.
				NodeList desc = ((Element)hover).getElementsByTagName(node.getNodeName());
				
				for (int i=0; i<desc.getLength(); i++)
					// highlight the element if it is a descendant of hover (LIGHT_GRAY)
					if (!selected && node.equals(desc.item(i)))
						comp.setBackground(Color.LIGHT_GRAY);
			} else {
				
				// highlight the non-element nodes below hover
				Node parent = node.getParentNode();
				while (parent != null) {
					if (hover.equals(parent)) {
						comp.setBackground(Color.LIGHT_GRAY);
						break;
					}
						
					parent = parent.getParentNode();
				}
				
			}
		}
		
        comp.setText((String)node.getUserData("content"));

		comp.setIcon(null);
		
		return comp;
	}
}
