/*
 * Polygon element for subpanels: gl:subpanel, z-index 1, SubpanelTool, no ordinal, set in both
 * constructors after any superclass setup.
 */
package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

/**
 * The Class SubpanelElement.
 * 
 */
public class SubpanelElement extends PolygonElement {

	/**
	 * Instantiates a new subpanel element.
	 */
	public SubpanelElement() {
		initParams();
	}

	private void initParams() {
		level = "SubpanelTool";
		zIndex = 1;
		nodeName = "gl:subpanel";
		showOrdinal = false;

	}

	public SubpanelElement(Node node) {
		super(node);
		initParams();
	}

}
