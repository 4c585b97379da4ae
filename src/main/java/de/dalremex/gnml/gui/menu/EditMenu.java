/*
 * Builds the localized Edit menu: undo and redo items, both disabled when created, then a
 * separator and the Cast entry.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Creates the "Edit" menu of the ImageRoller GNML-Editor  
 *
 */
public class EditMenu extends JMenu{
	public EditMenu(){
		super(Messages.getString("EditMenu"));
		JMenuItem undo = new UndoMenuItem();
		JMenuItem redo = new RedoMenuItem();
		undo.setEnabled(false);
		redo.setEnabled(false);
		add(undo);
		add(redo);
		addSeparator();
		JMenuItem castMenu = new CastMenu();
		add(castMenu);
	}
}
