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

	/** The name of the edit that undo takes back next, which after a redo need not be the last. */
	public String getUndoName() {
		return editToBeUndone().getPresentationName();
	}

	/** The name of the edit that redo restores next. */
	public String getRedoName() {
		return editToBeRedone().getPresentationName();
	}
}
