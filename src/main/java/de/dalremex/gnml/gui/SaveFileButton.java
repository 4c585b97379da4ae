/*
 * Toolbar button with the save.png icon from the classpath root and the localized SaveMenu
 * tooltip; a click runs a SaveAction constructed with false.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.SaveAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

@SuppressWarnings("serial")
public class SaveFileButton extends JButton {

	public SaveFileButton() {
	    ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("save.png"); //$NON-NLS-1$
	    setIcon(new ImageIcon(url));
	    setToolTipText(Messages.getString("SaveMenu")); //$NON-NLS-1$
	    addActionListener(new SaveAction(false));

	}

}
