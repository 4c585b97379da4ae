/*
 * Redo toolbar button with a localized tooltip, the redo.png icon from the classpath root, and a
 * RedoAction that is handed this button. It also registers itself through UndoAction.setRedo,
 * mirroring UndoButton's call to RedoAction.setUndo, so each action holds the opposite button.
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
public class RedoButton extends JButton {

	public RedoButton() {
		  setToolTipText(Messages.getString("RedoMenu")); //$NON-NLS-1$
		  ClassLoader cl = EditorMain.class.getClassLoader();
		  URL url = cl.getResource("redo.png"); //$NON-NLS-1$
		  setIcon(new ImageIcon(url));
		  addActionListener(new RedoAction(this));
		  UndoAction.setRedo(this);
	}

}
