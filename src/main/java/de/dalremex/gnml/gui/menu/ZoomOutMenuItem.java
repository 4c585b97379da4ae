/*
 * A menu item that zooms out through a ZoomAction of type OUT, showing the zoomOut.png icon and
 * bound to Ctrl with the minus key.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ZoomAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ZoomOutMenuItem extends JMenuItem {

	public ZoomOutMenuItem() {
		super(Messages.getString("ZoomOutMenu"));

		// A ClassLoader resolves the name from the classpath root, not relative to this package.
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("zoomOut.png");
		setIcon(new ImageIcon(url));
		addActionListener(new ZoomAction(ZoomAction.Type.OUT));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK));

	}

}
