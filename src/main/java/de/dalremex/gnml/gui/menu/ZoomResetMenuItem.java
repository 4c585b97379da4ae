/*
 * A menu item that resets the zoom through a ZoomAction of type RESET, showing the zoomReset.png
 * icon and bound to Ctrl with the 1 key.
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

public class ZoomResetMenuItem extends JMenuItem {

	public ZoomResetMenuItem() {
		super(Messages.getString("ZoomResetMenu"));

		// A ClassLoader resolves the name from the classpath root, not relative to this package.
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("zoomReset.png");
		setIcon(new ImageIcon(url));
		addActionListener(new ZoomAction(ZoomAction.Type.RESET));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));

	}

}
