/*
 * Polygon element for onomatopoeia, saved as gl:onomatopoeia at z-index 4 under OnomatopoeiaTool
 * with ordinals hidden; settings are applied after super(node).
 */
package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

/**
 * The Class OnomatopoeiaElement.
 * 
 */
public class OnomatopoeiaElement extends PolygonElement {

	/**
	 * Instantiates a new onomatopoeia element.
	 */
	public OnomatopoeiaElement() {
		initParams();

	}

	private void initParams() {
		level = "OnomatopoeiaTool";
		zIndex = 4;
		nodeName = "gl:onomatopoeia";
		showOrdinal = false;

	}

	public OnomatopoeiaElement(Node node) {
		super(node);
		initParams();
	}

}
