/*
 * Builds an editing form for a document header element, with three titled sections stacked in one
 * column: title and author, publication date and place, and bibliography text, font type and
 * language. Each row pairs a label with a field bound to the first matching descendant element,
 * found by tag name. A missing bound child is created and appended first, so building the panel
 * can change the DOM. The header must contain titleStmt, publicationStmt and sourceDesc
 * descendants; without one, item(0) yields null and the next lookup throws.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentPanel extends JPanel {
	Element xmlNode;

	public DocumentPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;

		// Title
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new SpringLayout());
		titlePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("Title")));
		add(titlePanel);

		// The header's xml:id is an empty string when the attribute is absent. It is handed to
		// every field built below.
		String panelID = xmlNode.getAttribute("xml:id");

		Element titleStmt = (Element) xmlNode.getElementsByTagName("titleStmt").item(0);
		// getElementsByTagName searches all descendants, so the first title anywhere under
		// titleStmt is used, in document order.
		Element titleEl = (Element) titleStmt.getElementsByTagName("title").item(0);
		// The new element is appended at the end of titleStmt so the field always has a node to
		// write into.
		if (titleEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			titleEl = doc.createElement("title");
			titleStmt.appendChild(titleEl);
		}
		titlePanel.add(new JLabel(Messages.getString("Title")));
		titlePanel.add(new NodeTextField(titleEl, panelID));

		// for some reason the author is *inside* the titleStmt tag.
		Element authorEl = (Element) titleStmt.getElementsByTagName("author").item(0);
		if (authorEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			authorEl = doc.createElement("author");
			titleStmt.appendChild(authorEl);
		}
		titlePanel.add(new JLabel(Messages.getString("Author")));
		titlePanel.add(new NodeTextField(authorEl, panelID));

		// Two rows by two columns match the four components added (label, field, label, field),
		// with 6 pixel offsets and gaps.
		SpringUtilities.makeCompactGrid(titlePanel, 2, 2, 6, 6, 6, 6);

		// Publication
		JPanel pubPanel = new JPanel();
		pubPanel.setLayout(new SpringLayout());
		pubPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("Publication")));
		add(pubPanel);

		Element pubStmt = (Element) xmlNode.getElementsByTagName("publicationStmt").item(0);
		Element dateEl = (Element) pubStmt.getElementsByTagName("date").item(0);
		if (dateEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			dateEl = doc.createElement("date");
			pubStmt.appendChild(dateEl);
		}
		pubPanel.add(new JLabel(Messages.getString("Date")));
		pubPanel.add(new NodeTextField(dateEl, panelID));

		Element placeEl = (Element) pubStmt.getElementsByTagName("pubPlace").item(0);
		if (placeEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			placeEl = doc.createElement("pubPlace");
			pubStmt.appendChild(placeEl);
		}
		pubPanel.add(new JLabel(Messages.getString("Place")));
		pubPanel.add(new NodeTextField(placeEl, panelID));

		SpringUtilities.makeCompactGrid(pubPanel, 2, 2, 6, 6, 6, 6);

		// Bibliography
		JPanel bibPanel = new JPanel();
		bibPanel.setLayout(new SpringLayout());
		bibPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("Bibliography")));
		add(bibPanel);

		Element sourceDesc = (Element) xmlNode.getElementsByTagName("sourceDesc").item(0);
		Element bibEl = (Element) sourceDesc.getElementsByTagName("bibl").item(0);
		if (bibEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			bibEl = doc.createElement("bibl");
			sourceDesc.appendChild(bibEl);
		}
		// Font and language are looked up and created under bibl, so they end up as children of
		// the element whose text the first bibliography row edits.
		Element fontEl = (Element) bibEl.getElementsByTagName("font").item(0);
		if (fontEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			fontEl = doc.createElement("font");
			bibEl.appendChild(fontEl);
		}
		Element langEl = (Element) bibEl.getElementsByTagName("language").item(0);
		if (langEl == null) {
			Document doc = xmlNode.getOwnerDocument();
			langEl = doc.createElement("language");
			bibEl.appendChild(langEl);
		}
		bibPanel.add(new JLabel(Messages.getString("BibStmt")));
		bibPanel.add(new NodeTextField(bibEl, panelID));

		bibPanel.add(new JLabel("Font"));
		// This row edits the type attribute of the font element, not its text.
		bibPanel.add(new NodeAttTextField(fontEl, "type", panelID));

		bibPanel.add(new JLabel(Messages.getString("LanguageMenu")));
		bibPanel.add(new NodeTextField(langEl, panelID));

		// Three rows hold the six components: the bibliography, font and language pairs.
		SpringUtilities.makeCompactGrid(bibPanel, 3, 2, 6, 6, 6, 6);

		// lay out the panel
		SpringUtilities.makeCompactGrid(this, 3, 1, 6, 6, 6, 6);

		repaint();
	}

}
