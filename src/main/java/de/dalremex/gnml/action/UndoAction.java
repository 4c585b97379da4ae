/*
 * The undo and redo widgets are static and shared. Each UndoAction constructor registers an undo
 * button or menu item, and setRedo registers the redo ones. Firing the action undoes one step and
 * relabels the widgets. enable() must be called after each edit is added, and it needs an open
 * page.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.undo.MyUndoManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;

public class UndoAction implements ActionListener {
	/**
	 * The last registered button and menu item of each kind are the ones updated. setRedo
	 * registers the redo widgets.
	 */
	static JButton undo;
	static JMenuItem undoMenu;
	static JButton redo;
	static JMenuItem redoMenu;

	/**
	 * A component that is neither a JButton nor a JMenuItem is ignored.
	 */
	public UndoAction(JComponent u) {
		if (u instanceof JButton) {
			undo = (JButton) u;
		} else if (u instanceof JMenuItem) {
			undoMenu = (JMenuItem) u;
		}
	}

	public static void setRedo(JComponent u) {
		if (u instanceof JButton) {
			redo = (JButton) u;
		} else if (u instanceof JMenuItem) {
			redoMenu = (JMenuItem) u;
		}
	}

	public void actionPerformed(ActionEvent ae) {
		if (EditorMain.image == null) {
			return;
		}
		UndoManager um = EditorMain.image.undoManager;
		if (um.canUndo()) {
			um.undo();
			// The cast needs the page's undo manager to be a MyUndoManager. After an undo, the
			// undo text carries no edit name, and the redo text carries the name that manager
			// reports for redo.
			refresh(um, "", ": " + ((MyUndoManager) um).getRedoName());
		}
	}

	/** Refreshes the four widgets after an edit was added. */
	public static void enable() {
		UndoManager um = EditorMain.image.undoManager;
		refresh(um, ": " + um.getPresentationName(), "");
	}

	/**
	 * Widgets that were never registered are still null and are skipped. The enabled state follows
	 * canUndo and canRedo, so an empty history greys all four widgets out.
	 */
	private static void refresh(UndoManager um, String undoSuffix, String redoSuffix) {
		String undoText = Messages.getString("UndoMenu") + undoSuffix;
		String redoText = Messages.getString("RedoMenu") + redoSuffix;
		if (undo != null) {
			undo.setEnabled(um.canUndo());
			undo.setToolTipText(undoText);
		}
		if (undoMenu != null) {
			undoMenu.setEnabled(um.canUndo());
			undoMenu.setText(undoText);
		}
		if (redo != null) {
			redo.setEnabled(um.canRedo());
			redo.setToolTipText(redoText);
		}
		if (redoMenu != null) {
			redoMenu.setEnabled(um.canRedo());
			redoMenu.setText(redoText);
		}
	}
}
