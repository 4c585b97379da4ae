/*
 * Entry whose label is the localized PolygonTool text followed by an ellipsis; it opens a
 * PolygonPanel in a plain message dialog over the main frame.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.PolygonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PolygonMenu extends JMenuItem{
	public PolygonMenu(){
		super(Messages.getString("PolygonTool")+"...");
		addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new panel is built on every click, so it reflects the state at the moment it
				// is opened.
				PolygonPanel panel = new PolygonPanel();
				JOptionPane.showMessageDialog(EditorMain.frame, panel, Messages.getString("PolygonTool"), JOptionPane.PLAIN_MESSAGE);
			}
			
		});
	}
}
