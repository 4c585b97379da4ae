/*
 * Toggle button for the union tool with the union.png icon, the localized UnionTool tooltip and a
 * UnionAction that is handed the button itself. Its shape matches the other toolbar tool buttons,
 * which differ only in icon, tooltip and action.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.UnionAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class UnionButton extends JToggleButton {

	public UnionButton() {
	    

	    ClassLoader cl = EditorMain.class.getClassLoader();
	    // Icon comes from the classpath root.
	    URL url = cl.getResource("union.png"); //$NON-NLS-1$
	    setIcon(new ImageIcon(url));
	    setToolTipText(Messages.getString("UnionTool")); //$NON-NLS-1$
	    addActionListener(new UnionAction(this));
	    
	}

}
