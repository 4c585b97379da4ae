/*
 * Draws each DOM Element row of a JTree with a 14-pixel icon from Utils and text from Level. One
 * node, chosen through setHighlight, is marked by a black line above or below it, or by a light
 * grey fill. Every other row gets an empty border and an opaque white background, or dark grey
 * when selected.
 */
package de.dalremex.gnml.model;

import de.dalremex.gnml.Level;
import de.dalremex.gnml.Utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * This class is used by the DomTree class to render each node in
 * the tree of the editor. It renders each node with their image
 * and a title.
 * 
 */
public class DomTreeRenderer extends DefaultTreeCellRenderer {
	
	public enum HighlightState{top,element,bottom};
	private TreePath oldSelectedPath = null;

	private Object highlight;
	public HighlightState highlightState = HighlightState.top;

	/**
	 * The renderer is only consulted when the tree paints, so the tree has to be repainted before
	 * a new highlight shows.
	 */
	public void setHighlight(Object part, HighlightState h) {
		highlight = part;
		highlightState = h;
	}

	public DomTreeRenderer(JTree tree) {
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		// DefaultTreeCellRenderer hands back the same label for every row, so properties set for
		// one row carry over to the next unless they are reset.
		JLabel comp = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		// The cast requires every value in the tree to be an Element; any other object throws
		// ClassCastException.
		Element node = (Element) value;
		String text = Level.nodeToString(node);
		int size = 14;
		ImageIcon ii = Utils.nodeToImageIcon(node, size);
		comp.setIcon(ii);
		comp.setText(text);
		
		
		// While highlight is null, equals returns false for every row, so nothing is marked.
		if (value.equals(highlight)) {
			if (highlightState == HighlightState.top) {
				comp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
			}else if (highlightState == HighlightState.bottom) {
				comp.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			}else if (highlightState == HighlightState.element) {
				comp.setOpaque(true);

				comp.setBackground(Color.LIGHT_GRAY);
			}
		
		}else{
			// A zero-width border clears a line left on the shared label by an earlier highlighted
			// row.
			comp.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
			comp.setOpaque(true);

			if (!selected)
				comp.setBackground(Color.white);
			else
				comp.setBackground(Color.DARK_GRAY);
		}

		return comp;
	}

}
