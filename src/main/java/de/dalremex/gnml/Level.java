/*
 * Describes the annotation layers. Each Level pairs a tool name with the XML element name it
 * handles, and by reflection with an element class and a form panel class. init builds the eight
 * layers in a fixed order. nodeToString turns an annotation element into a short display label.
 */
package de.dalremex.gnml;

import de.dalremex.gnml.xml.XMLUtils;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Level {

	String levelName = "";
	String nodeName = "";

	/**
	 * Both class fields are set only by the constructor, and only for the eight tool names it
	 * knows. Any other name leaves them null. If a class fails to load, its field stays null,
	 * though a class loaded earlier in the same branch is kept.
	 */
	Class polygonClass;

	public Class getPolygonClass() {
		return polygonClass;
	}

	public Class getPanelClass() {
		return panelClass;
	}

	Class panelClass;

	/**
	 * Returns a new vector on each call, in this order: panel, subpanel, balloon, caption,
	 * character, onomatopoeia, diegetic text, object.
	 */
	public static Vector<Level> init() {
		Vector<Level> levels = new Vector<Level>();
		levels.add(new Level("PanelTool", "panel"));
		levels.add(new Level("SubpanelTool", "gl:subpanel"));
		levels.add(new Level("BalloonTool", "balloon"));
		levels.add(new Level("CaptionTool", "caption"));
		levels.add(new Level("CharacterTool", "gl:character"));
		levels.add(new Level("OnomatopoeiaTool", "gl:onomatopoeia"));
		levels.add(new Level("DiegeticTextTool", "gl:diegeticText"));
		levels.add(new Level("ObjectTool", "gl:object"));
		return levels;
	}

	public Level(String levelName, String nodeName) {
		this.levelName = levelName;
		this.nodeName = nodeName;
		try {
			if (this.levelName.equals("PanelTool")) {
				polygonClass = Class.forName("de.dalremex.gnml.elem.PolygonElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.PanelPanel"));
			} else if (this.levelName.equals("SubpanelTool")) {
				polygonClass = Class
						.forName("de.dalremex.gnml.elem.SubpanelElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.SubpanelPanel"));
			} else if (this.levelName.equals("CharacterTool")) {
				polygonClass = Class.forName("de.dalremex.gnml.elem.CharacterElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.CharacterPanel"));
			} else if (this.levelName.equals("BalloonTool")) {
				polygonClass = Class.forName("de.dalremex.gnml.elem.BalloonElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.BalloonPanel"));
			} else if (this.levelName.equals("CaptionTool")) {
				polygonClass = Class.forName("de.dalremex.gnml.elem.CaptionElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.CaptionPanel"));
			} else if (this.levelName.equals("OnomatopoeiaTool")) {
				polygonClass = Class
						.forName("de.dalremex.gnml.elem.OnomatopoeiaElement");
				panelClass = Class
						.forName(("de.dalremex.gnml.forms.OnomatopoeiaPanel"));
			} else if (this.levelName.equals("DiegeticTextTool")) {
				polygonClass = Class
						.forName("de.dalremex.gnml.elem.DiegeticTextElement");
				panelClass = Class
						.forName(("de.dalremex.gnml.forms.DiegeticTextPanel"));
			} else if (this.levelName.equals("ObjectTool")) {
				polygonClass = Class.forName("de.dalremex.gnml.elem.ObjectElement");
				panelClass = Class.forName(("de.dalremex.gnml.forms.ObjectPanel"));
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getLevelName() {
		return levelName;
	}

	/**
	 * Changing the name later does not reload polygonClass or panelClass.
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Builds a label from the element name. A gl:character with who="A" gives "character(A)". A
	 * balloon whose first p descendant says "Hi" gives "balloon(Hi)". An element name not listed
	 * returns unchanged. For elements with text, only the first p among all descendants is used,
	 * and without one the label is just the node name.
	 */
	public static String nodeToString(Element node) {
		String nn = node.getNodeName();
		StringBuffer text = new StringBuffer(nn);
		if (nn.equals("gl:character")) {
			text = new StringBuffer("character(")
					.append(node.getAttribute("who")).append(")");
		} else if (nn.equals("balloon")) {
			NodeList nl = node.getElementsByTagName("p");
			if (nl.getLength() > 0) {
				Element p = (Element) nl.item(0);
				text.append("(").append(p.getTextContent()).append(")");
			}
		} else if (nn.equals("caption")) {
			NodeList nl = node.getElementsByTagName("p");
			if (nl.getLength() > 0) {
				Element p = (Element) nl.item(0);
				text.append("(").append(p.getTextContent()).append(")");
			}
		} else if (nn.equals("panel")) {
			// Panel and page labels end with a trailing space after the closing parenthesis.
			text.append("(").append(XMLUtils.indexOfNode(node)).append(") ");
		} else if (nn.equals("gl:page")) {
			text = new StringBuffer("page").append(" (")
					.append(XMLUtils.indexOfNode(node)).append(") ");
		} else if (nn.equals("gl:subpanel")) {
			// subpanels are shown by their node name only
		} else if (nn.equals("gl:onomatopoeia")) {
			NodeList nl = node.getElementsByTagName("p");
			if (nl.getLength() > 0) {
				Element p = (Element) nl.item(0);
				text.append("(").append(p.getTextContent()).append(")");
			}
		} else if (nn.equals("gl:diegeticText")) {
			NodeList nl = node.getElementsByTagName("p");
			if (nl.getLength() > 0) {
				Element p = (Element) nl.item(0);
				text.append("(").append(p.getTextContent()).append(")");
			}
		} else if (nn.equals("gl:object")) {
			// A missing name attribute gives "object()".
			text = new StringBuffer("object(")
					.append(node.getAttribute("name")).append(")");
		}
		return text.toString();
	}

}
