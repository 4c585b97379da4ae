/*
 * Builds a seven-row form for the given element: its transition type, story world, a button that
 * spreads the story world, focalization, focal character, comment and an additional information
 * table. Before the widgets are built, missing transition, gl:comment and gl:additionalInformation
 * elements are created and attached, so the document is changed just by opening the form. The
 * story world list comes from the first storyWorlds element of the editor's document. The focal
 * character field is shown only while an internal focalization is selected.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PanelPanel extends JPanel {
    Element           xmlNode;

    /**
     * Returns the first child element with the given node name, or null; nested descendants are
     * not searched.
     */
    public static Element getDirectChild(Element parent, String name) {
	for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
	    if (child instanceof Element && name.equals(child.getNodeName()))
		return (Element) child;
	return null;
    }

    public PanelPanel(Element xn) {
	super(new SpringLayout());
	xmlNode = xn;
	Document doc = xmlNode.getOwnerDocument();

	// the transition element directly precedes the panel
	Node previous = xmlNode.getPreviousSibling();
	// Non-element nodes, such as whitespace text between elements, are skipped so the nearest
	// element sibling is tested.
	while (previous != null && previous.getNodeType() != Node.ELEMENT_NODE) {
	    previous = previous.getPreviousSibling();
	}
	Element transition = (Element) previous;
	// When the nearest element is something other than a transition, a new transition is inserted
	// between it and this element rather than replacing it.
	if (transition == null || !transition.getNodeName().equals("transition")) {
	    transition = doc.createElement("transition");
	    xmlNode.getParentNode().insertBefore(transition, xmlNode);
	}

	add(new JLabel(Messages.getString("Transition")));
	add(new NodeAttTextField(transition, "type", xmlNode.getAttribute("xml:id")));

	// Takes the panel's own gl:comment, not one of a subpanel. If there is none, one is appended
	// with a single empty p child.
	Element commentEl = getDirectChild(xmlNode, "gl:comment");
	if (commentEl == null) {
	    commentEl = doc.createElement("gl:comment");
	    Element pEl = doc.createElement("p");
	    commentEl.appendChild(pEl);
	    xmlNode.appendChild(commentEl);
	}

	Node n = EditorMain.image.doc.getElementsByTagName("storyWorlds").item(0);
	if (n == null)
	    n = EditorMain.image.doc.createElement("storyWorlds");
	HashMap<String, String> worldNames = new LinkedHashMap<String, String>();
	worldNames.put("", "");

	// nested story worlds are prefixed with "--" per nesting level
	NodeList nl = ((Element) n).getElementsByTagName("storyWorld");
	for (int i = 0; i < nl.getLength(); i++) {
	    Element e = (Element) nl.item(i);
	    Element p = e;
	    StringBuilder prefix = new StringBuilder();
	    // Each step up adds "--": a storyWorld directly under storyWorlds gets one prefix, and one
	    // nested inside it gets two.
	    while (!p.equals(n)) {
		p = (Element) p.getParentNode();
		prefix.append("--");
	    }
	    worldNames.put(e.getAttribute("xml:id"), prefix + e.getAttribute("name"));
	}

	add(new JLabel(Messages.getString("StoryWorld")));
	NodeAttComboBox sws = new NodeAttComboBox(xmlNode, "storyWorld", worldNames);
	add(sws);

	JButton setAsDefault = new JButton(Messages.getString("setSWAsDefault"));
	add(new JLabel(""));
	add(setAsDefault);
	setAsDefault.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		Element page = (Element) EditorMain.image.pageElement;
		NodeList nl = page.getElementsByTagName("*");
		// Elements come in document order, and before turns false at this element. So this element
		// and every later panel or gl:subpanel on the page, including its own nested ones, get the
		// selected id, while earlier ones keep theirs.
		boolean before = true;
		for (int i = 0; i < nl.getLength(); i++) {
		    Node el = nl.item(i);
		    if (before && el.equals(xmlNode)) {
			before = false;
		    }
		    if (!before)
			if (el.getNodeName().equals("panel") || el.getNodeName().equals("gl:subpanel")) {
			    ((Element) el).setAttribute("storyWorld", ((NodeAttComboBox.Item) sws.getSelectedItem()).getId());
			}
		}
	    }
	});

	HashMap<String, String> focalization = new LinkedHashMap<String, String>();
	focalization.put("external", Messages.getString("external"));
	focalization.put("internal:spatial point of view", Messages.getString("internal") + ":spatial point of view");
	focalization.put("internal:quasi-perceptual point of view", Messages.getString("internal") +
		":quasi-perceptual point of view");
	focalization.put("internal:quasi-perceptual overlay", Messages.getString("internal") + ":quasi-perceptual overlay");
	focalization.put("internal:internal world representation", Messages.getString("internal") +
		":internal world representation");
	final NodeAttComboBox foc = new NodeAttComboBox(xmlNode, "focalization", focalization);
	add(new JLabel(Messages.getString("Focalization")));
	add(foc);
	add(new JLabel(Messages.getString("Focalization") + ": " + Messages.getString("Character")));
	Element castList = (Element) EditorMain.image.doc.getElementsByTagName("castList").item(0);

	final CharacterAutoCombo character = new CharacterAutoCombo(xmlNode, castList, "focCharacter");
	add(character);
	String text = ((NodeAttComboBox.Item) foc.getSelectedItem()).getId();
	// Only the four internal keys start with intern, so external hides the character field.
	character.setVisible(text.startsWith("intern"));
	foc.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		String text = ((NodeAttComboBox.Item) foc.getSelectedItem()).getId();
		character.setVisible(text.startsWith("intern"));
	    }
	});

	add(new JLabel(Messages.getString("Comment")));
	add(new NodeTextArea(commentEl, xmlNode.getAttribute("xml:id")));

	// The panel's own element, appended when missing, so the table always edits this panel's.
	Element addEl = getDirectChild(xmlNode, "gl:additionalInformation");
	if (addEl == null) {
	    addEl = doc.createElement("gl:additionalInformation");
	    System.out.println(xmlNode);
	    xmlNode.appendChild(addEl);
	}

	add(new JLabel(Messages.getString("AdditionalInformation")));
	add(new JScrollPane(new NodeTable(addEl)));

	// There are seven label and widget pairs: transition, story world, button, focalization,
	// character, comment and additional information. The 7 by 2 grid therefore needs exactly 14
	// components in this order.
	SpringUtilities.makeCompactGrid(this, 7, 2, 6, 6, 6, 6);
    }
}
