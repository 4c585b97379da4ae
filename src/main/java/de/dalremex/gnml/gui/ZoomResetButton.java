/*
 * Button with the zoomReset.png icon from the class loader and the localized ZoomResetMenu
 * tooltip; each click runs a ZoomAction of type RESET.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ZoomAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ZoomResetButton extends JButton {
	public ZoomResetButton(){
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("zoomReset.png"); 
		setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("ZoomResetMenu"));
		addActionListener(new ZoomAction(ZoomAction.Type.RESET));
	}
}
