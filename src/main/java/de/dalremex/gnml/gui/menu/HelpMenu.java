package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;

import javax.swing.JMenu;

/**
 * Creates the Help menu of the ImageRoller GNML-Editor
 * Menu Entries: Update and Help
 *
 */
public class HelpMenu extends JMenu{
	/**
	 * Update entry, then a separator, then the help entry.
	 */
	public HelpMenu(){
		super(Messages.getString("HelpMenu"));
		add(new UpdateMenuItem());
		addSeparator();
		add(new HelpMenuItem());
	}
}
