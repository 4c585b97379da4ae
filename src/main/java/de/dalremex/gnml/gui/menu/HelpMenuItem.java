package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.HelpAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Creates the menu entry "Help" in the ImageRoller GNML-Editor help menu
 *
 */
public class HelpMenuItem extends JMenuItem{
	/**
	 * Uses the same HelpMenu key as the menu, so the menu and this item show the same label. The
	 * icon is help.png.
	 */
	public HelpMenuItem(){
		super(Messages.getString("HelpMenu"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("help.png");
	    setIcon(new ImageIcon(url));
		addActionListener(new HelpAction());
	}
}
