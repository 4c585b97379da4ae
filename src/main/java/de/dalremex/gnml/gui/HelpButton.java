/*
 * Toolbar button with the help.png icon and a localized tooltip that runs a HelpAction when
 * pressed.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.HelpAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class HelpButton extends JButton {
	
	public HelpButton() {
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("help.png");
		setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("HelpMenu"));
		
		addActionListener(new HelpAction());
	}

}
