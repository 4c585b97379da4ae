/*
 * Localized Undo entry with the undo.png icon and Ctrl+Z accelerator; a click runs an UndoAction
 * that is given this item.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.RedoAction;
import de.dalremex.gnml.action.UndoAction;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Creates the menu entry "Undo" in the ImageRoller GNML-Editor Edit-menu.
 */
public class UndoMenuItem extends JMenuItem {
	public UndoMenuItem(){
		super(Messages.getString("UndoMenu"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("undo.png");
	    setIcon(new ImageIcon(url));
		addActionListener(new UndoAction(this));
		// Hands this item to RedoAction's static setUndo; RedoMenuItem does the mirror step with
		// UndoAction.setRedo, so each action class is given the other's menu item.
		RedoAction.setUndo(this);
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK));
	}
}
