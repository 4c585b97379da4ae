/*
 * Menu bar holding the File, Edit, Tools, View, Options and Help menus, in that order.
 */
package de.dalremex.gnml.gui.menu;

import javax.swing.JMenuBar;

public class EditorMenu extends JMenuBar {
	public EditorMenu(){
		add(new FileMenu());
		add(new EditMenu());
		add(new ToolsMenu());
		add(new ViewMenu());
		add(new OptionsMenu());
		add(new HelpMenu());
	}
}
