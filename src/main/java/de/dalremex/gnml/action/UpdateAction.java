/*
 * Reads the updateURL setting and parses the XML document at that address. The document goes to
 * UpdateDialog. Any failure in fetching or parsing is shown as an error message, and then no
 * dialog opens.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.gui.UpdateDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Lists the versions that the update source (setting updateURL) offers.
 */
public class UpdateAction implements ActionListener {

	public UpdateAction() {
	}

	public void actionPerformed(ActionEvent ae) {
		String url = EditorMain.props.getProperty("updateURL");
		// Without the setting, the message names the settings file where it belongs.
		if (url == null) {
			JOptionPane.showMessageDialog(EditorMain.frame, "No update source: set updateURL in "
					+ EditorMain.settingsFile);
			return;
		}
		Document doc;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// These features stop external entity declarations from being expanded while the
			// update list is parsed. setFeature can throw too, and the catch below handles that.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = dbFactory.newDocumentBuilder().parse(url);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(EditorMain.frame, e.toString(), "Update", JOptionPane.ERROR_MESSAGE);
			return;
		}
		new UpdateDialog(doc);
	}
}
