/*
 * Tabbed settings view with its tabs along the left edge. It always has a Levels tab holding a
 * scrollable LevelSettingsPanel, and adds a StoryWorlds tab only when an image with a loaded
 * document exists.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class SettingsPanel extends JPanel {

	/**
	 * Field initializers run before the constructor body, so the level grid is built before the
	 * tabs exist.
	 */
	LevelSettingsPanel levelSettings = new LevelSettingsPanel();
	StoryWorldsPanel storyWorlds;
	
	public SettingsPanel() {
		
		JTabbedPane jtp = new JTabbedPane(JTabbedPane.LEFT);
		setLayout(new BorderLayout());
		add(jtp,BorderLayout.CENTER);

		jtp.add("Levels",new JScrollPane(levelSettings));
		
		// StoryWorldsPanel dereferences EditorMain.image.doc right away; without a document,
		// storyWorlds stays null.
		if (EditorMain.image!=null && EditorMain.image.doc != null)
		{
			storyWorlds = new StoryWorldsPanel();
			jtp.add("StoryWorlds",new JScrollPane(storyWorlds));
		}
	
	}


}
