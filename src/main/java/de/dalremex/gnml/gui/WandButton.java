/*
 * Toggle button showing the wand.png icon, loaded through the editor's class loader, with the
 * localized WandTool tooltip; each click runs a WandAction given this button.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.WandAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class WandButton extends JToggleButton{
	public WandButton(){
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("wand.png");
	    setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("WandTool"));
		addActionListener(new WandAction(this));
	}
}
