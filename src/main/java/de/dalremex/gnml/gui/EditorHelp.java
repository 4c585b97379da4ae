package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;

import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;

public class EditorHelp extends JFrame {

	public EditorHelp() {

		JHelp helpViewer = null;
		try {
			// Find the HelpSet file and create the HelpSet object:
			ClassLoader cl = EditorMain.class.getClassLoader();
			// The help set is looked up on the class path per language, e.g. lang "de" gives
			// "de/main_de.hs".
			URL url = HelpSet.findHelpSet(cl, Messages.lang + "/main_" + Messages.lang + ".hs");
			HelpSet helpset = new HelpSet(cl, url);
			// Create a JHelp object for the JavaHelp UI viewer:
			helpViewer = new JHelp(helpset);

		} catch (Exception e) {
			System.err.println("API Help Set not found");
		}
		setTitle("Hilfe zu ComicEditor");
		setSize(800, 600);
		if (helpViewer != null) {
			getContentPane().add(helpViewer);
		}

		// Dispose only, so closing help does not exit the editor.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(true);
	}

}
