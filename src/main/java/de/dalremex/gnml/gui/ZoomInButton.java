/*
 * Button with the zoomIn.png icon from the class loader and the localized ZoomInMenu tooltip; each
 * click runs a ZoomAction of type IN.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ZoomAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ZoomInButton extends JButton {

	public ZoomInButton(){
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("zoomIn.png"); 
		setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("ZoomInMenu"));
		addActionListener(new ZoomAction(ZoomAction.Type.IN));
	}
}
