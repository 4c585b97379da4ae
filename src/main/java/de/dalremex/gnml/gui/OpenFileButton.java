/*
 * Toolbar button that loads open.png from the classpath root through the EditorMain class loader,
 * shows the localized OpenMenu tooltip and runs an OpenAction when clicked.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.OpenAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

@SuppressWarnings("serial")
public class OpenFileButton extends JButton {

	public OpenFileButton() {
	    ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("open.png"); //$NON-NLS-1$
	    setIcon(new ImageIcon(url));
	    setToolTipText(Messages.getString("OpenMenu")); //$NON-NLS-1$
	    addActionListener(new OpenAction());
	
	}
}
