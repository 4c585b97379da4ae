/*
 * Shows two cast elements side by side so their attributes can be merged. Each of the four rows
 * holds a label, an editable field prefilled from the first element, a copy button and a label
 * with the second element's value. The constructor adds the rows in the order race, class, age,
 * handicap, and getValues returns the field texts in that same order.
 */
package de.dalremex.gnml.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

public class DuplicateCastPanel extends JPanel {

	/**
	 * cast1 supplies the values kept and edited on the left; cast2 only supplies the read-only
	 * values on the right.
	 */
	Element cast1, cast2;

	JPanel innerPane;

	/**
	 * fields and labels each grow by one per addRow, so index i in both vectors belongs to row i.
	 */
	Vector<JTextField> fields;

	Vector<JLabel> labels;

	public String[] getValues() {
		String[] ret = new String[fields.size()];

		for (int i = 0; i < fields.size(); i++) {
			ret[i] = fields.get(i).getText();
		}

		return ret;
	}

	private void addRow(String name, String nodeName) {
		JLabel lab = new JLabel(name);
		innerPane.add(lab);
		Element pEl = ((Element) cast1.getElementsByTagName(nodeName).item(0));
		JTextField tf = new JTextField("");
		if (pEl != null) {
			tf = new JTextField(pEl.getTextContent());
		}
		innerPane.add(tf);
		fields.add(tf);
		JButton but = new JButton("<");
		// The row index travels in the action command; for example, the third row (age) gets "2".
		// If cast2 has no such element, the button copies "-".
		but.setActionCommand((fields.size() - 1) + "");
		innerPane.add(but);
		but.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int ind = Integer.parseInt(e.getActionCommand());
				fields.get(ind).setText(labels.get(ind).getText());
			}
		});

		lab = new JLabel("-");
		Element pEl2 = ((Element) cast2.getElementsByTagName(nodeName).item(0));
		if (pEl2 != null) {
			lab = new JLabel(pEl2.getTextContent());
		}
		innerPane.add(lab);
		labels.add(lab);
	}

	public DuplicateCastPanel(Element cast1, Element cast2) {
		super();
		this.cast1 = cast1;
		this.cast2 = cast2;
		fields = new Vector<JTextField>();
		labels = new Vector<JLabel>();

		// Four columns match the four components that addRow adds per row.
		innerPane = new JPanel(new GridLayout(4, 4));
		setLayout(new BorderLayout());
		add(innerPane, BorderLayout.CENTER);

		addRow("Rasse", "race");
		addRow("Klasse", "class");
		addRow("Alter", "age");
		addRow("Behinderung", "handicap");
		String text = "Die Attribute auf der linken Seite bleiben bestehen, w\u00e4hrend die Attribute auf der rechten Seite gel\u00f6scht werden.\n Mit dem Button in der Mitte k\u00f6nnen Sie die Attribute von rechts nach links \u00fcbertragen.";
		JLabel lab = (new JLabel(String.format("<html><div style=\"width:%dpx;\">%s</div><html>", 800, text)));
		add(lab, BorderLayout.NORTH);
	}
}
