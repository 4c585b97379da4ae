/*
 * Localized Save entry with the save.png icon; clicking it or pressing Ctrl+S runs a SaveAction
 * built with false, whereas Save As builds it with true.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.SaveAction;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Creates menu entry "Save" in the ImageRoller GNML-Editor "File" menu.
 *
 */
public class SaveMenuItem extends JMenuItem {
	public SaveMenuItem(){
		super(Messages.getString("SaveMenu"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("save.png");
	    setIcon(new ImageIcon(url));
		addActionListener(new SaveAction(false));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK));
	}
}
