/*
 * Localized Preferences... entry; each click builds a new SettingsPanel and shows it in a plain
 * message dialog over the main frame.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.SettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Creates a menu entry in the ImageRoller GNML-Editor "Optionen"-menu.
 * Entry name is "Preferences..."
 */
public class PrefMenu extends JMenuItem{
	public PrefMenu(){
		super(Messages.getString("Preferences")+"...");
		addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				SettingsPanel panel = new SettingsPanel();
				// showMessageDialog is modal and returns only after the user closes the dialog.
				JOptionPane.showMessageDialog(EditorMain.frame, panel, Messages.getString("Preferences"), JOptionPane.PLAIN_MESSAGE);
			}
			
		});
	}
}
