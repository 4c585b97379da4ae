/*
 * Localized Open entry with the open.png icon; clicking it or pressing Ctrl+O runs an OpenAction.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.OpenAction;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Creates the menu entry "Open" in the ImageRoller GNML-Editor "File" menu
 *
 */
public class OpenMenuItem extends JMenuItem{
	public OpenMenuItem(){
		super(Messages.getString("OpenMenu"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("open.png");
	    setIcon(new ImageIcon(url));
		addActionListener(new OpenAction());
		// Ctrl+O fires the same OpenAction as a click, even while the File menu is closed.
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK));
		
	}
}
