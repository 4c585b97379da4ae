/*
 * Toggle button for the select tool: its icon is select.png from the classpath root, its tooltip
 * is the localized SelectTool text, and its SelectAction is handed the button itself.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.SelectAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class SelectButton extends JToggleButton {

	public SelectButton() {
	    ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("select.png"); //$NON-NLS-1$
	    setIcon(new ImageIcon(url));
	    setToolTipText(Messages.getString("SelectTool")); //$NON-NLS-1$
	    addActionListener(new SelectAction(this));
	}

}
