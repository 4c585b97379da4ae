package de.dalremex.gnml.model;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows text nodes in bold and elements as a colored start tag with all their attributes.
 */
public class XMLEditorTreeRenderer extends DefaultTreeCellRenderer {
	/** The text with the characters that HTML reads as markup written as entities. */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The label is rendered as HTML, so the tag's angle brackets are written as &lt; and &gt;.
		JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		// the value is a Node!
		Node node = (Node) value;
		// Nodes that are neither text nor elements, such as comments, show an empty row.
		String text = "";
		
		if (node.getNodeType() == Node.TEXT_NODE) {  
			text = "<html><b>"+escape(node.getTextContent())+"</b></html>";
		}
		
		// show elements as html snippet
		if (node.getNodeType() == Node.ELEMENT_NODE) {  
			// start rendering the tag in indigo color and bold
			text = "<html><b><font color=\"#483D8B\">&lt;";
			
			// followed by the element's name in the same style
			text += node.getNodeName()+"</font></b>";
			
	        // NamedNodeMap has no defined order, so attributes may not appear in document order.
	        NamedNodeMap atts = node.getAttributes();
	        
			// display all attributes, their names in purple
	        for (int i=0; i<atts.getLength(); i++) {
	        	Node att = atts.item(i);
	        	text += " <font color=\"#800080\">"+att.getNodeName()+"</font>=";
	        
	        	// set the attribute's value in blue and italic font
	        	text += "<i><font color=\"blue\">\""+escape(att.getTextContent())+"\"</font></i>";
	        }
	        
	        // end the tag in indigo color and bold
	        text += "<b><font color=\"#483D8B\">&gt;</font></b></html>";
		}
        
        comp.setText(text);
        
		comp.setIcon(null);
		return comp;
	}
}
