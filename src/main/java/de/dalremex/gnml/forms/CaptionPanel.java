/*
 * Builds a caption form with a text area over the element's first p descendant, a narrator picker
 * bound to the "narrator" attribute, and two combo boxes for the attributes "diegeticStructure1"
 * and "diegeticStructure2". Each combo is fed a fixed list of values. Like the balloon form, it
 * appends a p when none exists, so opening the form can change the document.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The CaptionPanel enables the specification of a caption
 */
public class CaptionPanel extends JPanel {
	/** The XML Node */
	Element xmlNode;

	/**
	 * Constructor
	 * @param xmlNode XML Node
	 */
	public CaptionPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;
		Element pEl = (Element) xmlNode.getElementsByTagName("p").item(0);
		if (pEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			pEl = doc.createElement("p");
			xmlNode.appendChild(pEl);
		}
		add(new JLabel(Messages.getString("Content")));
		add(new NodeTextArea(pEl, xmlNode.getAttribute("xml:id")));
		add(new JLabel(Messages.getString("Narrator")));
		final Element castList = (Element) EditorMain.image.doc
				.getElementsByTagName("castList").item(0);
		add(new CharacterAutoCombo(xmlNode, castList, "narrator"));

		add(new JLabel(Messages.getString("DiegeticStructure")));
		// The empty first entry gives a blank choice ahead of the two named values.
		Vector<String> ds1 = new Vector<String>();
		ds1.add("");
		ds1.add("intraDiegetic");
		ds1.add("extraDiegetic");
		add(new NodeAttComboBox(xmlNode, "diegeticStructure1", ds1));
		// The blank label fills the label column, so the second diegetic combo sits under the
		// first one in the right column.
		add(new JLabel(""));
		Vector<String> ds2 = new Vector<String>();
		ds2.add("");
		ds2.add("homoDiegetic");
		ds2.add("heteroDiegetic");
		add(new NodeAttComboBox(xmlNode, "diegeticStructure2", ds2));
		// There are eight components, so the grid is 4 rows by 2 columns; adding a field means
		// raising the row count.
		SpringUtilities.makeCompactGrid(this, 4, 2, 6, 6, 6, 6);
	}
}
