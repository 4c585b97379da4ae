package de.dalremex.gnml.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Runs an action on a list row by double click or Enter, with the list as the event's source.
 */
public class ListAction extends MouseAdapter {

	JList list;
	Action action;

	public ListAction(JList list, Action action) {
		this.list = list;
		this.action = action;
		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "edit");
		list.getActionMap().put("edit", action);
		list.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
			action.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, ""));
		}
	}
}
