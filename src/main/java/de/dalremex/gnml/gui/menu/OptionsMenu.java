/*
 * Localized Options menu: the language submenu, a separator, then the wand, polygon and
 * preferences entries.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.Messages;

import javax.swing.JMenu;

public class OptionsMenu extends JMenu {
	public OptionsMenu(){
		super(Messages.getString("OptionsMenu"));
		add(new LanguageMenu());
		addSeparator();
		add(new WandMenu());
		add(new PolygonMenu());
		add(new PrefMenu());
	}
}
