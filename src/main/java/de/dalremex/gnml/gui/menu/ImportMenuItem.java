package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ImportAction;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Creates the menu item "Import"
 */
public class ImportMenuItem extends JMenuItem {
	public ImportMenuItem(){
		super(Messages.getString("ImportMenu"));
		// ClassLoader.getResource resolves the name from the classpath root, so the icon file must
		// sit at the top level of the resources.
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("new_document.png");
	    setIcon(new ImageIcon(url));
	    addActionListener(new ImportAction());
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK));
	}
}
