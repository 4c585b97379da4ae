package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

/**
 * The Class DiegeticTextElement.
 * 
 */
public class DiegeticTextElement extends PolygonElement {

	/**
	 * Instantiates a new diegetic text element.
	 */
	public DiegeticTextElement() {
		initParams();
	}

	private void initParams() {
		level = "DiegeticTextTool";
		zIndex = 4;
		nodeName = "gl:diegeticText";

		showOrdinal = false;
	}

	/**
	 * initParams runs after super(node), so these fixed values replace any the parent set,
	 * including zIndex.
	 */
	public DiegeticTextElement(Node node) {
		super(node);
		initParams();
	}

}
