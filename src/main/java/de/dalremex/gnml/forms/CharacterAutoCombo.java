/*
 * Provides a suggestion text field bound to one attribute of an element, offering the names of the
 * cast's roles. init maps each role's direct text to its name attribute, fills the sorted
 * suggestions, and creates a role for a current value that no role's name attribute matches.
 * setValue runs when Enter or Tab is released and when focus is lost. It creates a role for
 * unknown text, writes the mapped name into the attribute, records an undo edit from last to the
 * new value, and refreshes the trees. The mapping, v and last fields are shared between the two
 * methods, so init must run before any setValue.
 */
package de.dalremex.gnml.forms;

import ch.rakudave.suggest.JSuggestField;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.undo.CharacterSelection;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CharacterAutoCombo extends JPanel {
	Element xmlNode;
	Element castList;
	String attName = "who";
	JSuggestField field;
	/**
	 * Maps displayed text to the role's name attribute. The entry from "" to "" means a cleared
	 * field writes an empty value without creating a role.
	 */
	HashMap<String, String> mapping = new HashMap<String, String>();

	public CharacterAutoCombo(Element node, Element castList, String attName) {
		super(new FlowLayout());
		xmlNode = node;
		this.castList = castList;
		this.attName = attName;
		// This must come before init, so the blank entry is in the suggestion list.
		mapping.put("", "");
		init();
	}
	private void setValue() {
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Focus Lost");
		String value = field.getText();
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Selected value: " + value);
		Document doc = xmlNode.getOwnerDocument();
		Element role = null;
		// Unknown text gets a new castItem holding a role whose name attribute and text both equal
		// the typed text. It is also added to the mapping and to v.
		if (!mapping.containsKey(value)) {
			EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","New Character Name: " + value);
			mapping.put(value, value);
			role = doc.createElement("role");
			Element castItem = doc.createElement("castItem");
			castList.appendChild(castItem);
			castItem.appendChild(role);
			role.setAttribute("name", value);
			role.setTextContent(value);
			v.add(value);
		}
		// The attribute holds the role's name, which may differ from the text shown.
		value = mapping.get(value);
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Setting Attribute value to " + value);
		xmlNode.setAttribute(attName, value);
		
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Create new undo");
		// The edit records the previous value last and the new value. Updating last afterwards
		// chains successive edits.
		CharacterSelection undoAction = new CharacterSelection(xmlNode, attName, last,value, xmlNode.getAttribute("xml:id"));
		EditorMain.image.undoManager.addEdit(undoAction);
		last = value;
		EditorMain.frame.validateTrees(castList, true);
		EditorMain.frame.validateTrees(xmlNode, true);
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Editing Attribute finished");
	}
	String last = "";
	Vector<String> v;
	private void init() {
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Initializing AutoComplete ComboBox");
		// If two roles have the same text, the later role's name attribute wins in the mapping.
		NodeList informationSource = castList.getElementsByTagName("role");
		boolean exists = false;
		for (int i = 0; i < informationSource.getLength(); i++) {
			Element el = (Element) informationSource.item(i);
			String name = CastPanel.getFirstLevelTextContent(el);
			String id = el.getAttribute("name");
			// The current value is compared with each role's name attribute, not its displayed
			// text.
			if (id.equals(xmlNode.getAttribute(attName))) {
				exists = true;
			}
			mapping.put(name, id);
		}
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Created Values for ComboBox");
		v = new Vector<String>(mapping.keySet());
		Collections.sort(v);
		field = new JSuggestField(EditorMain.frame,v);
		// The field starts with the raw attribute value, which is a role name.
		field.setText(xmlNode.getAttribute(attName));
		field.setCaseSensitive(false);
		last = xmlNode.getAttribute(attName);
		
		// If no role has the current, non-empty value as its name, one is created at once, so
		// building the panel can change the document.
		if (!exists && !last.isEmpty()) {
			String value = xmlNode.getAttribute(attName);
			mapping.put(value, value);
			Document doc = xmlNode.getOwnerDocument();
			Element role = doc.createElement("role");
			Element castItem = doc.createElement("castItem");
			castList.appendChild(castItem);
			castItem.appendChild(role);
			role.setAttribute("name", value);
			role.setTextContent(value);
			EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Added missing " + attName + "-Attribute");
		}
		EditorMain.log.logp(Level.INFO,"CharacterAutoCombo","init","Decorate AutoComplete ComboBox");
		field.setColumns(25);
		add(field);
		field.addKeyListener(new KeyAdapter() {
	        @Override
	        public void keyReleased(KeyEvent e) {
	            super.keyTyped(e);
	            // Only Enter and Tab commit a typed value from the keyboard.
	            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
	                setValue();
	            }
	        }
	    });
		field.addFocusListener(new FocusAdapter() {
			@Override
	        public void focusLost(FocusEvent e) {
	            super.focusLost(e);
	            // Leaving the field commits as well, so a value typed without pressing Enter is
	            // still stored.
	            setValue();
	        }
	    });
	}
}
