/*
 * Localized Redo entry with the redo.png icon and Ctrl+Y accelerator; a click runs a RedoAction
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
 * Creates the menu entry "Redo" in the ImageRoller GNML-Editor Edit-menu.
 */
public class RedoMenuItem extends JMenuItem{
	public RedoMenuItem(){
		super(Messages.getString("RedoMenu"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("redo.png"); 
		setIcon(new ImageIcon(url));
		addActionListener(new RedoAction(this));
		// Hands this item to UndoAction's static setRedo; UndoMenuItem does the mirror step with
		// RedoAction.setUndo, so each action class is given the other's menu item.
		UndoAction.setRedo(this);
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK));
	}
}
