/*
 * Polygon element for objects (gl:object, z-index 5, ObjectTool, no ordinal); building one from a
 * DOM node also logs an INFO message first.
 */
package de.dalremex.gnml.elem;

import de.dalremex.gnml.EditorMain;

import java.util.logging.Level;

import org.w3c.dom.Node;

public class ObjectElement extends PolygonElement {

	public ObjectElement() {
		initParams();
	}

	private void initParams() {
		zIndex = 5;
		nodeName = "gl:object";

		showOrdinal = false;
		level = "ObjectTool";
	}

	public ObjectElement(Node node) {
		super(node);
		EditorMain.log.logp(Level.INFO, "ObjectElement", "ObjectElement",
				"Creating Object");
		initParams();

	}

}
