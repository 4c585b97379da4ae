package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.gui.BackgroundPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * Switches the page to the union tool and selects every button registered for it.
 */
public class UnionAction implements ActionListener {

	static Vector<AbstractButton> buttons = new Vector<AbstractButton>();

	public UnionAction(AbstractButton comp) {
		buttons.add(comp);
	}

	public void actionPerformed(ActionEvent ae) {
		if (EditorMain.image == null) {
			return;
		}
		EditorMain.image.changeState(BackgroundPanel.State.UNION, true);
		for (AbstractButton comp : buttons) {
			comp.setSelected(true);
		}
	}
}
