/*
 * Builds a four-row form for the given element: a story world choice, a button that spreads that
 * choice, a focalization choice and a focal character field. The story world list is read from the
 * first storyWorlds element of the editor's document, and the combo boxes are bound to attributes
 * of the given element. The character field is shown only while an internal focalization is
 * selected.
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PagePanel extends JPanel {
	Element xmlNode;

	/**
	 * Returns the first child element whose node name equals name, or null. Unlike
	 * getElementsByTagName, it does not look below the direct children.
	 */
	public static Element getDirectChild(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	public PagePanel(Element xn) {
		super(new SpringLayout());
		this.xmlNode = xn;
		Node n = EditorMain.image.doc.getElementsByTagName("storyWorlds").item(0);
		if (n == null) {
			// The created element is not attached to the document, so it has no storyWorld
			// children and the list holds only the empty entry.
			n = EditorMain.image.doc.createElement("storyWorlds");
		}
		HashMap<String, String> worldNames = new LinkedHashMap<String, String>();
		// The empty entry comes first so the choice can be left empty; the LinkedHashMap keeps the
		// story worlds after it in document order.
		worldNames.put("", "");

		// nested story worlds are prefixed with "--" per nesting level
		NodeList nl = ((Element) n).getElementsByTagName("storyWorld");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			Element p = e;
			StringBuilder prefix = new StringBuilder();
			// For storyWorlds > storyWorld A > storyWorld B, A is shown as --A and B as ----B.
			while (!p.equals(n)) {
				p = (Element) p.getParentNode();
				prefix.append("--");
			}
			worldNames.put(e.getAttribute("xml:id"), prefix + e.getAttribute("name"));
		}

		add(new JLabel(Messages.getString("StoryWorld")));
		NodeAttComboBox sws = new NodeAttComboBox(this.xmlNode, "storyWorld", worldNames);
		add(sws);

		JButton setAsDefault = new JButton(Messages.getString("setSWAsDefault"));
		add(new JLabel(""));
		add(setAsDefault);
		setAsDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Element page = (Element) EditorMain.image.pageElement;
				NodeList nl = page.getElementsByTagName("*");
				// before starts false and the first test never sets it, so every panel and
				// gl:subpanel under EditorMain.image.pageElement receives the selected id, in
				// document order.
				boolean before = false;
				for (int i = 0; i < nl.getLength(); i++) {
					Node el = nl.item(i);
					if (before && el.equals(PagePanel.this.xmlNode)) {
						before = false;
					}
					if (!before && (el.getNodeName().equals("panel") || el.getNodeName().equals("gl:subpanel"))) {
						((Element) el).setAttribute("storyWorld", ((NodeAttComboBox.Item) sws.getSelectedItem()).getId());
					}
				}
			}
		});


		HashMap<String, String> focalization = new LinkedHashMap<String, String>();
		focalization.put("external", Messages.getString("external"));
		focalization.put("internal:spatial point of view", Messages.getString("internal") + ":spatial point of view");
		focalization.put("internal:quasi-perceptual point of view", Messages.getString("internal") + ":quasi-perceptual point of view");
		focalization.put("internal:quasi-perceptual overlay", Messages.getString("internal") + ":quasi-perceptual overlay");
		focalization.put("internal:internal world representation", Messages.getString("internal") + ":internal world representation");
		final NodeAttComboBox foc = new NodeAttComboBox(this.xmlNode, "focalization", focalization);
		add(new JLabel(Messages.getString("Focalization")));
		add(foc);
		add(new JLabel(Messages.getString("Focalization") + ": " + Messages.getString("Character")));
		Element castList = (Element) EditorMain.image.doc.getElementsByTagName("castList").item(0);

		final CharacterAutoCombo character = new CharacterAutoCombo(this.xmlNode, castList, "focCharacter");
		add(character);
		String text = ((NodeAttComboBox.Item) foc.getSelectedItem()).getId();
		// All four internal keys start with intern, while external does not.
		character.setVisible(text.startsWith("intern"));
		foc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = ((NodeAttComboBox.Item) foc.getSelectedItem()).getId();
				character.setVisible(text.startsWith("intern"));
			}
		});

		SpringUtilities.makeCompactGrid(this, 4, 2, 6, 6, 6, 6);
	}

}
