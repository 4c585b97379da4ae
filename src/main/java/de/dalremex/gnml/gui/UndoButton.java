/*
 * Undo toolbar button with a localized tooltip, the undo.png icon from the classpath root, and an
 * UndoAction that is handed this button. It also registers itself through RedoAction.setUndo,
 * mirroring RedoButton's call to UndoAction.setRedo, so each action holds the opposite button.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.RedoAction;
import de.dalremex.gnml.action.UndoAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

@SuppressWarnings("serial")
public class UndoButton extends JButton {

	public UndoButton() {
		  setToolTipText(Messages.getString("UndoMenu")); //$NON-NLS-1$
		  ClassLoader cl = EditorMain.class.getClassLoader();
		  URL url = cl.getResource("undo.png"); //$NON-NLS-1$
		  setIcon(new ImageIcon(url));
		  addActionListener(new UndoAction(this));
		  RedoAction.setUndo(this);
	}

}
