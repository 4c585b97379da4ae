/*
 * Builds a two-column grid with one row per entry of EditorMain.levels: a label with the localized
 * level name, and a button whose background and foreground are both set to that level's color.
 * Clicking a button opens a color chooser seeded with that color. A confirmed choice is stored in
 * EditorMain.props and painted onto the button.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Level;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LevelSettingsPanel extends JPanel {

	public LevelSettingsPanel() {

		setLayout(new GridLayout(EditorMain.levels.size(),2));
		// iterate through the levels
		for (Level l: EditorMain.levels) {
			
			String s = l.getLevelName();

			add(new JLabel(Messages.getString(s)));
			
			JButton changeColor = new JButton(Messages.getString("EditMenu")); //$NON-NLS-1$
			changeColor.setOpaque(true);
			// The listener reads the level name back from the action command to build the property
			// key.
			changeColor.setActionCommand(s);
					
			Color col = Utils.getColorForLevel(s);

			changeColor.setBackground(col);
			changeColor.setForeground(col);

			add(changeColor);

			changeColor.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					String ac = e.getActionCommand();
					Color newColor = JColorChooser.showDialog((Component) e.getSource(), "", Utils.getColorForLevel(ac));

					if (newColor != null) {
						// A cancelled chooser returns null and changes nothing; choosing pure red
						// stores "rgb (255,0,0)" under "color_" plus the level name.
						EditorMain.props.setProperty("color_" + ac,
								"rgb (" + newColor.getRed() + "," + newColor.getGreen() + "," + newColor.getBlue() + ")");
						((Component) e.getSource()).setBackground(newColor);
						((Component) e.getSource()).setForeground(newColor);
					}

				}
				
				
			});
		
		}
	
		
		
	}

}
