/*
 * A menu item that zooms in through a ZoomAction of type IN, showing the zoomIn.png icon and bound
 * to Ctrl with the plus key.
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

public class ZoomInMenuItem extends JMenuItem {

	public ZoomInMenuItem() {
		super(Messages.getString("ZoomInMenu"));

		// A ClassLoader resolves the name from the classpath root, not relative to this package.
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("zoomIn.png");
		setIcon(new ImageIcon(url));
		addActionListener(new ZoomAction(ZoomAction.Type.IN));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK));

	}

}
