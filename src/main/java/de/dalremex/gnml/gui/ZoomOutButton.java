/*
 * Button with the zoomOut.png icon from the class loader and the localized ZoomOutMenu tooltip;
 * each click runs a ZoomAction of type OUT.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ZoomAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ZoomOutButton extends JButton{
	public ZoomOutButton(){
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("zoomOut.png"); 
		setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("ZoomOutMenu"));
		addActionListener(new ZoomAction(ZoomAction.Type.OUT));
	}
}
