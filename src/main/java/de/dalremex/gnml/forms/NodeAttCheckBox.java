/*
 * Binds a check box to one attribute of an element. It starts checked only when the value is
 * exactly "1", and each state change writes "1" or "0" back and asks the main frame to revalidate
 * its trees for that element.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

public class NodeAttCheckBox extends JCheckBox {
	Element xmlNode;
	String attName;

	public NodeAttCheckBox(Element node, String att) {

		xmlNode = node;
		attName = att;

		String attValue = xmlNode.getAttribute(attName);
		setSelected(attValue.equals("1"));
		setMinimumSize(getPreferredSize());

		addItemListener(new ItemListener() {
			String last = "";

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isSelected())
					xmlNode.setAttribute(attName, "1");
				else
					xmlNode.setAttribute(attName, "0");

				EditorMain.frame.validateTrees(xmlNode, true);
				repaint();
			}
		});
	}

}
