/*
 * Edits one list entry in place. It opens an input dialog filled with the selected value and
 * writes back the trimmed text. The event's source must be a JList whose model is a
 * DefaultListModel.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Edits the selected entry of the list that is the event's source.
 */
public class EditListAction extends AbstractAction {

	public EditListAction() {
	}

	public void actionPerformed(ActionEvent e) {
		JList list = (JList) e.getSource();
		int row = list.getSelectedIndex();
		// With nothing selected the index is -1, and no dialog opens.
		if (row < 0) {
			return;
		}
		Object old = list.getModel().getElementAt(row);
		String text = JOptionPane.showInputDialog(list, Messages.getString("Name"), old);
		// Cancel gives null, and then nothing changes. Text that trims to empty or to the old
		// value leaves the entry alone, so " Anna " over "Anna" is not written.
		if (text != null && !text.trim().isEmpty() && !text.trim().equals(old)) {
			((DefaultListModel) list.getModel()).set(row, text.trim());
		}
	}
}
