package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;

import javax.swing.JMenu;

/**
 * Creates the "File" menu of the ImageRoller GNML-Editor  
 *
 */
public class FileMenu extends JMenu {
	/**
	 * Labels are read from Messages at construction, so they change only when the menu is rebuilt.
	 */
	public FileMenu(){
		super(Messages.getString("FileMenu"));
		add(new OpenMenuItem());
		add(new ImportMenuItem());
		add(new SaveMenuItem());
		add(new SaveAsMenuItem());
	}
}
