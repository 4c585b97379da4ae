package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

/**
 * The Class CaptionElement.
 * 
 */
public class CaptionElement extends PolygonElement {

	/**
	 * Instantiates a new caption element.
	 */
	public CaptionElement() {
		initParams();
	}

	private void initParams() {
		level = "CaptionTool";
		zIndex = 3;
		nodeName = "caption";

		showOrdinal = false;
	}

	/**
	 * initParams runs after super(node), so these fixed values replace any the parent set.
	 */
	public CaptionElement(Node node) {
		super(node);
		initParams();
	}

}
