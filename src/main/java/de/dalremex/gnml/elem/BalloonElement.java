/*
 * Polygon element for balloons: z-index 2, node name balloon, BalloonTool level, ordinals hidden.
 */
package de.dalremex.gnml.elem;

import org.w3c.dom.Node;

public class BalloonElement extends PolygonElement {

	public BalloonElement() {
		initParams();
	}

	private void initParams() {
		zIndex = 2;
		nodeName = "balloon";

		showOrdinal = false;
		level = "BalloonTool";
	}

	public BalloonElement(Node node) {
		super(node);
		initParams();
	}

}
