package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.SaveAction;

import javax.swing.JMenuItem;

/**
 * Creates the menu entry "Save As..." in the ImageRoller GNML-Editor File menu.
 *
 */
public class SaveAsMenuItem extends JMenuItem{
	/**
	 * Same SaveAction as Save, but constructed with true. It has no icon and no accelerator.
	 */
	public SaveAsMenuItem(){
		super(Messages.getString("SaveAsMenu"));
		addActionListener(new SaveAction(true));
	}
}
