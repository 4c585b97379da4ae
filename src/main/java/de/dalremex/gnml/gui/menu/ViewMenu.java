/*
 * Localized View menu listing the zoom reset, zoom in and zoom out entries, in that order.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;

import javax.swing.JMenu;

public class ViewMenu extends JMenu{
	public ViewMenu(){
		super(Messages.getString("ViewMenu"));
		add(new ZoomResetMenuItem());
		add(new ZoomInMenuItem());
		add(new ZoomOutMenuItem());
	}
}
