/*
 * Builds a five-row form for the given element: story world, a button that spreads the story
 * world, focalization, focal character and comment. A gl:comment with one empty p is created and
 * appended when none is found, so opening the form can change the document. The story world list
 * comes from the first storyWorlds element of the editor's document. The character field is shown
 * only while an internal focalization is selected.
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
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubpanelPanel extends JPanel {
    Element           xmlNode;

    public SubpanelPanel(Element xn) {
	super(new SpringLayout());

	xmlNode = xn;
	Document doc = xmlNode.getOwnerDocument();

	// getElementsByTagName also finds gl:comment elements nested deeper than the direct children,
	// taking the first in document order.
	Element commentEl = (Element) xmlNode.getElementsByTagName("gl:comment").item(0);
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
	// The empty entry heads the list, and the LinkedHashMap keeps the story worlds after it in
	// document order.
	worldNames.put("", "");

	// nested story worlds are prefixed with "--" per nesting level
	NodeList nl = ((Element) n).getElementsByTagName("storyWorld");
	for (int i = 0; i < nl.getLength(); i++) {
	    Element e = (Element) nl.item(i);
	    Element p = e;
	    StringBuilder prefix = new StringBuilder();
	    // For storyWorlds > storyWorld A > storyWorld B the labels are --A and ----B.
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
		// From this element on, in document order, every panel and gl:subpanel on the page gets
		// the selected id, this one included. Elements earlier in the page are left unchanged.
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
	// The four internal keys start with intern and external does not.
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

	// Five label and widget pairs fill the 5 by 2 grid, so adding a row needs the row count
	// raised.
	SpringUtilities.makeCompactGrid(this, 5, 2, 6, 6, 6, 6);
    }
}
