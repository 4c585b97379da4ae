package de.dalremex.gnml.undo;

import de.dalremex.gnml.action.UndoAction;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * This class extends the UndoManager class to enable and disable the undo/redo
 * entries.
 * 
 * 
 * 
 */
public class MyUndoManager extends UndoManager {

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.undo.UndoManager#addEdit(javax.swing.undo.UndoableEdit)
	 */
	@Override
	public synchronized boolean addEdit(UndoableEdit edit) {
		// The undo entry is enabled after every add, even when super rejects the edit.
		final boolean ret = super.addEdit(edit);
		UndoAction.enable();
		return ret;
	}
}
