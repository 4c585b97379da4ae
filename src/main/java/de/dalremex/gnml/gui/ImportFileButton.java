/*
 * Toolbar button showing the new_document.png icon and a localized import tooltip; pressing it
 * runs an ImportAction.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.ImportAction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ImportFileButton extends JButton {
	public ImportFileButton() {
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("new_document.png");
		setIcon(new ImageIcon(url));
		setToolTipText(Messages.getString("ImportMenu"));
		addActionListener(new ImportAction());
	}
}
