/*
 * Builds a character form with a name picker bound to "who" and one bordered subpanel per relation
 * descendant. Each subpanel has a name picker, a type combo, a bidir checkbox and a delete button,
 * and a "+" button adds a relation. rebuild recreates every component from the DOM. Adding or
 * deleting changes the document first, then calls rebuild and revalidate, so the view is always
 * rebuilt from the DOM. Bidir is disabled for the Monologue and OccursInThought types.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CharacterPanel extends JPanel {
	Element xmlNode;

	JButton addRelation;

	public void rebuild() {
		// rebuild runs again from the button handlers. Without removeAll, components would pile up
		// and no longer fit the grid sizes.
		removeAll();
		addRelation = new JButton("+");
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new SpringLayout());
		namePanel.setBorder(BorderFactory.createTitledBorder(Messages
				.getString("Name")));
		add(namePanel);
		namePanel.add(new JLabel(Messages.getString("Name")));
		final Element castList = (Element) EditorMain.image.doc.getElementsByTagName("castList").item(0);
		namePanel.add(new CharacterAutoCombo
				(xmlNode, castList, "who"));
		SpringUtilities.makeCompactGrid(namePanel, 1, 2, 6, 6, 6, 6);
		
		JPanel titlePanel = new JPanel();

		titlePanel.setLayout(new SpringLayout());
		titlePanel.setBorder(BorderFactory.createTitledBorder(Messages
				.getString("Relations")));
		add(titlePanel);

		// the actual relations
		NodeList nl = xmlNode.getElementsByTagName("relation");
		for (int i = 0; i < nl.getLength(); ++i) {
			JPanel relPanel = new JPanel();
			relPanel.setLayout(new SpringLayout());
			relPanel.setBorder(BorderFactory.createEtchedBorder());
			final Element relEl = (Element) nl.item(i);
			relPanel.add(new JLabel(Messages.getString("Name")));
			relPanel.add(new CharacterAutoCombo
					(relEl, castList, "who"));

			relPanel.add(new JLabel(Messages.getString("TypeOfRelation")));

			// type
			Vector<String> types = new Vector<String>();
			types.add("Monologue");
			types.add("Dialogue");
			types.add("OccursInThought");
			types.add("OccursInSpeech");
			types.add("PhysicalContact");
			types.add("EyeContact");
			types.add("CoPresenceSpace");

			final NodeAttCheckBox bidir = new NodeAttCheckBox(relEl, "bidir");
			final NodeAttComboBox type = new NodeAttComboBox(relEl, "type",
					types);
			type.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String text = ((NodeAttComboBox.Item) type.getSelectedItem()).getId();
					// This is the same rule as applied below when the panel is built, repeated on
					// every later change of type.
					boolean disabled = (text.equals("Monologue") || text
							.equals("OccursInThought"));

					bidir.setEnabled(!disabled);
					repaint();
				}
			});
			relPanel.add(type);
			// The listener reacts only to later changes, so the initial enabled state is set here.
			String text = ((NodeAttComboBox.Item) type.getSelectedItem()).getId();
			boolean disabled = (text.equals("Monologue") || text
					.equals("OccursInThought"));
			bidir.setEnabled(!disabled);

			relPanel.add(new JLabel(Messages.getString("Bidir")));
			// bidir
			relPanel.add(bidir);
			// The blank label fills the left column, so the delete button sits in the right
			// column. This gives eight components for the 4 by 2 grid.
			relPanel.add(new JLabel(""));
			final JButton delRel = new JButton("-");
			relPanel.add(delRel);

			delRel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The relation is removed from the DOM, and the rebuild then drops its
					// subpanel.
					relEl.getParentNode().removeChild(relEl); // remove the
																// relation
					rebuild();
					revalidate();
				}
			});

			SpringUtilities.makeCompactGrid(relPanel, 4, 2, // rows, cols
					1, 1, // initX, initY
					1, 1); // xPad, yPad

			titlePanel.add(relPanel);
		}
		titlePanel.add(addRelation);
		addRelation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The new relation has no attributes, so its picker starts empty and creates no
				// role.
				Element rel = EditorMain.image.doc.createElement("relation");
				xmlNode.appendChild(rel);
				rebuild();
				revalidate();
			}

		});
		// There is one row per relation plus one for the add button. Example: two relations give 3
		// rows.
		SpringUtilities.makeCompactGrid(titlePanel, 1 + nl.getLength(), 1, // rows,
																			// cols
				6, 6, // initX, initY
				6, 6); // xPad, yPad
		// There are two rows: the name panel, then the relations panel.
		SpringUtilities.makeCompactGrid(this, 2, 1, // rows, cols
				6, 6, // initX, initY
				6, 6); // xPad, yPad
	}

	public CharacterPanel(Element xmlNode) {
		super(new SpringLayout());
		this.xmlNode = xmlNode;
		rebuild();
	}
}
