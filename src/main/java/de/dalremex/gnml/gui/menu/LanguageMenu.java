/*
 * Offers one entry per key of Messages.bundles. Choosing one switches the language, then rebuilds
 * the menu bar, toolbar and level list so that their labels are read again in the new language.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.EditorToolbar;
import de.dalremex.gnml.gui.LevelList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class LanguageMenu extends JMenu{
	public LanguageMenu(){
		super(Messages.getString("LanguageMenu"));
		for (String s : Messages.bundles.keySet()){
			JMenuItem jmi = new JMenuItem(s);
			jmi.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The item's text is the bundle key itself, so it is passed straight to
					// setLanguage.
					Messages.setLanguage(((JMenuItem)e.getSource()).getText());
					EditorMain.frame.setJMenuBar(new EditorMenu());
					EditorMain.frame.setToolbar(new EditorToolbar());
					EditorMain.frame.setLevelList(new LevelList());
					// Every level is shown, as after File > Open.
					EditorMain.frame.levels.selectAll();
					// The swapped-in components need a fresh layout pass and repaint before they
					// appear.
					EditorMain.frame.invalidate();
					EditorMain.frame.validate();
					EditorMain.frame.repaint();
				}
			});
			add(jmi);
		}
	}
}
