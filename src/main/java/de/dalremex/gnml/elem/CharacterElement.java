/*
 * Polygon element for characters, stored as gl:character at z-index 1 under CharacterTool with no
 * ordinal; the Node constructor applies these after super(node).
 */
package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

/**
 * The Class CharacterElement.
 * 
 */
public class CharacterElement extends PolygonElement {

	/**
	 * Instantiates a new character element.
	 */
	public CharacterElement() {
		initParams();
	}

	private void initParams() {
		level = "CharacterTool";
		zIndex = 1;
		nodeName = "gl:character";

		showOrdinal = false;
	}

	public CharacterElement(Node node) {
		super(node);
		initParams();
	}

}
