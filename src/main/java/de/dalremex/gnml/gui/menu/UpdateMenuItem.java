/*
 * Entry labelled Update, in fixed text, that runs an UpdateAction on each click.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.action.UpdateAction;

import javax.swing.JMenuItem;

public class UpdateMenuItem extends JMenuItem{
	public UpdateMenuItem(){
		super("Update");
		addActionListener(new UpdateAction());
	}
}
