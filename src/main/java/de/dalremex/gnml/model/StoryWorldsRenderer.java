/*
 * Renders DOM elements in a tree by their name attribute, or "/" when it has none, and draws a
 * drop indicator on the one node passed to setHighlight. The indicator is a black line above or
 * below the row for top and bottom, or a light grey background for element. Every other row gets
 * no border and a white background, or dark grey when selected.
 */
package de.dalremex.gnml.model;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class StoryWorldsRenderer extends DefaultTreeCellRenderer {
	public enum HighlightState { top, element, bottom }
	private TreePath oldSelectedPath;
	private Object highlight;
	public HighlightState highlightState = HighlightState.top;
	public void setHighlight(Object highlight, HighlightState highlightState){
		this.highlight = highlight;
		this.highlightState = highlightState;
	}

	
	public StoryWorldsRenderer(JTree tree){
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		// Every value must be an Element; any other node type fails this cast.
		Element node = ((Element)value);
		String text = "/";
		if (node.hasAttribute("name"))
			text = node.getAttribute("name");

		comp.setIcon(null);
		comp.setText(text);

		// After setHighlight(null, ...) no row matches, because value is never null past the cast
		// and attribute lookup above, so every row takes the plain look.
		if (value.equals(highlight)){
			// The indicator row starts from the plain look of its row, not the previous one's.
			comp.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
			comp.setOpaque(true);
			comp.setBackground(selected ? Color.DARK_GRAY : Color.white);
			if(highlightState==HighlightState.top){
				comp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
			} else if (highlightState==HighlightState.bottom) {
				comp.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			} else if (highlightState==HighlightState.element) {
				comp.setOpaque(true);
				comp.setBackground(Color.LIGHT_GRAY);
			}
		} else {
			comp.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
		    comp.setOpaque(true);
		    if (selected != true)
		    	comp.setBackground(Color.white);
		    else
		    	comp.setBackground(Color.DARK_GRAY);
		}
		return comp;
	}
}
