/*
 * Toggle button for the polygon tool: its icon is polygon.png from the classpath root, its tooltip
 * is the fixed, unlocalized text "Polygon", and its PolygonAction is handed the button itself.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.action.PolygonAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class PolygonButton extends JToggleButton {

	public PolygonButton() {
	    ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("polygon.png"); //$NON-NLS-1$
	    setIcon(new ImageIcon(url));
	    setToolTipText("Polygon");
	    addActionListener(new PolygonAction(this));
	}

}
